package com.pelmetro.inplay.controls;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;

import com.pelmetro.inplay.utils.ResUtils;

/**
 * Handles custom additional controls which behave similar to a native {@link MediaController} but
 * exceed its functionality.
 *
 */
public class PlayerControlsView extends MediaController {

    /**
     * The hide of a freshly built controller is the default state; this handler is not what
     * schedules the auto-hide, hideRunnable is.
     */
    private Handler handler = new Handler();

    private View.OnClickListener ccClickListener;
    private ToggleListener toggleListener;
    private ImageButton ccButton;
    private View.OnClickListener audioClickListener;
    private ImageButton audioButton;

    private long lastShowTime;
    private Boolean shownOverride = null;
    private boolean ccVisible = false;
    private boolean audioVisible = false;
    private View.OnClickListener optionsClickListener;
    private int showTimeoutMs = 3000;
    private ImageButton optionsButton;

    /**
     * Posted by showWithTimeout to hide the controls after showTimeoutMs; hide() cancels it once
     * the controls are hidden.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            PlayerControlsView.this.hide();
        }
    };

    // *** INTERFACES *** //

    /**
     * Contains events for toggling player states.
     * 
     */
    public interface ToggleListener {
        public void onCcToggled(boolean enabled);
    }

    // *** CONSTRUCTORS *** //

    public PlayerControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // hide() only acts while the controller is showing, so this leaves a new controller hidden
        // with no pending auto-hide.
        hide();
    }

    public PlayerControlsView(Context context, boolean useFastForward) {
        super(context, useFastForward);

        hide();
    }

    public PlayerControlsView(Context context) {
        super(context);

        hide();
    }

    // *** UTILITY METHODS *** //

    private void showWithTimeout() {
        // Cancel any earlier pending hide first so it cannot cut the new timeout short. With the
        // default 3000 ms, showing at 0 and again at 2000 hides at 5000, not at 3000.
        removeCallbacks(hideRunnable);
        // 0 keeps MediaController's own 3 s fade-out from cutting the set timeout short.
        super.show(0);
        // A timeout of zero or less keeps the controls on screen until hide() is called.
        if (showTimeoutMs > 0) {
            postDelayed(hideRunnable, showTimeoutMs);
        }
    }

    /**
     * Creates the bottom CC button and associates a click listener.
     * 
     * @see #setCcListeners(View.OnClickListener, ToggleListener)
     */
    protected View createCcButton() {
        ccButton = new ImageButton(super.getContext());

        // Resource 0 drops the default button background so only the icon is drawn.
        ccButton.setBackgroundResource(0);
        ccButton.setImageResource(ResUtils.getResourceDrawable(super.getContext(), "int_ic_cc"));
        // The listener is read once here, so listeners set after the button is created do not
        // reach it.
        ccButton.setOnClickListener(ccClickListener);
        ccButton.requestFocus();
        return ccButton;
    }

    /**
     * Sets listeners for the bottom CC button.
     */
    public void setCcListeners(View.OnClickListener ccClickListener, ToggleListener listener) {
        // Only stored; these take effect for CC buttons created after this call.
        this.ccClickListener = ccClickListener;
        this.toggleListener = listener;
    }

    /**
     * Sets listeners for the bottom CC and Audio buttons.
     */
    public void setCcAndAudioListeners(View.OnClickListener ccClickListener,
            ToggleListener listener, View.OnClickListener audioClickListener) {
        setCcListeners(ccClickListener, listener);
        this.audioClickListener = audioClickListener;
    }

    /**
     * Sets whether the CC button is visible.
     */
    public void setCcVisible(boolean visible) {
        // setAnchorView adds the button while the flag is set; one that exists is shown or hidden.
        ccVisible = visible;
        if (ccButton != null) {
            ccButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Creates the bottom Audio button and associates a click listener.
     * 
     * @see #setCcAndAudioListeners(View.OnClickListener, ToggleListener, View.OnClickListener)
     */
    protected View createAudioButton() {
        audioButton = new ImageButton(super.getContext());

        audioButton.setBackgroundResource(0);
        audioButton.setImageResource(ResUtils.getResourceDrawable(super.getContext(), "int_ic_a"));
        audioButton.setOnClickListener(audioClickListener);
        audioButton.requestFocus();
        return audioButton;
    }

    public void setAudioVisible(boolean visible) {
        audioVisible = visible;
        if (audioButton != null) {
            audioButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.MediaController#hide()
     */
    @Override
    public void hide() {
        // prevents hiding the controller if it's not shown at all
        if (super.isShowing()) {
            super.hide();
            // The pending auto-hide is cleared only when a real hide happens. A stale one that
            // fires later calls hide(), which then does nothing.
            removeCallbacks(hideRunnable);
        }
    }

    /*
     * Called when the media controller is associated with an anchor view.
     * 
     * @see android.widget.MediaController#setAnchorView(android.view.View)
     */
    @Override
    public void setAnchorView(View view) {
        super.setAnchorView(view);

        // left/right button positions
        FrameLayout.LayoutParams params;
        params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT | Gravity.TOP;
        if (ccVisible) {
            addView(createCcButton(), params);
        }
        
        params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.LEFT | Gravity.TOP;
        
        // shift a bit to the left
        params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT | Gravity.TOP;
        params.rightMargin = 80;
        if (audioVisible) {
            addView(createAudioButton(), params);
        }
    }

    /**
     * In milliseconds; zero or negative disables the timed hide in showWithTimeout.
     */
    public void setShowTimeoutMs(int timeout) {
        this.showTimeoutMs = timeout;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.MediaController#show()
     */
    @Override
    public void show() {
        // A call while showing restarts the timed hide.
        showWithTimeout();
    }

}
