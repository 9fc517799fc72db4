// Stand-in for the customized ExoPlayer build: the playback preparer.
package com.google.android.exoplayer2;

public interface x {
    void preparePlayback();
}
