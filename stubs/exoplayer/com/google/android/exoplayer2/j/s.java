// Stand-in for the customized ExoPlayer build: the HTTP data source factory (HttpURLConnection).
package com.google.android.exoplayer2.j;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class s implements w.b {
    private final String userAgent;

    public s(String userAgent) {
        this(userAgent, null);
    }

    /**
     * listener is ignored; ExoPlayer passes it to each data source for transfer events.
     */
    public s(String userAgent, o listener) {
        this.userAgent = userAgent;
    }

    @Override
    public j a() {
        return b();
    }

    @Override
    public w b() {
        return new w() {
            @Override
            public InputStream open(Uri uri) throws IOException {
                HttpURLConnection connection =
                        (HttpURLConnection) new URL(uri.toString()).openConnection();
                connection.setConnectTimeout(8000);
                connection.setReadTimeout(8000);
                connection.setRequestProperty("User-Agent", userAgent);
                int code = connection.getResponseCode();
                if (code < 200 || code > 299) {
                    connection.disconnect();
                    // ExoPlayer throws InvalidResponseCodeException here instead.
                    throw new IOException("Response code: " + code);
                }
                return connection.getInputStream();
            }
        };
    }
}
