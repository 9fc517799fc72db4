/*
 * Robolectric tests that attach a PelmetroMWVFragment to a fresh FragmentActivity and drive it
 * through its views while StubServers serve the manifests, thumbnails and licence. play stores the
 * fragment in a field, and playerView reads it back to reach the player's controls. Main-looper
 * tasks are paused until idle or idleFor drains them, so posted UI work runs only at those points.
 * Await.until polls a condition for work that finishes on other threads. tearDown clears the
 * spinner property and Glide so that one test's settings and images do not carry into the next.
 */
package com.pelmetro.inplay.mwv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.h.a_2;
import com.google.android.exoplayer2.ui.PlayerView;
import com.pelmetro.inplay.R;
import com.pelmetro.inplay.StatusListener;
import com.pelmetro.inplay.b.PreferenceStore;
import com.pelmetro.testing.Await;
import com.valravel.us.inplay.stubs.StubServers;

import java.io.IOException;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The subtitle style settings, the scene-seek previews and the key request through PelmetroMWVFragment as an activity hosts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MwvFragmentTest {
    private static final String MEDIA = StubServers.BASE + "media/";
    /**
     * The key-request test appends its own query and path to this endpoint, and the refusal
     * message is expected to end with that query.
     */
    private static final String LICENCE = StubServers.BASE + "license/widevine";

    /**
     * Written by play and read by playerView and the tests, so it always refers to the fragment
     * most recently passed to play.
     */
    private PelmetroMWVFragment fragment;

    @Before
    public void setUp() {
        // Every test fetches something from the stub servers, so they are started before each one.
        StubServers.start();
    }

    @After
    public void tearDown() {
        // The subtitle test sets this property partway through, and clearing it puts later tests
        // back on the default spinner path.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        Glide.tearDown();
    }

    private void play(PelmetroMWVFragment f) {
        fragment = f;
        // The listener is set before the fragment is attached, so callbacks raised during start-up
        // have somewhere to go; these tests poll views instead of recording callbacks.
        fragment.setStatusListener(new StatusListener() {
            public void onError(int code, String message) {
            }

            public void onDurationPlayed(long ms) {
            }

            public void onPlayerReady() {
            }

            public void onVideoFinished() {
            }
        });
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so getView is already non-null when play
        // returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    private static void idle() {
        // Runs every task queued on the paused main looper, so posted dialog and spinner work
        // happens before the assertions that follow.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PlayerView playerView() {
        return (PlayerView) fragment.getView().findViewById(R.id.player_view);
    }

    private void select(View dialog, int spinnerId, String value) {
        Spinner spinner = (Spinner) dialog.findViewById(spinnerId);
        // getPosition returns -1 when the string is not in the adapter, so value must match a
        // row's text exactly.
        spinner.setSelection(((ArrayAdapter) spinner.getAdapter()).getPosition(value));
    }

    @Test
    public void subtitleSettingsDialogAppliesAndSavesEachValueAndDefaultResets() throws Exception {
        play(PelmetroMWVFragment.newInstance(MEDIA + "clear.mpd", null));
        // Waiting for the audio button to become visible confirms the controls are up before the
        // settings button is clicked.
        Await.until(() -> playerView().getAudioButton().getVisibility() == View.VISIBLE, 10000);
        playerView().getSubtitleSettingButton().performClick();
        // the framework's own selection path, which hands the selected row to the listener
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // getRootView, called from a child whose id is known, gives the dialog's whole content
        // view, and every spinner is then looked up from it.
        View view = dialog.findViewById(R.id.default_button).getRootView();
        // Draining the looper first lets any selection events posted while the dialog opened run
        // before the test makes its own choices.
        idle();

        Spinner fonts = (Spinner) view.findViewById(R.id.font_family_selection);
        // Taking the last row instead of a fixed font name keeps the test independent of which
        // fonts the list holds.
        String font = fonts.getItemAtPosition(fonts.getCount() - 1).toString();
        select(view, R.id.font_family_selection, font);
        select(view, R.id.font_color_selection, "Yellow");
        select(view, R.id.font_size_selection, "200%");
        select(view, R.id.font_opacity_selection, "50%");
        select(view, R.id.background_color_selection, "Red");
        select(view, R.id.background_opacity_selection, "25%");
        select(view, R.id.window_color_selection, "Blue");
        select(view, R.id.window_opacity_selection, "75%");
        select(view, R.id.edge_style_selection, "Raised");
        // The spinners' selection callbacks are posted, so the looper is drained before the saved
        // values and the applied style are checked.
        idle();

        // Each pair is a key suffix under "pref_key_cc_option_" and the value expected under it,
        // which is the spinner's display text, such as "200%", rather than a number.
        String[][] saved = {{"font_family", font}, {"font_color", "Yellow"}, {"font_size", "200%"},
                {"font_opacity", "50%"}, {"bg_color", "Red"}, {"bg_opacity", "25%"},
                {"window_color", "Blue"}, {"window_opacity", "75%"}, {"edge_style", "Raised"}};
        for (String[] pair : saved) {
            assertEquals(pair[1], PreferenceStore.getPreference("pref_key_cc_option_" + pair[0], fragment.getContext()));
        }
        // The applied style must reflect each choice: Yellow, Red and Blue match the Color
        // constants, and 50%, 25% and 75% appear as 0.5f, 0.25f and 0.75f; the 200% font size
        // appears as a text scale of 2.
        a_2 style = playerView().getSubtitleView().getStyle();
        assertEquals(Color.YELLOW, style.i);
        assertEquals(0.5f, style.o, 0f);
        assertEquals(Color.RED, style.j);
        assertEquals(0.25f, style.p, 0f);
        assertEquals(Color.BLUE, style.k);
        assertEquals(0.75f, style.q, 0f);
        assertEquals(3, style.l);
        assertEquals(2f, playerView().getSubtitleView().getTextScale(), 0f);

        // The checks run straight after the click with no idle, so the defaults (White, edge None,
        // scale 1) are stored and applied synchronously.
        view.findViewById(R.id.default_button).performClick();
        assertEquals("White", PreferenceStore.getPreference("pref_key_cc_option_font_color", fragment.getContext()));
        assertEquals("None", PreferenceStore.getPreference("pref_key_cc_option_edge_style", fragment.getContext()));
        style = playerView().getSubtitleView().getStyle();
        assertEquals(Color.WHITE, style.i);
        assertEquals(0, style.l);
        assertEquals(1f, playerView().getSubtitleView().getTextScale(), 0f);
    }

    private void touch(View target, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Builds a single-pointer event whose down time and event time are both now; it is
        // recycled after dispatch because obtain takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void draggingTheTimeBarShowsTheManifestsThumbnailTileForThatTime() throws Exception {
        play(PelmetroMWVFragment.newInstance(MEDIA + "clear.mpd", null));
        final View layout = fragment.getView().findViewById(R.id.previewSeekBarLayout);
        final ImageView image = (ImageView) fragment.getView().findViewById(R.id.imageView);
        final View frame = (View) image.getParent();
        // The seek bar is taken as the layout's second child, and the touches are dispatched to
        // the layout rather than to the bar itself.
        final SeekBar bar = (SeekBar) ((ViewGroup) layout).getChildAt(1);
        idle();
        // 62.5 % of the 20 s bar: 12.5 s lies in thumbs.xml's third segment, the blue tile
        float x = bar.getLeft() + bar.getPaddingLeft()
                + 0.625f * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        // The touch is placed at the bar's vertical centre so that it lands on the bar.
        float y = bar.getTop() + bar.getHeight() / 2f;
        // The down and move pair is resent on every poll until the preview frame shows and the
        // bar's max has become 20000 (20 s in milliseconds), so the last touch is measured against
        // the real duration.
        Await.until(() -> {
            touch(layout, MotionEvent.ACTION_DOWN, x, y);
            touch(layout, MotionEvent.ACTION_MOVE, x, y);
            return frame.getVisibility() == View.VISIBLE && bar.getMax() == 20000;
        }, 10000);
        // 0.625 × 20000 = 12500, so the progress must fall inside the 10000 to 15000 window that
        // contains it.
        assertTrue(bar.getProgress() >= 10000 && bar.getProgress() < 15000);

        // The tile arrives asynchronously through Glide. It must be 32 × 18, and its centre pixel
        // at (16, 9) must be blue.
        Await.until(() -> image.getDrawable() instanceof BitmapDrawable, 10000);
        Bitmap tile = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(32, tile.getWidth());
        assertEquals(18, tile.getHeight());
        assertEquals(Color.BLUE, tile.getPixel(16, 9));

        touch(layout, MotionEvent.ACTION_UP, x, y);
        // Releasing the touch hides the preview frame as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, frame.getVisibility());
    }

    @Test
    public void leavingAtReadyBeforeTheThumbnailDescriptionArrivesIsSafe() throws Exception {
        final PelmetroMWVFragment leaving = PelmetroMWVFragment.newInstance(MEDIA + "clear.mpd", null);
        play(leaving);
        // onPlayerReady removes the fragment with an asynchronous commit, so the view goes away
        // while the thumbnail description may still be downloading.
        leaving.setStatusListener(new StatusListener() {
            public void onError(int code, String message) {
            }

            public void onDurationPlayed(long ms) {
            }

            public void onPlayerReady() {
                leaving.getFragmentManager().beginTransaction().remove(leaving).commit();
            }

            public void onVideoFinished() {
            }
        });
        // Once the view is gone, the sleep lets the download finish and post its result, and idle
        // then runs that result against the removed fragment; the test passes if nothing throws.
        Await.until(() -> leaving.getView() == null, 10000);
        Thread.sleep(1000); // the description's download ends, and its result is posted
        idle();
    }

    @Test
    public void theTimeBarLayoutShowsAndHidesWithThePlayersController() throws Exception {
        play(PelmetroMWVFragment.newInstance(MEDIA + "clear.mpd", null));
        final View layout = fragment.getView().findViewById(R.id.previewSeekBarLayout);
        Await.until(() -> playerView().getAudioButton().getVisibility() == View.VISIBLE, 10000);
        // The time-bar layout is expected to be showing together with the controller as soon as
        // the controls appear.
        assertEquals(View.VISIBLE, layout.getVisibility());
        // Five seconds of looper time let the controller hide itself, and the layout must follow
        // it to GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, layout.getVisibility());
        // A touch on the player view brings the controller back, and the layout with it.
        touch(playerView(), MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(View.VISIBLE, layout.getVisibility());
        // As PlayerActivity does when it shows its own controller.
        fragment.hideController();
        assertEquals(View.GONE, layout.getVisibility());
    }

    @Test
    public void keyRequestCarriesTheSessionIdAndTheRefusalThrows() throws Exception {
        MwvMediaDrmCallback callback = new MwvMediaDrmCallback(LICENCE + "?asset=a1", LICENCE + "/init", "[]");
        // A second request on the same callback carries only its own session id.
        for (int request = 0; request < 2; request++) {
            try {
                // Each request must fail with an IOException, and fail() catches the case where it
                // succeeds instead. The message has to mention 403 and end with
                // "?asset=a1&it=session-" plus digits, so the session id is joined to the existing
                // query with "&".
                callback.executeKeyRequest(C.WIDEVINE_UUID, new ExoMediaDrm.KeyRequest(new byte[] {1}, ""));
                fail();
            } catch (IOException refused) {
                // The regex anchors the whole message, so a second request that still carried the
                // first request's parameter would not match.
                assertTrue(refused.getMessage(), refused.getMessage().contains("403")
                        && refused.getMessage().matches(".*\\?asset=a1&it=session-\\d+"));
            }
        }
    }
}
