/*
 * Tests PelmetroCWVEngine against the StubServers HTTP endpoints, using a Robolectric VideoView
 * and an IdeaSubtitleView. Subtitle callbacks and the status listener write to one events list, so
 * the order of loading, readiness and errors can be checked together. Async work such as list and
 * cue loading is waited for with Await. Playback state is read back from ShadowVideoView.
 */
package com.pelmetro.inplay.cwv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;
import android.widget.VideoView;

import com.pelmetro.inplay.StatusListener;
import com.pelmetro.inplay.subtitles.IdeaSubtitleView;
import com.pelmetro.inplay.subtitles.SubtitleTrack;
import com.pelmetro.testing.Await;
import com.valravel.us.inplay.rbplayer.R;
import com.valravel.us.inplay.stubs.StubServers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class PelmetroCWVEngineTest {

    private static final String MEDIA = StubServers.BASE + "media/";

    /**
     * Shared by both listeners, so a single assert covers how their calls interleave.
     */
    private final List<String> events = new ArrayList<>();
    private final PelmetroCWVEngine engine = new PelmetroCWVEngine();
    private final PelmetroCWVEngine.SubtitleCallback subtitleCallback = new PelmetroCWVEngine.SubtitleCallback() {
        public void onSubtitlesLoaded() {
            events.add("loaded");
        }

        public void onSubtitlesError(PelmetroCWVEngine.SubtitleError code, String message) {
            events.add("subtitles " + code);
        }
    };
    private Activity activity;
    private VideoView videoView;
    private IdeaSubtitleView subtitleView;

    @Before
    public void setUp() {
        // The stub servers must be running before the engine fetches any subtitle list or
        // manifest.
        StubServers.start();
        activity = Robolectric.setupActivity(Activity.class);
        videoView = new VideoView(activity);
        subtitleView = new IdeaSubtitleView(activity);
        // The layout is inflated first so that R.id.intText exists when the test later looks up
        // the cue text.
        subtitleView.inflateLayout(R.layout.int_subtitles);
        engine.init(activity, "server-key", "portal-key", null, videoView);
        engine.setStatusListener(new StatusListener() {
            public void onError(int code, String message) {
                events.add("status " + code);
            }

            public void onDurationPlayed(long ms) {
            }

            public void onPlayerReady() {
                events.add("ready");
            }

            public void onVideoFinished() {
            }
        });
    }

    @Test
    public void playsWithSubtitlesFromTheLoadedList() throws Exception {
        engine.getAvailableSubtitles(MEDIA + "subtitles.json", subtitleView, subtitleCallback);
        // Loading is asynchronous, so the test waits for the first callback before it reads the
        // track list.
        Await.until(() -> !events.isEmpty(), 10000);
        assertEquals(Arrays.asList("loaded"), events);
        SubtitleTrack track = engine.getAvailableSubtitles().get(0);
        assertEquals("English en " + MEDIA + "subtitles_en.vtt", track.name + " " + track.lang + " " + track.uri);

        engine.playVideo(MEDIA + "clear.mpd", 2000);
        ShadowVideoView video = shadowOf(videoView);
        assertEquals(MEDIA + "clear.mpd", video.getVideoURIString());
        // The start position passed to playVideo is reported as the current position even before
        // playback starts.
        assertEquals(2000, engine.getCurrentPosition());
        engine.resume();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // The cue file is fetched through CaptionLoader and the display polls the VideoView.
        engine.setSubtitle(track);
        TextView text = (TextView) subtitleView.findViewById(R.id.intText);
        // Cues reach the TextView only after the cue file is fetched and the display polls the
        // video, so the test waits for the text.
        Await.until(() -> "Welcome aboard.".equals(text.getText().toString()), 10000);
        // Seeking to 6000 ms moves playback to a later cue, and the display follows the new
        // position.
        engine.seek(6000);
        Await.until(() -> text.getText().toString().startsWith("Please keep"), 5000);
        engine.setSubtitle(null);
        // Setting a null track clears the shown text.
        Await.until(() -> text.getText().length() == 0, 5000);
        engine.onStop();

        engine.pause();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        engine.stop();
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
        // Exactly one "ready" arrives, after "loaded", during the playVideo and resume steps.
        assertEquals(Arrays.asList("loaded", "ready"), events);
    }

    @Test
    public void subtitleListErrors() throws Exception {
        engine.getAvailableSubtitles(MEDIA + "subtitles_none.json", subtitleView, subtitleCallback);
        // Each request is awaited before the next is made, so the two error callbacks come in a
        // fixed order.
        Await.until(() -> events.size() == 1, 10000);
        engine.getAvailableSubtitles(MEDIA + "missing.json", subtitleView, subtitleCallback);
        Await.until(() -> events.size() == 2, 10000);
        assertEquals(Arrays.asList("subtitles PARSE_ERROR", "subtitles LOAD_ERROR"), events);
        // After two failed loads the track list stays empty.
        assertTrue(engine.getAvailableSubtitles().isEmpty());
    }

    @Test
    public void streamRightsAreRefused() {
        final List<String> rights = new ArrayList<>();
        engine.getStreamURL(MEDIA + "movie.wvm", new PelmetroCWVEngine.RightsCallback() {
            public void onRightsAcquired(String uri) {
                rights.add("acquired " + uri);
            }

            public void onRightsError(int code, String message) {
                rights.add(code + " " + message);
            }
        });
        // The client refuses at once; the plug-in's error event follows on the looper.
        assertEquals(Arrays.asList("1002 AcquireRightsResult failed: unknown error"), rights);
        // The second rights callback and the status events are delivered only once the looper
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2001 Rights not installed", rights.get(1));
        assertEquals(Arrays.asList("status 7", "status 9"), events);

        // A missing stream URI is reported as the same failure.
        engine.playVideo(null);
        // The playVideo(null) failure adds the same status 7 to the shared events list.
        assertEquals("status 7", events.get(2));
    }
}
