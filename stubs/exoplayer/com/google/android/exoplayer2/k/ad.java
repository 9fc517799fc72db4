// Stand-in for the customized ExoPlayer build: Util: the SDK level, the user agent and the content type.
package com.google.android.exoplayer2.k;

import android.content.Context;
import android.os.Build;

public final class ad {
    public static final int a_4 = Build.VERSION.SDK_INT;

    private ad() {
    }

    public static String a(Context context, String applicationName) {
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib";
    }

    /** 0 DASH, 1 SmoothStreaming, 2 HLS, 3 other, from a file name or extension. */
    public static int j(String fileName) {
        String name = fileName == null ? "" : fileName.toLowerCase();
        if (name.endsWith(".mpd")) {
            return 0;
        } else if (name.endsWith(".ism") || name.endsWith(".isml")
                || name.endsWith(".ism/manifest") || name.endsWith(".isml/manifest")) {
            return 1;
        } else if (name.endsWith(".m3u8")) {
            return 2;
        }
        return 3;
    }
}
