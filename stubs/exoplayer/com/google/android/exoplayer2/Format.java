// Stand-in for the customized ExoPlayer build: a track's format.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.c.e;

/**
 * Keeps only nine fields; ExoPlayer's Format also carries codecs, frame rate and more.
 */
public final class Format {
    public static final int NO_VALUE = -1;

    public final String id;
    public final String sampleMimeType;
    public final int width;
    public final int height;
    public final int bitrate;
    public final int channelCount;
    public final int sampleRate;
    public final String language;
    public final e drmInitData;

    public Format(String id, String sampleMimeType, int width, int height, int bitrate,
                  int channelCount, int sampleRate, String language, e drmInitData) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.language = language;
        this.drmInitData = drmInitData;
    }
}
