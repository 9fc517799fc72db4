/*
 * Manages Widevine DRM provisioning for the device through the platform MediaDrm API.
 * setProvisionUrl stores a URL in static state that the background ProvisionTask reads when it
 * runs, so it must be called before doProvision for the task to see it. doProvision passes that
 * URL to OfflineLicenseDownloader.LaunchProvision on a new thread. revokeProvision runs on the
 * caller's thread and feeds a fixed unprovision request to MediaDrm. Each MediaDrm instance
 * created here is released in a finally block.
 */
package com.pelmetro.inplay.utils;

import android.annotation.SuppressLint;
import android.media.DeniedByServerException;
import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.pelmetro.inplay.downloader.OfflineLicenseDownloader;

public class ProvisionUtil {

	public static final String TAG = "ProvisionUtil";

	/**
	 * Read by ProvisionTask on its own thread, and null until setProvisionUrl is called.
	 */
	private static String PROXY_URL;
	private static final String UNPROVISION_REQUEST = "unprovision";

	@SuppressLint("WrongConstant")

	private boolean checkProvisioned(boolean unprovision){
		// MediaDrm needs API 18, so older devices are reported as not provisioned.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
			return false;
		}

		MediaDrm mediaDrm = null;
		try{
			mediaDrm = new MediaDrm(C.WIDEVINE_UUID);
			if(unprovision){
				// You only need this if you want to unprovision your device.
				mediaDrm.provideProvisionResponse(UNPROVISION_REQUEST.getBytes());
			}

			String deviceUniqueId = Base64.encodeToString(mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID),
						Base64.DEFAULT);
			Log.d(TAG, deviceUniqueId);
			
			String appId = mediaDrm.getPropertyString("appId");
			Log.d(TAG, appId);
			
			String origin = mediaDrm.getPropertyString("origin");
			Log.d(TAG, origin);
			
			byte[] provisioningUniqueId = mediaDrm.getPropertyByteArray("provisioningUniqueId");
			// A null or empty provisioning id counts as not provisioned.
			boolean isProvisioned = provisioningUniqueId != null && provisioningUniqueId.length > 0;
			if(isProvisioned){
				Log.d(TAG, Base64.encodeToString(provisioningUniqueId, Base64.DEFAULT));
			}
			
			return isProvisioned;  
		}catch(UnsupportedSchemeException e){
			e.printStackTrace();
			return false;
		}catch (DeniedByServerException e) {
			e.printStackTrace();
			return false;
		}finally{
			// Runs on every exit path, including the returns inside try and catch, so the DRM
			// session is always released.
			if(mediaDrm != null){
				mediaDrm.release();
			}
		}
	}

	private static boolean isDebugLoggable(){
		return Log.isLoggable(TAG, Log.DEBUG);
	}

	public static void setProvisionUrl(String provisionUrl) {
		PROXY_URL = provisionUrl;
	}

	public static void doProvision() {
		// Returns at once, and the caller gets no result; the outcome is only logged, and only
		// when debug logging is enabled for TAG.
		new Thread(new ProvisionTask()).start();
	}

	public static void revokeProvision() {
		// Does nothing below API 18.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			MediaDrm mediaDrm = null;
			try {
				mediaDrm = new MediaDrm(C.WIDEVINE_UUID);
				mediaDrm.provideProvisionResponse(UNPROVISION_REQUEST.getBytes());
				if(isDebugLoggable()){
					Log.d(TAG, "Application has been unprovisioned!");
				}
			} catch (UnsupportedSchemeException | DeniedByServerException e) {
				Log.e(TAG, "Error when revoking provision: " + e);
			} finally {
				if (mediaDrm != null) {
					mediaDrm.release();
				}
			}
		}
	}

	private static class ProvisionTask implements Runnable{

		@Override
		public void run() {
			boolean provisioned = OfflineLicenseDownloader.LaunchProvision(PROXY_URL);
			if(isDebugLoggable()){
				Log.d(TAG, provisioned ? "Application has been provisioned!" : "Application provision failed!");
			}
		}

		public ProvisionTask(){
		}
	}
}
