package com.pelmetro.inplay.subtitles.converter.format;

import java.io.IOException;
import java.io.InputStream;

/**
 * Turns a subtitle file into a SubtitleDocument. The caller of IdeaSubtitleView.loadFromUrl hands
 * one in for the format it serves.
 */
public interface SubtitleParser {
    SubtitleDocument parse(String fileName, InputStream input) throws IOException;
}
