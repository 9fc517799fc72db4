package com.pelmetro.inplay.subtitles.converter.format;

import com.pelmetro.inplay.subtitles.SubtitleCue;

import java.util.TreeMap;

/**
 * What a SubtitleParser read: the cues keyed by start time in milliseconds, so values() gives them
 * in time order, and the parser's warnings.
 */
public class SubtitleDocument {
    public final TreeMap<Long, SubtitleCue> captions = new TreeMap<>();
    public String messages = "";
}
