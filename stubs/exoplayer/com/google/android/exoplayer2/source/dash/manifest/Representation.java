// Stand-in for the customized ExoPlayer build: a DASH Representation.
package com.google.android.exoplayer2.source.dash.manifest;

import com.google.android.exoplayer2.Format;

public class Representation {
    public final Format format;

    public Representation(Format format) {
        this.format = format;
    }
}
