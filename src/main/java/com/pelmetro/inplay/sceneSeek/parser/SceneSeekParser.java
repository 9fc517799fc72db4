package com.pelmetro.inplay.sceneSeek.parser;

import android.util.Xml;

import com.pelmetro.inplay.sceneSeek.model.SceneSeekSegment;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a scene-seek thumbnail description such as thumbs.xml:
 * <pre>
 * &lt;thumbnails&gt;
 *   &lt;segment start="0" end="10000" file="thumbs.png" x="0" y="0" width="32" height="18"/&gt;
 * &lt;/thumbnails&gt;
 * </pre>
 * start and end are in ms, the end excluded; x, y, width and height place the tile in the image.
 * A segment lacking an attribute or with a number that does not parse is skipped.
 */
public class SceneSeekParser {
    private static final String SEGMENT = "segment";

    private final List<SceneSeekSegment> segments = new ArrayList<>();

    /**
     * Replaces the segments with those of the stream. Returns true when at least one segment was
     * read, false for none or for malformed XML. With close set, the stream is closed in any case.
     */
    public boolean parse(InputStream in, boolean close) throws IOException {
        segments.clear();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && SEGMENT.equals(parser.getName())) {
                    readSegment(parser);
                }
            }
        } catch (XmlPullParserException e) {
            return false;
        } finally {
            if (close) {
                in.close();
            }
        }
        return !segments.isEmpty();
    }

    private void readSegment(XmlPullParser parser) {
        String fileName = parser.getAttributeValue(null, "file");
        if (fileName == null) {
            return;
        }
        try {
            segments.add(new SceneSeekSegment(
                    Long.parseLong(parser.getAttributeValue(null, "start")),
                    Long.parseLong(parser.getAttributeValue(null, "end")),
                    fileName,
                    Integer.parseInt(parser.getAttributeValue(null, "x")),
                    Integer.parseInt(parser.getAttributeValue(null, "y")),
                    Integer.parseInt(parser.getAttributeValue(null, "width")),
                    Integer.parseInt(parser.getAttributeValue(null, "height"))));
        } catch (NumberFormatException e) {
            // a missing or unparsable number skips the segment
        }
    }

    /**
     * The first segment covering the position, or null when none does.
     */
    public SceneSeekSegment getSegment(long positionMs) {
        for (SceneSeekSegment segment : segments) {
            if (segment.contains(positionMs)) {
                return segment;
            }
        }
        return null;
    }
}
