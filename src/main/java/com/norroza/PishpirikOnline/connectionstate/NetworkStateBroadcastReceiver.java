/*
 * Listens for system connectivity broadcasts and calls the listener whenever the active network is
 * missing or not connected. Register it with the filter from createIntentFilter. A broadcast that
 * reports a working connection triggers nothing, while each repeated loss broadcast calls the
 * listener again.
 */
package com.norroza.PishpirikOnline.connectionstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStateBroadcastReceiver extends BroadcastReceiver {

	public interface OnConnectionLostListener {
		void onConnectionLost();
	}
	
	/**
	 * Called without a null check when the connection is lost, so it must not be null.
	 */
	private final OnConnectionLostListener listener;
	
	private static final String ACTION = ConnectivityManager.CONNECTIVITY_ACTION;
	
	public NetworkStateBroadcastReceiver(OnConnectionLostListener listener) {
		this.listener = listener;
	}

	public static IntentFilter createIntentFilter() {
		
		IntentFilter intentFilter = new IntentFilter();
		
		intentFilter.addAction(ACTION);
		
		return intentFilter;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

		boolean isConnected = isConnected(activeNetwork);
		
		if (!isConnected) {
			listener.onConnectionLost();
		}
	}
	
	private boolean isConnected(NetworkInfo activeNetwork) {
		// A missing active network (null) counts as disconnected.
		return activeNetwork != null && activeNetwork.isConnected();
	}
}
