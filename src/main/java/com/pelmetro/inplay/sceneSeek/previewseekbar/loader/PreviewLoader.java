package com.pelmetro.inplay.sceneSeek.previewseekbar.loader;

/**
 * Called while the time bar is dragged, to show the preview for the position.
 */
public interface PreviewLoader {
    void loadPreview(long currentPosition, long max);
}
