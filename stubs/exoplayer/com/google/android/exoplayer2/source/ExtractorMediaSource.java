// Stand-in for the customized ExoPlayer build: a progressive media source.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.j.j;

public final class ExtractorMediaSource extends FetchedMediaSource {

    private ExtractorMediaSource(j.a dataSourceFactory, Uri uri) {
        super(dataSourceFactory, uri);
    }

    public static final class Factory {
        private final j.a dataSourceFactory;

        public Factory(j.a dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /**
         * eventHandler and eventListener are ignored; ExoPlayer registers them for load events.
         */
        public ExtractorMediaSource createMediaSource(Uri uri, Handler eventHandler,
                                                      MediaSourceEventListener eventListener) {
            return new ExtractorMediaSource(dataSourceFactory, uri);
        }
    }
}
