// Stand-in for Google+ people service (Plus.PeopleApi): looks people up by player id in the
// stand-in's directory of known players (the signed-in player and the players of its rooms and
// invitations). Answers on the main looper.
package com.google.android.gms.plus;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Player;
import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.List;

public final class People {

	// Status of a load that asked for somebody the stand-in does not know.
	private static final int STATUS_UNKNOWN_PERSON = 1;

	People() {
	}

	/** SUCCESS with a Person per id when all are known; otherwise a failure and no people. */
	public PendingResult<LoadPeopleResult> load(GoogleApiClient client, String... personIds) {
		List<Person> people = new ArrayList<Person>();
		int statusCode = CommonStatusCodes.SUCCESS;
		for (String id : personIds) {
			Player player = Player.find(id);
			if (player == null) {
				statusCode = STATUS_UNKNOWN_PERSON;
				people.clear();
				break;
			}
			people.add(new Person(player.getDisplayName()));
		}
		final LoadPeopleResult result = new LoadPeopleResult(new Status(statusCode), new PersonBuffer(people));
		return new PendingResult<LoadPeopleResult>() {
			@Override
			public void setResultCallback(final ResultCallback<LoadPeopleResult> callback) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.onResult(result);
					}
				});
			}
		};
	}

	public static final class LoadPeopleResult {

		private final Status status;
		private final PersonBuffer personBuffer;

		private LoadPeopleResult(Status status, PersonBuffer personBuffer) {
			this.status = status;
			this.personBuffer = personBuffer;
		}

		public Status getStatus() {
			return status;
		}

		public PersonBuffer getPersonBuffer() {
			return personBuffer;
		}
	}

	/** The people a load found; close() when done with it. */
	public static final class PersonBuffer {

		private final List<Person> people;

		private PersonBuffer(List<Person> people) {
			this.people = people;
		}

		public Person get(int position) {
			return people.get(position);
		}

		public void close() {
			// nothing to release
		}
	}
}
