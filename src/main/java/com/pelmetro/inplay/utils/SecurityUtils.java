/*
 * Collects static device checks. isDeviceRooted combines three root checks: build tags, a known
 * superuser package file, and a shell lookup for an su binary. Other methods read ANDROID_ID,
 * airplane mode, the ADB setting and touch exploration. ShellRunner runs one fixed command through
 * Runtime.exec and returns its output lines, and checkRootMethod3 counts any returned line as a
 * find. Also provides an MD5 hex helper and a version string, and several checks log under numeric
 * tags when they detect something.
 */
package com.pelmetro.inplay.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class SecurityUtils {
	private static String version = "4.5.1";
	
    /**
     * Keeps the process and streams of its latest runCommand call in instance fields, which each
     * call replaces.
     */
    public static class ShellRunner {
		public static enum ShellCommand {
			/**
			 * which prints a path for each match it finds, so any output line means an su binary
			 * was located.
			 */
			check_su_binary(new String[] { "/system/xbin/which", "su" });

			String[] command;
			private ShellCommand(String[] command) {
				this.command = command;
			}
		}
		
		private static String TAG = "com.pelmetro.inplay.utils.SecurityUtils$a";
		private Process process;
		private BufferedWriter bufferedWriter;
		private BufferedReader bufferedReader; 
		

		/**
		 * Returns null when the process cannot start; otherwise returns the stdout lines read up
		 * to end of stream. A read error keeps the lines collected so far, and the process is
		 * destroyed before returning.
		 */
		public ArrayList<String> runCommand(ShellCommand shellCommand) {
			ArrayList<String> response = new ArrayList<String>();
			try {
				this.process = Runtime.getRuntime().exec(shellCommand.command);
			} catch (Exception exception) {
				return null;
			}
			this.bufferedWriter = new BufferedWriter(new OutputStreamWriter(this.process.getOutputStream()));
			this.bufferedReader = new BufferedReader(new InputStreamReader(this.process.getInputStream()));
			
			String line = null;
			try {
				while ((line = bufferedReader.readLine()) != null) {
					Log.d(TAG, "--> Line received: " + line);
					response.add(line);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			Log.d(TAG, "--> Full response was: " + response);
			this.process.destroy();
			return response;
		}

	}
    

	/**
	 * encode the string by MD5 algorithm
	 * @param strSrc string to be encoded
	 * @return MD5 encoding string 
	 */
	public static String MD5(String strSrc) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Uses the platform default charset, so non-ASCII input hashes according to that
			// charset.
			byte[] bt = strSrc.getBytes();
			md.update(bt);
			bt = md.digest();
			StringBuffer hexValue = new StringBuffer();
			for (int i = 0; i < bt.length; i++) {
				// ORing 0x100 forces three hex digits, and substring(1, 3) then keeps two with any
				// leading zero: byte 0x0A gives "10a", which is kept as "0a".
				String afterMD5 = Integer.toHexString(0xFF & bt[i] | 0x100);
				hexValue.append(afterMD5.substring(1, 3));
			}
			return hexValue.toString();
		} catch (NoSuchAlgorithmException e) {
			// Returns null if the MD5 algorithm is unavailable.
			return null;
		}
	}

	public static boolean checkRootMethod1() {
		String buildTags = Build.TAGS;
		if (buildTags != null && buildTags.contains("test-keys")) {
			Log.e(Integer.toString(1), "Root device detected");
			return true;
		} else {
			return false;
		}
	}

	public static boolean checkRootMethod2() {
		try {
			File file = new File("/system/app/Superuser.apk");
			if (file.exists()) {
				Log.e(Integer.toString(1), "Root device detected");
			}
			return file.exists();
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean checkRootMethod3() {
		ArrayList<String> suPaths = new ShellRunner().runCommand(ShellRunner.ShellCommand.check_su_binary);
		// A null result means the command could not start, which counts as not rooted.
		boolean checkedResult = (suPaths != null && !suPaths.isEmpty());
		
		if(checkedResult){
			Log.e(Integer.toString(2), "Root device detected");
		}
		return checkedResult;
	}
	
	/**
	 * get device id, which is based on device property
	 * @param context
	 * @return device id
	 */
	public static String getDeviceId(Context context){
		if(context == null){
			return "N/A";
		}
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getINPLAYVer(){
		return version;
	}
	public static boolean isAirplaneModeOn(Context context) {
		return Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}
	
	@SuppressLint("InlinedApi")
	public static boolean isDevelopmentModeEnabled(Context context){
		boolean result = false;
		// Above API 17 the ADB flag is read from Global settings; otherwise it is read from Secure
		// settings, with the same key name.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
			result = Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
		} else {
			result = Settings.Secure.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
		}
		if(result){
			Log.e(Integer.toString(2), "Debug mode turned on");
		}
		return result;
	}

	public static boolean isDeviceRooted() {
		// Short-circuits, so the shell check runs only when both cheaper checks return false.
		return (checkRootMethod1() || checkRootMethod2() || checkRootMethod3());
	}

	public static boolean isExploreByTouchEnabled(Context context) {
		AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(
	            Context.ACCESSIBILITY_SERVICE);
		// When no accessibility service is available, touch exploration is reported as off.
		if(accessibilityManager == null){
			return false;
		}
		return accessibilityManager.isTouchExplorationEnabled();
	}
	
	
	
	
}
