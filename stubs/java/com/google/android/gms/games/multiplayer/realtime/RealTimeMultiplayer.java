// Stand-in for Google Play Games' real-time multiplayer service (Games.RealTimeMultiplayer): a
// room server that runs on this phone. Rooms are answered on the main looper, later, as the real
// service answers. There is no second phone here, so the static "peer side" methods at the end let
// a test, or a script run under Robolectric, play the opponent's phone.
package com.google.android.gms.games.multiplayer.realtime;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.List;

public final class RealTimeMultiplayer {

	public interface ReliableMessageSentCallback {
		void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
	}

	private static final int STATUS_OK = GamesStatusCodes.STATUS_OK;

	// Status of a join whose invitation is not open (declined, or never made).
	private static final int STATUS_NO_OPEN_INVITATION = 1;

	// The opponent an auto-match finds. The participant has no Player, as in a real random game,
	// but its player id is in the directory, so Plus.PeopleApi.load knows it.
	private static final String AUTO_OPPONENT_ID = "auto_opponent";
	private static final String AUTO_OPPONENT_NAME = "Ayla Demir";

	private static int roomCount;
	private static int invitationCount;
	private static int tokenCount;

	private static Room currentRoom;
	private static RoomConfig currentConfig;
	private static final List<byte[]> sentMessages = new ArrayList<byte[]>();

	/**
	 * Makes a room: this phone's player, then the invited players or, when nobody is invited and
	 * there are auto-match criteria, one auto-matched opponent. Everybody is connected at once.
	 */
	public void create(GoogleApiClient client, RoomConfig config) {
		List<Participant> participants = new ArrayList<Participant>();
		participants.add(localParticipant());
		for (String playerId : config.playersToInvite) {
			Player player = Player.find(playerId);
			if (player == null) {
				player = Player.add(playerId, playerId);
			}
			participants.add(new Participant("p_" + playerId, player.getDisplayName(), player, true));
		}
		if (config.playersToInvite.isEmpty() && config.autoMatchCriteria != null) {
			Player.add(AUTO_OPPONENT_ID, AUTO_OPPONENT_NAME);
			participants.add(new Participant("p_" + AUTO_OPPONENT_ID, AUTO_OPPONENT_NAME, null, true));
		}
		final Room room = open(config, participants);
		final RoomUpdateListener listener = config.roomUpdateListener;
		post(new Runnable() {
			@Override
			public void run() {
				listener.onRoomCreated(STATUS_OK, room);
			}
		});
		post(new Runnable() {
			@Override
			public void run() {
				listener.onRoomConnected(STATUS_OK, room);
			}
		});
	}

	/** Joins the room of the invitation accepted: this phone's player and the inviter. */
	public void join(GoogleApiClient client, RoomConfig config) {
		final RoomUpdateListener listener = config.roomUpdateListener;
		Invitation invitation = Invitation.find(config.invitationIdToAccept);
		if (invitation == null) {
			post(new Runnable() {
				@Override
				public void run() {
					listener.onJoinedRoom(STATUS_NO_OPEN_INVITATION, null);
				}
			});
			return;
		}
		Participant inviter = invitation.getInviter();
		List<Participant> participants = new ArrayList<Participant>();
		participants.add(localParticipant());
		participants.add(new Participant(inviter.getParticipantId(), inviter.getDisplayName(), inviter.getPlayer(), true));
		final Room room = open(config, participants);
		post(new Runnable() {
			@Override
			public void run() {
				listener.onJoinedRoom(STATUS_OK, room);
			}
		});
		post(new Runnable() {
			@Override
			public void run() {
				listener.onRoomConnected(STATUS_OK, room);
			}
		});
	}

	public void leave(GoogleApiClient client, final RoomUpdateListener listener, final String roomId) {
		if (currentRoom != null && currentRoom.getRoomId().equals(roomId)) {
			currentRoom = null;
			currentConfig = null;
		}
		if (listener != null) {
			post(new Runnable() {
				@Override
				public void run() {
					listener.onLeftRoom(STATUS_OK, roomId);
				}
			});
		}
	}

	public void declineInvitation(GoogleApiClient client, String invitationId) {
		Invitation.drop(invitationId);
	}

	public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers) {
		return new Intent("com.google.android.gms.games.SELECT_OPPONENTS");
	}

	public Intent getWaitingRoomIntent(GoogleApiClient client, Room room, int minParticipantsToStart) {
		return new Intent("com.google.android.gms.games.SHOW_WAITING_ROOM");
	}

	/** Keeps a copy of the message for the peer side and returns the message's token. */
	public int sendReliableMessage(GoogleApiClient client, final ReliableMessageSentCallback callback,
			byte[] messageData, String roomId, final String recipientParticipantId) {
		sentMessages.add(messageData.clone());
		final int token = ++tokenCount;
		if (callback != null) {
			post(new Runnable() {
				@Override
				public void run() {
					callback.onRealTimeMessageSent(STATUS_OK, token, recipientParticipantId);
				}
			});
		}
		return token;
	}

	private static Participant localParticipant() {
		Player player = Games.Players.getCurrentPlayer(null);
		return new Participant("p_" + player.getPlayerId(), player.getDisplayName(), player, true);
	}

	private static Room open(RoomConfig config, List<Participant> participants) {
		currentRoom = new Room("room-" + (++roomCount), participants);
		currentConfig = config;
		return currentRoom;
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	private static boolean isLocal(Participant participant) {
		return participant.getParticipantId().equals(localParticipant().getParticipantId());
	}

	// ---------------------------------------------------------------------------------------
	// Peer side: the opponent's phone. Call these on the main thread.
	// ---------------------------------------------------------------------------------------

	/** Peer side: the messages this phone sent since the last call, oldest first. */
	public static List<byte[]> takeSentMessages() {
		List<byte[]> messages = new ArrayList<byte[]>(sentMessages);
		sentMessages.clear();
		return messages;
	}

	/**
	 * Peer side: the opponent sends these bytes. The current room's message listener hears them
	 * at once. Throws IllegalStateException when no room is open.
	 */
	public static void deliverMessageFromPeer(byte[] data) {
		if (currentRoom == null) {
			throw new IllegalStateException("No room is open");
		}
		if (currentConfig.messageReceivedListener != null) {
			currentConfig.messageReceivedListener.onRealTimeMessageReceived(new RealTimeMessage(data.clone()));
		}
	}

	/**
	 * Peer side: the opponent leaves the current room. Its participant is no longer connected,
	 * and the room's status listener hears onPeerLeft at once. Throws IllegalStateException when
	 * no room is open.
	 */
	public static void makePeerLeave() {
		if (currentRoom == null) {
			throw new IllegalStateException("No room is open");
		}
		List<String> left = new ArrayList<String>();
		List<Participant> participants = currentRoom.participants;
		for (int i = 0; i < participants.size(); i++) {
			Participant p = participants.get(i);
			if (!isLocal(p) && p.isConnectedToRoom()) {
				participants.set(i, new Participant(p.getParticipantId(), p.getDisplayName(), p.getPlayer(), false));
				left.add(p.getParticipantId());
			}
		}
		if (!left.isEmpty() && currentConfig.roomStatusUpdateListener != null) {
			currentConfig.roomStatusUpdateListener.onPeerLeft(currentRoom, left);
		}
	}

	/**
	 * Peer side: a player of that name invites this phone. The invitation listener registered
	 * through Games.Invitations, if any, hears it at once. Returns the invitation.
	 */
	public static Invitation sendInvitationFrom(String inviterName) {
		int n = ++invitationCount;
		Player player = Player.add("inviter_" + n, inviterName);
		Participant inviter = new Participant("p_" + player.getPlayerId(), inviterName, player, false);
		Invitation invitation = new Invitation("invitation-" + n, inviter);
		Invitations.deliver(invitation);
		return invitation;
	}
}
