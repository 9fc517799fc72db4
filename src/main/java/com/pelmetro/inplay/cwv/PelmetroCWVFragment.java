package com.pelmetro.inplay.cwv;

import android.app.Activity;
import android.os.Bundle;
import android.widget.VideoView;

import com.pelmetro.inplay.downloader.DownloadInfoPreferences;

/**
 * Plays the downloaded file in a VideoView through PelmetroCWVEngine. FileDownloader's
 * notification opens it, so it is an Activity despite its name.
 */
public class PelmetroCWVFragment extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VideoView videoView = new VideoView(this);
        setContentView(videoView);

        DownloadInfoPreferences.DownloadDto download = new DownloadInfoPreferences().loadDownload(this);
        // Nothing to play without a saved, finished download; the engine has no listener to tell.
        if (download == null || download.downloadedFilePath == null) {
            finish();
            return;
        }

        PelmetroCWVEngine engine = new PelmetroCWVEngine();
        engine.init(this, null, null, null, videoView);
        engine.playVideo(download.downloadedFilePath);
        engine.resume();
    }
}
