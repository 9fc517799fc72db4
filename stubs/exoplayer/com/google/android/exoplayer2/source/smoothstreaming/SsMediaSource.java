// Stand-in for the customized ExoPlayer build: the SmoothStreaming media source (its manifest is fetched once).
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.j.j;
import com.google.android.exoplayer2.source.FetchedMediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;

public final class SsMediaSource extends FetchedMediaSource {

    private SsMediaSource(j.a manifestDataSourceFactory, Uri uri) {
        super(manifestDataSourceFactory, uri);
    }

    public static final class Factory {
        private final j.a manifestDataSourceFactory;

        /**
         * The chunk source factory is dropped, unlike ExoPlayer, which loads media chunks through
         * it.
         */
        public Factory(DefaultSsChunkSource.Factory chunkSourceFactory, j.a manifestDataSourceFactory) {
            this.manifestDataSourceFactory = manifestDataSourceFactory;
        }

        /**
         * Handler and listener are ignored here; ExoPlayer registers the listener.
         */
        public SsMediaSource createMediaSource(Uri uri, Handler eventHandler,
                                               MediaSourceEventListener eventListener) {
            return new SsMediaSource(manifestDataSourceFactory, uri);
        }
    }
}
