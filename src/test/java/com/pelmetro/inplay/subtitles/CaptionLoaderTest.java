/*
 * Robolectric tests for CaptionLoader and CaptionParser. fetch starts fetchCaptions and waits for
 * its callback to add either a cue list or a failure status to results. One loader serves all the
 * fetches in a test, so its cache carries from one fetch to the next. describe flattens cues into
 * "start-end text|" strings in milliseconds so that whole results can be compared at once. The
 * parser tests feed it streams directly.
 */
package com.pelmetro.inplay.subtitles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.pelmetro.testing.Await;
import com.valravel.us.inplay.stubs.StubServers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaptionLoaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final CaptionLoader loader = new CaptionLoader();
    /**
     * Holds callback results from every fetch in a test; the index taken before each fetch picks
     * out that fetch's own result.
     */
    private final List<Object> results = new ArrayList<>();

    /** Fetches url and returns the cue list or the failure status. */
    private Object fetch(String url) throws Exception {
        final int before = results.size();
        loader.fetchCaptions(url, new SubtitleCallback() {
            public void onCaptionsLoaded(List<SubtitleCue> cues) {
                results.add(cues);
            }

            public void onLoadFailed(int status) {
                results.add(status);
            }
        });
        // Waits until this fetch's callback has added an entry, whether it reported success or
        // failure.
        Await.until(() -> results.size() > before, 10000);
        return results.get(before);
    }

    private static String describe(List<? extends SubtitleCue> cues) {
        StringBuilder out = new StringBuilder();
        for (SubtitleCue cue : cues) {
            out.append(cue.getStartTime()).append('-').append(cue.getEndTime()).append(' ').append(cue.getText()).append('|');
        }
        return out.toString();
    }

    @Test
    public void loadsFromHttpAndFromFileWithCache() throws Exception {
        StubServers.start();
        // A cue spread over two lines is joined with "<br>" in the cue's text.
        assertEquals("1000-4000 Welcome aboard.|5000-8500 Please keep your seat belt<br>fastened while seated.|",
                describe((List<SubtitleCue>) fetch(StubServers.BASE + "media/subtitles_en.vtt")));

        File file = tmp.newFile("cues.srt");
        // SRT timing uses a comma before the milliseconds, and 00:00:01,000 becomes 1000.
        Files.write(file.toPath(), "1\n00:00:01,000 --> 00:00:02,000\nHello\n".getBytes(StandardCharsets.UTF_8));
        Object first = fetch("file://" + file.getPath());
        assertEquals("1000-2000 Hello|", describe((List<SubtitleCue>) first));
        // A cached url is not read again.
        file.delete();
        // assertSame requires the very same list object, which shows the second fetch was answered
        // from the cache.
        assertSame(first, fetch("file://" + file.getPath()));
    }

    @Test
    public void failureStatuses() throws Exception {
        StubServers.start();
        assertEquals(CaptionLoader.STATUS_IO_ERROR, fetch("file:///no/such/cues.vtt"));
        // A missing local file and a missing HTTP resource both report STATUS_IO_ERROR.
        assertEquals(CaptionLoader.STATUS_IO_ERROR, fetch(StubServers.BASE + "media/missing.vtt"));
        // An empty file is not cached: once it has cues they are loaded.
        File file = tmp.newFile("empty.vtt");
        assertEquals(CaptionLoader.STATUS_EMPTY, fetch("file://" + file.getPath()));
        Files.write(file.toPath(), "00:01.000 --> 00:02.000\nlate\n".getBytes(StandardCharsets.UTF_8));
        assertEquals("1000-2000 late|", describe((List<SubtitleCue>) fetch("file://" + file.getPath())));
    }

    @Test
    public void parserTimingRules() throws Exception {
        // Cues come out sorted by start time. 01:02:03.004 is 3600000 + 120000 + 3000 + 4 =
        // 3723004 ms, and a comma or a dot may come before the milliseconds. The short form
        // 00:10,500 is minutes and seconds, giving 10500. The NOTE block, the "2" identifier and
        // the "line:0" setting are dropped, and 1:2.3, with its single digits, is not accepted as
        // timing, so "skipped" never appears.
        String cues = "WEBVTT\n\nNOTE out of order\n\n"
                + "01:02:03.004 --> 01:02:05,000 line:0\nlast\n\n"
                + "2\n00:10,500 --> 00:11.000\ntwo\nlines\n\n"
                + "00:00:01.000 --> 00:00:02.000\nfirst\n\n"
                + "not a timing line\n1:2.3 --> 1:3.4\nskipped\n";
        assertEquals("1000-2000 first|10500-11000 two<br>lines|3723004-3725000 last|",
                describe(new CaptionParser().parse(new ByteArrayInputStream(cues.getBytes(StandardCharsets.UTF_8)))));
    }

    @Test(expected = IOException.class)
    public void parserPassesOnABadStream() throws Exception {
        // Every read fails, and parse must pass the IOException on to its caller.
        new CaptionParser().parse(new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("broken");
            }
        });
    }
}
