// Stand-in for Google Play Games' Games entry point: the invitation, room, leaderboard and player
// services, and the extra that carries the picked players' ids.
package com.google.android.gms.games;

import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;

public final class Games {

	/** Result extra of the select-opponents screen: ArrayList<String> of player ids. */
	public static final String EXTRA_PLAYER_IDS = "com.google.android.gms.games.PLAYER_IDS";

	public static final Invitations Invitations = new Invitations();

	public static final RealTimeMultiplayer RealTimeMultiplayer = new RealTimeMultiplayer();

	public static final Leaderboards Leaderboards = new Leaderboards();

	public static final Players Players = new Players();

	private Games() {
	}
}
