// Stand-in for the customized ExoPlayer build: the DASH media source: its manifest is the parsed MPD.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.j.j;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;

import java.io.IOException;

public final class DashMediaSource implements MediaSource {
    private final j.a manifestDataSourceFactory;
    private final Uri uri;

    private DashMediaSource(j.a manifestDataSourceFactory, Uri uri) {
        this.manifestDataSourceFactory = manifestDataSourceFactory;
        this.uri = uri;
    }

    @Override
    public Object load() throws IOException {
        try {
            return DashUtil.loadManifest(manifestDataSourceFactory.a(), uri);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    public static final class Factory {
        private final j.a manifestDataSourceFactory;

        /**
         * chunkSourceFactory is ignored; ExoPlayer uses it to load media segments, but this stub
         * only fetches and parses the MPD.
         */
        public Factory(DefaultDashChunkSource.Factory chunkSourceFactory,
                       j.a manifestDataSourceFactory) {
            this.manifestDataSourceFactory = manifestDataSourceFactory;
        }

        public DashMediaSource createMediaSource(Uri uri, Handler eventHandler,
                                                 MediaSourceEventListener eventListener) {
            return new DashMediaSource(manifestDataSourceFactory, uri);
        }
    }
}
