/*
 * Abstract base for a player fragment: subclasses supply playback, track and subtitle control
 * through the abstract methods. This class adds a text watermark overlay and a background watcher
 * that reports when a given amount of real playback time has passed. onCreate must run before
 * requestOnDurationPlayed can notify, because the Handler it creates delivers callbacks on the
 * thread that ran onCreate. The watcher thread polls getCurrentPosition and stops once
 * onDestroyView sets released. Watermark text, size and opacity are static, so their setters
 * change them for every instance, and the new values take effect at the next showWatermark(parent)
 * call.
 */
package com.pelmetro.inplay;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.IntRange;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelmetro.inplay.utils.Track;

import java.util.ArrayList;

/**
 * Base fragment to wrap basic media methods.
 */
public abstract class PelmetroPlayerFragment extends Fragment {
    /**
     * Receives onDurationPlayed from the watcher. When it is null, no notification is posted.
     */
    public StatusListener mStatusListener;

    /**
     * Static and mutable: setWatermarkSize and setWatermarkOpacity write these values for all
     * instances.
     */
    public static int WATERMARK_SIZE = 30;
    public static float WATERMARK_OPACITY = 0.5f;
    private static String watermarkText = "INPLAY Player";
    protected TextView watermarkView;

    /**
     * Declared volatile so the watcher thread sees the flag that onDestroyView sets on the main
     * thread, and then leaves its loop.
     */
    protected volatile boolean released = false;
    protected Handler handler;
    /**
     * Watcher state shared by all requestOnDurationPlayed calls on this instance and never reset.
     * A later request therefore continues counting from the total already played.
     */
    protected long playedMillis;
    protected long lastClockTime;
    protected long lastPosition;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
    }

    public abstract void seek(long millis);

    public abstract int getProgress();

    public abstract void setTextFontSize(float textSize);

    public abstract int getBufferedPercentage();

    public abstract boolean isPlaying();

    public abstract void pause();

    public abstract void resume();

    public abstract void hideController();

    /**
     * The annotation limits callers to 15000 to 600000 ms under lint checks; nothing here checks
     * the range at run time.
     */
    public abstract void setMaxBufferLength(@IntRange(from = 15000, to = 600000) int maxBufferMillis, boolean preventDeadlock);

    public abstract void setPlaybackEndedPercentage(int playbackEndedInPercentage);

    public abstract void setPlaybackReachedInterval(int playbackReachedIntervalMs);

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract void showFeedback(boolean showConsole);

    protected void showWatermark(ViewGroup parent) {
        applyDefaultWatermark(parent, watermarkText);
    }

    private void applyDefaultWatermark(ViewGroup parent, String watermark) {
        showWatermark(parent, watermark, Color.WHITE, WATERMARK_SIZE, Typeface.DEFAULT_BOLD, WATERMARK_OPACITY, Gravity.CENTER, 0, 150, 0, 0);
    }

    /**
     * Removes the previously created watermark from this parent first, so repeated calls leave one
     * watermark there. Padding arguments are in density-independent pixels and are multiplied by
     * the display density, so top 150 at density 2.0 becomes 300 pixels. Gravity is set on
     * FrameLayout params, so placement depends on the parent honouring them. setTextSize takes
     * scaled pixels.
     */
    protected void showWatermark(ViewGroup parent, String watermark, int color, int size, Typeface typeface,
                                 float opacity, int gravity, int left, int top, int right, int bottom) {

        if (watermarkView != null) {
            parent.removeView(watermarkView);
        }

        watermarkView = new TextView(parent.getContext());
        watermarkView.setText(watermark);
        watermarkView.setTextColor(color);
        watermarkView.setTextSize(size);
        watermarkView.setTypeface(typeface);
        watermarkView.setAlpha(opacity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = gravity;
        watermarkView.setLayoutParams(params);
        float scale = getResources().getDisplayMetrics().density;
        watermarkView.setPadding((int) (left * scale), (int) (top * scale), (int) (right * scale), (int) (bottom * scale));
        parent.addView(watermarkView);
    }

    public void setWatermark(String text) {
        PelmetroPlayerFragment.watermarkText = text;
    }

    public void setWatermarkOpacity(float opacity) {
        PelmetroPlayerFragment.WATERMARK_OPACITY = opacity;
    }

    public void setWatermarkSize(int size) {
        PelmetroPlayerFragment.WATERMARK_SIZE = size;
    }

    public void setStatusListener(StatusListener listener) {
        this.mStatusListener = listener;
    }

    public abstract void retry();

    public abstract ArrayList<Track> getTracks(int trackType);

    public abstract void setSelectedTrack(int trackType, int trackSourceId);

    public abstract int getCurrentTrack(int trackType);

    public abstract void setDefaultSubtitleStyle();

    public abstract void setSubtitleStyle(int foregroundColor, float foregroundColorInOpacity,
                                          int backgroundColor, float backgroundColorInOpacity,
                                          int windowColor, float windowColorInOpacity,
                                          int edgeStyle, int edgeColor, Typeface typeface);

    /**
     * request the Fragment to notify when a specified duration has played
     * @param durationMillis
     */
    public void requestOnDurationPlayed(final long durationMillis) {
        // Polls every 100 ms on a new thread, so getCurrentPosition is called off the main thread
        // and subclasses must allow that. Time counts only for poll intervals that end with a
        // changed position. On a fresh instance, polls at clock 1000, 1100 and 1200 ms that read
        // positions 5000, 5000 and 5100 add 0 the first time, nothing the second time because the
        // position held, and 100 the third time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (playedMillis < durationMillis && !released) {
                    // The first poll starts the clock here, so the time since boot is not counted
                    // as played time.
                    if (lastClockTime == 0) {
                        lastClockTime = SystemClock.elapsedRealtime();
                    }
                    long nowTime = SystemClock.elapsedRealtime();
                    long nowPosition = getCurrentPosition();

                    boolean isAdvancing = nowPosition != lastPosition;
                    lastPosition = nowPosition;
                    if (isAdvancing) {
                        playedMillis += (nowTime - lastClockTime);
                    }

                    lastClockTime = nowTime;
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                    }
                }
                // The notification fires only when the target was reached; a loop ended by release
                // posts nothing. Posting to the handler delivers the callback on the thread that
                // ran onCreate.
                if (mStatusListener != null) {
                    if (playedMillis >= durationMillis) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mStatusListener.onDurationPlayed(durationMillis);
                            }
                        });
                    }
                }
            }
        }).start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops any running watcher loops at their next check.
        released = true;
    }
}
