package com.pelmetro.inplay.subtitles;

import java.util.List;

/**
 * A callback for emitting updates about fetching captions.
 */
public interface SubtitleCallback {
    /**
     * Called when the caption was successfully fetched
     */
    void onCaptionsLoaded(List<SubtitleCue> cues);

    /**
     * Called when a problem occurred and the caption fetching failed.
     */
    void onLoadFailed(int status);
}
