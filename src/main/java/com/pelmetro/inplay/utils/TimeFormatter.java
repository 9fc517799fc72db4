package com.pelmetro.inplay.utils;

import java.util.Locale;

/**
 * Formats a playback position for the log: 3723000 gives "01:02:03".
 */
public class TimeFormatter {

	public static String format(int millis) {
		int totalSeconds = millis / 1000;
		return String.format(Locale.US, "%02d:%02d:%02d",
				totalSeconds / 3600, (totalSeconds / 60) % 60, totalSeconds % 60);
	}
}
