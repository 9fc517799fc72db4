// Stand-in for the customized ExoPlayer build: the unsupported DRM scheme exception.
package com.google.android.exoplayer2.c;

public class r extends Exception {
    public r(String message) {
        super(message);
    }
}
