// Stand-in for Google Play Games' Invitation: an invitation to a game, with the participant who
// sent it. It is Parcelable so it can travel in an Intent extra: the parcel carries only the id,
// and reading it back finds the invitation in the stand-in's table of open invitations.
package com.google.android.gms.games.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public final class Invitation implements Parcelable {

	private static final Map<String, Invitation> OPEN = new HashMap<String, Invitation>();

	public static final Parcelable.Creator<Invitation> CREATOR = new Parcelable.Creator<Invitation>() {

		@Override
		public Invitation createFromParcel(Parcel in) {
			return find(in.readString());
		}

		@Override
		public Invitation[] newArray(int size) {
			return new Invitation[size];
		}
	};

	private final String invitationId;
	private final Participant inviter;

	/** Stand-in plumbing: makes an invitation and keeps it open until it is dropped. */
	public Invitation(String invitationId, Participant inviter) {
		this.invitationId = invitationId;
		this.inviter = inviter;
		OPEN.put(invitationId, this);
	}

	public String getInvitationId() {
		return invitationId;
	}

	public Participant getInviter() {
		return inviter;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(invitationId);
	}

	/** Stand-in plumbing: the open invitation with this id, or null. */
	public static Invitation find(String invitationId) {
		return OPEN.get(invitationId);
	}

	/** Stand-in plumbing: the invitation is no longer open (declined). */
	public static void drop(String invitationId) {
		OPEN.remove(invitationId);
	}
}
