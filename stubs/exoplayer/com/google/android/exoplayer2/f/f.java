// Stand-in for the customized ExoPlayer build: the metadata output.
package com.google.android.exoplayer2.f;

public interface f {
}
