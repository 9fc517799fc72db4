// Stand-in for the customized ExoPlayer build: the mapping track selector: per renderer (0 video, 1 audio, 2 text) the
// overrides and disabled flags; a is the mapped track info, b a selection override.
package com.google.android.exoplayer2.i;

import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.HashMap;
import java.util.Map;

public abstract class e {
    private final Map<Integer, b> overrides = new HashMap<>();
    private final Map<Integer, Boolean> disabled = new HashMap<>();
    private volatile a trackInfo;

    /** The mapped track info, null before tracks are known. */
    public final a b() {
        return trackInfo;
    }

    /** Called by the player when its tracks are known. */
    public final void setTrackInfo(a trackInfo) {
        this.trackInfo = trackInfo;
    }

    public final synchronized void b(int rendererIndex) {
        overrides.remove(rendererIndex);
    }

    public final synchronized void a(int rendererIndex, TrackGroupArray groups, b override) {
        overrides.put(rendererIndex, override);
    }

    public final synchronized b b(int rendererIndex, TrackGroupArray groups) {
        return overrides.get(rendererIndex);
    }

    public final synchronized boolean a(int rendererIndex) {
        return Boolean.TRUE.equals(disabled.get(rendererIndex));
    }

    public final synchronized void b(int rendererIndex, boolean isDisabled) {
        disabled.put(rendererIndex, isDisabled);
    }

    public static final class a {
        private final TrackGroupArray[] rendererTrackGroups;

        public a(TrackGroupArray[] rendererTrackGroups) {
            this.rendererTrackGroups = rendererTrackGroups;
        }

        public TrackGroupArray a(int rendererIndex) {
            return rendererTrackGroups[rendererIndex];
        }

        /** Adaptive support of a group: 16 (seamless) for more than one track, else 0. */
        public int a(int rendererIndex, int groupIndex, boolean includeCapabilitiesExceededTracks) {
            return rendererTrackGroups[rendererIndex].get(groupIndex).length > 1 ? 16 : 0;
        }

        /** Format support: every track of a handled type is handled (4). */
        public int a(int rendererIndex, int groupIndex, int trackIndex) {
            return 4;
        }
    }

    public static final class b {
        public final g.a a;
        public final int[] b;
        public final int c;
        private final int groupIndex;

        public b(g.a factory, int groupIndex, int... tracks) {
            this.a = factory;
            this.groupIndex = groupIndex;
            this.b = tracks;
            this.c = tracks.length;
        }

        public int a() {
            return groupIndex;
        }

        public boolean a(int track) {
            for (int t : b) {
                if (t == track) {
                    return true;
                }
            }
            return false;
        }
    }
}
