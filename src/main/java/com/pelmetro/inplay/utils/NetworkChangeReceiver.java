/*
 * Each broadcast queries ConnectivityManager afresh and calls one of two methods on each
 * registered listener. The listener list is the only state kept between broadcasts.
 */
package com.pelmetro.inplay.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives android.net.conn.CONNECTIVITY_CHANGE and tells every listener whether a connected
 * network is there now.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

	public interface NetworkStateReceiverListener {
		void networkAvailable();

		void networkUnavailable();
	}

	private final List<NetworkStateReceiverListener> listeners = new ArrayList<>();

	/**
	 * Duplicates are not filtered, so a listener added twice is called twice per broadcast.
	 */
	public void addListener(NetworkStateReceiverListener listener) {
		listeners.add(listener);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager manager =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager or a missing active network counts as disconnected.
		NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
		boolean connected = networkInfo != null && networkInfo.isConnected();

		// Iterating over a copy lets a listener add listeners during its callback without a
		// ConcurrentModificationException; the new listeners are first called on the next
		// broadcast.
		for (NetworkStateReceiverListener listener : new ArrayList<>(listeners)) {
			if (connected) {
				listener.networkAvailable();
			} else {
				listener.networkUnavailable();
			}
		}
	}
}
