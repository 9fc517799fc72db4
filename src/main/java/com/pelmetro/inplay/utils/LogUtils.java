package com.pelmetro.inplay.utils;

import android.util.Log;

/**
 * Error logging to Android's log. A null message (an exception without one) is logged as "null".
 */
public class LogUtils {

	public static void e(String tag, String message) {
		Log.e(tag, String.valueOf(message));
	}

	public static void e(String tag, String message, Throwable throwable) {
		Log.e(tag, String.valueOf(message), throwable);
	}
}
