package com.norroza.PishpirikOnline.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.norroza.PishpirikOnline.R;
import com.norroza.PishpirikOnline.dialogs.InvitationDialog;
import com.norroza.PishpirikOnline.dialogs.WaitingForPlayerDialog;
import com.norroza.PishpirikOnline.multiplayer.BaseGameSearchOptions;
import com.norroza.PishpirikOnline.preferences.GameTypeSettings;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.google.example.games.basegameutils.BaseGameActivity;

import java.util.ArrayList;

/**
 * Base activity for Play Games real-time rooms. It covers quick match, invitations, the waiting
 * room and leaving the room. Subclasses react through the abstract hooks at the end.
 */
public abstract class BaseGameSearchActivity extends BaseGameActivity implements BaseGameSearchOptions,
		OnInvitationReceivedListener, RealTimeMessageReceivedListener, RoomUpdateListener, RoomStatusUpdateListener {

	// ******* FINAL VARIABLES *******
	private static final String TAG = BaseGameSearchActivity.class.getSimpleName();

	// Request code for the "select players" UI.
	private static final int RC_SELECT_PLAYERS = 10000;

	// Request code for the invitation inbox UI.
	private static final int RC_INVITATION_INBOX = 10001;

	// Request code for the waiting room UI.
	private static final int RC_WAITING_ROOM = 10002;

	// Request code for the leaderboards UI.
	private static final int RC_LEADERBOARD = 10003;

	/**
	 * The minimum and maximum both count opponents only, so a quick match or player pick always
	 * asks for exactly one other player.
	 */
	private static final int MIN_NUMBER_OF_PLAYERS = 1;

	private static final int MAX_NUMBER_OF_PLAYERS = 1;

	// Number of players needed before the waiting room lets the game start
	private static final int PLAYERS = 2;

	// ************ variables ***********
	// Room ID where the currently active game is taking place; null if we're
	// not playing.
	private String roomId;

	// Holds the configuration of the current room.
	private Room room;

	// /////////////////////////////// ACTIVITY Override methods
	// /////////////////////////////////
	public BaseGameSearchActivity() {

		// requested game service clients
		super(7);
	}

	public Dialog waitingDialog;

	@Override
	protected void onStart() {

		// The dialog is rebuilt before super.onStart() so it exists when sign-in callbacks call
		// show(). onPause() relies on onStart() having set it.
		waitingDialog = WaitingForPlayerDialog.create(this, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling stops the search as the error paths below do.
				leaveRoom();
				enableView(true);
			}
		});
		super.onStart();
	}

	@Override
	protected void onPause() {

		if (waitingDialog.isShowing())
			waitingDialog.dismiss();
		super.onPause();
	}

	@Override
	protected void onStop() {

		// Leaving on stop means a game never continues in the background. It also drops the
		// keep-screen-on flag, but only while the client is connected.
		leaveRoom();
		super.onStop();
	}

	// Called when the user has signed in successfully.
	@Override
	public void onSignInSucceeded() {

		// The catch requests the same clients as the constructor and relaunches the activity to
		// recover from a listener registration that failed.
		try {
			// register listener so we are notified if we receive an invitation
			// to play while we are in the game
			Games.Invitations.registerInvitationListener(getApiClient(), this);
		} catch (IllegalStateException e) {
			// if you sign-in to the app after the activity has been already resumed
			setRequestedClients(7);
			restartActivity();
			// The restarted copy joins the invitation; this finishing one does not.
			return;
		}

		// A non-null id means the activity was opened from an invitation notification, so it joins
		// straight away without showing the invitation dialog.
		if (getInvitationId() != null) {
			// accept invitation
			enableView(false);
			waitingDialog.show();
			handleInvitationFromNotificationBar(getInvitationId());
		}

	}

	/**
	 * The transitions are suppressed around both finish() and startActivity(), so the restart is
	 * not visible. The same intent is reused, so its extras survive.
	 */
	private void restartActivity() {

		Intent intent = this.getIntent();
		overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		overridePendingTransition(0, 0);
		startActivity(intent);
	}

	// //////////////////////////////////////////////////////////////////////////////
	// ///////////////////////////// Play MULTIPLAYER ////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////

	// Start a random opponents (or automatch) multiplayer game.
	@Override
	public void startQuickGame(int variant) {

		// Random game now
		onRandomGame();
		// Enable waiting dialog
		waitingDialog.show();
		enableView(false);
		// The last argument 0 is the exclusive bit mask: no role split is applied to matching.
		Bundle am = RoomConfig.createAutoMatchCriteria(MIN_NUMBER_OF_PLAYERS, MAX_NUMBER_OF_PLAYERS, 0);
		RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
		roomConfigBuilder.setAutoMatchCriteria(am);
		// ANY_GAME is passed as -1, which matches any variant. Every other value is matched
		// exactly.
		switch (variant) {
			case GameTypeSettings.ANY_GAME :
				roomConfigBuilder.setVariant(-1);
				break;
			default :
				roomConfigBuilder.setVariant(variant);
		}
		RoomConfig roomConfig = roomConfigBuilder.build();
		// The result arrives asynchronously in onRoomCreated().
		Games.RealTimeMultiplayer.create(getApiClient(), roomConfig);

		disableSleeping();
		// Let's play the game!
		// We are making a new game room, so we are the host.
	}

	// //////////////////////////////////////////////////////////////////////////////
	// /////////////////////////////// INVITE PLAY //////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////

	@Override
	public void invitePlayers() {

		// This hook is also called again when the picker returns, in handleSelectPlayersRequest().
		onGameCreatedByPlayer();
		waitingDialog.show();
		enableView(false);

		// launch the player selection screen
		// exactly 1 other player
		Intent intent = Games.RealTimeMultiplayer.getSelectOpponentsIntent(getApiClient(), MIN_NUMBER_OF_PLAYERS,
				MAX_NUMBER_OF_PLAYERS);
		startActivityForResult(intent, RC_SELECT_PLAYERS);

	}

	@Override
	public void showInvitations() {

		waitingDialog.show();
		enableView(false);
		Intent intent = Games.Invitations.getInvitationInboxIntent(getApiClient());
		startActivityForResult(intent, RC_INVITATION_INBOX);
	}

	@Override
	public void acceptInvitation(Invitation invitation) {

		waitingDialog.show();
		enableView(false);
		onGameCreatedByOpponent();
		RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
		roomConfigBuilder.setInvitationIdToAccept(invitation.getInvitationId());
		// The outcome of the join arrives in onJoinedRoom().
		Games.RealTimeMultiplayer.join(getApiClient(), roomConfigBuilder.build());

		disableSleeping();
	}

	// //////////////////////////////////////////////////////////////////////////////
	// ///////////////////// definitions of menu methods: LEADERBOARD ///////////////
	// //////////////////////////////////////////////////////////////////////////////
	@Override
	public void showLeaderboard() {

		startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getApiClient(),
				getString(R.string.leaderboard_id)), RC_LEADERBOARD);
	}

	// //////////////////////////////////////////////////////////////////////////////
	// ///////////////////// definitions of HANDLE Multiplayer methods ///////////
	// //////////////////////////////////////////////////////////////////////////////

	public Room getRoom() {

		return room;
	}

	public void leaveRoom() {

		// When the client is disconnected, neither roomId nor the screen flag is changed here.
		if (getApiClient().isConnected()) {
			try {
				if (roomId != null) {
					Games.RealTimeMultiplayer.leave(getApiClient(), null, roomId);
				}
			} catch (Exception e) {
				// failures while leaving the room are ignored

			} finally {
				// The finally block resets the screen flag and roomId even if leave() throws.
				enableSleeping();
				roomId = null;
			}
		}
	}

	/**
	 * Keeps room and roomId in step; a null room clears both.
	 */
	public void updateRoom(Room room) {

		this.room = room;
		if (room != null) {
			roomId = room.getRoomId();
		} else {
			roomId = null;
		}
	}

	// create a RoomConfigBuilder with this activity as message and room status listener
	private RoomConfig.Builder makeBasicRoomConfigBuilder() {

		// Every room built here routes messages and status changes back to this activity.
		return RoomConfig.builder(this).setMessageReceivedListener(this).setRoomStatusUpdateListener(this);
	}

	// Keep the screen on
	protected void disableSleeping() {

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	// Stop keeping the screen on, when the game is paused, stopped, canceled,
	// or finished
	protected void enableSleeping() {

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onActivityResult(int request, int response, Intent data) {

		// Each multiplayer request code has its own handler. Any other result, such as the
		// leaderboard or a sign-in resolution, re-enables the view and goes to super so the
		// sign-in helper can process it.
		switch (request) {
		// ///////////////////////////////////////////////////////////////////////////////////////////////
		// ///////////////////////////// MULTIPLAYER REQUESTS ////////////////////////////////////////////
		// ///////////////////////////////////////////////////////////////////////////////////////////////
		// Select players using Multiplayer API.
			case RC_SELECT_PLAYERS :
				handleSelectPlayersRequest(response, data);
				break;
			// Invitation inbox result.
			case RC_INVITATION_INBOX :
				handleInvitePlayersRequest(response, data);
				break;
			// Waiting room result.
			case RC_WAITING_ROOM :
				handleWaitingRoomRequest(response, data);
				break;
			default :
				enableView(true);
				super.onActivityResult(request, response, data);
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////
	// //////////////////////// HELPER METHODS FOR ACTIVITY RESULTS///////////////////////////////////
	// ///////////////////////////////////////////////////////////////////////////////////////////////
	// ****************** When getting game invitation from notification bar ***************************
	private void handleInvitationFromNotificationBar(String invitationId) {

		// Standard variant 2 real players (game created by opponent)
		onGameCreatedByOpponent();
		RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
		roomConfigBuilder.setInvitationIdToAccept(invitationId);
		Games.RealTimeMultiplayer.join(getApiClient(), roomConfigBuilder.build());
		// prevent screen from sleeping during handshake
		disableSleeping();
	}

	private void handleSelectPlayersRequest(int response, Intent data) {

		// Standard variant 2 real players (game created by this phone)
		onGameCreatedByPlayer();
		// The picker was cancelled, so no room is created and the screen returns to its idle
		// state.
		if (response != Activity.RESULT_OK) {
			waitingDialog.dismiss();
			enableView(true);
			return;
		} else {
			waitingDialog.show();
			enableView(false);
			// get the invitee list
			final ArrayList<String> invitees = data.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);
			// get auto-match criteria
			Bundle autoMatchCriteria = null;
			// Both extras default to 0 when absent. Auto-match criteria are added only when the
			// minimum is above 0.
			int minAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
			int maxAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);
			if (minAutoMatchPlayers > 0) {
				autoMatchCriteria = RoomConfig
						.createAutoMatchCriteria(minAutoMatchPlayers, maxAutoMatchPlayers, 0);
			} else {
				autoMatchCriteria = null;
			}
			// create the room
			RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
			roomConfigBuilder.addPlayersToInvite(invitees);
			if (autoMatchCriteria != null) {
				roomConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
			}
			RoomConfig roomConfig = roomConfigBuilder.build();
			Games.RealTimeMultiplayer.create(getApiClient(), roomConfig);
			// prevent screen from sleeping during handshake
			disableSleeping();
		}
	}

	// ***************** handling multiplayer request ******************************
	private void handleInvitePlayersRequest(int response, Intent data) {

		// Standard variant 2 real players (game created by opponent)
		onGameCreatedByOpponent();
		if (response != Activity.RESULT_OK) {
			waitingDialog.dismiss();
			enableView(true);
			return;
		} else {
			waitingDialog.show();
			enableView(false);
			Bundle extras = data.getExtras();
			// A join is started only when the inbox result actually carries an invitation.
			if (extras != null) {
				Invitation invitation = extras.getParcelable(Multiplayer.EXTRA_INVITATION);
				if (invitation != null) {
					// accept invitation
					RoomConfig roomConfig = makeBasicRoomConfigBuilder()
							.setInvitationIdToAccept(invitation.getInvitationId()).build();
					Games.RealTimeMultiplayer.join(getApiClient(), roomConfig);
				}
			}
			// prevent screen from sleeping during handshake
			disableSleeping();
		}
	}

	// CHECK IF ENTERING A MULTIPLAYER ROOM WAS SUCESSFULL
	private void handleWaitingRoomRequest(int response, Intent data) {

		// RESULT_OK from the waiting room means enough players are connected to start. Any other
		// result means the room was left or dismissed.
		if (response == Activity.RESULT_OK) {
			onGameIsReady();
		} else {

			if (waitingDialog != null) {
				waitingDialog.dismiss();
			}
			enableView(true);
			// The waiting room was left or dismissed, so leave the room.
			leaveRoom();
		}
	} // End handling activity results

	// ///////////////////////////////////////////////////////////////////////////////////////////////
	// //////////////////////// OVERRIDE METHODS THAT HANDLE MULTIPLAYER GAMES ///////////////////////
	// ///////////////////////////////////////////////////////////////////////////////////////////////

	// ***************** checking if we got invited to play a multiplayer game ******

	// Override onInvitationReceived: everytime an invitation is received, user can
	// choose accept or decline
	@Override
	public void onInvitationReceived(final Invitation invitation) {

		// This hook fires as soon as an invitation arrives, before the user accepts or declines
		// it.
		onGameCreatedByOpponent();
		// The first listener declines and the second accepts, so the argument order matters.
		InvitationDialog.create(this, invitation, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// if declined
				Games.RealTimeMultiplayer.declineInvitation(getApiClient(), invitation.getInvitationId());
				dialog.cancel();
			}
		}, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// if accepted
				acceptInvitation(invitation);
				dialog.dismiss();
			}
		}).show();
	}

	// ******** Override methods waiting room messages ****************

	// Called when room has been created
	@Override
	public void onRoomCreated(int statusCode, Room room) {

		// The room is stored before the status check, so leaveRoom() has an id even when creation
		// failed.
		updateRoom(room);
		// on failure show an error message
		if (statusCode == GamesStatusCodes.STATUS_OK && room != null) {
			// show the waiting room UI
			Intent i = Games.RealTimeMultiplayer.getWaitingRoomIntent(getApiClient(), room, PLAYERS);
			startActivityForResult(i, RC_WAITING_ROOM);
		} else {
			enableSleeping();
			waitingDialog.dismiss();
			enableView(true);
			createRoomErrorDialog().show();
		}
	}

	// Called when the room has been joined.
	@Override
	public void onJoinedRoom(int statusCode, Room room) {

		updateRoom(room);
		if (statusCode == GamesStatusCodes.STATUS_OK && room != null) {
			// show the waiting room UI
			Intent i = Games.RealTimeMultiplayer.getWaitingRoomIntent(getApiClient(), room, PLAYERS);
			startActivityForResult(i, RC_WAITING_ROOM);
		} else {
			enableSleeping();
			waitingDialog.dismiss();
			enableView(true);
			createRoomErrorDialog().show();

		}
	}

	@Override
	public void onLeftRoom(int statusCode, String roomId) {

		// Only the id is cleared; the last Room object stays readable through getRoom().
		this.roomId = null;
	}

	@Override
	public void onRoomConnected(int statusCode, Room room) {

		updateRoom(room);
		// Starting the game is left to the waiting room result. This callback only handles
		// failure.
		if (statusCode == GamesStatusCodes.STATUS_OK && room != null) {
			// NOT DOING ANYTHING ATM
		} else {
			enableSleeping();
			waitingDialog.dismiss();
			enableView(true);
			createRoomErrorDialog().show();
		}
	}

	protected Dialog createRoomErrorDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.room_error_title)).setMessage(getString(R.string.room_error_message))
				.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				});
		return builder.create();
	}

	/**
	 * Subclasses disable their controls with false while a search or handshake is running, and
	 * re-enable them with true when it ends or fails.
	 */
	public abstract void enableView(boolean enable);

	public abstract void onGameCreatedByPlayer();

	public abstract void onGameCreatedByOpponent();

	public abstract void onGameIsReady();

	public abstract void onRandomGame();

} // end class
