/*
 * Static helpers for the ad player. getAdNode downloads and parses an XML catalog and returns its
 * Ad elements; the others read and set the music stream level and check for headphones through the
 * AudioManager service.
 */
package com.pelmetro.adlib.utils;

import android.content.Context;
import android.media.AudioManager;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class AccessoriesUtils {

	/**
	 * Returns Ad elements at any depth, or null if connecting, reading or parsing fails. The
	 * stream is closed in finally even when parsing throws.
	 */
	public static NodeList getAdNode(URL feed) {
		try {
			URLConnection connection = feed.openConnection();
			DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			InputStream is = connection.getInputStream();
			Document document;
			try {
				document = docBuilder.parse(is);
			} finally {
				is.close();
			}
			return document.getElementsByTagName("Ad");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static int getVolume(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	public static boolean isHeadsetOn(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Bluetooth A2DP output counts as a headset.
		return audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn();
	}

	public static void setVolume(Context context, int volume) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Flag 0 changes the level without showing the system volume UI.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	}

}
