// Stand-in for the customized ExoPlayer build: the Player interface and its event listener.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;

public interface y {

    /**
     * Only four callbacks are declared; ExoPlayer's event listener has more, such as timeline and
     * loading changes.
     */
    interface c {
        void onTracksChanged(TrackGroupArray trackGroups,
                             com.google.android.exoplayer2.i.h trackSelections);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(h_2 error);

        void onPositionDiscontinuity(int reason);
    }

    abstract class a implements c {
        @Override
        public void onTracksChanged(TrackGroupArray trackGroups,
                                    com.google.android.exoplayer2.i.h trackSelections) {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        @Override
        public void onPlayerError(h_2 error) {
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
        }
    }
}
