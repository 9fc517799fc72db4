package com.pelmetro.inplay.subtitles;

import java.io.Serializable;

/**
 * One subtitle track of the list PelmetroCWVEngine loads: its display name, language and the uri
 * of its cue file. Serializable because SubtitleChooserDialog passes a list of them in a Bundle.
 */
public class SubtitleTrack implements Serializable {
    private static final long serialVersionUID = 1L;

    public final String name;
    public final String lang;
    public final String uri;

    public SubtitleTrack(String name, String lang, String uri) {
        this.name = name;
        this.lang = lang;
        this.uri = uri;
    }
}
