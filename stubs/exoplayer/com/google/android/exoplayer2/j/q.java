// Stand-in for the customized ExoPlayer build: the default data source factory: http(s) through the HTTP factory, else files.
package com.google.android.exoplayer2.j;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public final class q implements j.a {
    private final w.b httpFactory;

    public q(Context context, o listener, w.b baseDataSourceFactory) {
        this.httpFactory = baseDataSourceFactory;
    }

    @Override
    public j a() {
        return new j() {
            @Override
            public InputStream open(Uri uri) throws IOException {
                String scheme = uri.getScheme();
                if ("http".equals(scheme) || "https".equals(scheme)) {
                    return httpFactory.b().open(uri);
                }
                return new v().a().open(uri);
            }
        };
    }
}
