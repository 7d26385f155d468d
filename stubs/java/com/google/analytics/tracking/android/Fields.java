// Stand-in for Google Analytics v3 Fields: the name of the screen-name field.
package com.google.analytics.tracking.android;

public class Fields {
	public static final String SCREEN_NAME = "&cd";
}
