// Stand-in for Google+ (Plus) entry point: the people service.
package com.google.android.gms.plus;

public final class Plus {

	public static final People PeopleApi = new People();

	private Plus() {
	}
}
