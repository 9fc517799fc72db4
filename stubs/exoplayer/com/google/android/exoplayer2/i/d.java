// Stand-in for the customized ExoPlayer build: the fixed track selection (a: its factory).
package com.google.android.exoplayer2.i;

public final class d {
    private d() {
    }

    public static final class a implements g.a {
    }
}
