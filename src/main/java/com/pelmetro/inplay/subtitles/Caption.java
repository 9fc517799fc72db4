/*
 * Holds one cue as CaptionParser builds it, with start and end in ms and the text joined by <br>
 * between its lines, and hands them out through the SubtitleCue getters; none of its fields change
 * after construction.
 */
package com.pelmetro.inplay.subtitles;

/**
 * One cue of a cue file, with its times in milliseconds.
 */
public class Caption implements SubtitleCue {
    private final long startTime;
    private final long endTime;
    private final String text;

    public Caption(long startTime, long endTime, String text) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.text = text;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    @Override
    public String getText() {
        return text;
    }
}
