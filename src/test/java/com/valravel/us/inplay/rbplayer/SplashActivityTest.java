/*
 * Drives SplashActivity under Robolectric with and without an incoming link. It checks which
 * PlayerActivity intent the activity starts, what it saves to shared preferences, and which alert
 * it shows when it cannot play. With a link carrying userId, key and lang, the activity asks the
 * servers started by StubServers for the media, saves the reply and passes the video and licence
 * URLs on. Without a link, it replays media saved earlier or offers to open the portal. Every test
 * opens the screen through open, which also lets the activity's one-second delay run out on the
 * main looper.
 */
package com.valravel.us.inplay.rbplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import com.pelmetro.testing.Await;
import com.valravel.us.inplay.storage.SharedPreferencesManager;
import com.valravel.us.inplay.stubs.StubServers;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** SplashActivity opened by the portal's link, and without one. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * These are the URLs the servers' reply for demo-user is expected to name.
     */
    private static final String MEDIA = StubServers.BASE + "media/clear.mpd";
    private static final String LICENCE = StubServers.BASE + "license/widevine";

    /**
     * This is the preferences object the activity itself uses through SharedPreferencesManager. It
     * is cleared before each test so saved media cannot make a test without a link play.
     */
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        StubServers.start();
        preferences = SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication()).getPreferences();
        preferences.edit().clear().commit();
    }

    @Test
    public void portalLinkFetchesSavesAndPlaysTheMedia() throws Exception {
        final SplashActivity activity = open("rbplayer://play?userId=demo-user&key=demo-key&lang=fr");
        // The media request finishes asynchronously, so the player start is polled for up to 10 s.
        // peek leaves the intent in place for getNextStartedActivity below.
        Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);

        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(MEDIA, player.getStringExtra("videoUrl"));
        // Worked example: the link's key becomes ltvKey, and charge=1234&type=MWVOFF follow it,
        // giving LICENCE + "?ltvKey=demo-key&charge=1234&type=MWVOFF".
        assertEquals(LICENCE + "?ltvKey=demo-key&charge=1234&type=MWVOFF", player.getStringExtra("licenseServerUrl"));
        assertEquals("fr", player.getStringExtra("lang"));
        // The reply names no ad, so no adUrl is passed on.
        assertNull(player.getStringExtra("adUrl"));
        assertTrue(activity.isFinishing());

        // The saved URLs carry no query. The asset id comes from the reply, the user from the
        // link, and the portal URL from the app's string resource.
        assertEquals(MEDIA, preferences.getString("mediaUrl", null));
        assertEquals(LICENCE, preferences.getString("licenseServerUrl", null));
        assertEquals("asset-1", preferences.getString("asset_id", null));
        assertEquals("demo-user", preferences.getString("userId", null));
        assertEquals(activity.getString(R.string.portal_url), preferences.getString("portalUrl", null));
    }

    @Test
    public void linkWithoutUserIdCannotRetrieveContent() {
        SplashActivity activity = open("rbplayer://play?key=demo-key&lang=fr");

        // Without a userId the activity alerts, starts no player and saves nothing, not even the
        // key the link did carry.
        assertEquals("Cannot Retrieve Content", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(preferences.getString("ltvKey", null));
        // Dismissing the alert closes the screen.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Dismissing posts the listener call, so the looper must run before the activity is
        // finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void replyWithoutMediaOrAFailedRequestGiveTheirAlerts() throws Exception {
        // For nomedia-user the reply holds no media, so nothing may be started or saved.
        SplashActivity activity = open("rbplayer://play?userId=nomedia-user&key=demo-key&lang=fr");
        assertEquals("Cannot Retrieve Content", awaitAlert());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(preferences.getString("mediaUrl", null));

        // reset forgets the first alert, so awaitAlert waits for the second activity's own alert
        // instead of returning the old one.
        ShadowAlertDialog.reset();
        activity = open("rbplayer://play?userId=nobody&key=demo-key&lang=fr");
        // For the user nobody the request fails, which gives a different alert message.
        assertEquals("An error has occured", awaitAlert());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutLinkPlaysTheSavedMedia() {
        // Only the URLs are saved and no ltvKey, so the licence URL below lacks that parameter.
        preferences.edit().putString("mediaUrl", MEDIA).putString("licenseServerUrl", LICENCE).commit();
        SplashActivity activity = open(null);

        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(MEDIA, player.getStringExtra("videoUrl"));
        // Compared with the link case, the same charge and type follow, but ltvKey is absent.
        assertEquals(LICENCE + "?charge=1234&type=MWVOFF", player.getStringExtra("licenseServerUrl"));
        assertNull(player.getStringExtra("adUrl"));

        // Left within its second, the screen starts nothing.
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class, new Intent()).setup();
        left.get().finish();
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void withoutLinkOrSavedMediaTheAlertOpensThePortal() {
        SplashActivity activity = open(null);

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.play_from_portal), shadowOf(alert).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The positive button must open the portal URL from the app's resources in a viewer.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent portal = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, portal.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.portal_url)), portal.getData());
    }

    /** Opens the screen as the system does (a link, or none) and lets its one-second delay pass. */
    private static SplashActivity open(String link) {
        // Without a link, the intent has no action and no data, as when the app is launched
        // directly.
        Intent intent = link == null ? new Intent() : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    private static String awaitAlert() throws Exception {
        // The alert comes after an asynchronous request, so it is polled for up to 10 s.
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
