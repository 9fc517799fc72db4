// Stand-in for the customized ExoPlayer build: a media source with no manifest, fetched once to
// check that it loads.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.j.j;

import java.io.IOException;
import java.io.InputStream;

public class FetchedMediaSource implements MediaSource {
    private final j.a dataSourceFactory;
    private final Uri uri;

    protected FetchedMediaSource(j.a dataSourceFactory, Uri uri) {
        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
    }

    @Override
    public Object load() throws IOException {
        InputStream in = dataSourceFactory.a().open(uri);
        try {
            byte[] buffer = new byte[8192];
            while (in.read(buffer) != -1) {
                // Nothing is decoded.
            }
        } finally {
            in.close();
        }
        return null;
    }
}
