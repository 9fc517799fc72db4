// Stand-in for the customized ExoPlayer build: the adaptive track selection factory.
package com.google.android.exoplayer2.i.a;

import com.google.android.exoplayer2.i.g;
import com.google.android.exoplayer2.j.o;

public final class a_2 implements g.a {
    public a_2(o bandwidthMeter) {
    }
}
