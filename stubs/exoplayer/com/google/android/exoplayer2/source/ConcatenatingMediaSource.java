// Stand-in for the customized ExoPlayer build: plays sources one after another (loads all; the first one's manifest).
package com.google.android.exoplayer2.source;

import java.io.IOException;

public final class ConcatenatingMediaSource implements MediaSource {
    private final MediaSource[] sources;

    public ConcatenatingMediaSource(MediaSource... sources) {
        this.sources = sources;
    }

    @Override
    public Object load() throws IOException {
        Object manifest = null;
        for (int i = sources.length - 1; i >= 0; i--) {
            manifest = sources[i].load();
        }
        return manifest;
    }
}
