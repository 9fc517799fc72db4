// Stand-in for the customized ExoPlayer build: the event logger.
package com.google.android.exoplayer2.k;

import android.util.Log;

import com.google.android.exoplayer2.a.g;
import com.google.android.exoplayer2.c.d;
import com.google.android.exoplayer2.f.f;
import com.google.android.exoplayer2.h_2;
import com.google.android.exoplayer2.i.e;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.y;

public class h implements y.c, f, g, com.google.android.exoplayer2.l.h, d.a,
        MediaSourceEventListener {
    private static final String TAG = "EventLogger";

    /**
     * trackSelector is ignored; ExoPlayer's EventLogger reads its mapped track info to log each
     * track, while onTracksChanged here logs only the group count.
     */
    public h(e trackSelector) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups,
                                com.google.android.exoplayer2.i.h trackSelections) {
        Log.d(TAG, "tracksChanged [" + trackGroups.length + "]");
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.d(TAG, "state [" + playWhenReady + ", " + playbackState + "]");
    }

    @Override
    public void onPlayerError(h_2 error) {
        Log.e(TAG, "playerFailed [" + error.d + "]", error);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Log.d(TAG, "positionDiscontinuity [" + reason + "]");
    }

    @Override
    public void onDrmKeysLoaded() {
        Log.d(TAG, "drmKeysLoaded");
    }

    @Override
    public void onDrmSessionManagerError(Exception e) {
        Log.e(TAG, "drmSessionManagerError", e);
    }
}
