// Stand-in for the customized ExoPlayer build: the default track selector.
package com.google.android.exoplayer2.i;

public class c extends e {
    public c(g.a adaptiveTrackSelectionFactory) {
    }
}
