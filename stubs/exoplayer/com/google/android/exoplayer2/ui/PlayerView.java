// Stand-in for the customized ExoPlayer build: the player view, a FrameLayout holding a subtitle
// view and a plain controller built in code; no video surface. A tap toggles the controller.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.google.android.exoplayer2.af;
import com.google.android.exoplayer2.x;

public class PlayerView extends FrameLayout {
    private final SubtitleView subtitleView;
    private final PlayerControlView controller;
    private boolean useController = true;
    private af player;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        subtitleView = new SubtitleView(context);
        addView(subtitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        controller = new PlayerControlView(context);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        controller.setTimeBar(findTimeBar(this));
    }

    private static SeekBar findTimeBar(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof SeekBar) {
                return (SeekBar) child;
            }
            if (child instanceof ViewGroup) {
                SeekBar found = findTimeBar((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Only the controller gets the player; no video surface or subtitle output is attached to it
     * as in ExoPlayer's view.
     */
    public void setPlayer(af player) {
        this.player = player;
        controller.setPlayer(player);
    }

    public void setPlaybackPreparer(x playbackPreparer) {
        controller.setPlaybackPreparer(playbackPreparer);
    }

    /**
     * Turning the controller on shows it at once here; ExoPlayer's view does not show it in this
     * call.
     */
    public void setUseController(boolean useController) {
        this.useController = useController;
        if (useController) {
            controller.show();
        } else {
            controller.hide();
        }
    }

    public void setControllerVisibilityListener(PlayerControlView.VisibilityListener listener) {
        controller.setVisibilityListener(listener);
    }

    public View getAudioButton() {
        return controller.audioButton;
    }

    public View getSubtitleButton() {
        return controller.subtitleButton;
    }

    public View getSubtitleSettingButton() {
        return controller.subtitleSettingButton;
    }

    public SubtitleView getSubtitleView() {
        return subtitleView;
    }

    public void setTextSizeByScale(float scale) {
        subtitleView.setTextScale(scale);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!useController || player == null || event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        if (controller.getVisibility() == VISIBLE) {
            controller.hide();
        } else {
            controller.show();
        }
        return true;
    }
}
