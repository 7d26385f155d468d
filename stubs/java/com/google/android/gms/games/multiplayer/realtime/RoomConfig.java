// Stand-in for Google Play Games' RoomConfig: what a room is made or joined with (its listeners,
// the players invited, the auto-match criteria or the invitation accepted).
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import com.google.android.gms.games.multiplayer.Multiplayer;

import java.util.ArrayList;

public final class RoomConfig {

	private static final String EXCLUSIVE_BIT_MASK = "exclusive_bit_mask";

	final RoomUpdateListener roomUpdateListener;
	final RealTimeMessageReceivedListener messageReceivedListener;
	final RoomStatusUpdateListener roomStatusUpdateListener;
	final Bundle autoMatchCriteria;
	final String invitationIdToAccept;
	final ArrayList<String> playersToInvite;

	private RoomConfig(Builder builder) {
		roomUpdateListener = builder.roomUpdateListener;
		messageReceivedListener = builder.messageReceivedListener;
		roomStatusUpdateListener = builder.roomStatusUpdateListener;
		autoMatchCriteria = builder.autoMatchCriteria;
		invitationIdToAccept = builder.invitationIdToAccept;
		playersToInvite = new ArrayList<String>(builder.playersToInvite);
	}

	public static Builder builder(RoomUpdateListener listener) {
		return new Builder(listener);
	}

	public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
		Bundle criteria = new Bundle();
		criteria.putInt(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, minAutoMatchPlayers);
		criteria.putInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, maxAutoMatchPlayers);
		criteria.putLong(EXCLUSIVE_BIT_MASK, exclusiveBitMask);
		return criteria;
	}

	public static final class Builder {

		private final RoomUpdateListener roomUpdateListener;
		private RealTimeMessageReceivedListener messageReceivedListener;
		private RoomStatusUpdateListener roomStatusUpdateListener;
		private Bundle autoMatchCriteria;
		private String invitationIdToAccept;
		private final ArrayList<String> playersToInvite = new ArrayList<String>();

		private Builder(RoomUpdateListener roomUpdateListener) {
			this.roomUpdateListener = roomUpdateListener;
		}

		public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
			messageReceivedListener = listener;
			return this;
		}

		public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
			roomStatusUpdateListener = listener;
			return this;
		}

		public Builder setAutoMatchCriteria(Bundle criteria) {
			autoMatchCriteria = criteria;
			return this;
		}

		/** The stand-in's auto-match finds an opponent whatever the variant. */
		public Builder setVariant(int variant) {
			// The variant is not stored anywhere, so a built RoomConfig carries none, unlike the
			// Play Games RoomConfig, which keeps it and returns it from getVariant.
			return this;
		}

		public Builder setInvitationIdToAccept(String invitationId) {
			invitationIdToAccept = invitationId;
			return this;
		}

		/** A null list invites nobody. */
		public Builder addPlayersToInvite(ArrayList<String> playerIds) {
			if (playerIds != null) {
				playersToInvite.addAll(playerIds);
			}
			return this;
		}

		public RoomConfig build() {
			return new RoomConfig(this);
		}
	}
}
