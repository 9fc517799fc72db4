/*
 * Drives PlayerControlsView and SubtitleChooserDialog inside a Robolectric FragmentActivity. Click
 * listeners and the Target fragment all append to one static events list, and each test compares
 * that list with the expected sequence. The main looper is advanced by hand, so timed hiding and
 * dialog display run only when a test idles it.
 */
package com.pelmetro.inplay.controls;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.VideoView;

import com.pelmetro.inplay.subtitles.SubtitleTrack;
import com.valravel.us.inplay.rbplayer.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

    /**
     * Static so the static nested Target fragment can reach it, which means setUp must clear it
     * before every test.
     */
    private static final List<String> events = new ArrayList<>();

    /** The fragment the dialog reports its choice to. */
    public static class Target extends Fragment {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The -9 default shows up in the event if the result intent has no "index" extra.
            events.add(requestCode + " " + resultCode + " " + data.getIntExtra("index", -9));
        }
    }

    private FragmentActivity activity;

    @Before
    public void setUp() {
        events.clear();
        activity = Robolectric.setupActivity(FragmentActivity.class);
    }

    /**
     * Each listener records only its name, so the events list shows which button fired and in what
     * order.
     */
    private View.OnClickListener click(final String name) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                events.add(name);
            }
        };
    }

    @Test
    public void anchoredControlsHoldTheCcAndAudioButtons() {
        VideoView video = new VideoView(activity);
        activity.setContentView(video);
        PlayerControlsView controls = new PlayerControlsView(activity);
        assertFalse(controls.isShowing());
        controls.setMediaPlayer(video);
        // The middle listener is null; only the CC and Audio listeners are checked here.
        controls.setCcAndAudioListeners(click("cc"), null, click("audio"));
        controls.setCcVisible(true);
        controls.setAudioVisible(true);
        // The view is anchored to the VideoView before show, and the buttons are read back as
        // children afterwards.
        controls.setAnchorView(video);
        controls.show();
        assertTrue(controls.isShowing());

        // After MediaController's own controls come the CC and then the Audio button.
        assertEquals(3, controls.getChildCount());
        ImageButton cc = (ImageButton) controls.getChildAt(1);
        ImageButton audio = (ImageButton) controls.getChildAt(2);
        assertEquals(R.drawable.int_ic_cc, shadowOf(cc.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.int_ic_a, shadowOf(audio.getDrawable()).getCreatedFromResId());
        // Listeners set later reach only buttons created later.
        controls.setCcListeners(click("later"), null);
        cc.performClick();
        audio.performClick();
        // "later" is missing because the CC button already existed when setCcListeners was called.
        assertEquals(Arrays.asList("cc", "audio"), events);
        controls.setCcVisible(false);
        // Hiding CC sets it to GONE rather than INVISIBLE, so it takes up no space, and the Audio
        // button is unaffected.
        assertEquals(View.GONE, cc.getVisibility());
        assertEquals(View.VISIBLE, audio.getVisibility());
    }

    @Test
    public void controlsHideAfterTheSetTimeoutAndStayWithoutOne() {
        VideoView video = new VideoView(activity);
        activity.setContentView(video);
        PlayerControlsView controls = new PlayerControlsView(activity);
        controls.setMediaPlayer(video);
        controls.setAnchorView(video);
        controls.setShowTimeoutMs(1000);
        controls.show();
        // After 999 of the 1000 ms the controls are still up; the next 1 ms reaches the timeout
        // and hides them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertTrue(controls.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(controls.isShowing());

        // A timeout of 0 turns auto-hide off, so ten idle seconds leave the controls showing until
        // hide is called.
        controls.setShowTimeoutMs(0);
        controls.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(controls.isShowing());
        controls.hide();
        assertFalse(controls.isShowing());
    }

    @Test
    public void subtitleChoiceGoesToTheTargetFragment() {
        Target target = new Target();
        // commitNow attaches the fragment straight away, so it is a valid target before
        // setTargetFragment.
        activity.getSupportFragmentManager().beginTransaction().add(target, "target").commitNow();
        SubtitleChooserDialog dialog = SubtitleChooserDialog.newInstance(new ArrayList<>(Arrays.asList(
                new SubtitleTrack("English", "en", "en.vtt"), new SubtitleTrack("French", "fr", "fr.vtt"))));
        // Request code 7 comes back unchanged as the first field of the recorded event.
        dialog.setTargetFragment(target, 7);
        dialog.show(activity.getSupportFragmentManager(), "subtitles");
        // Idling runs the pending fragment transaction that actually creates and shows the dialog.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlertDialog shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Choose subtitles", shown.getTitle().toString());
        // The dialog puts "None" before the track names, so list positions are one more than track
        // indexes.
        assertArrayEquals(new CharSequence[] {"None", "English", "French"}, shown.getItems());
        // Position 0 is "none", so the second track is index 2.
        shown.clickOnItem(2);
        // Activity.RESULT_OK is -1, so the expected event reads "7 -1 2".
        assertEquals(Arrays.asList("7 " + Activity.RESULT_OK + " 2"), events);
    }

    @Test
    public void withoutTracksThePlainDialogIsShown() {
        SubtitleChooserDialog dialog = SubtitleChooserDialog.newInstance(null);
        dialog.show(activity.getSupportFragmentManager(), "subtitles");
        shadowOf(Looper.getMainLooper()).idle();
        // With a null track list the dialog does not build an AlertDialog, so no item list is
        // shown.
        assertFalse(dialog.getDialog() instanceof AlertDialog);
    }
}
