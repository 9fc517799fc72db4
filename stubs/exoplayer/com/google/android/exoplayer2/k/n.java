// Stand-in for the customized ExoPlayer build: MIME type utilities.
package com.google.android.exoplayer2.k;

public final class n {
    private n() {
    }

    /** Whether mimeType is a video type. */
    public static boolean b(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/");
    }

    /** Whether mimeType is an audio type. */
    public static boolean a(String mimeType) {
        return mimeType != null && mimeType.startsWith("audio/");
    }
}
