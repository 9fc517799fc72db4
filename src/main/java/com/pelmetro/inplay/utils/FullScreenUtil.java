package com.pelmetro.inplay.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;

/**
 * {@code FullScreenUtil} helps make use of full screen mode.
 */
public class FullScreenUtil {

	/** Hide all system artifacts on the screen. **/
	@SuppressLint("InlinedApi")
	public static void hideSystemUi(Activity activity) {
		// A null activity is ignored.
		if(activity == null){
			return;
		}
		// IMMERSIVE keeps the bars hidden during interaction until an edge swipe.
		// LAYOUT_FULLSCREEN lays content out behind the status bar, so it does not shift when bars
		// toggle.
		activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE
				);
	}

	/** Show all system artifacts on the screen. **/
	public static void showSystemUi(Activity activity) {
		if(activity == null){
			return;
		}
		// Clears every flag set by hideSystemUi, bringing the bars back.
		activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
	}

	public static void setSystemUiHidden(Activity activity, boolean hidden){
		if (hidden) {
			hideSystemUi(activity);
		} else {
			showSystemUi(activity);
		}
	}

	public FullScreenUtil() {

	}
}
