/*
 * Drives file downloads through the platform DownloadManager, records their ids, and reports
 * progress and completion. startDownload enqueues a request into the app's external Download
 * directory and saves the id both under a path-derived key and through DownloadInfoPreferences. It
 * then starts a Handler-based poll that broadcasts status and percent locally every 200 ms. As a
 * BroadcastReceiver, onReceive handles the download-complete action: it stores the local URI,
 * broadcasts the successful state and posts a notification. Status lookups use the id last saved
 * in DownloadInfoPreferences, so with several downloads only the latest is checked.
 */
package com.pelmetro.inplay.downloader;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;

import com.pelmetro.inplay.cwv.PelmetroCWVFragment;

import java.io.File;
import java.util.List;

public class FileDownloader extends BroadcastReceiver {


    /**
     * Action of the state broadcasts. DOWNLOADING_STATE carries a DownloadManager status, or -1
     * from getDownloadStatus when no row is found, and DOWNLOADING_PROGRESS carries an int
     * percent.
     */
    public static final String DOWNLOADING_STATE_CHANGED = "downloading.state.changed";
    public static final String DOWNLOADING_STATE = "downloading.state";
    public static final String DOWNLOADING_PROGRESS = "downloading.state.progress";

    public static final String LOG_TAG = "FileDownloader";

    /**
     * A fixed id, so each new notification replaces the previous one instead of stacking.
     */
    private static final int NOTIFICATION_ID = 328419635;

    private DownloadManager downloadManager;
    private SharedPreferences preferences;
    private long downloadId;

    private DownloadInfoPreferences infoPreferences = new DownloadInfoPreferences();
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * construction needs a Looper thread and all polling runs on it.
     */
    private Handler progressCheckHandler = new Handler();

    /**
     * Caches the DownloadManager and the default preferences, which startDownload and saveDownload
     * use later.
     */
    public FileDownloader(Context context) {
        downloadManager = getDownloadManager(context);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

    }

    /**
     * Removing the id cancels the download if it is still running and deletes its file; the record
     * in DownloadInfoPreferences is left unchanged.
     */
    public void deleteFile(long downloadId ) {
        downloadManager.remove(downloadId);

    }


    /**
     * Builds a notification that cancels itself when tapped and shows the message as both ticker
     * and text. Tapping launches the pending intent, which carries path under the "play.video"
     * extra.
     */
    public static Notification createNotification(Context context, String message, String path) {
        PendingIntent pending = getPendingIntent(context, path);

        Notification notification = new NotificationCompat.Builder(context)
                .setContentTitle("DRM offline Player")
                .setTicker(message)
                .setContentText(message)
                .setContentIntent(pending)
                .setDefaults(Notification.DEFAULT_ALL)
                .build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        return notification;
    }

    private DownloadManager getDownloadManager(Context context) {
        return (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Returns the status of the last saved download, or -1 when nothing is saved or its row is
     * gone. The cursor is closed in finally even if reading throws.
     */
    private int getDownloadStatus(Context context) {
        Cursor c = null;
        int downloadStatus = -1;
        try {
            c = getDownloadedDataCursor(context);
            if (c != null && c.moveToFirst()) {
                downloadStatus = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return downloadStatus;
    }

    /**
     * The caller owns the returned cursor and must close it; null means no download has been
     * saved.
     */
    private Cursor getDownloadedDataCursor(Context context) {
        DownloadManager downloadManager = getDownloadManager(context);

        DownloadInfoPreferences.DownloadDto downloadDto = infoPreferences.loadDownload(context);
        if (downloadDto != null) {
            return downloadManager.query(getFilteredQuery(downloadDto.id));
        }

        return null;
    }

    private DownloadManager.Query getFilteredQuery(long id) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        return query;
    }

    /**
     * The back stack is built from the target's declared parents. Request code 0 with
     * FLAG_UPDATE_CURRENT makes later calls reuse the same PendingIntent and replace its extras.
     */
    private static PendingIntent getPendingIntent(Context context, String path) {
        Intent intent = new Intent(context, PelmetroCWVFragment.class);
        intent.putExtra("play.video", path);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(PelmetroCWVFragment.class);
        stackBuilder.addNextIntent(intent);
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private boolean isCompletedDownload(Intent intent) {
        return DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction());
    }

    /**
     * True only for PENDING or RUNNING; a paused, failed or successful download, or no saved
     * record, gives false.
     */
    private boolean isDownloadRunning(Context context) {

        boolean result = false;

        Cursor c = null;
        DownloadInfoPreferences.DownloadDto downloadDto = infoPreferences.loadDownload(context);

        if (downloadDto != null) {
            DownloadManager downloadManager = getDownloadManager(context);
            long downloadId = downloadDto.id;

            try {
                c = downloadManager.query(getFilteredQuery(downloadId));
                if (c != null && c.moveToFirst()) {
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    result = status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING;
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return result;
    }

    /**
     * The key is the downloads directory name joined to the URI path, e.g. "Download" +
     * "/videos/a.mpd" gives "Download/videos/a.mpd". commit() blocks until the value is written.
     */
    private void saveDownload(String key, long downloadId) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, downloadId);
        editor.commit();
    }

    private static void showNotification(Context context, Notification notification) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Clearing the handler first means only one poll loop runs at a time, so starting a new watch
     * abandons the previous one.
     */
    private void startProgressWatch(final long downloadId, final DownloadManager manager, final Context context) {
        progressCheckHandler.removeCallbacksAndMessages(null);
        progressCheckHandler.post(new Runnable() {
            @Override
            public void run() {
                Cursor c = null;
                boolean repeat = false;
                try {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    c = manager.query(query);

                    if (c != null && c.moveToFirst()) {
                        long downloaded = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        long total = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        // The sizes are read as long, so files over 2 GB count in full. For example,
                        // 3,000,000,000 of 6,000,000,000 bytes gives 50.
                        int progress = (int) ((downloaded * 100L) / total);
                        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));

                        Intent intent = new Intent();
                        intent.setAction(DOWNLOADING_STATE_CHANGED);
                        // The state sent is that of the download last saved in
                        // DownloadInfoPreferences, looked up separately from the row read above.
                        intent.putExtra(DOWNLOADING_STATE, getDownloadStatus(context));
                        intent.putExtra(DOWNLOADING_PROGRESS, progress);

                        // Sent through LocalBroadcastManager, so only receivers registered with it
                        // in this process see progress updates.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                        // Polling reposts every 200 ms while the download is pending, running or
                        // paused and short of 100 percent. It stops once the download has succeeded
                        // or failed, and when no row is found, as after the download is removed.
                        repeat = progress != 100 && (status == DownloadManager.STATUS_PENDING
                                || status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PAUSED);
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }

                // Reposting this same Runnable keeps the loop going. The else branch also drops
                // anything else queued on this handler.
                if (repeat) {
                    progressCheckHandler.postDelayed(this, 200);
                } else {
                    progressCheckHandler.removeCallbacksAndMessages(null);
                }
            }
        });
    }

    /**
     * Polling stops before the removal, so no progress broadcasts follow it.
     */
    private void stopDownload(Context context) {
        stopProgressWatch();
        DownloadInfoPreferences.DownloadDto downloadDto = infoPreferences.loadDownload(context);
        if (downloadDto != null) {
            DownloadManager downloadManager = getDownloadManager(context);
            downloadManager.remove(downloadDto.id);
        }
    }

    /**
     * Restarts polling only when the last saved download is pending or running; a paused, finished
     * or absent download leaves polling as it is.
     */
    public void checkDownloadRunning(final Context context) {
        int status = getDownloadStatus(context);
        boolean isRunning = status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PENDING;
        if (isRunning) {
            DownloadInfoPreferences.DownloadDto downloadDto = infoPreferences.loadDownload(context);
            if (downloadDto != null) {
                startProgressWatch(downloadDto.id, getDownloadManager(context), context);
            }
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The status is looked up for the last saved download id, not for the id carried by the
        // intent.
        if (isCompletedDownload(intent)) {
            int downloadStatus = getDownloadStatus(context);
            // Failed statuses and -1 match no case, so they fall through without any action.
            switch (downloadStatus) {
                case DownloadManager.STATUS_PENDING:
                case DownloadManager.STATUS_RUNNING:
                case DownloadManager.STATUS_PAUSED:
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    Cursor c = null;
                    try {
                        c = getDownloadedDataCursor(context);
                        if (c != null && c.moveToFirst()) {
                            String title = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                            String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                            // Records the local URI string, for example a file URI under the app's
                            // external Download directory.
                            infoPreferences.saveDownloadFilePath(context, uriString);

                            Intent statusIntent = new Intent();
                            statusIntent.setAction(DOWNLOADING_STATE_CHANGED);
                            statusIntent.putExtra(DOWNLOADING_STATE, downloadStatus);
                            // Unlike the progress poll, this goes through Context.sendBroadcast
                            // and not LocalBroadcastManager, so receivers must be registered with
                            // the system to see it.
                            context.sendBroadcast(statusIntent);

                            // The notification text is the part after the last slash of the URI,
                            // e.g. "a.mpd" for ".../Download/videos/a.mpd". The intent gets the
                            // fixed string "play.downloaded.video" as its path.
                            showNotification(
                                    context,
                                    createNotification(context, new File(uriString).getName(), "play.downloaded.video"));
                            // Polling ends here as well, in case the loop had not yet seen the
                            // final status.
                            stopProgressWatch();
                        }
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * The URI path serves both as the title and as the subpath under the app's external Download
     * directory, so two URIs with the same path map to the same destination.
     */
    public void startDownload(Context context, Uri uri) {


        DownloadManager.Request request = new DownloadManager.Request(uri);

        request.setTitle(uri.getPath());
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, uri.getPath());
        long downloadId = downloadManager.enqueue(request);

        saveDownload(Environment.DIRECTORY_DOWNLOADS + uri.getPath(), downloadId);
        // Overwrites the remembered download, so status checks and onReceive follow this one from
        // now on.
        infoPreferences.saveDownload(context, downloadId, uri.toString());
        startProgressWatch(downloadId, downloadManager, context);
    }
    /**
     * Same steps as the Uri overload, except that the request title is the full URL string.
     */
    public void startDownload(Context context, String url) {

        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);

        request.setTitle(url);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, uri.getPath());
        long downloadId = downloadManager.enqueue(request);

        saveDownload(Environment.DIRECTORY_DOWNLOADS + uri.getPath(), downloadId);
        infoPreferences.saveDownload(context, downloadId, url);
        startProgressWatch(downloadId, downloadManager, context);
    }

    /**
     * Downloads are enqueued and saved in turn, so after the loop DownloadInfoPreferences and the
     * progress watch refer only to the last URL, while the earlier ones still download. These
     * requests get no title, and an empty list does nothing.
     */
    public void startDownload(Context context, List<String> urls) {
        for (int i=0; i<urls.size(); i++) {
            Uri uri = Uri.parse(urls.get(i));
            DownloadManager.Request request = new DownloadManager.Request(uri);

            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, uri.getPath());
            long downloadId = downloadManager.enqueue(request);
            saveDownload(Environment.DIRECTORY_DOWNLOADS + uri.getPath(), downloadId);
            infoPreferences.saveDownload(context, downloadId, urls.get(i));
            startProgressWatch(downloadId, downloadManager, context);

        }

    }

    /**
     * Removes every callback queued on the handler, which ends the poll loop; with no loop running
     * it has no effect.
     */
    public void stopProgressWatch() {
        progressCheckHandler.removeCallbacksAndMessages(null);
    }
}
