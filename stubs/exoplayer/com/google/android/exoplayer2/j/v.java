// Stand-in for the customized ExoPlayer build: the file data source factory.
package com.google.android.exoplayer2.j;

import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class v implements j.a {
    @Override
    public j a() {
        return new j() {
            @Override
            public InputStream open(Uri uri) throws IOException {
                return new FileInputStream(uri.getPath());
            }
        };
    }
}
