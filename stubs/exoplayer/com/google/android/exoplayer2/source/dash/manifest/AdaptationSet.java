// Stand-in for the customized ExoPlayer build: a DASH AdaptationSet; type is the renderer (0 video, 1 audio, 2 text, -1 other).
package com.google.android.exoplayer2.source.dash.manifest;

import java.util.List;

public class AdaptationSet {
    public final int type;
    public final List<Representation> representations;

    public AdaptationSet(int type, List<Representation> representations) {
        this.type = type;
        this.representations = representations;
    }
}
