// Stand-in for the customized ExoPlayer build: the video debug listener.
package com.google.android.exoplayer2.l;

public interface h {
}
