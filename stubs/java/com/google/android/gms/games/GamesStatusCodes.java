// Stand-in for Google Play Games' GamesStatusCodes: the status code of a call that worked.
package com.google.android.gms.games;

public class GamesStatusCodes {
	public static final int STATUS_OK = 0;
}
