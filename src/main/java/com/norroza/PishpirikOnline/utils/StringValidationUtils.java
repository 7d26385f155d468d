/*
 * Treats null, empty and the literal text "null" as missing.
 */
package com.norroza.PishpirikOnline.utils;

public class StringValidationUtils {

	public static boolean isNotNull(String string) {
		return string != null && !string.equals("null") && !string.equals("");
	}
	
}
