/*
 * Robolectric tests in which play attaches a new fragment to its own new FragmentActivity; earlier
 * fragments in the same test stay attached. Each onError code is appended to errors in the order
 * it arrives, and onPlayerReady sets ready; the tests poll both with Await.until. Error codes are
 * checked through the list's string form, and the licence refusal is found in the log entries
 * tagged EventLogger. The last test drives TrackSelectionHelper directly, without a fragment.
 */
package com.pelmetro.inplay.mwv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.google.android.exoplayer2.i.c;
import com.google.android.exoplayer2.i.e;
import com.google.android.exoplayer2.ui.PlayerView;
import com.pelmetro.inplay.R;
import com.pelmetro.inplay.StatusListener;
import com.pelmetro.testing.Await;
import com.valravel.us.inplay.stubs.StubServers;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** PelmetroMWVFragment on the ExoPlayer stand-in: error mapping, the licence request, track dialogs. */
@RunWith(RobolectricTestRunner.class)
public class PelmetroMWVFragmentTest {
    private static final String MEDIA = StubServers.BASE + "media/";
    private static final String LICENSE = StubServers.BASE + "license/widevine";

    /**
     * The list is shared by every play call in a test, so a second fragment's error is appended
     * after the first one's.
     */
    private final List<Integer> errors = new ArrayList<>();
    /**
     * Cleared by hand before retry, so that the following wait sees the new ready callback and not
     * the earlier one.
     */
    private boolean ready;

    @Before
    public void setUp() {
        StubServers.start();
    }

    private PelmetroMWVFragment play(String contentUrl, String licenseUrl) {
        PelmetroMWVFragment fragment = PelmetroMWVFragment.newInstance(contentUrl, licenseUrl);
        fragment.setStatusListener(new StatusListener() {
            @Override
            public void onError(int code, String message) {
                errors.add(code);
            }

            @Override
            public void onDurationPlayed(long ms) {
            }

            @Override
            public void onPlayerReady() {
                ready = true;
            }

            @Override
            public void onVideoFinished() {
            }
        });
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void anUnreachableManifestIsError4OrError17WithoutALicenceUrl() throws Exception {
        play(MEDIA + "missing.mpd", LICENSE);
        // Waiting for the first error before starting the second play fixes their order in the
        // list, which gives "[4, 17]": the code with a licence URL comes first, and the one
        // without follows.
        Await.until(() -> !errors.isEmpty(), 30000);
        play(MEDIA + "missing.mpd", null);
        Await.until(() -> errors.size() == 2, 30000);
        assertEquals("[4, 17]", errors.toString());
    }

    @Test
    public void aProtectedManifestSendsTheKeyRequestToTheLicenceServer() throws Exception {
        PelmetroMWVFragment fragment = play(MEDIA + "protected.mpd", LICENSE);
        Await.until(() -> !errors.isEmpty(), 30000);
        // The protected manifest ends with error 6 and no other code.
        assertEquals("[6]", errors.toString());
        boolean refused = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventLogger")) {
            // The refusal must appear as a logged throwable whose cause message is exactly "HTTP
            // 403 for " followed by LICENSE, so the licence URL is requested with nothing
            // appended.
            refused |= item.throwable != null && item.throwable.getCause() != null
                    && ("HTTP 403 for " + LICENSE).equals(item.throwable.getCause().getMessage());
        }
        assertTrue("the licence server refused the key request", refused);

        // Closing the screen releases the media DRM.
        fragment.getFragmentManager().beginTransaction().remove(fragment).commitNow();
        // commitNow runs the removal synchronously, and the private drm field, read by reflection,
        // must then be null.
        assertNull(ReflectionHelpers.getField(fragment, "drm"));
    }

    @Test
    public void theTrackDialogChoiceIsRememberedAndAppliedOnReady() throws Exception {
        PelmetroMWVFragment fragment = play(MEDIA + "clear.mpd", LICENSE);
        Await.until(() -> ready, 30000);
        PlayerView playerView = fragment.getView().findViewById(R.id.player_view);
        playerView.getAudioButton().performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only direct children of the dialog's root are searched for the option labelled "fr".
        CheckedTextView french = findOption((ViewGroup) dialog.findViewById(R.id.root), "fr");
        french.performClick();
        assertTrue(french.isChecked());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After OK the current track for index 1 is still -1, so the choice does not change the
        // running player; it takes effect only on the next ready.
        assertEquals(-1, fragment.getCurrentTrack(1));

        ready = false;
        fragment.retry();
        Await.until(() -> ready, 30000);
        // After retry and a fresh ready callback, the remembered choice is applied and index 1
        // reports track 1.
        assertEquals(1, fragment.getCurrentTrack(1));
    }

    @Test
    public void theSubtitleInfoDialogsOkLeavesTheTrackSelectionAsItIs() {
        e selector = new c(null);
        e.b override = new e.b(null, 0, 1);
        // An object is stored through the selector before the dialog is shown.
        selector.a(0, null, override);
        new TrackSelectionHelper(selector, null, null).showCaptionSettingsInfoDialog(
                Robolectric.buildActivity(FragmentActivity.class).setup().get());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The very object stored before the dialog must be read back after OK, which shows the
        // dialog's OK button leaves the selection untouched.
        assertSame(override, selector.b(0, null));
    }

    private static CheckedTextView findOption(ViewGroup root, String text) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof CheckedTextView && text.equals(((CheckedTextView) child).getText().toString())) {
                return (CheckedTextView) child;
            }
        }
        // Throws with the option's text so the failure names the missing option.
        throw new AssertionError("no option " + text);
    }
}
