// Stand-in for the customized ExoPlayer build: the load control with a maximum buffer from the MPD or the user.
package com.google.android.exoplayer2.ideanovatech;

public class CustomLoadControl {
    public enum a { FROM_MPD, FROM_USER }

    private int maxBufferMs = 30000;

    public void setMaxBufferMs(int maxBufferMs, boolean save, a source) {
        this.maxBufferMs = maxBufferMs;
    }

    public int getMaxBufferMs() {
        return maxBufferMs;
    }
}
