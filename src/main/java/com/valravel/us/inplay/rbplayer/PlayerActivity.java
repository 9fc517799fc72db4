/*
 * Runs a full-screen video player screen. It reads the video, license-server and ad URLs from the
 * launch URI's query parameters or from intent extras, runs two device security checks, optionally
 * plays an ad, and then embeds a PlayerViewFragment for .mpd content. When the fragment reports it
 * is ready, a delayed setup wires a custom control bar: seek bar, time labels, and audio and
 * subtitle pickers. A runnable that reposts itself every second keeps that bar in step with
 * playback. The controls hide five seconds after each interaction through one shared Handler and
 * hideRunnable, and play, pause, seek and progress milestones are sent as JSON PUT requests to a
 * portal URL read from shared preferences.
 */
package com.valravel.us.inplay.rbplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Layout;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.pelmetro.adlib.AdLayout;
import com.pelmetro.inplay.StatusListener;
import com.pelmetro.inplay.utils.SecurityUtils;
import com.pelmetro.inplay.utils.Track;
import com.pelmetro.logger.InShow;
import com.valravel.us.inplay.storage.SharedPreferencesManager;
import com.valravel.us.inplay.volley.VolleyJsonCallback;
import com.valravel.us.inplay.volley.VolleyService;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Formatter;
import java.util.Locale;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerActivity extends AppCompatActivity {

    /**
     * Request code for opening system settings from the development-mode dialog; onActivityResult
     * matches it to run the check again.
     */
    public static final int REQ_SETTINGS = 0;

    /**
     * Track-type key passed to the fragment's getTracks, getCurrentTrack and setSelectedTrack;
     * SUBTITLE_TRACK below plays the same role for subtitles.
     */
    public static final int AUDIO_TRACK = 1;

    public static final int SUBTITLE_TRACK = 2;

    /**
     * Seek bar whose max is the duration in milliseconds. It stays null until initControllerView's
     * delayed runnable assigns it, which is why onDestroy and onEverySecond check it first.
     */
    private SeekBar mProgress;

    private TextView mCurrentTime,mEndTime;

    /**
     * Writes into mFormatBuilder; stringForTime clears that builder before each use, so the two
     * are created and reused as a pair.
     */
    Formatter mFormatter;

    private StringBuilder mFormatBuilder;

    /**
     * Stays null when the video URL is not .mpd content, because showPlayer then returns before
     * creating it.
     */
    private PlayerViewFragment playerFragment;

    /**
     * Static, but assigned on every onCreate from the application context.
     */
    private static Logger LOGGER;

    private String mVideoUrl;

    private String mLicenseServerUrl;

    private String mAdUrl;

    private String mSponsor;

    /**
     * Language code from the "lang" extra; null makes setAudioLangPref pick audio track 0.
     */
    private String langPref;

    /**
     * Set by pause and cleared by play; while true, controls do not auto-hide and progress
     * milestones are not reported.
     */
    private boolean isPaused = false;

    /**
     * Set when the user returns from settings and the development-mode block no longer applies;
     * onResume consumes it to start the player.
     */
    private boolean mShowPlayerAfterResume = false;

    /**
     * Fallback names for codes Locale cannot name; it stays empty if the asset fails to load, and
     * lookups then return the raw code.
     */
    private Properties languageCodeMap;

    /**
     * Holds the one alert currently shown, so displayAlert can dismiss it before showing the next.
     */
    private AlertDialog mDialog;

    /**
     * Duration in milliseconds as an int, captured once in initControllerView; onForward clamps to
     * it.
     */
    private int mDuration = 0;

    private VolleyService volleyService;

    private SharedPreferences sharedPreferences;

    private SharedPreferences.Editor sharedPreferencesEditor;

    /**
     * Last percentage sent by logContentStatus; it changes only when a report is sent, so the same
     * milestone is not sent twice in a row.
     */
    private int previousPercent = 0;

    //Custom Layout controls
    private View customControllersView = null;

    /**
     * Non-null while an auto-hide is pending; hideControllerHandler sets it and hideRunnable
     * clears it when it fires.
     */
    private Runnable hidePlayerRunnable = null;

    /**
     * Every auto-hide post and cancel goes through this handler, so removeCallbacks(hideRunnable)
     * always targets the same queue.
     */
    private Handler hideHandler = new Handler();

    /**
     * A finished ad and a failed ad both lead to showPlayer, so an ad error never blocks the
     * video.
     */
    protected AdLayout.AdPlaybackListener adPlaybackListener = new AdLayout.AdPlaybackListener() {
        @Override
        public void onAdFinished() {
            showPlayer();
        }

        @Override
        public void onAdStarted() {

        }

        @Override
        public void onAdError(MediaPlayer mp, int what, int extra) {
            Toast.makeText(PlayerActivity.this, "Failed to load ad", Toast.LENGTH_SHORT).show();
            showPlayer();
        }
    };

    /**
     * Cancels any pending hide, then passes the event to the SeekBar itself so dragging still
     * works. On ACTION_DOWN it seeks to the progress the bar reports after that event; the release
     * position is sent by mSeekListener. Returning true consumes the event.
     */
    private View.OnTouchListener mSeekBarTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            hideHandler.removeCallbacks(hideRunnable);
            v.onTouchEvent(event);
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                playerFragment.seek(((SeekBar) v).getProgress());
            }
            return true;
        }
    };

    /**
     * The extra keys must match those read in onCreate's non-URI branch; no sponsor is carried, so
     * intent launches never show the sponsor banner.
     */
    public static Intent makeIntent(Context context, String videoUrl, String licenseServerUrl ,String adUrl, String langPref) {
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra("licenseServerUrl", licenseServerUrl);
        intent.putExtra("adUrl", adUrl);
        intent.putExtra("videoUrl", videoUrl);
        intent.putExtra("lang",langPref);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        getSupportActionBar().hide();
        LOGGER = InShow.getLogger(getApplication(), PlayerActivity.class);

        // If the asset cannot be opened or read, the error is logged and startup continues with an
        // empty map.
        languageCodeMap = new Properties();
        try (InputStreamReader reader = new InputStreamReader(getApplicationContext().getAssets().open("languageCodeMap.properties"), "UTF-8")) {
            languageCodeMap.load(reader);
        } catch (IOException e) {
            LOGGER.error("Unable to load properties file for the language codes",e);
        }
        sharedPreferences = SharedPreferencesManager.getInstance(getApplicationContext()).getPreferences();
        sharedPreferencesEditor = sharedPreferences.edit();
        volleyService = new VolleyService(getApplicationContext());
        if (getIntent().getData() != null) {
            Uri uri = getIntent().getData();
            mVideoUrl = uri.getQueryParameter("url");
            if (mVideoUrl == null) {
                mVideoUrl = uri.toString();
            }
            mVideoUrl = mVideoUrl.replaceFirst(getString(R.string.int_uri_scheme) + "://", "http://");
            if (mVideoUrl != null && !(mVideoUrl.startsWith("http://")) && !(mVideoUrl.startsWith("https://"))) {
                mVideoUrl = "http://" + mVideoUrl;
                parseLangPref();
            }

            mLicenseServerUrl = uri.getQueryParameter("licenseServerUrl");
            if (mLicenseServerUrl != null && !(mLicenseServerUrl.startsWith("http://")) && !(mLicenseServerUrl.startsWith("https://"))) {
                mLicenseServerUrl = "http://" + mLicenseServerUrl;
            }

            // An absent "ad" parameter leaves mAdUrl null, which later skips the ad and starts the
            // player directly.
            mAdUrl = uri.getQueryParameter("ad");
            if (mAdUrl != null && !(mAdUrl.startsWith("http://")) && !(mAdUrl.startsWith("https://"))) {
                mAdUrl = "http://" + mAdUrl;
            }

            mSponsor = uri.getQueryParameter("sponsor");

        } else {
            // On a fresh activity these fields start null, so each is filled from the extras
            // written by makeIntent.
            if (mVideoUrl == null) {
                mVideoUrl = getIntent().getStringExtra("videoUrl");
                parseLangPref();
            }
            if (mLicenseServerUrl == null) {
                mLicenseServerUrl = getIntent().getStringExtra("licenseServerUrl");
            }

            if (mAdUrl == null) {
                mAdUrl = getIntent().getStringExtra("adUrl");
            }
        }

        // Checks run in order: the root block first, then the development-mode block. Either one
        // shows a dialog instead of starting playback here.
        if (SecurityUtils.isDeviceRooted() && getResources().getBoolean(R.bool.int_block_root)) {
            showRooted();
        }
        else if (SecurityUtils.isDevelopmentModeEnabled(getApplicationContext()) && getResources().getBoolean(R.bool.int_block_adb_enabled)) {
            showADBEnabled();
        } else if(mAdUrl != null) {
            AdLayout adLayout = AdLayout.newInstance(this, adPlaybackListener);
            adLayout.play(mAdUrl);

            // The banner is shown only for a non-empty sponsor.
            if(mSponsor != null && !mSponsor.equals("")) {
                adLayout.showBanner("This content is brought to you by " + mSponsor);
            }
        }else {
            showPlayer();

        }
    }

    private void parseLangPref() {
        langPref = getIntent().getStringExtra("lang");

    }

    /**
     * Creates the fragment only for URLs containing ".mpd"; anything else shows an alert and
     * leaves playerFragment null. Audio-language selection is posted 1000 ms after this call, and
     * the fragment is committed into video_holder last.
     */
    protected void showPlayer()  {
        if (isDashContent(mVideoUrl)) {
            playerFragment = PlayerViewFragment.newInstance(mVideoUrl,
                    mLicenseServerUrl);
        } else {
            displayAlert("Not Dash Content",null);
            playerFragment = null;
            return;
        }

        customControllersView = findViewById(R.id.CustomController);
        // Any tap on the video area toggles the custom controls.
        findViewById(R.id.video_holder).setOnTouchListener(mTouchListener);

        StatusListener statusListener = new StatusListener() {

            @Override
            public void onVideoFinished() {
                Toast.makeText(PlayerActivity.this, "Video finished", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int code, String message) {
                LOGGER.error("Exception while playing content: code - " + code + ", message - " + message);
                // These four codes get the connection message; other codes show a generic alert
                // unless listed in Constants.IGNORE_ERROR_CODES, which produce no dialog.
                if (code == 5 || code == 6 || code == 11 || code == 12) {
                    displayAlert("Failed to load content. Please check Internet connection",null);
                } else if (!Arrays.asList(Constants.IGNORE_ERROR_CODES).contains(code)) {
                    displayAlert("Error in Playing content.",null);
                }
            }

            @Override
            public void onPlayerReady() {
                boolean isCCAvailable = sharedPreferences.getBoolean(mVideoUrl + "_isCCAvailable", false);
                showCCButton(isCCAvailable);
                // Replaces the fragment's own controller with the custom bar; initControllerView
                // finishes filling the bar a second later.
                playerFragment.hideController();
                initControllerView();
                customControllersView.setVisibility(View.VISIBLE);

                hideControllerHandler();
                if (playerFragment != null) {
                    playerFragment.setPlaybackReachedInterval(Constants.PLAYBACK_REACHED_INTERVAL);
                    playerFragment.setPlaybackEndedPercentage(Constants.PLAYBACK_REACHED_END_OF_MOVIE);
                }
            }

            @Override
            public void onDurationPlayed(long ms) {

            }
        };

        // Track selection is deferred by 1000 ms; setAudioLangPref relies on playerFragment still
        // being set when it runs.
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                setAudioLangPref();
            }
        };
        handler.postDelayed(r, 1000);
        playerFragment.setStatusListener(statusListener);
        // Asks for onDurationPlayed callbacks with 10_000; the listener above leaves that callback
        // empty.
        playerFragment.requestOnDurationPlayed(10_000);
        getSupportFragmentManager().beginTransaction().replace(R.id.video_holder, playerFragment).commit();
    }

    /**
     * Shows the subtitle button when the cached flag is set or the fragment reports at least one
     * subtitle track, and anchors the audio button to its left. onPlayerReady passes the cached
     * flag; initControllerView passes false, so only live tracks count on that call.
     */
    private void showCCButton(boolean isCCAvailable){
        ArrayList<Track> subTracks = playerFragment.getTracks(SUBTITLE_TRACK);

        if (isCCAvailable || (subTracks != null && !subTracks.isEmpty())) {

            ImageButton audioButton = (ImageButton) findViewById(R.id.audios);
            RelativeLayout.LayoutParams audioButtonParams = (RelativeLayout.LayoutParams) audioButton
                    .getLayoutParams();
            audioButtonParams.addRule(RelativeLayout.START_OF, R.id.subs);
            audioButtonParams.addRule(RelativeLayout.LEFT_OF, R.id.subs);
            audioButtonParams.addRule(RelativeLayout.ALIGN_TOP, R.id.subs);
            audioButtonParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            audioButtonParams.removeRule(RelativeLayout.ALIGN_PARENT_END);

            audioButton.setLayoutParams(audioButtonParams);
            audioButton.requestLayout();

            ImageButton subsButton = (ImageButton) findViewById(R.id.subs);

            subsButton.setVisibility(View.VISIBLE);
            subsButton.requestLayout();

            // Stores whether the track list was non-null. A cached true combined with a null list
            // therefore writes false for the next launch.
            sharedPreferencesEditor.putBoolean(mVideoUrl + "_isCCAvailable", subTracks != null);
            sharedPreferencesEditor.apply();
        }
    }

    /**
     * When either picker button is visible, sets the bottom padding of the time labels and seek
     * bar to 0 so they line up with the buttons.
     */
    private void alignControlBar() {
        ImageButton subsButton = (ImageButton) findViewById(R.id.subs);

        ImageButton audioButton = (ImageButton) findViewById(R.id.audios);

        TextView timeFinal = (TextView) findViewById(R.id.endTime);
        TextView timeInitial = (TextView) findViewById(R.id.currentTime);
        SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar);

        if (subsButton.getVisibility() == View.VISIBLE || audioButton.getVisibility() == View.VISIBLE) {
            timeFinal.setPadding(timeFinal.getPaddingLeft(), timeFinal.getPaddingTop(), timeFinal.getPaddingRight(),
                    0);
            timeInitial.setPadding(timeInitial.getPaddingLeft(), timeInitial.getPaddingTop(),
                    timeInitial.getPaddingRight(), 0);
            seekBar.setPadding(seekBar.getPaddingLeft(), seekBar.getPaddingTop(), seekBar.getPaddingRight(), 0);
        }
    }

    /**
     * Shows the audio button only for more than one track, with the end-time label anchored to its
     * left. With two tracks the button appears; with one it stays hidden, and the label is
     * anchored beside the subtitle button if that is visible.
     */
    private void showAudioButton(){
        ArrayList<Track> audioTracks = playerFragment.getTracks(AUDIO_TRACK);
        if (audioTracks != null && audioTracks.size() > 1) {
            TextView endTime = (TextView) findViewById(R.id.endTime);
            RelativeLayout.LayoutParams endTimeParams = (RelativeLayout.LayoutParams) endTime
                    .getLayoutParams();
            endTimeParams.addRule(RelativeLayout.START_OF, R.id.audios);
            endTimeParams.addRule(RelativeLayout.LEFT_OF, R.id.audios);
            endTimeParams.addRule(RelativeLayout.ALIGN_TOP, R.id.audios);
            endTimeParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            endTimeParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
            endTime.setLayoutParams(endTimeParams);
            endTime.requestLayout();

            ImageButton audioButton = (ImageButton) findViewById(R.id.audios);
            audioButton.setVisibility(View.VISIBLE);
            audioButton.requestLayout();

        } else {
            ImageButton subButton = (ImageButton) findViewById(R.id.subs);
            if (subButton.getVisibility() == View.VISIBLE) {
                TextView endTime = (TextView) findViewById(R.id.endTime);
                RelativeLayout.LayoutParams endTimeParams = (RelativeLayout.LayoutParams) endTime
                        .getLayoutParams();
                endTimeParams.addRule(RelativeLayout.START_OF, R.id.subs);
                endTimeParams.addRule(RelativeLayout.LEFT_OF, R.id.subs);
                endTimeParams.addRule(RelativeLayout.ALIGN_TOP, R.id.subs);
                endTimeParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                endTimeParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
                endTime.setLayoutParams(endTimeParams);
                endTime.requestLayout();
            }
        }



    }

    /**
     * Picks the first audio track whose display name matches the preferred code's display name,
     * ignoring case. For langPref "fr" and tracks "en" and "fr", both sides map through
     * getLanguageNameByCode and index 1 is selected. With no match, or with no preference, track 0
     * is used; a null track list changes nothing.
     */
    private void setAudioLangPref() {
        boolean preferredTrackFound = false;
        ArrayList<Track> audioTracks = playerFragment.getTracks(AUDIO_TRACK);
        int trackIndex = 0;
        if (audioTracks != null) {
            if (langPref == null) {
                playerFragment.setSelectedTrack(AUDIO_TRACK,0);
                return;
            }
            for (Track audioTrack : audioTracks) {
                if (getLanguageNameByCode(audioTrack.getTrackName()).equalsIgnoreCase(getLanguageNameByCode(langPref))) {
                    playerFragment.setSelectedTrack(AUDIO_TRACK,trackIndex);
                    preferredTrackFound = true;
                    break;
                }
                trackIndex++;
            }

            if (!preferredTrackFound) {
                playerFragment.setSelectedTrack(AUDIO_TRACK,0);
            }
        }
    }

    private boolean isDashContent(String videoUrl) {
        // A plain substring test, so ".mpd" anywhere in the URL, including its query string,
        // counts.
        return videoUrl.contains(".mpd");
    }

    /**
     * The dialog's only button opens system settings under REQ_SETTINGS; onActivityResult decides
     * whether playback may start afterwards.
     */
    protected void showADBEnabled() {
        LOGGER.error(getString(R.string.int_development_mode_dialog_message));
        new AlertDialog.Builder(PlayerActivity.this)
                .setTitle(R.string.int_development_mode_dialog_title)
                .setMessage(getString(R.string.int_development_mode_dialog_message))
                .setNeutralButton(getString(R.string.int_development_mode_neutral_settings),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivityForResult(
                                        new Intent(android.provider.Settings.ACTION_SETTINGS),
                                        REQ_SETTINGS);
                            }
                        }).create().show();
    }

    /**
     * The dialog's only button just dismisses it, so on a blocked rooted device no player is ever
     * created.
     */
    protected void showRooted() {
        LOGGER.error(getString(R.string.int_root_dialog_message));
        new AlertDialog.Builder(PlayerActivity.this)
                .setTitle(R.string.int_root_dialog_title)
                .setMessage(getString(R.string.int_root_dialog_message))
                .setNeutralButton(getString(R.string.int_root_dialog_ok), null).create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs the development-mode check again on return. If the block still applies, the
        // activity shows a toast and finishes; otherwise it defers showPlayer to onResume, which
        // follows this callback.
        if (requestCode == REQ_SETTINGS) {
            if (SecurityUtils.isDevelopmentModeEnabled(getApplicationContext()) && getResources().getBoolean(R.bool.int_block_adb_enabled)) {
                Toast.makeText(this, R.string.int_development_mode_dialog_message,
                        Toast.LENGTH_LONG).show();
                finish();
            } else {
                mShowPlayerAfterResume = true;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        if (mShowPlayerAfterResume) {
            showPlayer();
            // The flag is cleared so later resumes do not rebuild the player.
            mShowPlayerAfterResume = false;
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (mProgress != null) {
            // Stops the once-a-second loop; it was posted on mProgress, so it is removed from the
            // same view.
            mProgress.removeCallbacks(onEverySecond);
        }
        super.onDestroy();
    }

    /**
     * Dismisses any earlier alert first, so at most one alert from this method is on screen; the
     * listener is optional.
     */
    private void displayAlert(String message, DialogInterface.OnDismissListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity.this);
        builder.setMessage(message).setPositiveButton("OK", null);
        if (mDialog != null) {
            mDialog.dismiss();
        }
        mDialog = builder.create();
        if (listener != null) {
            mDialog.setOnDismissListener(listener);
        }
        mDialog.show();
    }

    /**
     * After 1000 ms, lays out the buttons, binds the time views and seek bar, and starts the
     * update loop. The order matters: showAudioButton reads the subtitle button's visibility set
     * by showCCButton, and alignControlBar reads both.
     */
    private void initControllerView() {
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                showCCButton(false);

                showAudioButton();

                alignControlBar();

                mFormatBuilder = new StringBuilder();
                mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
                mCurrentTime = (TextView) PlayerActivity.this.findViewById(R.id.currentTime);
                mEndTime = (TextView) PlayerActivity.this.findViewById(R.id.endTime);
                mProgress = (SeekBar) PlayerActivity.this.findViewById(R.id.seekBar);

                // The cast limits durations to Integer.MAX_VALUE milliseconds, about 596 hours.
                mDuration = (int)playerFragment.getDuration();
                mEndTime.setText(stringForTime(mDuration));

                if (mProgress != null) {
                    mProgress.setMax(mDuration);
                    mProgress.setOnTouchListener(mSeekBarTouchListener);
                    mProgress.setOnSeekBarChangeListener(mSeekListener);
                }

                // Runs once now; the runnable then reposts itself every second.
                onEverySecond.run();
            }
        };
        handler.postDelayed(r, 1000);

    }

    /**
     * Shows the pause icon, resumes, clears isPaused, restarts the hide timer, and reports PLAY
     * with the fragment's progress value.
     */
    public void play(View view) {
        hideHandler.removeCallbacks(hideRunnable);
        ImageButton playButton = (ImageButton) view;
        playButton.setImageResource(R.drawable.int_big_pause);
        if (playerFragment != null ) {
            playerFragment.resume();
        }
        isPaused = false;
        hideControllerHandler();

        logContentEvent("PLAY", playerFragment.getProgress());
    }

    /**
     * Leaves the hide timer cancelled, so the controls stay up while paused.
     */
    public void pause(View view) {
        hideHandler.removeCallbacks(hideRunnable);
        ImageButton pauseButton = (ImageButton) view;
        pauseButton.setImageResource(R.drawable.int_big_play);

        if (playerFragment != null ) {
            playerFragment.pause();
        }
        isPaused = true;

        logContentEvent("PAUSE", playerFragment.getProgress());
    }

    /**
     * Steps back 10 seconds from the seek bar's value, stopping at 0: 25000 gives 15000 and 7000
     * gives 0.
     */
    public void onRewind(View view) {
        hideHandler.removeCallbacks(hideRunnable);
        int seekPos = 0;
        if (mProgress.getProgress() - 10000 <= 0) {
            seekPos = 0;
        } else {
            seekPos = mProgress.getProgress() - 10000;
        }

        mProgress.setProgress(seekPos);
        playerFragment.seek(seekPos);
        if (mCurrentTime != null)
            mCurrentTime.setText(stringForTime(seekPos));

        hideControllerHandler();
    }

    /**
     * Steps forward 10 seconds, stopping at the duration: 55000 with a 60000 duration gives 60000.
     */
    public void onForward(View view) {
        hideHandler.removeCallbacks(hideRunnable);

        int seekPos;
        if ((mProgress.getProgress() + 10000) < mDuration) {
            seekPos = mProgress.getProgress() + 10000;
        } else {
            seekPos = mDuration;
        }
        mProgress.setProgress(seekPos);
        playerFragment.seek(seekPos);
        if (mCurrentTime != null)
            mCurrentTime.setText(stringForTime(seekPos));

        hideControllerHandler();
    }

    /**
     * Touch start cancels the auto-hide. On release, the fragment seeks to the final bar value; a
     * failing seek is swallowed, so the label update, SEEK report and hide timer still run.
     */
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
            hideHandler.removeCallbacks(hideRunnable);
        }

        public void onStopTrackingTouch(SeekBar bar) {
            if (playerFragment == null) {
                return;
            }
            int progress = bar.getProgress();
            try {
                playerFragment.seek(progress);
            } catch (Exception e) {

            }
            if (mCurrentTime != null)
                mCurrentTime.setText(stringForTime(progress));

            logContentEvent("SEEK", playerFragment.getProgress());
            hideControllerHandler();

        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // Do Nothing
        }
    };

    /**
     * Converts milliseconds to "H:MM:SS" when at least an hour is reached, otherwise "MM:SS". For
     * example, 3725000 gives 1:02:05 and 65000 gives 01:05. It needs the formatter created in
     * initControllerView.
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // Formatter appends to the builder, so clearing it first keeps earlier strings out of the
        // result.
        mFormatBuilder.setLength(0);
        return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : mFormatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Each tick reports progress only at a changed, positive percentage that is a multiple of 5 or
     * equals 99, and only while playing. When 9 becomes 10, a report is sent; 11 is skipped and
     * previousPercent stays 10. The seek bar and label are then moved to the current position.
     */
    private Runnable onEverySecond = new Runnable() {
        @Override
        public void run() {
            if (mProgress != null) {
                long pos = playerFragment.getCurrentPosition();
                int pct = playerFragment.getProgress();
                if (pct != previousPercent) {
                    if (pct > 0 && (pct % 5 == 0 || pct == 99)) {
                        if (!isPaused) {
                            previousPercent = pct;
                            LOGGER.debug("Percent Log Content Event: " + pct + " " + playerFragment.getBufferedPercentage());
                            logContentStatus(pct, playerFragment.getBufferedPercentage());
                        }
                    }
                }

                mProgress.setProgress((int)pos);
                mCurrentTime.setText(stringForTime((int)pos));
            }
            // Reposts every 1000 ms without conditions; only onDestroy removes it.
            mProgress.postDelayed(onEverySecond, 1000);
        }
    };

    /**
     * Builds a popup with an uncheckable header (id -1) followed by one item per audio track whose
     * id is the track index. Choosing a different track checks and selects it; choosing the
     * current one changes nothing. Dismissal restarts the hide timer.
     */
    public void audioClick(View view) {
        hideHandler.removeCallbacks(hideRunnable);
        final ArrayList<Track> audioTracks = playerFragment.getTracks(AUDIO_TRACK);
        if (audioTracks != null && audioTracks.size() > 0) {
            final PopupMenu popup = new PopupMenu(this, findViewById(R.id.audios));

            //Make the Menu Header item align center
            final SpannableString title = new SpannableString(
                    getResources().getString(R.string.int_menu_audio_choose));
            final int titleLength = title.length();

            title.setSpan(new ForegroundColorSpan(Color.WHITE), 0, titleLength, 0);
            title.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, titleLength, 0);
            title.setSpan(new StyleSpan(Typeface.BOLD), 0, titleLength, 0);

           // The header is in group 0 with the tracks, so setGroupCheckable also makes it
           // checkable; the setCheckable(false) below undoes that for the header only.
           final MenuItem menuItem = popup.getMenu().add(0, -1, 0, title);

            for (int i = 0; i < audioTracks.size(); i++) {
                String audioLanguageName = getLanguageNameByCode(audioTracks.get(i).getTrackName());
                popup.getMenu().add(0, i, 0, audioLanguageName);
            }

            // Exclusive checking gives radio-button behaviour: one audio track is marked at a
            // time.
            popup.getMenu().setGroupCheckable(0/* Audio Menu */, true, true);
            menuItem.setCheckable(false);

            PopupMenu.OnDismissListener dismissListener = new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    hideControllerHandler();

                }
            };
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    hideHandler.removeCallbacks(hideRunnable);
                    int itemId = item.getItemId();

                    if (itemId == -1) {
                        return false;
                    }
                    if (itemId != playerFragment
                            .getCurrentTrack(AUDIO_TRACK)) {
                        popup.getMenu().findItem(itemId).setChecked(true);
                        playerFragment.setSelectedTrack(AUDIO_TRACK, itemId);
                        hideControllerHandler();
                        return true;

                    } else {
                        hideControllerHandler();
                        return false;
                    }
                }
            });
            popup.setOnDismissListener(dismissListener);
            int currentAudioTrack = playerFragment.getCurrentTrack(AUDIO_TRACK);
            // Marks the current track; a negative index means none is selected, and nothing is
            // marked.
            if (currentAudioTrack >= 0) {
                popup.getMenu().findItem(currentAudioTrack).setChecked(true);
            }
            popup.show();


        }
    }

    /**
     * The header is in group 0 and the subtitle items are in group 1 with order 1, so they sort
     * below it. Tapping the active subtitle turns subtitles off by selecting -1; tapping another
     * one selects it.
     */
    public void subsClick(View v) {
        hideHandler.removeCallbacks(hideRunnable);
        final ArrayList<Track> subtitleTracks = playerFragment.getTracks(SUBTITLE_TRACK);
        if (subtitleTracks != null && subtitleTracks.size() > 0) {
            final PopupMenu popup = new PopupMenu(this, findViewById(R.id.subs));

            //Make the Menu Header item align center
            SpannableString title = new SpannableString(getResources()
                    .getString(R.string.int_menu_subtitles_choose));
            int titleLength = title.length();

            title.setSpan(new ForegroundColorSpan(Color.WHITE), 0, titleLength, 0);
            title.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, titleLength, 0);
            title.setSpan(new StyleSpan(Typeface.BOLD), 0, titleLength, 0);

            final MenuItem menuItem = popup.getMenu().add(0, -1, 0, title);

            for (int i = 0; i < subtitleTracks.size(); i++) {
                String subtitleLanguageName = getLanguageNameByCode(subtitleTracks.get(i).getTrackName());
                popup.getMenu().add(1, i, 1, subtitleLanguageName);
            }
            popup.getMenu().setGroupCheckable(1/* subtitle Menu */, true, true);
            menuItem.setCheckable(false);

            PopupMenu.OnDismissListener dismissListener = new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    hideControllerHandler();
                }
            };
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    hideHandler.removeCallbacks(hideRunnable);
                    int itemId = item.getItemId();

                    if (itemId == -1) {
                        return false;
                    }
                    int currentSubsTrack = playerFragment.getCurrentTrack(SUBTITLE_TRACK);
                    if (itemId == currentSubsTrack) {
                        // Tapping the checked item again unchecks it and passes -1 to turn
                        // subtitles off.
                        popup.getMenu().findItem(itemId).setChecked(false);
                        playerFragment.setSelectedTrack(SUBTITLE_TRACK, -1);
                        hideControllerHandler();
                        return true;
                    } else {
                        popup.getMenu().findItem(itemId).setChecked(true);
                        playerFragment.setSelectedTrack(SUBTITLE_TRACK, itemId);
                        hideControllerHandler();
                        return true;
                    }
                }
            });

            popup.setOnDismissListener(dismissListener);
            int currentSubtitleTrack = playerFragment.getCurrentTrack(SUBTITLE_TRACK);
            if (currentSubtitleTrack >= 0) {
                popup.getMenu().findItem(currentSubtitleTrack).setChecked(true);
            }
            popup.show();
        }
    }

    /**
     * Sets the music stream to a fraction of its maximum, truncated: a maximum of 15 at 0.5 gives
     * 7. Flags of 0 request no on-screen volume indicator.
     */
    private void setVolume(float volumeFraction) {
        hideHandler.removeCallbacks(hideRunnable);
        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volume = (int) (maxVolume * volumeFraction);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        hideControllerHandler();
    }

    /**
     * Sends userId, ltvKey, the event name and its value as strings to portalUrl +
     * "ajax/contentEvent.do". A JSONException is logged and the request is still sent with the
     * fields added so far.
     */
    private void logContentEvent(String event, int timeDuration){
        String logContentEventUrl = sharedPreferences.getString("portalUrl", null) + "ajax/contentEvent.do";
        JSONObject json = new JSONObject();
        try {
            json.put("userId", sharedPreferences.getString("userId", null));
            json.put("ltvKey", sharedPreferences.getString("ltvKey", null));
            json.put("event", event);
            json.put("timeDuration", Integer.toString(timeDuration));
        } catch (JSONException e) {
            LOGGER.error(e.getMessage(), e);
        }
        volleyService.putJsonRequest(logContentEventUrl, json, volleyCallback);
    }

    /**
     * Sends the playback percentage as plOffset and the buffered percentage as dlOffset, both as
     * strings, to the contentStatus endpoint.
     */
    private void logContentStatus(int plOffset, int dlOffset){
        String logContentStatusUrl = sharedPreferences.getString("portalUrl", null) + "ajax/contentStatus.do";
        JSONObject json = new JSONObject();
        try {
            json.put("userId", sharedPreferences.getString("userId", null));
            json.put("ltvKey", sharedPreferences.getString("ltvKey", null));
            json.put("plOffset", Integer.toString(plOffset));
            json.put("dlOffset", Integer.toString(dlOffset));

        } catch (JSONException e) {
            LOGGER.error(e.getMessage(), e);
        }
        volleyService.putJsonRequest(logContentStatusUrl, json, volleyCallback);
    }

    /**
     * Shared by both reporting methods: a success response is ignored, and errors are only logged.
     */
    private VolleyJsonCallback volleyCallback = new VolleyJsonCallback() {

        @Override
        public void onSuccess(JSONObject confirmationMessage) {
        }

        @Override
        public void onError(VolleyError e) {
            LOGGER.error(e.getMessage(), e);
        }

    };
    /**
     * Toggles on isPaused; the tapped button is the one whose icon pause or play swaps.
     */
    public void onPlayPause(View view) {
        if(!isPaused){
           pause(view);
        }
        else {
            play(view);
        }
    }


    /**
     * Toggles only on ACTION_DOWN, and consumes every event so one tap toggles once.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                toggleControlsVisibility();
            }
            return true;
        }
    };

    /**
     * Shows the controller view if currently hidden, and hides it if currently visible.
     */
    private void toggleControlsVisibility()  {
        if (customControllersView.isShown()) {
            hideControllersView();
            // Clears the queued hide, so a later showControllersView starts a full five-second
            // timer instead of an older one hiding early.
            hideHandler.removeCallbacks(hideRunnable);
        } else {
            showControllersView();
        }
    }

    /**
     * Hides the playback controls and switches the window to immersive full screen.
     */
    private void hideControllersView() {
        customControllersView.setVisibility(View.GONE);
        // Immersive flags hide the status and navigation bars; showControllersView resets the
        // flags to LAYOUT_STABLE, bringing them back.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

    }

    /**
     * Shows the playback controls and schedules them to hide again.
     */
    private void showControllersView()  {
        customControllersView.setVisibility(View.VISIBLE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        hideControllerHandler();
    }

    /**
     * This one instance is the target of every removeCallbacks call, so cancelling always finds
     * the queued hide.
     */
    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideControllersView();
            hidePlayerRunnable = null;
        }
    };
    /**
     * Hides the controller view after five seconds unless playback is paused.
     */
    private void hideControllerHandler() {
        // Does not cancel earlier posts itself; callers cancel first, or two queued hides would
        // let the earlier one fire sooner.
        if(!isPaused) {
            hidePlayerRunnable = hideRunnable;
            hideHandler.postDelayed(hidePlayerRunnable, 5000);
        }
    }

    /**
     * Asks Locale for the name in the default language. If that is empty or just echoes the code,
     * the properties map is used, falling back to the code itself. Otherwise the name is returned
     * in its own language: "fr" gives "français".
     */
    private String getLanguageNameByCode(String code) {
        Locale locale = new Locale(code);
        String displayName = locale.getDisplayName();
        if (displayName == null || displayName.isEmpty() || code.equals(displayName)) {
            return languageCodeMap.getProperty(code,code);
        } else  {
            LOGGER.debug("Language Details: " + locale.getLanguage() + " [" + locale.getDisplayName() +"]" ) ;
            return locale.getDisplayName(locale);
        }
    }

}
