// Stand-in for Google Play services' GoogleApiClient: the connection to the Play services. Here it
// only tells whether the player is signed in and keeps the application Context for the stand-ins
// that store data on the phone.
package com.google.android.gms.common.api;

import android.content.Context;

public abstract class GoogleApiClient {

	private final Context context;

	protected GoogleApiClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public abstract boolean isConnected();

	/** Stand-in plumbing (not a Play services call): the application Context. */
	public Context getContext() {
		return context;
	}
}
