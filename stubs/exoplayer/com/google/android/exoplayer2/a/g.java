// Stand-in for the customized ExoPlayer build: the audio debug listener.
package com.google.android.exoplayer2.a;

public interface g {
}
