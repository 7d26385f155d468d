// Stand-in for Google Play Games' Room: a real-time game room, its id and its participants.
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.List;

public final class Room {

	private final String roomId;
	// The room server replaces entries when someone's connection changes.
	final List<Participant> participants;

	Room(String roomId, List<Participant> participants) {
		this.roomId = roomId;
		this.participants = participants;
	}

	public String getRoomId() {
		return roomId;
	}

	public List<Participant> getParticipants() {
		return new ArrayList<Participant>(participants);
	}
}
