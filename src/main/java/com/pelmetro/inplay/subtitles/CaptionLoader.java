package com.pelmetro.inplay.subtitles;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class CaptionLoader {

    /**
     * Outcome codes carried in CaptionResult: STATUS_OK goes to onCaptionsLoaded, and any other
     * value is passed to onLoadFailed.
     */
    protected static final int STATUS_OK = 0;
    protected static final int STATUS_NO_STREAM = 1;
    protected static final int STATUS_IO_ERROR = 2;
    protected static final int STATUS_FAILED = 3;
    protected static final int STATUS_EMPTY = 4;

    private static final String FILE_PREFIX = "file://";
    /**
     * Connect limit of 4 seconds and read limit of 60 seconds; an expired limit surfaces as an
     * IOException and so as STATUS_IO_ERROR.
     */
    private static final int CONNECT_TIMEOUT_MS = 4 * 1000;
    private static final int READ_TIMEOUT_MS = 60 * 1000;

    private final String logTag = "ExampleCWVEngine";
    /**
     * Parsed lists keyed by the exact URL string; entries are only added and never removed, so
     * each URL is read at most once per successful load.
     */
    private HashMap<String, List<SubtitleCue>> cache = new HashMap<>();

    /**
     * Fetches captions from a local file or a remote url in the background and reports
     * the result to the given {@code SubtitleCallback}.
     *
     * @param url the location of the captions
     * @param callback the callback for the caption fetching process
     */
    public void fetchCaptions(final String url, final SubtitleCallback callback) {
        new AsyncTask<String, Void, CaptionResult>() {
            @Override
            protected CaptionResult doInBackground(String... params) {
                String url = params[0];
                // A cached hit returns at once without opening any stream.
                if (cache.containsKey(url)) {
                    return new CaptionResult(cache.get(url), STATUS_OK);
                }
                InputStream input = null;
                try {
                    if (url.startsWith(FILE_PREFIX)) {
                        File file = new File(url.replace(FILE_PREFIX, ""));
                        input = new FileInputStream(file);
                    } else {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
                        connection.setReadTimeout(READ_TIMEOUT_MS);
                        connection.connect();
                        input = connection.getInputStream();
                    }

                    if (input != null) {
                        List<Caption> cues = new CaptionParser().parse(input);
                        // An empty parse is reported as STATUS_EMPTY and not cached, so the next
                        // call reads the source again.
                        if (cues.isEmpty()) {
                            return new CaptionResult(null, STATUS_EMPTY);
                        }
                        // The cached list is wrapped read-only, so a callback that receives it
                        // cannot change what later cache hits return.
                        List unmodifiableCues = Collections.unmodifiableList(cues);
                        cache.put(url, unmodifiableCues);
                        return new CaptionResult(unmodifiableCues, STATUS_OK);
                    }
                    return new CaptionResult(null, STATUS_NO_STREAM);
                } catch (IOException e) {
                    return new CaptionResult(null, STATUS_IO_ERROR);
                } finally {
                    try {
                        if (input != null) {
                            input.close();
                        }
                    } catch (IOException ioe) {
                        Log.w(logTag, "CaptionPlayer.fetchCaptions IOException on closing InputStream", ioe);
                    }
                }
            }

            @Override
            protected void onPostExecute(CaptionResult captionResult) {
                super.onPostExecute(captionResult);
                if (captionResult.status == STATUS_OK) {
                    callback.onCaptionsLoaded(captionResult.cues);
                } else {
                    callback.onLoadFailed(captionResult.status);
                }
            }
        }.execute(url);
    }

    private static class CaptionResult {
        public final List<SubtitleCue> cues;
        public final int status;

        private CaptionResult(List<SubtitleCue> cues, int status) {
            this.cues = cues;
            this.status = status;
        }
    }
}
