// Stand-in for Google Play Games' player service (Games.Players): answers with the one local
// stand-in player.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Players {

	Players() {
	}

	public String getCurrentPlayerId(GoogleApiClient client) {
		return Player.LOCAL.getPlayerId();
	}

	public Player getCurrentPlayer(GoogleApiClient client) {
		return Player.LOCAL;
	}
}
