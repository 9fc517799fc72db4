// Stand-in for the customized ExoPlayer build: the media source event listener.
package com.google.android.exoplayer2.source;

public interface MediaSourceEventListener {
}
