package com.pelmetro.inplay.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * {@code SharedPrefsUtil} provide easy access to preferences.
 */
public class SharedPrefsUtil {

	/**
	 * All values share one private preferences file.
	 */
	private static final String PREF_FILE_NAME = "INPLAY";

	public static String getPreference(String key, Context context) {

		// A null context or key returns null, while a missing key returns an empty string.
		if (context == null || key == null) {
			return null;
		}

		SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME,
				Context.MODE_PRIVATE);
		String value = prefs.getString(key,"");

		return value;
	}

	/**
	 * 
	 * @param key
	 *            key of preference
	 * @param value
	 *            - new preference value
	 * @param context
	 *            context
	 */
	public static void setPreference(String key, String value, Context context) {
		
		// Unlike getPreference, there is no null check here, so a null context throws.
		SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
	
		ed.putString(key, value);
		// commit writes synchronously on the calling thread, and its success flag is ignored.
		ed.commit();
	}

	/**
	 * remove the preference 
	 * @param key key of preference
	 * @param context context
	 */
	public static void removePreference(String key, Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.remove(key);
		ed.commit();
	}
}
