/*
 * Overlays a full-screen pre-roll video ad on a host view. A newInstance overload builds the
 * player, attaches it invisible to a root view and stores the listener; play() then fetches an XML
 * ad catalog on a background thread, picks the ad whose date window covers now, and plays it with
 * a banner on top. Clicking, completion and playback errors hide the layout and report to
 * AdPlaybackListener, and a catalog that fails to load is reported as an error with a null player.
 * The catalog URL, backup catalog and date format are static, so the last values set apply to
 * every instance.
 */
package com.pelmetro.adlib;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.pelmetro.adlib.utils.AccessoriesUtils;
import com.pelmetro.adlib.utils.Ad;
import com.pelmetro.adlib.utils.ResUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AdLayout extends FrameLayout {

	/**
	 * onAdStarted fires once the video is prepared. onAdFinished fires after a click, on
	 * completion, or when no catalog ad qualifies. onAdError fires on a playback error, or with a
	 * null player and zeros after a failed catalog load.
	 */
	public interface AdPlaybackListener {
		public void onAdStarted();
		public void onAdFinished();
		public void onAdError(MediaPlayer mediaPlayer, int what, int extra);
	}
	
	/**
	 * Pattern handed to each Ad to parse StartDate and EndDate; the four-argument newInstance
	 * replaces it and the new value stays for later instances.
	 */
	private static String dateFormat = "yyyy-MM-dd";
	/**
	 * Catalog URL tried when the main catalog yields null or no Ad elements.
	 */
	private static String bakCatalog = "";

	/**
	 * Main catalog URL read by play(); only the newInstance overloads taking adUrlValue set it.
	 */
	private static String adUrl = "";
	/**
	 * Banner text and sponsor of the ad chosen by getValidPreRoll(); showBanner() without
	 * arguments displays preRollBanner.
	 */
	private String preRollBanner = "";
	private String sponsor = "";
	private AdPlaybackListener listener;
	private ArrayList<Ad> ads;
	
	private VideoView videoView;
	private ProgressBar progressBar;
	/**
	 * Shown delay milliseconds after the video is prepared, when set.
	 */
	private View delayedView;
	private long delay;
	/**
	 * Cached URL of the chosen ad; once non-empty, getValidPreRoll() returns it without scanning.
	 */
	private String validPreRoll = "";
	private boolean started = false; // Avoid duplicate start
	/**
	 * A negative value means nothing is muted; restoreVolume() puts it back to -1, so the saved
	 * level is restored only once.
	 */
	private int mutedVolume = -1; // Volume to give back when the ad muted the sound
	
	/* Clicking on the ad stops it and finishes it */
	private OnClickListener clickListener = new OnClickListener() {
		public void onClick(View v) {
			videoView.stopPlayback();
			finishAd();
		}
	};

	public AdLayout(Context context) {
		super(context);
	}

	public AdLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public AdLayout(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	/**
	 * Builds the children in draw order: the full-size video view, then the centered spinner above
	 * it, which stays until the video is prepared. newInstance() must run this first, because
	 * play(url) throws while videoView is null.
	 */
	private void setupPlayer(){
		
		this.setBackgroundColor(Color.BLACK);

		videoView = new VideoView(getContext());
		LayoutParams layoutParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.CENTER;
		videoView.setLayoutParams(layoutParams);
		this.addView(videoView);
		
		progressBar = new ProgressBar(getContext());
		layoutParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		progressBar.setLayoutParams(layoutParams);
		this.addView(progressBar);

		videoView.setOnClickListener(clickListener);
		videoView.setOnCompletionListener(new OnCompletionListener() {
			public void onCompletion(MediaPlayer mediaPlayer) {
				finishAd();
			}
		});
		
		// Returning true marks the error handled; with no listener it returns false and leaves the
		// error to VideoView's default handling.
		videoView.setOnErrorListener(new OnErrorListener() {
			public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
				// The layout becomes INVISIBLE, and the sound comes back, before the listener
				// hears of the error.
				setVisibility(View.INVISIBLE);
				restoreVolume();
				if (listener != null) {
					listener.onAdError(mediaPlayer, what, extra);
					return true;
				} else
					return false;
			}
		});
		videoView.setOnPreparedListener(new OnPreparedListener() {
			public void onPrepared(MediaPlayer mediaPlayer) {
				// The delayed view is posted through this view's handler, so it appears delay ms
				// after preparation rather than at once.
				if (delayedView != null) {
					postDelayed(new Runnable() {
						public void run() {
							delayedView.setVisibility(View.VISIBLE);
						}
					}, delay);
				}
				progressBar.setVisibility(View.GONE);
				if (listener != null) {
					listener.onAdStarted();
				}
			}
		});
		
	}

	/** Hides the ad and notifies the listener; called on click, on completion or when no catalog ad is valid */
	private void finishAd() {
		// The layout is hidden before the listener is told. This also runs when no video started
		// (no qualifying ad); restoreVolume() then does nothing because mutedVolume is still -1.
		setVisibility(View.GONE);
		restoreVolume();
		videoView.setVisibility(View.GONE);
		invalidate();
		if (listener != null) {
			listener.onAdFinished();
		}
	}

	/** Gives back the volume that play() muted, if it did */
	private void restoreVolume() {
		// Example: volume 7 was muted and OK was pressed with a headset, so 7 is restored and
		// mutedVolume becomes -1; a later finishAd() skips this branch and cannot reapply a stale
		// level.
		if (mutedVolume >= 0) {
			AccessoriesUtils.setVolume(getContext(), mutedVolume);
			mutedVolume = -1;
		}
	}

	/** Returns the last ad without a section preview that is within its date range */
	private String getValidPreRoll() {
		// An earlier result wins, so the scan and the banner and sponsor updates happen only while
		// no ad has been chosen.
		if(validPreRoll != null && !validPreRoll.equals("")){
			return validPreRoll;
		}

		Date current = new Date();
		String url = "";
		// Every ad is checked and a later match overwrites an earlier one, so the last qualifying
		// ad in catalog order wins. An ad qualifies when SectionPreview is blank, it started
		// strictly before now and it ends strictly after now; a missing or unparseable date leaves
		// that side open. Example: A valid, B expired, C valid gives C's url, banner and sponsor.
		// If none qualify, an empty string is returned, which onResult treats as no ad.
		for (Ad ad : ads) {
			if ((ad.getSectionPreview() == null || ad.getSectionPreview().trim().equals("")) &&
					(ad.getStartDate() == null || ad.getStartDate().before(current)) &&
					(ad.getEndData() == null || ad.getEndData().after(current))) {
				url = ad.getUrl();
				preRollBanner = ad.getPreRollBanner();
				sponsor = ad.getSponsor();
			}
		}
		return url;
	}

	public static AdLayout newInstance(Activity activity, AdPlaybackListener listener) {
		// The ad is added to the activity's content frame, covering the content area.
		ViewGroup root = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
		return newInstance(root, listener);
	}
	
	public static AdLayout newInstance(Activity activity, AdPlaybackListener listener, String adUrlValue) {
		ViewGroup root = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
		return newInstance(root, listener, adUrlValue);
	}

	public static AdLayout newInstance(Activity activity, AdPlaybackListener listener, String adUrlValue, String dateFormatValue) {
		ViewGroup root = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
		// The static date format is set before delegating, so it also applies to ads loaded later
		// by other instances.
		dateFormat = dateFormatValue;
		return newInstance(root, listener, adUrlValue);
	}

	/**
	 * This overload leaves adUrl as it is, so play() uses whatever URL an earlier call stored.
	 */
	public static AdLayout newInstance(ViewGroup root, AdPlaybackListener listener) {
		AdLayout adLayout = new AdLayout(root.getContext());
		adLayout.setupPlayer();
		ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		adLayout.setLayoutParams(layoutParams);
		// The layout is added last to root so it draws over the existing children. It stays
		// INVISIBLE until play(url) shows it.
		root.addView(adLayout);
		adLayout.listener = listener;
		adLayout.setVisibility(View.INVISIBLE);
		return adLayout;
	}

	public static AdLayout newInstance(ViewGroup root, AdPlaybackListener listener, String adUrlValue) {
		AdLayout adLayout = new AdLayout(root.getContext());
		adUrl = adUrlValue;
		adLayout.setupPlayer();
		ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		adLayout.setLayoutParams(layoutParams);
		root.addView(adLayout);
		adLayout.listener = listener;
		adLayout.setVisibility(View.INVISIBLE);
		return adLayout;
	}


	/**
	 * Starts the catalog load at most once per instance. The thread pool executor lets the load
	 * run alongside other AsyncTasks instead of queuing behind them on the default serial
	 * executor.
	 */
	public void play() {
		if (!started) {
			new AdLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, adUrl);
			started = true;
		}
	}

	public void play(String url) {
		if(videoView == null){
			throw new IllegalStateException("AdLayout has to be first created with newInstance()");
		}
		// Without wired or Bluetooth headphones, the music level is saved and the stream is muted
		// before playback. The warning dialog appears only for a non-blank URL. Pressing OK
		// restores the sound only if a headset has been connected since; otherwise the sound stays
		// muted until finishAd() or an error.
		if (!AccessoriesUtils.isHeadsetOn(getContext())) {
			Log.d("AdLayout", "headset not connected, mute sound, show dialog");
			mutedVolume = AccessoriesUtils.getVolume(getContext());
			AccessoriesUtils.setVolume(getContext(), 0);
			if (url != null && url.trim().length() > 0) {
				// getResourceString returns a resource id, which setMessage resolves to the text.
				// The theme wrapper gives the dialog the platform dialog style.
				AlertDialog alertDialog = new Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_Dialog)).setMessage(
						ResUtils.getResourceString(getContext(), "int_headset_warning"))
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								if (AccessoriesUtils.isHeadsetOn(getContext())) {
									restoreVolume();
								}
							}
						}).setCancelable(false).create();
				alertDialog.show();
			}
		}
		setVisibility(View.VISIBLE);
		videoView.setVisibility(View.VISIBLE);
		videoView.setVideoPath(url);
		videoView.start();
		Log.d("AdLayout", "playing ad: " + url);
	}

	public void setBakCatalog(String bakCatalogValue){
		bakCatalog = bakCatalogValue;
	}

	public void showBanner() {
		// The default colours are a semi-transparent background (alpha byte below FF) with white
		// text.
		showBanner(preRollBanner, 0xC0104090, Color.WHITE);
	}

	public void showBanner(String bannerText) {
		showBanner(bannerText, 0xC0104090, Color.WHITE);
	}
	
	/**
	 * Each call adds a new TextView as the last child, above the video and spinner, so repeated
	 * calls stack banners in the same spot. Padding is 12dp converted to pixels, e.g. 24 px at
	 * display density 2.0.
	 */
	public void showBanner(String bannerText, int bgColor, int textColor) {
		TextView textView = new TextView(getContext());
		LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(layoutParams);
		int bannerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		textView.setPadding(bannerPadding, bannerPadding, bannerPadding, bannerPadding);
		textView.setText(bannerText);
		textView.setBackgroundColor(bgColor);
		textView.setTextColor(textColor);
		textView.setGravity(Gravity.CENTER);
		addView(textView);
	}

	/**
	 * Loads the catalog off the UI thread; onPostExecute hands the result to onResult() back on
	 * the UI thread.
	 */
	private class AdLoadTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... urls) {
			return loadAds(urls);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onResult(result);
		}

		protected Boolean loadAds(String... urls) {
			try {
				// An empty or malformed URL makes the URL constructor throw here, and the catch
				// below turns that into a failed load.
				String catalogUrl = urls[0];
				NodeList adList = AccessoriesUtils.getAdNode(new URL(catalogUrl));
				if(adList == null || adList.getLength() == 0){
					catalogUrl = bakCatalog;
					adList = AccessoriesUtils.getAdNode(new URL(catalogUrl));
				}
				ads = new ArrayList<Ad>();
				// Ad names are resolved against the directory of whichever catalog was used; e.g.
				// catalog a/b/cat.xml and name x.mp4 give a/b/x.mp4.
				String adBaseUrl = catalogUrl.substring(0, catalogUrl.lastIndexOf("/") + 1);
				Ad ad;
				for (int i = 0; i < adList.getLength(); i++) {
					Element element = (Element) adList.item(i);
					ad = new Ad(element, dateFormat);
					ad.setUrl(adBaseUrl + ad.getName());
					ads.add(ad);
				}
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		protected void onResult(Boolean loaded) {
			if (loaded) {
				// A successful load with no qualifying ad ends quietly through finishAd(), not as
				// an error.
				validPreRoll = getValidPreRoll();
				if (validPreRoll.equals("")) {
					finishAd();
					return;
				}
				play(validPreRoll);
				showBanner();
			} else if (listener != null) {
				listener.onAdError(null, 0, 0);
			}
		}
	}

}
