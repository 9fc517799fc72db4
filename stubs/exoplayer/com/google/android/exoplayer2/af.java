// Stand-in for the customized ExoPlayer build: the player. Nothing is decoded: prepare loads the
// source on a background thread (manifest, then DRM keys) and reports on the main thread: 2
// buffering, 3 ready with the tracks, then, while playWhenReady, the position runs with the clock
// until 4 ended. A failed load is a source error (type 0), a failed key request a renderer one (1),
// anything else unexpected (2).
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.a.g;
import com.google.android.exoplayer2.c.e;
import com.google.android.exoplayer2.f.f;
import com.google.android.exoplayer2.ideanovatech.CustomLoadControl;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashUtil;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class af implements y {
    /**
     * Tracks are grouped into a fixed three renderers by adaptation-set type 0 to 2, whereas
     * ExoPlayer's renderer count comes from its renderers factory.
     */
    private static final int RENDERER_COUNT = 3;

    private final g_2 renderersFactory;
    private final com.google.android.exoplayer2.i.e trackSelector;
    private final CustomLoadControl loadControl;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<y.c> listeners = new CopyOnWriteArrayList<>();
    private boolean playWhenReady;
    private int state = 1;
    private long basePositionMs;
    private long baseTimeMs;
    private long durationMs = C.TIME_UNSET;
    private Object manifest;
    private ag timeline = new ag(0, false);
    private int generation;

    private final Runnable endCheck = new Runnable() {
        @Override
        public void run() {
            if (state == 3 && durationMs != C.TIME_UNSET && r() >= durationMs) {
                setState(4);
            } else {
                scheduleEndCheck();
            }
        }
    };

    af(g_2 renderersFactory, com.google.android.exoplayer2.i.e trackSelector,
       CustomLoadControl loadControl) {
        this.renderersFactory = renderersFactory;
        this.trackSelector = trackSelector;
        this.loadControl = loadControl;
    }

    public void a(y.c listener) {
        listeners.add(listener);
    }

    public void a(f output) {
    }

    public void b(g listener) {
    }

    public void b(com.google.android.exoplayer2.l.h listener) {
    }

    /** The playback state: 1 idle, 2 buffering, 3 ready, 4 ended. */
    public int getPlaybackState() {
        return state;
    }

    public void a(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            rebase();
            this.playWhenReady = playWhenReady;
            notifyState();
            scheduleEndCheck();
        }
    }

    public boolean e() {
        return playWhenReady;
    }

    public void a(long positionMs) {
        a(0, positionMs);
    }

    public void b(int windowIndex) {
        a(windowIndex, 0);
    }

    public void a(int windowIndex, long positionMs) {
        basePositionMs = Math.max(0, durationMs == C.TIME_UNSET ? positionMs
                : Math.min(positionMs, durationMs));
        baseTimeMs = SystemClock.uptimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (y.c listener : listeners) {
                    listener.onPositionDiscontinuity(1);
                }
            }
        });
        if (state == 4 && basePositionMs < durationMs) {
            setState(3);
        }
        scheduleEndCheck();
    }

    /** The position in ms. */
    public long r() {
        long position = basePositionMs;
        if (state == 3 && playWhenReady) {
            position += SystemClock.uptimeMillis() - baseTimeMs;
        }
        return durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
    }

    /** The duration in ms, or C.TIME_UNSET. */
    public long q() {
        return durationMs;
    }

    /** The buffered percentage: the load control's buffer ahead of the position once ready. */
    public int t() {
        if (durationMs == C.TIME_UNSET || durationMs == 0) {
            return 0;
        }
        // Unlike ExoPlayer, which derives this from how far media has actually loaded, this stub
        // counts the load control's whole maximum buffer as loaded once ready. For example, at
        // 5000 ms of 20000 with a 30000 ms maximum, min(35000, 20000) * 100 / 20000 gives 100.
        long buffered = state >= 3 ? r() + loadControl.getMaxBufferMs() : r();
        return (int) (Math.min(buffered, durationMs) * 100 / durationMs);
    }

    public int n() {
        return 0;
    }

    public ag D() {
        return timeline;
    }

    public Object E() {
        return manifest;
    }

    public void a(final MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        final int loadGeneration = ++generation;
        if (resetPosition) {
            basePositionMs = 0;
        }
        if (resetState) {
            manifest = null;
            timeline = new ag(0, false);
            durationMs = C.TIME_UNSET;
        }
        setState(2);
        new Thread("ExoPlayer stand-in loader") {
            @Override
            public void run() {
                final Object loaded;
                final TrackGroupArray[] groups = new TrackGroupArray[RENDERER_COUNT];
                e drmInitData = null;
                try {
                    loaded = mediaSource.load();
                    List<List<TrackGroup>> perRenderer = new ArrayList<>();
                    for (int i = 0; i < RENDERER_COUNT; i++) {
                        perRenderer.add(new ArrayList<TrackGroup>());
                    }
                    // Tracks come only from the first period of a DashManifest; any other loaded
                    // result leaves every renderer's group array empty, whereas ExoPlayer builds
                    // tracks for each kind of source it plays.
                    if (loaded instanceof DashManifest && ((DashManifest) loaded).getPeriodCount() > 0) {
                        DashManifest dash = (DashManifest) loaded;
                        for (AdaptationSet set : dash.getPeriod(0).adaptationSets) {
                            if (set.type < 0 || set.representations.isEmpty()) {
                                continue;
                            }
                            Format[] formats = new Format[set.representations.size()];
                            for (int i = 0; i < formats.length; i++) {
                                formats[i] = set.representations.get(i).format;
                            }
                            perRenderer.get(set.type).add(new TrackGroup(formats));
                        }
                        drmInitData = DashUtil.loadDrmInitData(null, dash.getPeriod(0));
                    }
                    for (int i = 0; i < RENDERER_COUNT; i++) {
                        groups[i] = new TrackGroupArray(perRenderer.get(i).toArray(new TrackGroup[0]));
                    }
                } catch (Exception error) {
                    fail(loadGeneration, new h_2(error instanceof IOException ? 0 : 2, error));
                    return;
                }
                if (drmInitData != null) {
                    try {
                        if (renderersFactory.drmSessionManager == null) {
                            throw new IllegalStateException("Media requires a DRM session manager");
                        }
                        renderersFactory.drmSessionManager.acquireKeys(drmInitData);
                    } catch (Exception error) {
                        fail(loadGeneration, new h_2(1, error));
                        return;
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadGeneration == generation) {
                            ready(loaded, groups);
                        }
                    }
                });
            }
        }.start();
    }

    public void l() {
        generation++;
        listeners.clear();
        handler.removeCallbacks(endCheck);
        rebase();
        state = 1;
    }

    private void ready(Object loaded, TrackGroupArray[] groups) {
        manifest = loaded;
        durationMs = loaded instanceof DashManifest ? ((DashManifest) loaded).durationMs
                : C.TIME_UNSET;
        timeline = new ag(1, durationMs != C.TIME_UNSET);
        trackSelector.setTrackInfo(new com.google.android.exoplayer2.i.e.a(groups));
        List<TrackGroup> all = new ArrayList<>();
        for (TrackGroupArray array : groups) {
            for (int i = 0; i < array.length; i++) {
                all.add(array.get(i));
            }
        }
        final TrackGroupArray allGroups = new TrackGroupArray(all.toArray(new TrackGroup[0]));
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (y.c listener : listeners) {
                    listener.onTracksChanged(allGroups,
                            new com.google.android.exoplayer2.i.h(RENDERER_COUNT));
                }
            }
        });
        setState(3);
        scheduleEndCheck();
    }

    private void fail(final int loadGeneration, final h_2 error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loadGeneration == generation) {
                    setState(1);
                    for (y.c listener : listeners) {
                        listener.onPlayerError(error);
                    }
                }
            }
        });
    }

    private void rebase() {
        basePositionMs = r();
        baseTimeMs = SystemClock.uptimeMillis();
    }

    private void setState(int newState) {
        if (state != newState) {
            rebase();
            state = newState;
            notifyState();
        }
    }

    private void notifyState() {
        final boolean reportedPlayWhenReady = playWhenReady;
        final int reportedState = state;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (y.c listener : listeners) {
                    listener.onPlayerStateChanged(reportedPlayWhenReady, reportedState);
                }
            }
        });
    }

    private void scheduleEndCheck() {
        handler.removeCallbacks(endCheck);
        if (state == 3 && playWhenReady && durationMs != C.TIME_UNSET) {
            handler.postDelayed(endCheck, Math.max(0, durationMs - r()));
        }
    }
}
