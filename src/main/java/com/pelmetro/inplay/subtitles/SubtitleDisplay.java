/*
 * A display for timed cues: given cues, an offset and a player, it polls until stopped.
 */
package com.pelmetro.inplay.subtitles;

import android.widget.MediaController;

import java.util.List;

public interface SubtitleDisplay {
    void setEnabled(boolean enabled);
    void startPolling();
    void setSubtitles(List<? extends SubtitleCue> cues, Long offset, MediaController.MediaPlayerControl mediaControl);
    void stop();
}
