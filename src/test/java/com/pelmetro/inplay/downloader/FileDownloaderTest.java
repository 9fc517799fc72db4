/*
 * Runs FileDownloader against Robolectric's DownloadManager, changing the status and byte counts
 * of requests by hand. Progress is polled on the main looper and sent as local broadcasts, and
 * completion as a global one. Both are recorded as "channel state percent", where the state is a
 * DownloadManager status code. The id of the last download is persisted through
 * DownloadInfoPreferences, which the tests read back to find the request. Completion also posts a
 * notification whose intent opens PelmetroCWVFragment to play the local file.
 */
package com.pelmetro.inplay.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.pelmetro.inplay.cwv.PelmetroCWVFragment;
import com.valravel.us.inplay.stubs.StubServers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FileDownloaderTest.SizedDownloads.class)
public class FileDownloaderTest {

    /** Robolectric's cursor reads sizes only with getLong; a device's SQLite cursor also with getInt. */
    @Implements(DownloadManager.class)
    public static class SizedDownloads extends ShadowDownloadManager {
        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            return new CursorWrapper(super.query(query)) {
                @Override
                public int getInt(int column) {
                    // The status column is passed through, and every other int read is the long
                    // value cut to 32 bits, so the over-2 GB test gets 50 only if sizes are read
                    // with getLong.
                    return column == getColumnIndex(DownloadManager.COLUMN_STATUS) ? super.getInt(column)
                            : (int) getLong(column);
                }
            };
        }
    }

    private static final String MEDIA = StubServers.BASE + "media/";

    private final Application context = RuntimeEnvironment.getApplication();
    private final DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    private final List<String> states = new ArrayList<>();
    private FileDownloader downloader;

    @Before
    public void setUp() {
        // Robolectric's download ids start at 0, a device's at 1; the code takes 0 for "none saved".
        manager.remove(manager.enqueue(new DownloadManager.Request(Uri.parse(MEDIA + "thumbs.xml"))));
        downloader = new FileDownloader(context);
        // Progress comes through LocalBroadcastManager, completion as a global broadcast.
        LocalBroadcastManager.getInstance(context).registerReceiver(record("progress"),
                new IntentFilter(FileDownloader.DOWNLOADING_STATE_CHANGED));
        context.registerReceiver(record("global"), new IntentFilter(FileDownloader.DOWNLOADING_STATE_CHANGED),
                Context.RECEIVER_EXPORTED);
        // The host registers the downloader itself for the completion broadcast.
        context.registerReceiver(downloader, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                Context.RECEIVER_EXPORTED);
    }

    private BroadcastReceiver record(final String channel) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // The 0 and -1 defaults stand for absent extras, so "global 8 -1" shows that the
                // completion broadcast carries no progress.
                states.add(channel + " " + intent.getIntExtra(FileDownloader.DOWNLOADING_STATE, 0) + " "
                        + intent.getIntExtra(FileDownloader.DOWNLOADING_PROGRESS, -1));
            }
        };
    }

    private ShadowDownloadManager.ShadowRequest request(long id) {
        return shadowOf(shadowOf(manager).getRequest(id));
    }

    /**
     * Reads the id that startDownload persisted, so the test can find the request it made.
     */
    private long savedId() {
        return new DownloadInfoPreferences().loadDownload(context).id;
    }

    /**
     * Sends DownloadManager's completion broadcast to the registered downloader and runs the work
     * it posts.
     */
    private void complete() {
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadReportsProgressAndCompletionThenPlays() throws Exception {
        downloader.startDownload(context, MEDIA + "ad.mp4");
        ShadowDownloadManager.ShadowRequest request = request(savedId());
        assertEquals(MEDIA + "ad.mp4", request.getTitle());
        request.setStatus(DownloadManager.STATUS_RUNNING);
        request.setTotalSize(4000);
        request.setBytesSoFar(1000);
        // At STATUS_RUNNING (2), 1000 of 4000 bytes is 25 percent, which gives "progress 2 25".
        shadowOf(Looper.getMainLooper()).idle();
        request.setBytesSoFar(4000);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The next poll sees 4000 of 4000 bytes and STATUS_SUCCESSFUL (8), which gives "progress 8
        // 100".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Polling stops at 100 percent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        complete();
        assertEquals(Arrays.asList("progress 2 25", "progress 8 100", "global 8 -1"), states);

        Notification notification = shadowOf((NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The notification text is the file name only, not the full URL.
        assertEquals("ad.mp4", notification.extras.getString(Notification.EXTRA_TEXT));
        notification.contentIntent.send();
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(PelmetroCWVFragment.class.getName(), opened.getComponent().getClassName());
        // The fragment activity is told to play the downloaded video through the "play.video"
        // extra.
        assertEquals("play.downloaded.video", opened.getStringExtra("play.video"));

        PelmetroCWVFragment player = Robolectric.buildActivity(PelmetroCWVFragment.class, opened).setup().get();
        // The player puts its VideoView first in the content view and starts it on the persisted
        // local path.
        VideoView video = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        String local = new DownloadInfoPreferences().loadDownload(context).downloadedFilePath;
        assertTrue(local.endsWith("/ad.mp4"));
        assertEquals(local, shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
    }

    @Test
    public void uriAndListFormsTrackTheLastDownload() {
        downloader.startDownload(context, Uri.parse(MEDIA + "clear.mpd"));
        long first = savedId();
        // The Uri form titles the request with the URL path only, while the string form uses the
        // whole URL.
        assertEquals("/media/clear.mpd", request(first).getTitle());
        // The id is also stored under "Download" followed by the URL path.
        assertEquals(first, PreferenceManager.getDefaultSharedPreferences(context).getLong("Download/media/clear.mpd", 0));

        // Each URL in the list is enqueued, but only the last one is persisted as the saved
        // download.
        downloader.startDownload(context, Arrays.asList(MEDIA + "ad.mp4", MEDIA + "thumbs.png"));
        assertEquals(MEDIA + "thumbs.png", new DownloadInfoPreferences().loadDownload(context).url);
        // Three requests: clear.mpd and the two list entries, since setUp removed its own.
        assertEquals(3, shadowOf(manager).getRequestCount());
        downloader.stopProgressWatch();

        // deleteFile removes the request from the manager, so the count drops from 3 to 2.
        downloader.deleteFile(first);
        assertEquals(2, shadowOf(manager).getRequestCount());
    }

    @Test
    public void onlyARunningSavedDownloadIsWatchedAgain() {
        downloader.startDownload(context, MEDIA + "ad.mp4");
        downloader.stopProgressWatch();
        ShadowDownloadManager.ShadowRequest request = request(savedId());
        request.setTotalSize(100);
        request.setBytesSoFar(10);

        // As after the host is recreated.
        FileDownloader again = new FileDownloader(context);
        request.setStatus(DownloadManager.STATUS_PAUSED);
        again.checkDownloadRunning(context);
        shadowOf(Looper.getMainLooper()).idle();
        // A paused download is not watched, so no progress is sent.
        assertTrue(states.isEmpty());
        request.setStatus(DownloadManager.STATUS_RUNNING);
        again.checkDownloadRunning(context);
        shadowOf(Looper.getMainLooper()).idle();
        again.stopProgressWatch();
        // Once running, 10 of 100 bytes gives one "progress 2 10" before the watch is stopped.
        assertEquals(Arrays.asList("progress 2 10"), states);
    }

    @Test
    public void progressOfAFileOver2GbCountsInFullAndPollingStopsWhenItFails() {
        downloader.startDownload(context, MEDIA + "ad.mp4");
        ShadowDownloadManager.ShadowRequest request = request(savedId());
        request.setStatus(DownloadManager.STATUS_RUNNING);
        request.setTotalSize(6_000_000_000L);
        // 3,000,000,000 of 6,000,000,000 bytes is 50 percent; both values are above the int range.
        request.setBytesSoFar(3_000_000_000L);
        shadowOf(Looper.getMainLooper()).idle();
        request.setStatus(DownloadManager.STATUS_FAILED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The failure is reported once as state 16 with the last percentage, and then a further
        // second of idling brings no more polls.
        assertEquals(Arrays.asList("progress 2 50", "progress 16 50"), states);
    }

    @Test
    public void failedDownloadIsNotAnnounced() {
        downloader.startDownload(context, MEDIA + "ad.mp4");
        downloader.stopProgressWatch();
        request(savedId()).setStatus(DownloadManager.STATUS_FAILED);
        complete();
        // A failed download sends no broadcast and posts no notification.
        assertTrue(states.isEmpty());
        assertEquals(0, shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }
}
