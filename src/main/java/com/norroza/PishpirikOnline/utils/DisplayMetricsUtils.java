package com.norroza.PishpirikOnline.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Display sizes in pixels, and the card size taken from them: six cards fit side by side, so a
 * hand of four laid edge to edge from the centre stays on the screen.
 */
public class DisplayMetricsUtils {

	private static final int CARDS_ACROSS = 6;
	private static final float CARD_PROPORTION = 1.4F;

	public static int getDisplayWidth(Context context) {
		return getDisplayMetrics(context).widthPixels;
	}

	public static int getDisplayHeight(Context context) {
		return getDisplayMetrics(context).heightPixels;
	}

	public static int getCardWidth(Context context) {
		return Math.min(getDisplayWidth(context), getDisplayHeight(context)) / CARDS_ACROSS;
	}

	public static int getCardHeight(Context context) {
		return (int) (getCardWidth(context) * CARD_PROPORTION);
	}

	public static int convertDpToPixels(Context context, float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics(context));
	}

	private static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}
}
