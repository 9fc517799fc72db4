// Stand-in for the customized ExoPlayer build: the bandwidth meter.
package com.google.android.exoplayer2.j;

public final class o {
}
