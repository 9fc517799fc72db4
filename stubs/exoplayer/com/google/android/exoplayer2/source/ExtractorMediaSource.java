// Stand-in for the customized ExoPlayer build: a progressive media source.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.j.j;

import java.io.IOException;

public final class ExtractorMediaSource implements MediaSource {
    private final j.a dataSourceFactory;
    private final Uri uri;

    private ExtractorMediaSource(j.a dataSourceFactory, Uri uri) {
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

        public ExtractorMediaSource createMediaSource(Uri uri, Handler eventHandler,
                                                      MediaSourceEventListener eventListener) {
            return new ExtractorMediaSource(dataSourceFactory, uri);
        }
    }
}
