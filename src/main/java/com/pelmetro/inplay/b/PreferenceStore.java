/*
 * Static wrappers that read, write and remove string values in one private SharedPreferences file
 * named UnifiedPlayer, so every caller shares the same key space.
 */
package com.pelmetro.inplay.b;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    private static final String PREFS_NAME = "UnifiedPlayer";

    public static String getPreference(
            String key,
            Context context) {

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key yields the empty string rather than null, and so does a stored empty
        // value.
        String loadedPreference = prefs.getString(key, "");
        if (!"".equals(loadedPreference))
            return loadedPreference;
        return "";
    }

    public static void putPreference(
            String key,
            String value,
            Context context) {

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit writes synchronously, so the caller blocks until the value is written.
        editor.commit();
    }

    public static void removePreference(
            String key,
            Context context) {

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
    }
}
