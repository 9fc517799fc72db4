// Stand-in for the customized ExoPlayer build: the TrackSelection; a is its factory.
package com.google.android.exoplayer2.i;

public interface g {
    interface a {
    }
}
