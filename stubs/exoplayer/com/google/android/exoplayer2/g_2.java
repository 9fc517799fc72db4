// Stand-in for the customized ExoPlayer build: the renderers factory, holding the DRM session manager.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.c.d;
import com.google.android.exoplayer2.c.k;

public class g_2 {
    final d<k> drmSessionManager;

    public g_2(Context context, d<k> drmSessionManager) {
        this.drmSessionManager = drmSessionManager;
    }
}
