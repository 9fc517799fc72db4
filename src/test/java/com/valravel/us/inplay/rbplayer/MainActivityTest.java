/*
 * Drives MainActivity's start form. Default buttons fill their fields. Play starts SplashActivity
 * with the typed URLs, and SplashActivity then starts PlayerActivity. A content URL that is not a
 * DASH manifest shows an alert and starts nothing. throughSplash builds the splash from the form's
 * intent and returns the player intent it starts.
 */
package com.valravel.us.inplay.rbplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.valravel.us.inplay.storage.SharedPreferencesManager;
import com.valravel.us.inplay.stubs.StubServers;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start form, and the hand-over of what was typed through SplashActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String CONTENT = StubServers.BASE + "media/clear.mpd";
    private static final String LICENCE = StubServers.BASE + "license/widevine?user=a";
    private static final String AD = StubServers.BASE + "media/ad.mp4";

    private MainActivity activity;

    @Before
    public void startForm() {
        // Stored preferences are cleared before each activity is built, so no test sees values
        // saved by another.
        SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication()).getPreferences()
                .edit().clear().commit();
        // setup() runs the full lifecycle, so the form's views exist for findViewById.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void defaultButtonsFillTheirFields() {
        activity.findViewById(R.id.default_content).performClick();
        activity.findViewById(R.id.default_server).performClick();
        activity.findViewById(R.id.default_ad).performClick();

        assertEquals(Constants.DEF_DASH_VIDEO_URL, field(R.id.dash_content_url).getText().toString());
        assertEquals(Constants.DEF_DASH_DRM_SERVER, field(R.id.dash_license_server_url).getText().toString());
        assertEquals(Constants.DEF_AD_URL, field(R.id.ad_url).getText().toString());
    }

    @Test
    public void playHandsTheTypedUrlsThroughSplashToThePlayer() {
        field(R.id.dash_content_url).setText(CONTENT);
        field(R.id.dash_license_server_url).setText(LICENCE);
        field(R.id.ad_url).setText(AD);
        ((CheckBox) activity.findViewById(R.id.ad_check)).setChecked(true);
        activity.findViewById(R.id.play).performClick();

        // The form's intent names SplashActivity, and throughSplash follows it through to the
        // player's intent.
        Intent player = throughSplash(shadowOf(activity).getNextStartedActivity());
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(CONTENT, player.getStringExtra("videoUrl"));
        // The player receives the typed licence URL with "&charge=1234&type=MWVOFF" appended after
        // its existing "?user=a" query.
        assertEquals(LICENCE + "&charge=1234&type=MWVOFF", player.getStringExtra("licenseServerUrl"));
        assertEquals(AD, player.getStringExtra("adUrl"));

        // Without the box the typed ad URL stays behind.
        ((CheckBox) activity.findViewById(R.id.ad_check)).setChecked(false);
        activity.findViewById(R.id.play).performClick();
        player = throughSplash(shadowOf(activity).getNextStartedActivity());
        assertEquals(CONTENT, player.getStringExtra("videoUrl"));
        // With the box unticked, the player intent carries no adUrl extra at all.
        assertNull(player.getStringExtra("adUrl"));
    }

    @Test
    public void contentWithoutMpdGivesTheNotDashAlert() {
        // The ".mp4" address lacks ".mpd", so Play refuses it.
        field(R.id.dash_content_url).setText(AD);
        activity.findViewById(R.id.play).performClick();

        // No activity is started, and the only result is the alert.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Not Dash Content", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Starts SplashActivity with the form's intent; returns the intent it starts the player with. */
    private static Intent throughSplash(Intent splash) {
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        // This runs main-looper tasks due within one second. The splash's start of the player must
        // fall in that window for getNextStartedActivity to find it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(activity).getNextStartedActivity();
    }

    private EditText field(int id) {
        return (EditText) activity.findViewById(id);
    }
}
