// Stand-in for the customized ExoPlayer build: the player error; d is its type (0 source, 1 renderer, 2 unexpected).
package com.google.android.exoplayer2;

public final class h_2 extends Exception {
    public final int d;

    public h_2(int type, Throwable cause) {
        super(cause);
        d = type;
    }
}
