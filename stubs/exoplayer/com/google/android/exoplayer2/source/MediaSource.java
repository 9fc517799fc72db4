// Stand-in for the customized ExoPlayer build: a media source; the player loads it off the main thread.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.j.j;

import java.io.IOException;
import java.io.InputStream;

public interface MediaSource {

    /** Loads the source (off the main thread) and returns its manifest, or null. */
    Object load() throws IOException;

    /** Fetches uri once to check that it loads. */
    static void fetch(j.a dataSourceFactory, Uri uri) throws IOException {
        InputStream in = dataSourceFactory.a().open(uri);
        try {
            byte[] buffer = new byte[8192];
            while (in.read(buffer) != -1) {
                // Nothing is decoded.
            }
        } finally {
            in.close();
        }
    }
}
