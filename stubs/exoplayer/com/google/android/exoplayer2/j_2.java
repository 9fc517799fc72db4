// Stand-in for the customized ExoPlayer build: the player factory.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.i.e;
import com.google.android.exoplayer2.ideanovatech.CustomLoadControl;

public final class j_2 {
    private j_2() {
    }

    public static af a(g_2 renderersFactory, e trackSelector, CustomLoadControl loadControl) {
        return new af(renderersFactory, trackSelector, loadControl);
    }
}
