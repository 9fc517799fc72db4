/*
 * A lazily created singleton that exposes a copy of the platform's internal system font map, read
 * by reflection on Typeface from API 21. On older APIs, or if the reflective read fails, an empty
 * map is used instead.
 */
package com.pelmetro.inplay.utils;

import android.graphics.Typeface;
import android.os.Build;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

public class SystemFontManager {
	private static SystemFontManager mSystemFontManager = null;
    private LinkedHashMap<String, Typeface> mSSystemFontMap = null;

	@SuppressWarnings("unchecked")
	private void loadSSystemFontMap(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			// read system font by reflection
			try {
				Typeface typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
				Field field = Typeface.class.getDeclaredField("sSystemFontMap");
				field.setAccessible(true);
				// Copies into a new LinkedHashMap, so changes to the returned map leave Typeface's
				// own map untouched.
				mSSystemFontMap = new LinkedHashMap<String, Typeface>((Map<String, Typeface>) field.get(typeface));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(mSSystemFontMap == null){
			mSSystemFontMap = new LinkedHashMap<String, Typeface>();
		}
	}
	
	public static SystemFontManager getSystemFontManager(){
		if(mSystemFontManager == null){
			mSystemFontManager = new SystemFontManager();
		}
		return mSystemFontManager;
	}
	public LinkedHashMap<String, Typeface> getSSystemFontMap() {
		// Loads on the first call and returns the same map instance afterwards, which is never
		// null.
		if(mSSystemFontMap == null){
			loadSSystemFontMap();
		}
		return mSSystemFontMap;
	}

	
	private SystemFontManager() {
	}
}
