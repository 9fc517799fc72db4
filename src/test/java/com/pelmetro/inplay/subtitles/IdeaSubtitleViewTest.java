/*
 * Tests IdeaSubtitleView hosted in a Robolectric activity. Cues reach the view either through
 * setSubtitles or from a URL read by a caller's SubtitleParser. The view matches them against a
 * VideoView's position and shows the text in the layout's intText TextView. Each test moves the
 * video with seekTo, starts polling, and waits through Await.until, which idles the main looper so
 * posted updates land before the text is compared. tearDown stops the view after every test.
 */
package com.pelmetro.inplay.subtitles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;
import android.widget.VideoView;

import com.pelmetro.inplay.subtitles.converter.format.SubtitleDocument;
import com.pelmetro.inplay.subtitles.converter.format.SubtitleParser;
import com.pelmetro.testing.Await;
import com.valravel.us.inplay.rbplayer.R;
import com.valravel.us.inplay.stubs.StubServers;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IdeaSubtitleViewTest {

    private VideoView videoView;
    private IdeaSubtitleView view;
    private TextView text;

    @Before
    public void setUp() {
        // setupActivity takes the activity through create, start and resume, so it can host the
        // view as its content.
        Activity activity = Robolectric.setupActivity(Activity.class);
        videoView = new VideoView(activity);
        view = new IdeaSubtitleView(activity);
        // This must run before findViewById below, because intText comes from the int_subtitles
        // layout inflated here.
        view.inflateLayout(R.layout.int_subtitles);
        // Attached, as loadFromUrl hands its cues over through View.post.
        activity.setContentView(view);
        text = (TextView) view.findViewById(R.id.intText);
    }

    @After
    public void tearDown() {
        view.stop();
    }

    /**
     * Throws an AssertionError if the shown text does not equal expected within 5000 ms. Because
     * this is a string comparison, an expected "" matches a cleared view.
     */
    private void awaitText(String expected) throws Exception {
        Await.until(() -> expected.equals(text.getText().toString()), 5000);
    }

    @Test
    public void showsTheCueForTheVideoPosition() throws Exception {
        // The offset shifts the cues: at player position 3500 the cues are matched at 2500.
        view.setSubtitles(Arrays.asList(new Caption(0, 2000, "first"), new Caption(2500, 4000, "<b>second</b>")),
                1000L, videoView);
        // With the 1000 offset, 1500 is matched at 500, which falls inside "first" (0 to 2000).
        videoView.seekTo(1500);
        // Stopped right after it starts, the view polls no more after the current interval.
        view.startPolling();
        view.stop();
        Thread.sleep(1000);
        // This runs whatever the one started interval posted. The second sleep gives a rescheduled
        // poll time to queue, and isIdle would then report it.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1000);
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        view.startPolling();
        awaitText("first");
        // 3500 minus 1000 gives 2500, the start of the second cue. Its <b> markup is absent from
        // the string the text view returns, since "second" must match exactly.
        videoView.seekTo(3500);
        awaitText("second");
        // 6000 minus 1000 gives 5000, past the end of both cues, so the text clears.
        videoView.seekTo(6000);
        awaitText("");
        // Going back, as after a seek, scans the cues again from the first.
        videoView.seekTo(2000);
        awaitText("first");
        // Disabling clears the text even though a cue still matches the position.
        view.setEnabled(false);
        awaitText("");
    }

    @Test
    public void anotherListIsScannedFromItsFirstCue() throws Exception {
        view.setSubtitles(Arrays.asList(new Caption(0, 1000, "a1"), new Caption(1000, 2000, "a2"),
                new Caption(2000, 4000, "a3")), 0L, videoView);
        // 2500 falls in a3 (2000 to 4000), the third cue of this list.
        videoView.seekTo(2500);
        view.startPolling();
        awaitText("a3");
        // As when the user picks another language: playing on, the new list's first cue shows.
        view.setSubtitles(Arrays.asList(new Caption(0, 5000, "b1")), 0L, videoView);
        videoView.seekTo(3000);
        // 3000 falls in b1 (0 to 5000), the only cue of the new list.
        awaitText("b1");
    }

    @Test
    public void loadsFromUrlWithTheCallersParser() throws Exception {
        StubServers.start();
        final AtomicReference<String> fileName = new AtomicReference<>();
        // The parser records the name the view hands it, then builds a SubtitleDocument whose
        // captions are keyed by start time from CaptionParser's output.
        SubtitleParser parser = (name, input) -> {
            fileName.set(name);
            SubtitleDocument document = new SubtitleDocument();
            for (Caption caption : new CaptionParser().parse(input)) {
                document.captions.put(caption.getStartTime(), caption);
            }
            return document;
        };
        // The seek happens before loading. With no offset given, the cue shown is the one in the
        // served file that covers 2000.
        videoView.seekTo(2000);
        view.loadFromUrl(StubServers.BASE + "media/subtitles_en.vtt", parser, videoView);
        view.startPolling();
        awaitText("Welcome aboard.");
        // This checks the file name the view passed to the parser, not the name in the URL.
        assertEquals("subtitles.scc", fileName.get());
    }
}
