// Stand-in for the customized ExoPlayer build: the player's controller, built in code: play/pause
// (preparing again after an error), the audio, subtitle and subtitle setting buttons, and a time
// bar found among the player view's children, seeking on release, whose layout shows and hides
// with it. It hides 5 s after showing.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.af;
import com.google.android.exoplayer2.x;
import com.google.android.exoplayer2.y;

public class PlayerControlView extends LinearLayout {
    static final int SHOW_TIMEOUT_MS = 5000;

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    final Button playPauseButton;
    final Button audioButton;
    final Button subtitleButton;
    final Button subtitleSettingButton;
    private SeekBar timeBar;
    private View timeBarLayout;
    private af player;
    private x playbackPreparer;
    private VisibilityListener visibilityListener;

    private final Runnable hideAction = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable updateProgressAction = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    private final y.c playerListener = new y.a() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            playPauseButton.setText(playWhenReady && playbackState != 4 ? "Pause" : "Play");
            updateProgress();
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            updateProgress();
        }
    };

    public PlayerControlView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        playPauseButton = addButton("Play");
        audioButton = addButton("Audio");
        subtitleButton = addButton("Subtitles");
        subtitleSettingButton = addButton("Subtitle settings");
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (player == null) {
                    return;
                }
                if (player.getPlaybackState() == 1 && playbackPreparer != null) {
                    playbackPreparer.preparePlayback();
                } else {
                    player.a(!player.e());
                }
                show();
            }
        });
    }

    private Button addButton(String text) {
        Button button = new Button(getContext());
        button.setText(text);
        addView(button);
        return button;
    }

    /**
     * ExoPlayer removes its listener from the previous player first; here that listener stays
     * registered on any earlier player.
     */
    void setPlayer(af player) {
        this.player = player;
        if (player != null) {
            player.a(playerListener);
        }
        updateProgress();
    }

    void setPlaybackPreparer(x playbackPreparer) {
        this.playbackPreparer = playbackPreparer;
    }

    void setVisibilityListener(VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    void setTimeBar(SeekBar timeBar) {
        this.timeBar = timeBar;
        if (timeBar != null) {
            // The bar's own layout, such as the scene-seek one, unless the player view holds it.
            timeBarLayout = timeBar.getParent() == getParent() ? timeBar : (View) timeBar.getParent();
            timeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    removeCallbacks(hideAction);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (player != null) {
                        player.a((long) seekBar.getProgress());
                    }
                    show();
                }
            });
        }
    }

    /**
     * The visibility listener is told on every call here, even when already shown; ExoPlayer tells
     * it only when the controller was hidden before.
     */
    public void show() {
        setVisibility(VISIBLE);
        if (timeBarLayout != null) {
            timeBarLayout.setVisibility(VISIBLE);
        }
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChange(VISIBLE);
        }
        removeCallbacks(hideAction);
        postDelayed(hideAction, SHOW_TIMEOUT_MS);
    }

    /**
     * Posted progress refreshes are left running here, while ExoPlayer's hide also cancels them.
     */
    public void hide() {
        removeCallbacks(hideAction);
        setVisibility(GONE);
        if (timeBarLayout != null) {
            timeBarLayout.setVisibility(GONE);
        }
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChange(GONE);
        }
    }

    private void updateProgress() {
        removeCallbacks(updateProgressAction);
        if (player == null || timeBar == null) {
            return;
        }
        long duration = player.q();
        timeBar.setMax(duration == C.TIME_UNSET ? 0 : (int) duration);
        if (!timeBar.isPressed()) {
            timeBar.setProgress((int) player.r());
        }
        // The next refresh is scheduled only while playing and ready, a full second later;
        // ExoPlayer also refreshes while paused or buffering, timed to the position's next whole
        // second.
        if (player.e() && player.getPlaybackState() == 3) {
            postDelayed(updateProgressAction, 1000);
        }
    }
}
