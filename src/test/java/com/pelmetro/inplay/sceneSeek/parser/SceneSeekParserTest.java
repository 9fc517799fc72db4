/*
 * Tests of SceneSeekParser.parse on in-memory XML: what it returns, whether it closes the stream
 * depending on its flag, and which segment getSegment finds for a time in milliseconds. Each
 * segment in these tests differs only in start, end and x, so the x value identifies the segment
 * that was found.
 */
package com.pelmetro.inplay.sceneSeek.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SceneSeekParserTest {

    /**
     * close records that it was called but never releases anything, so the tests can check whether
     * parse closed the stream.
     */
    private static class Input extends ByteArrayInputStream {
        boolean closed;

        Input(String xml) {
            super(xml.getBytes());
        }

        @Override
        public void close() throws IOException {
            closed = true;
        }
    }

    /**
     * The file name, y, width and height are fixed, and only start, end and x vary from segment to
     * segment.
     */
    private static String segment(String start, String end, String x) {
        return "<segment start=\"" + start + "\" end=\"" + end + "\" file=\"t.png\" x=\"" + x
                + "\" y=\"4\" width=\"32\" height=\"18\"/>";
    }

    @Test
    public void segmentsCoverStartToEndExcludedAndTheFlagClosesTheStream() throws Exception {
        SceneSeekParser parser = new SceneSeekParser();
        Input in = new Input("<thumbnails>" + segment("0", "5000", "0") + segment("5000", "10000", "32")
                + "</thumbnails>");
        assertTrue(parser.parse(in, true));
        assertTrue(in.closed);
        // Start is inclusive and end exclusive: 4999 finds x 0 and 5000 finds x 32, while 10000
        // and -1 lie outside every segment and give null.
        assertEquals(0, parser.getSegment(4999).getX());
        assertEquals(32, parser.getSegment(5000).getX());
        assertEquals("t.png", parser.getSegment(5000).getFileName());
        assertEquals(4, parser.getSegment(5000).getY());
        assertNull(parser.getSegment(10000));
        assertNull(parser.getSegment(-1));

        Input open = new Input("<thumbnails>" + segment("0", "1000", "0") + "</thumbnails>");
        assertTrue(parser.parse(open, false));
        // With the flag false the stream is left open.
        assertFalse(open.closed);
        // a new parse replaces the earlier segments
        assertNull(parser.getSegment(5000));
    }

    @Test
    public void segmentsLackingOrMisspellingANumberAreSkipped() throws Exception {
        SceneSeekParser parser = new SceneSeekParser();
        String noFile = "<segment start=\"0\" end=\"1000\" x=\"0\" y=\"0\" width=\"1\" height=\"1\"/>";
        // The segment whose x is "a", the one without a file and the one with only a start are all
        // skipped; parse still returns true because the 1000 to 2000 segment is valid.
        assertTrue(parser.parse(new Input("<t>" + segment("0", "1000", "a") + noFile
                + segment("1000", "2000", "8") + "<segment start=\"2000\"/></t>"), true));
        assertNull(parser.getSegment(500));
        assertEquals(8, parser.getSegment(1500).getX());
        assertNull(parser.getSegment(2500));

        // When every segment is skipped there is nothing to return, so parse gives false.
        assertFalse(parser.parse(new Input("<t>" + segment("x", "1000", "0") + "</t>"), true));
    }

    @Test
    public void malformedOrEmptyDescriptionsGiveFalseAndStillClose() throws Exception {
        SceneSeekParser parser = new SceneSeekParser();
        // broken after a good segment
        Input broken = new Input("<thumbnails>" + segment("0", "5000", "0") + "</thumbnail>");
        // A mismatched closing tag after a good segment gives false, and the stream is still
        // closed; an empty root and text that is not XML also give false.
        assertFalse(parser.parse(broken, true));
        assertTrue(broken.closed);
        assertFalse(parser.parse(new Input("<thumbnails/>"), true));
        assertFalse(parser.parse(new Input("not xml"), true));
    }
}
