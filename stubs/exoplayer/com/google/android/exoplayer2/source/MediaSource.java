// Stand-in for the customized ExoPlayer build: a media source; the player loads it off the main thread.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface MediaSource {

    /** Loads the source (off the main thread) and returns its manifest, or null. */
    Object load() throws IOException;
}
