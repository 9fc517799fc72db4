// Stand-in for the customized ExoPlayer build: an HLS media source.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.j.j;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;

import java.io.IOException;

public final class HlsMediaSource implements MediaSource {
    private final j.a dataSourceFactory;
    private final Uri uri;

    private HlsMediaSource(j.a dataSourceFactory, Uri uri) {
        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
    }

    @Override
    public Object load() throws IOException {
        MediaSource.fetch(dataSourceFactory, uri);
        return null;
    }

    public static final class Factory {
        private final j.a dataSourceFactory;

        public Factory(j.a dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public HlsMediaSource createMediaSource(Uri uri, Handler eventHandler,
                                                      MediaSourceEventListener eventListener) {
            return new HlsMediaSource(dataSourceFactory, uri);
        }
    }
}
