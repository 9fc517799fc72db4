/*
 * Drives PlayerActivity under Robolectric against local servers started by StubServers. It checks
 * what the activity shows and reports: the ad and sponsor line before the content, refusal of
 * content that is not DASH, play, pause and seek events and periodic status reports to the portal,
 * the timed watermark, and refusal to play on a rooted device or with USB debugging on. Each test
 * opens the activity through open, which runs the whole create-to-resume lifecycle. It then moves
 * the main looper's simulated clock with idle, so delayed posts fire without real waiting. Shared
 * preferences are cleared before every test, so portal, user and key values exist only when a test
 * writes them.
 */
package com.valravel.us.inplay.rbplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.pelmetro.adlib.AdLayout;
import com.pelmetro.inplay.mwv.PelmetroMWVFragment;
import com.pelmetro.testing.Await;
import com.valravel.us.inplay.storage.SharedPreferencesManager;
import com.valravel.us.inplay.stubs.StubServers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/** The player link, content reporting, the watermark, the device checks. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    /**
     * These are the full URLs the activity must end up with. The player link in the first test
     * gives the same paths as bare "localhost:18080/...", so the equality checks also prove that
     * the activity completes them into exactly these strings.
     */
    private static final String CLEAR = StubServers.BASE + "media/clear.mpd";
    private static final String LICENCE = StubServers.BASE + "license/widevine";
    /**
     * The userId that the reporting test writes to preferences. sent keeps only bodies carrying
     * it, so requests that other tests leave on the servers are not counted.
     */
    private static final String USER = "reporting-user";

    @Before
    public void setUp() {
        // The servers are started before any activity is opened, since every URL in these tests
        // points at them.
        StubServers.start();
        // With preferences emptied, no portal URL, user or key is left over from an earlier test.
        // The reporting test writes its own values.
        SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication()).getPreferences()
                .edit().clear().commit();
    }

    @Test
    public void playerLinkTakesItsContentLicenceAdAndSponsor() throws Exception {
        // The query names the content, its licence server, an ad and a sponsor. The ad is expected
        // to play first, inside an AdLayout.
        PlayerActivity activity = open(link("url=localhost:18080/media/clear.mpd"
                + "&licenseServerUrl=localhost:18080/license/widevine&ad=localhost:18080/media/ad.mp4&sponsor=Acme"))
                .get();
        // The search starts at the activity's content root: first the AdLayout, then the VideoView
        // inside it, whose path must be the ad URL completed to BASE.
        AdLayout ad = find(activity.findViewById(android.R.id.content), AdLayout.class, null);
        VideoView video = find(ad, VideoView.class, null);
        assertEquals(StubServers.BASE + "media/ad.mp4", shadowOf(video).getVideoPath());
        // The sponsor name from the link must appear in the exact sentence shown with the ad.
        assertNotNull(find(ad, TextView.class, "This content is brought to you by Acme"));

        // When the ad ends, the player opens the link's content with its licence server.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        View controller = activity.findViewById(R.id.CustomController);
        // Await polls for up to 10000 ms because the content loads asynchronously before the
        // controller becomes visible.
        Await.until(() -> controller.getVisibility() == View.VISIBLE, 10000);
        // The fragment's static fields record the URLs it was handed, so these checks prove that
        // both query values reached it completed into full URLs.
        assertEquals(CLEAR, PelmetroMWVFragment.contentUrl);
        assertEquals(LICENCE, PelmetroMWVFragment.licenseUrl);
        // A touch on the video holder while the controller is showing must hide it.
        tap(activity);
        assertEquals(View.GONE, controller.getVisibility());

        // A link to content that is not DASH plays nothing.
        activity = open(link("url=localhost:18080/media/ad.mp4")).get();
        assertEquals("Not Dash Content", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No player fragment is attached to the video holder, so nothing plays.
        assertNull(fragment(activity));
        // Tapping with no player fragment present must not throw, or the test fails.
        tap(activity);
    }

    @Test
    public void contentEventsAndStatusReachThePortal() throws Exception {
        // The portal URL is the app's own string resource. The key written here must come back in
        // every event body checked below.
        SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication()).getPreferences().edit()
                .putString("portalUrl", RuntimeEnvironment.getApplication().getString(R.string.portal_url))
                .putString("userId", USER).putString("ltvKey", "demo-key").commit();
        PlayerActivity activity = open(PlayerActivity.makeIntent(RuntimeEnvironment.getApplication(), CLEAR,
                LICENCE, null, null)).get();
        View controller = activity.findViewById(R.id.CustomController);
        Await.until(() -> controller.getVisibility() == View.VISIBLE, 10000);
        // Worked numbers: 3100 ms of looper time also moves SystemClock, so about 3 s of the 20 s
        // content play and statuses for 5, 10 and 15 percent fall due; the extra 100 ms lets the
        // third one fire.
        idle(3100); // one status a second: 5 % of the 20 s content

        View playPause = activity.findViewById(R.id.playPause);
        // The content is playing at this point, so the first click pauses it and the second
        // resumes it. That should give one PAUSE and one PLAY event.
        playPause.performClick();
        playPause.performClick();
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        // setProgress alone does not reach the activity's seek handling, so onStopTrackingTouch is
        // called directly. A progress of 15000 is 15 s of 20 s, which is 75 percent.
        seekBar.setProgress(15000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        // One more second lets at least one status be sent from the new position.
        idle(1000);

        // Reports reach the servers asynchronously, so the test waits for at least 3 events and 4
        // statuses rather than checking at once.
        Await.until(() -> sent("ajax/contentEvent.do").size() >= 3 && sent("ajax/contentStatus.do").size() >= 4,
                10000);
        Set<String> events = new HashSet<>();
        for (JSONObject event : sent("ajax/contentEvent.do")) {
            assertEquals("demo-key", event.getString("ltvKey"));
            events.add(event.getString("event"));
        }
        // Comparing sets means exactly these three kinds of event must appear and no others.
        // Repeats of a kind are allowed.
        assertEquals(new HashSet<>(Arrays.asList("PAUSE", "PLAY", "SEEK")), events);
        Set<Integer> offsets = new HashSet<>();
        for (JSONObject status : sent("ajax/contentStatus.do")) {
            int offset = Integer.parseInt(status.getString("plOffset"));
            // Every offset must be a whole multiple of 5, that is, one report per second of this
            // 20 s content.
            assertEquals(0, offset % 5);
            // Only the presence of dlOffset is checked, not its value.
            assertTrue(status.has("dlOffset"));
            offsets.add(offset);
        }
        // The set itself is the failure message, so a failing run shows which offsets arrived.
        assertTrue(offsets.toString(), offsets.contains(5) && offsets.contains(10));
        // The largest offset must be at least 75, the percentage for the 15 s seek on the 20 s
        // content.
        assertTrue(offsets.toString(), Collections.max(offsets) >= 75); // after the seek to 15 s
    }

    @Test
    public void watermarkShowsUntilItsDurationEnds() {
        PlayerActivity activity = open(PlayerActivity.makeIntent(RuntimeEnvironment.getApplication(), CLEAR,
                LICENCE, null, null)).get();
        View holder = activity.findViewById(R.id.video_holder);
        assertNotNull(find(holder, TextView.class, Constants.WATER_MARK_TEXT));
        // The text must still be shown 100 ms before the duration (seconds times 1000) ends and
        // gone just after it. That pins its removal to the duration itself and not to some earlier
        // timer.
        idle(Constants.WATER_MARK_TEXT_DURATION * 1000L - 100);
        assertNotNull(find(holder, TextView.class, Constants.WATER_MARK_TEXT));
        idle(100);
        assertNull(find(holder, TextView.class, Constants.WATER_MARK_TEXT));

        // A new view for the retained fragment, e.g. after rotation, gets no watermark back.
        Fragment player = fragment(activity);
        // commitNow runs each transaction at once, so the fragment's view is torn down and built
        // again before the check below.
        activity.getSupportFragmentManager().beginTransaction().detach(player).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(player).commitNow();
        assertNull(find(holder, TextView.class, Constants.WATER_MARK_TEXT));
    }

    @Test
    public void rootedDeviceGetsTheRootDialogAndNoPlayback() {
        // Build.TAGS containing test-keys is the sign the activity is expected to treat as a
        // rooted device.
        ShadowBuild.setTags("release-keys,test-keys");
        PlayerActivity activity = open(PlayerActivity.makeIntent(RuntimeEnvironment.getApplication(), CLEAR,
                LICENCE, null, null)).get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.int_root_dialog_title), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.int_root_dialog_message), shadowOf(dialog).getMessage().toString());
        // No fragment in the video holder means playback was never started.
        assertNull(fragment(activity));
    }

    @Test
    public void developerModeSendsToSettingsAndPlaysOnlyOnceItIsOff() {
        // ADB_ENABLED set to 1 means USB debugging is on. The activity must then show the
        // developer-mode dialog instead of playing.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        PlayerActivity activity = open(PlayerActivity.makeIntent(RuntimeEnvironment.getApplication(), CLEAR,
                LICENCE, null, null)).get();
        assertNull(fragment(activity));
        ShadowActivity.IntentForResult settings = openSettings(activity);
        // Back with debugging still on: told so, and closed.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.int_development_mode_dialog_message),
                ShadowToast.getTextOfLatestToast());
        // Returning with debugging still on closes the activity.
        assertTrue(activity.isFinishing());

        // A second activity shows the check passing once debugging has been turned off in
        // Settings.
        ActivityController<PlayerActivity> controller = open(PlayerActivity.makeIntent(
                RuntimeEnvironment.getApplication(), CLEAR, LICENCE, null, null));
        settings = openSettings(controller.get());
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.ADB_ENABLED, 0);
        // The result is delivered while the activity is stopped, before it restarts and resumes.
        // Android uses this order, calling onActivityResult just before onResume.
        controller.pause().stop();
        shadowOf(controller.get()).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        controller.restart().resume();
        // With debugging now off, the returning activity adds the player fragment.
        assertNotNull(fragment(controller.get()));
    }

    /** Checks the developer-mode dialog and presses its Settings button. */
    private static ShadowActivity.IntentForResult openSettings(PlayerActivity activity) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.int_development_mode_dialog_title),
                shadowOf(dialog).getTitle().toString());
        // The neutral button is the one that opens Settings. idle(0) runs whatever the click
        // posted without moving the clock, so the start of Settings is recorded.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle(0);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_SETTINGS, settings.intent.getAction());
        // The request code must be REQ_SETTINGS so the activity can recognise the result coming
        // back from Settings.
        assertEquals(PlayerActivity.REQ_SETTINGS, settings.requestCode);
        return settings;
    }

    private static void tap(PlayerActivity activity) {
        // Only an ACTION_DOWN at (5, 5) is sent, with no ACTION_UP, so the holder must react on
        // the down event alone.
        activity.findViewById(R.id.video_holder).dispatchTouchEvent(MotionEvent.obtain(
                SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
    }

    private static Intent link(String query) {
        // Builds a link such as "<int_uri_scheme>://player?url=localhost:18080/media/ad.mp4", with
        // the scheme taken from the app's resources so the activity accepts it.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(
                RuntimeEnvironment.getApplication().getString(R.string.int_uri_scheme) + "://player?" + query));
    }

    private static ActivityController<PlayerActivity> open(Intent intent) {
        // setup runs create, start, post-create, resume and makes the activity visible before the
        // intent's contents are checked.
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup();
    }

    private static Fragment fragment(PlayerActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.video_holder);
    }

    private static void idle(long ms) {
        // idleFor moves the paused main looper's clock, and with it SystemClock.uptimeMillis, by
        // ms. It runs every task due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The JSON bodies the portal stand-in got at that path for this test's user. */
    private static List<JSONObject> sent(String path) throws Exception {
        List<JSONObject> bodies = new ArrayList<>();
        for (String body : StubServers.received(path)) {
            JSONObject json = new JSONObject(body);
            // optString gives an empty string when userId is missing, so such bodies are dropped
            // rather than failing.
            if (USER.equals(json.optString("userId"))) {
                bodies.add(json);
            }
        }
        return bodies;
    }

    /** The first view of that type in the tree (with that text, for a TextView), or null. */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        // text is only compared when it is non-null. Callers pass text only with TextView as the
        // type, since the cast assumes it.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        // The search is depth-first in child order and returns the first match.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
