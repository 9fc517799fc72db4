// Stand-in for the customized ExoPlayer build: an HLS media source.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.j.j;
import com.google.android.exoplayer2.source.FetchedMediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;

public final class HlsMediaSource extends FetchedMediaSource {

    private HlsMediaSource(j.a dataSourceFactory, Uri uri) {
        super(dataSourceFactory, uri);
    }

    public static final class Factory {
        private final j.a dataSourceFactory;

        public Factory(j.a dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /**
         * The event handler and listener are ignored; ExoPlayer's factory registers the listener
         * on that handler.
         */
        public HlsMediaSource createMediaSource(Uri uri, Handler eventHandler,
                                                      MediaSourceEventListener eventListener) {
            return new HlsMediaSource(dataSourceFactory, uri);
        }
    }
}
