/*
 * Lazily creates one shared manager that hands out a single private SharedPreferences file named
 * Preferences, opened on the first getPreferences call and then cached in a static field.
 */
package com.valravel.us.inplay.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesManager {
    private static SharedPreferencesManager mInstance;
    private static Context mContext;
    private static SharedPreferences preferences;

    private static final String SHARED_PREFERENCES_FILE = "Preferences";

    private SharedPreferencesManager(Context context) {
        mContext = context;
    }

    /**
     * Only the context from the first call is kept; contexts passed on later calls are ignored.
     */
    public static synchronized SharedPreferencesManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SharedPreferencesManager(context);
        }
        return mInstance;
    }

    public SharedPreferences getPreferences(){
        if(preferences == null) {
            preferences = mContext.getSharedPreferences(SHARED_PREFERENCES_FILE,Context.MODE_PRIVATE);
        }
        return preferences;
    }
}
