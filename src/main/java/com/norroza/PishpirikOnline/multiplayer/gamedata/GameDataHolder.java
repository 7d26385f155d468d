/*
 * Holds the display names and icon URIs of the local player and the opponent in a room, plus the
 * chat history for the match. The constructor sorts the room's participants into the two sides.
 * After that, the opponent name can be replaced and chat messages appended.
 */
package com.norroza.PishpirikOnline.multiplayer.gamedata;

import android.net.Uri;

import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.Room;

import java.util.ArrayList;
import java.util.List;

public class GameDataHolder {
	
	private String playerName;
	private String opponentName;
	private Uri playerImageUri;
	private Uri opponentImageUri;
	private List<ChatMessage> chatHistory = new ArrayList<ChatMessage>();
	
	public GameDataHolder(Room room, String participantId, boolean isRandomGame) {
		// In a random match, a participant whose getPlayer() is null is taken as the opponent and
		// its participant-level name and icon are used. A participant with a Player object is
		// taken as the local player.
		if (isRandomGame) {
			for (Participant p : room.getParticipants()) {
				if (p.getPlayer()==null) {
					this.opponentImageUri = p.getIconImageUri();
					this.opponentName = p.getDisplayName();
				} else {
					this.playerName = p.getPlayer().getDisplayName();
					this.playerImageUri = p.getPlayer().getIconImageUri();
				}
			}
		} else {
			// Each participant's Player ID is compared with participantId. Every participant that
			// does not match overwrites the opponent fields, so if there are more than two
			// participants, the last one wins.
			for (Participant p : room.getParticipants()) {
				if (p.getPlayer().getPlayerId().equals(participantId)) {
					this.playerName = p.getPlayer().getDisplayName();
					this.playerImageUri = p.getPlayer().getIconImageUri();
				} else {
					this.opponentName = p.getPlayer().getDisplayName();
					this.opponentImageUri = p.getPlayer().getIconImageUri();
				}
			}
		}
	}

	public String getPlayerName() {
		return playerName;
	}

	public void updateOpponentName(String opponentName) {
		this.opponentName = opponentName;
	}

	public String getOpponentName() {
		return opponentName;
	}

	public Uri getPlayerImageUri() {
		return playerImageUri;
	}
	
	public Uri getOpponentImageUri() {
		return opponentImageUri;
	}
	
	public void addChatMessageToChatHistory(ChatMessage message) {
		chatHistory.add(message);
	}
	
	/**
	 * Returns the live list rather than a copy, so any change a caller makes also changes the
	 * stored history.
	 */
	public List<ChatMessage> getChatHistory() {
		return chatHistory;
	}
	
	
}
