// Stand-in for the customized ExoPlayer build: the random track selection (a: its factory).
package com.google.android.exoplayer2.i;

public final class f {
    private f() {
    }

    public static final class a implements g.a {
    }
}
