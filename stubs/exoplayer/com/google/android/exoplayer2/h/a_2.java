// Stand-in for the customized ExoPlayer build: the caption style.
package com.google.android.exoplayer2.h;

import android.graphics.Color;
import android.graphics.Typeface;

/**
 * Caption style holding colours with opacities, two edge values and a typeface; g is white text on
 * black with a transparent window.
 */
public final class a_2 {
    public static final a_2 g = new a_2(Color.WHITE, 1f, Color.BLACK, 1f, Color.TRANSPARENT, 1f,
            0, Color.WHITE, null);

    public final int i;
    public final float o;
    public final int j;
    public final float p;
    public final int k;
    public final float q;
    public final int l;
    public final int m;
    public final Typeface n;

    public a_2(int foregroundColor, float foregroundOpacity, int backgroundColor,
               float backgroundOpacity, int windowColor, float windowOpacity, int edge1, int edge2,
               Typeface typeface) {
        this.i = foregroundColor;
        this.o = foregroundOpacity;
        this.j = backgroundColor;
        this.p = backgroundOpacity;
        this.k = windowColor;
        this.q = windowOpacity;
        this.l = edge1;
        this.m = edge2;
        this.n = typeface;
    }
}
