// Stand-in for the customized ExoPlayer build: the SmoothStreaming chunk source.
package com.google.android.exoplayer2.source.smoothstreaming;

import com.google.android.exoplayer2.j.j;

public final class DefaultSsChunkSource {
    private DefaultSsChunkSource() {
    }

    public static final class Factory {
        public Factory(j.a dataSourceFactory) {
        }
    }
}
