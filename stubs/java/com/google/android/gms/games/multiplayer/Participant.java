// Stand-in for Google Play Games' Participant: someone in a room or an invitation. An
// auto-matched opponent has no Player, only a display name.
package com.google.android.gms.games.multiplayer;

import android.net.Uri;

import com.google.android.gms.games.Player;

public final class Participant {

	private final String participantId;
	private final String displayName;
	private final Player player;
	private final boolean connectedToRoom;

	/** Stand-in plumbing: the room server makes participants. */
	public Participant(String participantId, String displayName, Player player, boolean connectedToRoom) {
		this.participantId = participantId;
		this.displayName = displayName;
		this.player = player;
		this.connectedToRoom = connectedToRoom;
	}

	public Player getPlayer() {
		return player;
	}

	public String getParticipantId() {
		return participantId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public Uri getIconImageUri() {
		return player != null ? player.getIconImageUri() : null;
	}

	public boolean isConnectedToRoom() {
		return connectedToRoom;
	}
}
