// Stand-in for the customized ExoPlayer build: the HttpDataSource; b is its factory.
package com.google.android.exoplayer2.j;

public interface w extends j {
    interface b extends j.a {
        w b();
    }
}
