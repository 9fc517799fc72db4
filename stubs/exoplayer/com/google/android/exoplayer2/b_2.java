// Stand-in for the customized ExoPlayer build: constants (the Widevine UUID).
package com.google.android.exoplayer2;

import java.util.UUID;

public final class b_2 {
    public static final UUID bi = C.WIDEVINE_UUID;

    private b_2() {
    }
}
