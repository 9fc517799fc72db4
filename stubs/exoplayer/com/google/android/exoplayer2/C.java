// Stand-in for the customized ExoPlayer build: constants.
package com.google.android.exoplayer2;

import java.util.UUID;

public final class C {
    public static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private C() {
    }
}
