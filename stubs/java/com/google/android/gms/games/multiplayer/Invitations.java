// Stand-in for Google Play Games' invitation service (Games.Invitations): keeps the listener that
// hears invitations; the inbox screen is a plain Intent.
package com.google.android.gms.games.multiplayer;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Invitations {

	private static OnInvitationReceivedListener listener;

	/** Throws IllegalStateException when nobody is signed in, as the real service does. */
	public void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
		if (client == null || !client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected");
		}
		Invitations.listener = listener;
	}

	public Intent getInvitationInboxIntent(GoogleApiClient client) {
		return new Intent("com.google.android.gms.games.SHOW_INVITATIONS");
	}

	/** Stand-in plumbing: hands an invitation to the registered listener, if there is one. */
	public static void deliver(Invitation invitation) {
		if (listener != null) {
			listener.onInvitationReceived(invitation);
		}
	}
}
