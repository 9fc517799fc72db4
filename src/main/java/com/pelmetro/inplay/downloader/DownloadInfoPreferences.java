/*
 * Persists one download's DownloadManager id and source URL in the default shared preferences and
 * reads them back, filling in the local URI by querying DownloadManager for that id. Each save
 * overwrites the previous record, so only the most recent download is remembered. loadDownload
 * returns null when no id has been saved, because the stored id then defaults to 0.
 */
package com.pelmetro.inplay.downloader;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

public class DownloadInfoPreferences {

    private static final String DOWNLOAD_ID = "DRM_PLAYER_DOWNLOAD_ID";
    private static final String DOWNLOAD_URL = "DRM_PLAYER_DOWNLOAD_URL";

    private static final String DOWNLOADED_FILE_PATH = "DRM_PLAYER_DOWNLOAD_FILE_PATH";

    private SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public DownloadDto loadDownload(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // The default of 0 doubles as the "nothing saved" marker that is checked below.
        long downloadId = preferences.getLong(DOWNLOAD_ID, 0);
        String downloadUrl = preferences.getString(DOWNLOAD_URL, null);

        String downloadedFilePath = "";
        // load file path
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor != null) {
            // If the query finds no row, as for a removed download, the path stays an empty
            // string.
            if (cursor.moveToFirst()) {
                downloadedFilePath = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
            }
            cursor.close();
        }

        // Callers get null here and must check for it before reading the fields.
        if (downloadId != 0) {
            return new DownloadDto(downloadId, downloadUrl, downloadedFilePath);
        }
        return null;
    }

    /**
     * Id and URL are written in one edit so they stay paired; apply() updates the in-memory values
     * at once and writes to disk in the background.
     */
    public void saveDownload(Context context, long id, String url) {
        getPreferences(context).
                edit().
                putLong(DOWNLOAD_ID, id).
                putString(DOWNLOAD_URL, url).
                apply();
    }

    public void saveDownloadFilePath(Context context, String filePath) {
        getPreferences(context).
                edit().
                putString(DOWNLOADED_FILE_PATH, filePath).
                apply();
    }

    /**
     * Non-static inner class, so every instance is tied to an enclosing DownloadInfoPreferences,
     * which is how loadDownload creates it.
     */
    public class DownloadDto {
        public final long id;
        public final String url;
        public final String downloadedFilePath; // local URI of the downloaded file

        public DownloadDto(long id, String url, String downloadedFilePath) {
            this.id = id;
            this.url = url;
            this.downloadedFilePath = downloadedFilePath;
        }
    }

}
