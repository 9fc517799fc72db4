// Stand-in for the customized ExoPlayer build: the DataSource; a is its factory.
package com.google.android.exoplayer2.j;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public interface j {
    InputStream open(Uri uri) throws IOException;

    interface a {
        j a();
    }
}
