// Stand-in for Google Play Games' Player: a player's id, name and picture. The stand-in also
// keeps the directory of the players it knows: the local player and every player a room or the
// peer side has made. Stand-in players have no pictures.
package com.google.android.gms.games;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public final class Player {

	private static final Map<String, Player> KNOWN = new HashMap<String, Player>();

	/** The one player signed in on this phone. */
	static final Player LOCAL = add("local_player", "Local Player");

	private final String playerId;
	private final String displayName;

	private Player(String playerId, String displayName) {
		this.playerId = playerId;
		this.displayName = displayName;
	}

	public String getPlayerId() {
		return playerId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public Uri getIconImageUri() {
		return null;
	}

	/** Stand-in plumbing: makes a player and puts it in the directory, replacing any same id. */
	public static Player add(String playerId, String displayName) {
		Player player = new Player(playerId, displayName);
		KNOWN.put(playerId, player);
		return player;
	}

	/** Stand-in plumbing: the known player with this id, or null. */
	public static Player find(String playerId) {
		return KNOWN.get(playerId);
	}
}
