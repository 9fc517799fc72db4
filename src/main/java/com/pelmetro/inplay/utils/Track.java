/*
 * A mutable holder pairing a track id with a track name. The constructor sets both, and the
 * setters can change them later.
 */
package com.pelmetro.inplay.utils;

public class Track {
	private String trackId;
	private String trackName;

	public String getTrackId() {
		return trackId;
	}

	public String getTrackName() {
		return trackName;
	}

	public void setTrackId(String trackId) {
		this.trackId = trackId;
	}

	public void setTrackName(String trackName) {
		this.trackName = trackName;
	}

	public Track(String trackId, String trackName) {
		this.trackId = trackId;
		this.trackName = trackName;
	}

}
