// Stand-in for Google Play Games' leaderboard service (Games.Leaderboards): keeps the last score
// submitted to each leaderboard on the phone; its screen is a plain Intent.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class Leaderboards {

	private static final Map<String, Long> SUBMITTED = new HashMap<String, Long>();

	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
		return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD");
	}

	public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
		SUBMITTED.put(leaderboardId, score);
	}

	/** Host side: the last score submitted to this leaderboard, or null when none was. */
	public static Long getSubmittedScore(String leaderboardId) {
		return SUBMITTED.get(leaderboardId);
	}
}
