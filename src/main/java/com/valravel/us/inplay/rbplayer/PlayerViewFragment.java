/*
 * Player fragment that builds its view from the "int_fragment_dash" layout and places a centered
 * text watermark over it. newInstance packs the URI and license server into the arguments through
 * prepareInstanceBundle. When WATER_MARK_TEXT_DURATION is positive, onCreate schedules
 * removeWatermark. removeWatermark sets watermarkRemoved, so later onCreateView calls skip the
 * watermark. setRetainInstance(true) keeps viewGroup, watermarkTextView and watermarkRemoved
 * across configuration changes, even though the view itself is rebuilt. getTracks turns a
 * NullPointerException from the superclass into a null result.
 */
package com.valravel.us.inplay.rbplayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelmetro.inplay.mwv.PelmetroMWVFragment;
import com.pelmetro.inplay.utils.ResUtils;
import com.pelmetro.inplay.utils.Track;

import java.util.ArrayList;

public class PlayerViewFragment extends PelmetroMWVFragment {
	private final static String TAG = PlayerViewFragment.class.getSimpleName();
	private Context context;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With a retained instance, onCreate is not repeated when the activity is recreated, so
		// the removal timer is scheduled only once while onCreateView runs for each new view.
		setRetainInstance(true);
		// The application context is kept instead of the activity, so this retained field never
		// holds a destroyed activity.
		context = getActivity().getApplicationContext();
		// Example: 20 seconds gives a 20 * 1000 = 20000 ms delay. Zero or a negative value
		// schedules nothing, so the watermark stays.
		if(Constants.WATER_MARK_TEXT_DURATION>0){
		// The Handler is bound to the looper of the thread calling onCreate, so removeWatermark runs on
		// that same thread.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				removeWatermark();
				
			}
		}, Constants.WATER_MARK_TEXT_DURATION*1000);
		
		}
	}

	/**
	 * Replaced on each onCreateView, so removeWatermark acts on the newest view.
	 */
	ViewGroup viewGroup=null;
	private boolean watermarkRemoved = false;
	
	/**
	 * Removes the current watermarkTextView from the view group most recently inflated in onCreateView.
	 */
	public View removeWatermark(){
	    // Needs onCreateView to have run first, because viewGroup is only set there.
	    viewGroup.removeView(watermarkTextView);
		watermarkRemoved = true;
		return viewGroup;
	    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		viewGroup = (ViewGroup) inflater.inflate(
				getResourceLayout("int_fragment_dash"), container, false);
		// Once the timer has fired, views rebuilt afterwards are created without a watermark.
		if (!watermarkRemoved) {
			showWatermarkText(viewGroup, Constants.WATER_MARK_TEXT);
		}
		return viewGroup;
	}

	public static PlayerViewFragment newInstance(String uri,
			String licenseServer)

	{
		PlayerViewFragment playerViewFragment = new PlayerViewFragment();

		Bundle bundle = prepareInstanceBundle(uri, licenseServer, true,
				Constants.CUSTOM_DATA, true);

		playerViewFragment.setArguments(bundle);

		return playerViewFragment;

	}

	private int getResourceLayout(String resourceName) {
		return ResUtils.getResourceLayout(context, resourceName);
	}

	protected TextView watermarkTextView;
	
	
	
	private void setWaterMarkView(ViewGroup view , String text , int fontColor , int fontSize , Typeface typeface, float opacity, int gravity , int leftPadding , int topPadding , int rightPadding , int bottomPadding){
		// The previous watermark is removed first, so repeated calls keep a single watermark on the
		// view.
		if(watermarkTextView != null){
			view.removeView(watermarkTextView);
			}
		watermarkTextView = new TextView(view.getContext());
	
	
		watermarkTextView.setText(text);
		watermarkTextView.setTextColor(fontColor);
		// The int overload is read in scaled pixels, so 30 means 30 sp.
		watermarkTextView.setTextSize(fontSize);
		watermarkTextView.setTypeface(typeface);
		watermarkTextView.setAlpha(opacity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = gravity;
		watermarkTextView.setLayoutParams(params);
		// The padding values are in dp and are converted to pixels here. Example: 75 at density
		// 2.0 gives 150 px. Each *= truncates back to int, so 75 * 1.5 = 112.5 becomes 112.
		float scale = getResources().getDisplayMetrics().density;
		leftPadding *= scale ;
		topPadding *=scale ;
		rightPadding *=scale ;
		bottomPadding *=scale ;
		watermarkTextView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
		view.addView(watermarkTextView);
	}
	
	private void setWaterMarkView(ViewGroup view , String watermarkText){
		setWaterMarkView(view,
				watermarkText,
				Color.WHITE,
				Constants.WATERMARK_TEXT_SIZE,
				Typeface.DEFAULT_BOLD,
				Constants.WATERMARK_OPACITY,
				Gravity.CENTER,
				Constants.WATER_MARK_LEFT_POSITION,
				Constants.WATER_MARK_TOP_POSITION,
				Constants.WATER_MARK_RIGHT_POSITION,
				Constants.WATER_MARK_BOTTOM_POSITION);
		
	}
	
	protected void showWatermarkText(ViewGroup viewGroup , String text){
		
		setWaterMarkView(viewGroup , text);
	

	}

	@Override
	public ArrayList<Track> getTracks(int trackType) {
		// A NullPointerException is logged under TAG and null is returned, so callers must handle
		// a null list.
		try {
			return super.getTracks(trackType);
		} catch (NullPointerException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return null;
	}
	

}
