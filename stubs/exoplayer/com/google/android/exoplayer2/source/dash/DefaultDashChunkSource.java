// Stand-in for the customized ExoPlayer build: the DASH chunk source.
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.j.j;

public final class DefaultDashChunkSource {
    private DefaultDashChunkSource() {
    }

    public static final class Factory {
        public Factory(j.a dataSourceFactory) {
        }
    }
}
