// Stand-in for the customized ExoPlayer build: the framework media crypto.
package com.google.android.exoplayer2.c;

public interface k {
}
