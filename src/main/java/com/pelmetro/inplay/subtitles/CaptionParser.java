package com.pelmetro.inplay.subtitles;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads cue files (WebVTT or SRT style). A cue is a timing line "start --> end", each time
 * hh:mm:ss.mmm or mm:ss.mmm with a comma or a dot before the milliseconds, followed by its text
 * lines up to a blank line. Everything outside cues (a header, cue numbers, notes) and anything
 * after the end time (cue settings) is skipped.
 */
public class CaptionParser {
    private static final String TIME = "((?:(\\d+):)?(\\d{1,2}):(\\d{2})[.,](\\d{3}))";
    private static final Pattern TIMING = Pattern.compile("^\\s*" + TIME + "\\s*-->\\s*" + TIME + "(\\s.*)?$");

    /**
     * Returns the cues ordered by start time; cues with the same start keep their file order.
     */
    public List<Caption> parse(InputStream input) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
        List<Caption> captions = new ArrayList<>();
        String line;
        while ((line = reader.readLine()) != null) {
            Matcher timing = TIMING.matcher(line);
            if (!timing.matches()) {
                continue;
            }
            long start = toMillis(timing, 1);
            long end = toMillis(timing, 6);
            StringBuilder text = new StringBuilder();
            while ((line = reader.readLine()) != null && line.trim().length() > 0) {
                if (text.length() > 0) {
                    // The text is shown through Html.fromHtml, where a line break needs a tag.
                    text.append("<br>");
                }
                text.append(line);
            }
            captions.add(new Caption(start, end, text.toString()));
        }
        Collections.sort(captions, new Comparator<Caption>() {
            @Override
            public int compare(Caption a, Caption b) {
                return a.getStartTime() < b.getStartTime() ? -1 : (a.getStartTime() == b.getStartTime() ? 0 : 1);
            }
        });
        return captions;
    }

    /**
     * Reads the time whose whole match is group first: hours (optional), minutes, seconds, millis.
     */
    private long toMillis(Matcher m, int first) {
        long hours = m.group(first + 1) != null ? Long.parseLong(m.group(first + 1)) : 0;
        return ((hours * 60 + Long.parseLong(m.group(first + 2))) * 60
                + Long.parseLong(m.group(first + 3))) * 1000 + Long.parseLong(m.group(first + 4));
    }
}
