/*
 * Robolectric tests of AdLayout as seen from outside. They cover the headset warning and muting,
 * volume restore, visibility and listener events on completion and error, and choosing an ad from
 * a catalog with a backup catalog and a date format. Each test drives the layout's VideoView
 * through its shadow, firing the prepared, completion and error listeners by hand instead of
 * playing media. The shared listener records each callback into events as a string, so the
 * expected order can be compared as one list. Catalog loads are asynchronous and are either
 * awaited or run inline.
 */
package com.pelmetro.adlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.pelmetro.testing.Await;
import com.valravel.us.inplay.stubs.StubServers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class AdLayoutTest {

    /**
     * This is the folder under the stub server's base from which the tests read ad.mp4 and
     * ads.xml.
     */
    private static final String MEDIA = StubServers.BASE + "media/";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Events are recorded in call order, and events.toString() gives the form the assertions
     * compare, such as "[started, finished]".
     */
    private final List<String> events = new ArrayList<>();
    private final AdLayout.AdPlaybackListener listener = new AdLayout.AdPlaybackListener() {
        public void onAdStarted() {
            events.add("started");
        }

        public void onAdFinished() {
            events.add("finished");
        }

        public void onAdError(MediaPlayer mediaPlayer, int what, int extra) {
            events.add("error " + what + "/" + extra);
        }
    };
    private Activity activity;
    private AudioManager audio;

    @Before
    public void setUp() {
        // The stub server is started before every test so that catalog URLs under StubServers.BASE
        // can be fetched.
        StubServers.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        audio = (AudioManager) activity.getSystemService(Activity.AUDIO_SERVICE);
        // Volume 7 is a known non-zero level, so a 0 shows the ad is muted and a 7 shows the
        // volume came back.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
    }

    private static <T extends View> T child(AdLayout ad, Class<T> type) {
        // The search runs from the last child back, so the most recently added view of the type
        // wins; it returns null when there is none.
        for (int i = ad.getChildCount() - 1; i >= 0; i--) {
            if (type.isInstance(ad.getChildAt(i))) {
                return type.cast(ad.getChildAt(i));
            }
        }
        return null;
    }

    private static ShadowVideoView video(AdLayout ad) {
        return shadowOf(child(ad, VideoView.class));
    }

    /** As PlayerActivity plays its ad: headset warning and mute, sponsor banner, player on end. */
    @Test
    public void preRollWarnsMutesShowsBannerAndEnds() {
        AdLayout ad = AdLayout.newInstance(activity, listener);
        ad.play(MEDIA + "ad.mp4");
        ad.showBanner("This content is brought to you by Stub Sponsor");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(com.valravel.us.inplay.rbplayer.R.string.int_headset_warning),
                shadowOf(dialog).getMessage().toString());
        // The ad is muted while the warning is showing, before the user answers it.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(MEDIA + "ad.mp4", video(ad).getVideoPath());
        assertEquals(ShadowVideoView.START, video(ad).getCurrentVideoState());
        assertEquals("This content is brought to you by Stub Sponsor", child(ad, TextView.class).getText().toString());

        // Plugging in the headset before confirming is what makes the click restore the volume;
        // the next test shows that without it the ad stays muted.
        audio.setWiredHeadsetOn(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This runs whatever the click posted to the main thread before the volume is checked.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The shadow does not play media, so preparation and completion are fired by hand:
        // prepared yields "started" and completion yields "finished".
        video(ad).getOnPreparedListener().onPrepared(null);
        video(ad).getOnCompletionListener().onCompletion(null);
        assertEquals("[started, finished]", events.toString());
        // Completion hides the ad with GONE, while an error, as in the third test, leaves it
        // INVISIBLE.
        assertEquals(View.GONE, ad.getVisibility());
    }

    /** Without a headset the ad stays muted, and its end or failure gives the volume back. */
    @Test
    public void mutedAdGivesVolumeBackWhenItEndsOrFails() {
        AdLayout ad = AdLayout.newInstance(activity, listener);
        ad.play(MEDIA + "ad.mp4");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        video(ad).getOnCompletionListener().onCompletion(null);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        AdLayout empty = AdLayout.newInstance(activity, listener);
        empty.play("");
        // 1 and -1004 are MediaPlayer's MEDIA_ERROR_UNKNOWN and MEDIA_ERROR_IO.
        video(empty).getOnErrorListener().onError(null, 1, -1004);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void headsetKeepsVolumeAndFailureHidesAdAndTellsListener() {
        try {
            // A layout made with the plain constructor lacks the setup newInstance does, so play
            // rejects it with IllegalStateException.
            new AdLayout(activity).play(MEDIA + "ad.mp4");
            fail("play before newInstance");
        } catch (IllegalStateException expected) {
        }

        audio.setWiredHeadsetOn(true);
        AdLayout ad = AdLayout.newInstance(activity, listener);
        ad.play(MEDIA + "ad.mp4");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // onError reports the error as handled (true) when a listener is present, and returns
        // false for the layout without a listener below.
        assertTrue(video(ad).getOnErrorListener().onError(null, 1, -1004));
        assertEquals("[error 1/-1004]", events.toString());
        assertEquals(View.INVISIBLE, ad.getVisibility());

        AdLayout unheard = AdLayout.newInstance(activity, null);
        assertFalse(video(unheard).getOnErrorListener().onError(null, 1, -1004));
    }

    /** The catalog's valid pre-roll: the expired ad and the section preview after it are passed over. */
    @Test
    public void catalogPlaysValidPreRollWithItsBanner() throws Exception {
        final AdLayout ad = AdLayout.newInstance(activity, listener, MEDIA + "ads.xml");
        ad.play();
        // The catalog is fetched off the main thread, so the test polls until a video path is set,
        // with 10000 as the limit.
        Await.until(() -> video(ad).getVideoPath() != null, 10000);

        assertEquals(MEDIA + "ad.mp4", video(ad).getVideoPath());
        assertEquals("Brought to you by Stub Sponsor", child(ad, TextView.class).getText().toString());
    }

    @Test
    public void backupCatalogStandsInAndNoCatalogIsAnError() throws Exception {
        final AdLayout ad = AdLayout.newInstance(activity, listener, MEDIA + "missing.xml");
        ad.setBakCatalog(MEDIA + "ads.xml");
        ad.play();
        Await.until(() -> video(ad).getVideoPath() != null, 10000);
        assertEquals(MEDIA + "ad.mp4", video(ad).getVideoPath());

        AdLayout none = AdLayout.newInstance(activity, listener, MEDIA + "missing.xml");
        none.setBakCatalog(MEDIA + "missing-too.xml");
        none.play();
        // When neither catalog is found, the listener gets an error with what and extra both 0,
        // and no video path is set.
        Await.until(() -> events.contains("error 0/0"), 10000);
        assertNull(video(none).getVideoPath());
    }

    /** The backup catalog's ads come from its own folder; a failed load with no listener is quiet. */
    @Test
    public void backupAdsComeFromTheirFolderAndUnheardFailureIsQuiet() {
        // This runs AsyncTask background work inline on the calling thread, so idling the main
        // looper afterwards delivers the result without polling.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AdLayout ad = AdLayout.newInstance(activity, listener, StubServers.BASE + "missing.xml");
        ad.setBakCatalog(MEDIA + "ads.xml");
        ad.play();
        shadowOf(activity.getMainLooper()).idle();
        // The primary catalog was at StubServers.BASE, yet the ad resolves under MEDIA, the folder
        // of the backup catalog it came from.
        assertEquals(MEDIA + "ad.mp4", video(ad).getVideoPath());

        AdLayout unheard = AdLayout.newInstance(activity, null, MEDIA + "missing.xml");
        unheard.setBakCatalog(MEDIA + "missing-too.xml");
        unheard.play();
        shadowOf(activity.getMainLooper()).idle();
        // Without a listener the failure raises nothing, and the layout only ends up INVISIBLE.
        assertEquals(View.INVISIBLE, unheard.getVisibility());
    }

    /** The date format given to newInstance reads the catalog's dates. */
    @Test
    public void catalogDatesFollowTheGivenFormat() throws Exception {
        File catalog = tmp.newFile("ads.xml");
        // Only now.mp4's date range covers the current day, so it must be picked over old.mp4.
        Files.write(catalog.toPath(), ("<Ads><Ad Name=\"now.mp4\" StartDate=\"01.01.2020\" EndDate=\"31.12.2099\"/>"
                + "<Ad Name=\"old.mp4\" StartDate=\"01.01.2000\" EndDate=\"31.12.2000\"/></Ads>").getBytes("UTF-8"));
        try {
            final AdLayout ad = AdLayout.newInstance(activity, listener, catalog.toURI().toString(), "dd.MM.yyyy");
            ad.play();
            Await.until(() -> video(ad).getVideoPath() != null, 10000);
            // The ad name resolves against the catalog file's folder, which here is the temporary
            // folder.
            assertEquals(new File(tmp.getRoot(), "now.mp4").toURI().toString(), video(ad).getVideoPath());
        } finally {
            // This resets the date format with an empty catalog and no listener, so dd.MM.yyyy
            // does not carry over into other tests.
            AdLayout.newInstance(activity, null, "", "yyyy-MM-dd");
        }
    }
}
