package com.garvevo.mobilesdk.commons.monitors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garvevo.mobilesdk.commons.log.SDKLogger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells whether the device is connected and reports connectivity changes to registered
 * listeners. Listens to the system's connectivity broadcasts from its creation on.
 */
public class NetworkMonitor {

	private static final SDKLogger LOGGER = SDKLogger.getInstance(NetworkMonitor.class);

	/**
	 * Listener of connectivity changes.
	 */
	public interface NetworkMonitorListener {
		/**
		 * Called on the main thread when the device gets connected or disconnected.
		 * 
		 * @param isConnected
		 *            True when network is connected, and false otherwise.
		 */
		void onNetworkStateChanged(boolean isConnected);
	}

	private final ConnectivityManager connectivityManager;

	private final List<NetworkMonitorListener> listeners = new CopyOnWriteArrayList<NetworkMonitorListener>();

	/** State last reported, so that only changes reach the listeners */
	private volatile boolean wasConnected;

	private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isConnected = isDeviceConnected();
			if (isConnected != wasConnected) {
				wasConnected = isConnected;
				LOGGER.d("Network state changed, connected: " + isConnected);
				for (NetworkMonitorListener listener : listeners) {
					listener.onNetworkStateChanged(isConnected);
				}
			}
		}
	};

	public NetworkMonitor(Context context) {
		connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		wasConnected = isDeviceConnected();
		context.getApplicationContext().registerReceiver(connectivityReceiver,
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * @return True when the device has a connected network.
	 */
	public boolean isDeviceConnected() {
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Adds a listener of connectivity changes.
	 * 
	 * @param listener
	 *            Listener to add.
	 */
	public void registerNetworkMonitorListener(NetworkMonitorListener listener) {
		listeners.add(listener);
	}
}
