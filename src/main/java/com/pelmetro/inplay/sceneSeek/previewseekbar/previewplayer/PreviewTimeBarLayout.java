package com.pelmetro.inplay.sceneSeek.previewseekbar.previewplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.pelmetro.inplay.sceneSeek.previewseekbar.loader.PreviewLoader;

/**
 * Holds the player's time bar (its SeekBar child) and the preview frame (its other child). With
 * the preview enabled, dragging the bar shows the frame and hands the bar's position and max to
 * the loader; releasing it hides the frame. The player view keeps the bar's own listener, so the
 * drag is followed through the touch events passing this layout.
 */
public class PreviewTimeBarLayout extends LinearLayout {
    private SeekBar timeBar;
    private View previewFrame;
    private boolean previewEnabled;
    private PreviewLoader previewLoader;

    public PreviewTimeBarLayout(Context context) {
        super(context);
    }

    public PreviewTimeBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof SeekBar) {
                timeBar = (SeekBar) child;
            } else {
                previewFrame = child;
                previewFrame.setVisibility(INVISIBLE);
            }
        }
    }

    public void setPreviewEnabled(boolean previewEnabled) {
        this.previewEnabled = previewEnabled;
        if (!previewEnabled && previewFrame != null) {
            previewFrame.setVisibility(INVISIBLE);
        }
    }

    public void setPreviewLoader(PreviewLoader previewLoader) {
        this.previewLoader = previewLoader;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = super.dispatchTouchEvent(event);
        if (previewEnabled && timeBar != null && previewFrame != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    // pressed from the moment the bar starts tracking the drag
                    if (timeBar.isPressed()) {
                        previewFrame.setVisibility(VISIBLE);
                        if (previewLoader != null) {
                            previewLoader.loadPreview(timeBar.getProgress(), timeBar.getMax());
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    previewFrame.setVisibility(INVISIBLE);
                    break;
                default:
                    break;
            }
        }
        return handled;
    }
}
