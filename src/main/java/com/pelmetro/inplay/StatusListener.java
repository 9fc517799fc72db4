package com.pelmetro.inplay;

/**
 * Listener for player events
 */

public interface StatusListener {
    /**
     * Called when an error has occurred
     *
     * @param code Error code
     */
    void onError(int code, String message);

    /**
     * Called when a given playing duration has been reached
     *
     * @param ms Reference playing duration
     */
    void onDurationPlayed(long ms);

    /**
     * Called when the player is ready
     */
    void onPlayerReady();

    /**
     * Called when the player finished playing the video
     */
    void onVideoFinished();
}
