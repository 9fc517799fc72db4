// Stand-in for the customized ExoPlayer build: the track selection array.
package com.google.android.exoplayer2.i;

public final class h {
    public final int a;

    public h(int length) {
        a = length;
    }
}
