/*
 * Plays DASH content from StubServers in PlayerActivity. The activity starts from makeIntent, and
 * the tests wait until the custom controller shows, which marks the player as ready. They then
 * drive the controls, popups and lifecycle while idling the main looper to move time on, and read
 * positions and tracks through the PlayerViewFragment in video_holder. Errors appear as alert
 * dialogs, and a network loss is simulated by changing ConnectivityManager's active network and
 * broadcasting CONNECTIVITY_ACTION. A private HTTP host that stalls its answers shows a new player
 * loading the manifest again.
 */
package com.valravel.us.inplay.rbplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelmetro.testing.Await;
import com.sun.net.httpserver.HttpServer;
import com.valravel.us.inplay.stubs.StubServers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** DASH playback in PlayerActivity through PlayerViewFragment and the ExoPlayer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityPlaybackTest {
    private static final String CLEAR = StubServers.BASE + "media/clear.mpd";
    private static final String LICENSE = StubServers.BASE + "license/widevine";

    @Before
    public void setUp() {
        StubServers.start();
    }

    /**
     * This returns only after the controller is visible and one more second has passed, so labels
     * and track buttons are already filled.
     */
    private static ActivityController<PlayerActivity> start(String url) throws Exception {
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class,
                PlayerActivity.makeIntent(RuntimeEnvironment.getApplication(), url, LICENSE, null, null))
                .setup();
        View customController = controller.get().findViewById(R.id.CustomController);
        // The 30000 ms timeout covers manifest loading on background threads; Await idles the
        // looper while polling.
        Await.until(() -> customController.getVisibility() == View.VISIBLE, 30000);
        idle(1100); // the controller's labels and tracks are set a second after ready
        return controller;
    }

    private static void idle(long ms) {
        // idleFor moves the paused main looper's clock forward, running every task due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(PlayerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static PlayerViewFragment fragment(PlayerActivity activity) {
        // The fragment is found by its container id, video_holder.
        return (PlayerViewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.video_holder);
    }

    private static String alertMessage() {
        // This reads the newest dialog, so a test that checks two alerts resets between them.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void dashPlaysWithTheCustomControllerResumesAndClosesAtTheEnd() throws Exception {
        ActivityController<PlayerActivity> controller = start(CLEAR);
        PlayerActivity activity = controller.get();
        View customController = activity.findViewById(R.id.CustomController);
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        // The clip is 20 s long, so the end label reads 00:20 and the seek bar's max is 20000 in
        // milliseconds.
        assertEquals("00:20", text(activity, R.id.endTime));
        assertEquals(20000, seekBar.getMax());
        // After start's 1.1 s idle the clock shows 00:01.
        assertEquals("00:01", text(activity, R.id.currentTime));

        activity.onForward(activity.findViewById(R.id.forward));
        // Forward moves 10 s: 00:01 becomes 00:11.
        assertEquals("00:11", text(activity, R.id.currentTime));
        assertTrue(fragment(activity).getCurrentPosition() >= 11000);
        activity.onRewind(activity.findViewById(R.id.rewind));
        // Rewind brings the position back below 2000.
        assertTrue(fragment(activity).getCurrentPosition() < 2000);

        idle(5000); // auto-hide, then a tap shows the controller again
        // After 5000 ms without input the controller is GONE.
        assertEquals(View.GONE, customController.getVisibility());
        activity.findViewById(R.id.video_holder).dispatchTouchEvent(MotionEvent.obtain(
                SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.VISIBLE, customController.getVisibility());

        activity.onPlayPause(activity.findViewById(R.id.playPause));
        // The position is read right after pausing. Three seconds of idle must leave it unchanged.
        long paused = fragment(activity).getCurrentPosition();
        idle(3000);
        assertFalse(fragment(activity).isPlaying());
        assertEquals(paused, fragment(activity).getCurrentPosition());
        activity.onPlayPause(activity.findViewById(R.id.playPause));
        // Playback resumes and runs for four more seconds before the activity is left.
        idle(4000);

        // Leaving saves the position; the next start resumes there and plays to the end.
        long left = fragment(activity).getCurrentPosition();
        // The full teardown runs here, so whatever is saved when the activity is left is in place
        // before the second start.
        controller.pause().stop().destroy();
        activity = start(CLEAR).get();
        // The new player resumes at or after the saved position rather than from 0.
        assertTrue(fragment(activity).getCurrentPosition() >= left);
        // Twenty seconds of idle is more than the rest of the clip from any resume point, so it
        // reaches the end.
        idle(20000);
        assertEquals("Video finished", ShadowToast.getTextOfLatestToast());
        // Reaching the end shows the toast and finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playerErrorsBecomeAlerts() throws Exception {
        Robolectric.buildActivity(PlayerActivity.class, PlayerActivity.makeIntent(
                RuntimeEnvironment.getApplication(), StubServers.BASE + "media/missing.mpd", LICENSE, null, null))
                .setup();
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 30000);
        // A manifest the server does not have gives the generic playing error.
        assertEquals("Error in Playing content.", alertMessage());

        // The licence server refuses the key request: error 6.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(PlayerActivity.class, PlayerActivity.makeIntent(
                RuntimeEnvironment.getApplication(), StubServers.BASE + "media/protected.mpd", LICENSE, null, null))
                .setup();
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 30000);
        assertEquals("Failed to load content. Please check Internet connection", alertMessage());
    }

    @Test
    public void audioAndSubtitlePopupsListLanguagesAndSelectTracks() throws Exception {
        PlayerActivity activity = start(CLEAR).get();
        PlayerViewFragment fragment = fragment(activity);
        View audios = activity.findViewById(R.id.audios);
        assertEquals(View.VISIBLE, audios.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.subs).getVisibility());

        activity.audioClick(audios);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        // Items use ids 0 and 1 in track order, titled with each language's own name.
        assertEquals("English", menu.findItem(0).getTitle().toString());
        assertEquals("français", menu.findItem(1).getTitle().toString());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.findItem(1));
        // Clicking item 1 makes audio track 1 current.
        assertEquals(1, fragment.getCurrentTrack(PlayerActivity.AUDIO_TRACK));

        activity.subsClick(activity.findViewById(R.id.subs));
        popup = ShadowPopupMenu.getLatestPopupMenu();
        menu = popup.getMenu();
        assertEquals("français", menu.findItem(1).getTitle().toString());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.findItem(1));
        assertEquals(1, fragment.getCurrentTrack(PlayerActivity.SUBTITLE_TRACK));
    }

    @Test
    public void aSubtitleTurnedOffComesBackOnTheNextTap() throws Exception {
        PlayerActivity activity = start(CLEAR).get();
        PlayerViewFragment fragment = fragment(activity);
        // Item 1 is tapped three times: it turns on (1), then off (-1), then on again (1).
        int[] afterEachTap = {1, -1, 1};
        for (int expected : afterEachTap) {
            activity.subsClick(activity.findViewById(R.id.subs));
            PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
            // Ticked only while it is on.
            assertEquals(expected == -1, popup.getMenu().findItem(1).isChecked());
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(1));
            assertEquals(expected, fragment.getCurrentTrack(PlayerActivity.SUBTITLE_TRACK));
        }
    }

    @Test
    public void networkLossIsReportedAndThePlayerIsRebuiltWhenItReturns() throws Exception {
        // A content host whose answers stall until the network is back.
        CountDownLatch networkBack = new CountDownLatch(1);
        AtomicInteger requests = new AtomicInteger();
        byte[] mpd = Files.readAllBytes(new File("stubs/media/clear.mpd").toPath());
        // Port 0 lets the OS pick a free port, read back below through getAddress.
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request blocks on the latch. Only ".mpd" paths are counted, so the count tells how
        // many times a manifest was requested.
        host.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().endsWith(".mpd")) {
                requests.incrementAndGet();
            }
            try {
                networkBack.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(200, mpd.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(mpd);
            }
        });
        // A cached pool gives each stalled exchange its own thread, so a new player's request is
        // not queued behind the one still waiting.
        host.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        host.start();
        try {
            String url = "http://127.0.0.1:" + host.getAddress().getPort() + "/clear.mpd";
            PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class,
                    PlayerActivity.makeIntent(RuntimeEnvironment.getApplication(), url, LICENSE, null, null))
                    .setup().get();
            // The first player's manifest request is now held open by the host.
            Await.until(() -> requests.get() == 1, 30000);
            idle(0);

            setNetwork(false);
            // Losing the network while the manifest is pending shows the connection alert.
            assertEquals("Failed to load content. Please check Internet connection", alertMessage());
            setNetwork(true);
            // Releasing the latch lets held and new requests answer with the manifest.
            networkBack.countDown();
            View customController = activity.findViewById(R.id.CustomController);
            Await.until(() -> customController.getVisibility() == View.VISIBLE, 30000);
            assertEquals(2, requests.get()); // the manifest was loaded again by a new player
        } finally {
            // A second countDown does nothing when the count is already zero. If an assertion
            // failed earlier, it frees any handler still waiting.
            networkBack.countDown();
            host.stop(0);
        }
    }

    private static void setNetwork(boolean connected) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for no connection; the connected case gives a CONNECTED
        // Wi-Fi info.
        shadowOf(manager).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
        // The broadcast reaches receivers registered in the app; idle(0) then runs the tasks they
        // posted.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(0);
    }
}
