// Stand-in for the customized ExoPlayer build: the Timeline: one window, seekable once its duration is known.
package com.google.android.exoplayer2;

public final class ag {
    private final int windowCount;
    private final boolean seekable;

    ag(int windowCount, boolean seekable) {
        this.windowCount = windowCount;
        this.seekable = seekable;
    }

    public b getWindow(int windowIndex, b window) {
        if (windowIndex < 0 || windowIndex >= windowCount) {
            throw new IndexOutOfBoundsException("window " + windowIndex);
        }
        window.d = seekable;
        return window;
    }

    public static final class b {
        public boolean d;
    }
}
