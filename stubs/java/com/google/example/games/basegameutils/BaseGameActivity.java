// Stand-in for the BaseGameUtils sign-in helper's BaseGameActivity: an activity that signs the
// player in to Play Games. Here sign-in is a flag that lasts while the app runs (across activity
// restarts); signing in needs no screen and always succeeds, for one local stand-in player.
package com.google.example.games.basegameutils;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.Multiplayer;

public abstract class BaseGameActivity extends FragmentActivity {

	private static boolean signedIn;

	private GoogleApiClient apiClient;

	// True from onStart() to onStop(): the sign-in state is reported only while started.
	private boolean started;

	/** The stand-in needs no particular clients; the argument is accepted and ignored. */
	protected BaseGameActivity(int requestedClients) {
	}

	protected void setRequestedClients(int requestedClients) {
	}

	/** A client whose isConnected() is the signed-in state. */
	public GoogleApiClient getApiClient() {
		if (apiClient == null) {
			apiClient = new GoogleApiClient(getApplicationContext()) {
				@Override
				public boolean isConnected() {
					return signedIn;
				}
			};
		}
		return apiClient;
	}

	public boolean isSignedIn() {
		return signedIn;
	}

	public void beginUserInitiatedSignIn() {
		signedIn = true;
		onSignInSucceeded();
	}

	public void signOut() {
		signedIn = false;
	}

	/** The invitation id this activity was started with (a String extra), else null. */
	public String getInvitationId() {
		Intent intent = getIntent();
		return intent != null ? intent.getStringExtra(Multiplayer.EXTRA_INVITATION) : null;
	}

	public abstract void onSignInSucceeded();

	public abstract void onSignInFailed();

	/**
	 * Reports the sign-in state once the activity has started, on the main looper, as the real
	 * helper does when its connection completes.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		started = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				if (signedIn) {
					onSignInSucceeded();
				} else {
					onSignInFailed();
				}
			}
		});
	}

	@Override
	protected void onStop() {
		started = false;
		super.onStop();
	}
}
