/*
 * A timed caption: start and end in player milliseconds, plus HTML-capable text.
 */
package com.pelmetro.inplay.subtitles;

public interface SubtitleCue {
    long getStartTime();
    long getEndTime();
    String getText();
}
