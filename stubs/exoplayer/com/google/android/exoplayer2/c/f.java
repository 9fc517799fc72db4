// Stand-in for the customized ExoPlayer build: the DRM session; a is its exception.
package com.google.android.exoplayer2.c;

public interface f {

    class a extends Exception {
        public a(Throwable cause) {
            super(cause);
        }
    }
}
