/*
 * Wires this activity to objects held by the application: onCreate registers it with the
 * multiplayer mediator, gives the API client to the cloud save manager and builds a connectivity
 * receiver that reports back to it. Search, sign-in and room callbacks from the base class go
 * straight to the mediator, which keeps the state of the current game. Screens change only through
 * the shared fragment navigator, in the one fragment container. The receiver exists from onCreate
 * but listens only between onResume and onPause.
 */
package com.norroza.PishpirikOnline.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.norroza.PishpirikOnline.PishtiApplication;
import com.norroza.PishpirikOnline.R;
import com.norroza.PishpirikOnline.connectionstate.NetworkStateBroadcastReceiver;
import com.norroza.PishpirikOnline.fragments.MainScreenFragment;
import com.norroza.PishpirikOnline.fragments.utils.FragmentNavigator;
import com.norroza.PishpirikOnline.multiplayer.MultiplayerGameDataMediator;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;

import java.util.List;

/**
 * The app's only activity: it holds the screens in its fragment container and hands the room,
 * sign-in and connection events to the multiplayer mediator.
 */
public class RootActivity extends BaseGameSearchActivity implements NetworkStateBroadcastReceiver.OnConnectionLostListener {

	private MultiplayerGameDataMediator multiplayerGameDataMediator;
	private FragmentNavigator fragmentNavigator;
	private NetworkStateBroadcastReceiver networkStateBroadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_root);

		PishtiApplication application = (PishtiApplication) getApplication();
		multiplayerGameDataMediator = application.getMultiplayerGameDataMediator();
		// Runs on every onCreate, including a recreation, so the mediator is handed the current
		// instance and not an earlier one.
		multiplayerGameDataMediator.setActivity(this);
		application.getCloudSaveManager().setClients(getApiClient());
		fragmentNavigator = application.getFragmentNavigator();
		networkStateBroadcastReceiver = new NetworkStateBroadcastReceiver(this);

		// On recreation the fragment manager restores the shown screen by itself, and setting the
		// main screen here as well would stack a second one.
		if (savedInstanceState == null) {
			fragmentNavigator.setFragment(this, R.id.fragment_container, FragmentNavigator.FragmentTypes.MAIN_SCREEN_FRAGMENT);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the unregister in onPause. Unregistering a receiver that is not registered
		// throws, and one left registered would deliver connection changes to a paused activity.
		registerReceiver(networkStateBroadcastReceiver, NetworkStateBroadcastReceiver.createIntentFilter());
	}

	@Override
	protected void onPause() {
		unregisterReceiver(networkStateBroadcastReceiver);
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// On the main menu the back key acts as usual; on any deeper screen it goes up one level
		// instead.
		if (fragmentNavigator.isRootScreenShown(this, R.id.fragment_container)) {
			super.onBackPressed();
		} else {
			// The game screen's onStop then counts a running game as abandoned.
			if (multiplayerGameDataMediator.isMultiplayerGameInProgress()) {
				multiplayerGameDataMediator.setGameClosedByPlayer();
			}
			fragmentNavigator.navigateUp(this, R.id.fragment_container);
		}
	}

	@Override
	public void onConnectionLost() {
		// Without a running game a lost connection changes nothing. Unlike the back key, the game
		// is reported as interrupted, not as closed by the player, before going up.
		if (multiplayerGameDataMediator.isMultiplayerGameInProgress()) {
			multiplayerGameDataMediator.onGameInterruptedByPlayer();
			fragmentNavigator.navigateUp(this, R.id.fragment_container);
		}
	}

	// Sign-in
	@Override
	public void onSignInSucceeded() {
		super.onSignInSucceeded();
		multiplayerGameDataMediator.onSignInSucceeded();
	}

	@Override
	public void onSignInFailed() {
		multiplayerGameDataMediator.onSignInFailed();
	}

	// Game search hooks
	@Override
	public void enableView(boolean enable) {
		// The container may hold a screen other than the main menu, or one whose view is not
		// created yet or already gone, so both are checked before the buttons are touched.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		if (fragment instanceof MainScreenFragment && fragment.getView() != null) {
			((MainScreenFragment) fragment).setButtonsEnabled(enable);
		}
	}

	@Override
	public void onGameCreatedByPlayer() {
		multiplayerGameDataMediator.setGameCreatedByPlayer(true);
	}

	@Override
	public void onGameCreatedByOpponent() {
		multiplayerGameDataMediator.setGameCreatedByPlayer(false);
	}

	@Override
	public void onRandomGame() {
		multiplayerGameDataMediator.setRandomGame();
	}

	@Override
	public void onGameIsReady() {
		// The room goes to the mediator and the waiting dialog closes before the game screen
		// replaces the menu.
		multiplayerGameDataMediator.setMultiplayer(getRoom());
		waitingDialog.dismiss();
		fragmentNavigator.setFragment(this, R.id.fragment_container, FragmentNavigator.FragmentTypes.MULTIPLAYER_GAME_FRAGMENT);
	}

	// Room events
	@Override
	public void onRealTimeMessageReceived(RealTimeMessage realTimeMessage) {
		multiplayerGameDataMediator.onMessageReceived(realTimeMessage);
	}

	@Override
	public void onPeerLeft(Room room, List<String> participantIds) {
		// The stored room is updated first with the room as it is after the departure, and only a
		// running game is then reported as interrupted.
		updateRoom(room);
		if (multiplayerGameDataMediator.isMultiplayerGameInProgress()) {
			multiplayerGameDataMediator.onGameInterruptedByOpponent();
		}
	}

	@Override
	public void onInvitationRemoved(String invitationId) {
		// Nothing to do: an invitation dialog already shown stays until answered.
	}
}
