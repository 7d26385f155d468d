// Stand-in for Google Play Games' Multiplayer: the extras the Play Games screens return.
package com.google.android.gms.games.multiplayer;

public final class Multiplayer {

	/** The Invitation picked in the inbox (an Invitation, which is Parcelable). */
	public static final String EXTRA_INVITATION = "com.google.android.gms.games.multiplayer.INVITATION";

	public static final String EXTRA_MIN_AUTOMATCH_PLAYERS = "com.google.android.gms.games.multiplayer.MIN_AUTOMATCH_PLAYERS";

	public static final String EXTRA_MAX_AUTOMATCH_PLAYERS = "com.google.android.gms.games.multiplayer.MAX_AUTOMATCH_PLAYERS";

	private Multiplayer() {
	}
}
