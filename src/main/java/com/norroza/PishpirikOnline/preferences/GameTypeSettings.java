/*
 * Builds single-choice dialogs for picking a game's target score or a random-match game type, and
 * saves the pick through the application's PreferencesHelper. Rows are built from fixed arrays and
 * the clicked row index maps back into the same array, so labels and saved values share one order.
 * Each dialog dismisses itself, saves the value, then calls its listener, so the listener sees the
 * new preference.
 */
package com.norroza.PishpirikOnline.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.norroza.PishpirikOnline.PishtiApplication;
import com.norroza.PishpirikOnline.R;

import java.util.Arrays;

public class GameTypeSettings {
	
	private final PreferencesHelper preferencesHelper;
	private final Context context;
	
	/**
	 * Selectable target scores in dialog order. The clicked row in createFinalScoreDialog is used
	 * directly as an index into this array.
	 */
	private static final Integer[] FINAL_SCORE_VALUES;
	
	public static final int ONE_ROUND = 1;
	public static final int SHORT_GAME = 51;
	public static final int MEDIUM_GAME = 101;
	public static final int LONG_GAME = 151;
	public static final int VERY_LONG_GAME = 201;
	/**
	 * Offered only in the random game type list, where it is labeled with R.string.any_game.
	 * setFinalScoreValue rejects it.
	 */
	public static final int ANY_GAME = 2;
	
	static {
		FINAL_SCORE_VALUES = new Integer[5];
		FINAL_SCORE_VALUES[0] = ONE_ROUND;
		FINAL_SCORE_VALUES[1] = SHORT_GAME;
		FINAL_SCORE_VALUES[2] = MEDIUM_GAME;
		FINAL_SCORE_VALUES[3] = LONG_GAME;
		FINAL_SCORE_VALUES[4] = VERY_LONG_GAME;
	}
	
	public GameTypeSettings(Context context) {
		this.context = context;
		// The application context must be a PishtiApplication, or this cast throws
		// ClassCastException.
		this.preferencesHelper = ((PishtiApplication) context.getApplicationContext()).getPreferencesHelper();
	}
	
	public Dialog createFinalScoreDialog(final OnGamePreferencesSetListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		String[] scoreValues = getScoreValuesStrings();
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				saveFinalScoreValue(which);
				listener.onGamePreferencesSet();
			}
		};
		// Row 0 starts checked, but nothing is saved until a row is clicked.
		builder.setSingleChoiceItems(scoreValues, 0, clickListener);
		builder.setTitle(R.string.chose_final_score_title);
		return builder.create();
	}
	
	public Dialog createRandomGameTypeDialog(final OnRandomGamePreferencesSetListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		String[] scoreValues = getRandomGameTypesStrings();
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				saveRandomGameType(which);
				// The listener receives the chosen type value, not the row. For example, row 0
				// gives ANY_GAME (2) and row 2 gives SHORT_GAME (51).
				listener.onRandomGamePreferencesSet(getRandomGameTypes()[which]);
			}
		};
		builder.setSingleChoiceItems(scoreValues, 0, clickListener);
		builder.setTitle(R.string.chose_final_score_title);
		return builder.create();
	}

	private String[] getScoreValuesStrings() {
		String[] values = new String[FINAL_SCORE_VALUES.length];
		for (int i=0; i<FINAL_SCORE_VALUES.length; i++) {
			// ONE_ROUND shows the localized one-round label instead of the number.
			if (FINAL_SCORE_VALUES[i].intValue()==ONE_ROUND) {
				values[i] = context.getString(R.string.one_round);
			} else {
				values[i] = String.valueOf(FINAL_SCORE_VALUES[i]);
			}
		}
		return values;
	}
	
	private String[] getRandomGameTypesStrings() {
		Integer[] values = getRandomGameTypes();
		String[] finalValues = new String[values.length];
		for (int i=0; i<values.length; i++) {
			if (values[i].intValue()==ONE_ROUND) {
				finalValues[i] = context.getString(R.string.one_round);
			} else if (values[i].intValue()==ANY_GAME) {
				finalValues[i] = context.getString(R.string.any_game);
			} else {
				finalValues[i] = String.valueOf(values[i]);
			}
		}
		return finalValues;
	}
	
	private Integer[] getRandomGameTypes() {
		// Six entries: ANY_GAME first, then the five scores in FINAL_SCORE_VALUES order. Row i of
		// the random dialog therefore maps to index i here, and a fresh array is built on every
		// call.
		Integer[] gameTypes = new Integer[FINAL_SCORE_VALUES.length+1];
		gameTypes[0] = ANY_GAME;
		gameTypes[1] = ONE_ROUND;
		gameTypes[2] = SHORT_GAME;
		gameTypes[3] = MEDIUM_GAME;
		gameTypes[4] = LONG_GAME;
		gameTypes[5] = VERY_LONG_GAME;
		return gameTypes;
	}
	
	private void saveFinalScoreValue(int pos) {
		setFinalScoreValue(FINAL_SCORE_VALUES[pos]);
	}
	
	private void saveRandomGameType(int pos) {
		setRandomGameType(getRandomGameTypes()[pos]);
	}
	
	private void setFinalScoreValue(Integer scoreValue) {
		// Rejects anything not in FINAL_SCORE_VALUES by throwing IllegalArgumentException.
		// List.contains uses Integer.equals, so the check compares values.
		if (!Arrays.asList(FINAL_SCORE_VALUES).contains(scoreValue)) {
			throw new IllegalArgumentException("Invalid score value.");
		}
		preferencesHelper.setFinalScoreValue(scoreValue);
	}
	
	private void setRandomGameType(Integer scoreValue) {
		// Accepts the five scores plus ANY_GAME; any other value throws before anything is
		// written.
		if (!(Arrays.asList(FINAL_SCORE_VALUES).contains(scoreValue) || scoreValue.intValue()==ANY_GAME)) {
			throw new IllegalArgumentException("Invalid score value.");
		}
		preferencesHelper.setRandomGameType(scoreValue);
	}
	
	/**
	 * Called after the chosen final score has been stored.
	 */
	public interface OnGamePreferencesSetListener {
		public void onGamePreferencesSet();
	}
	
	/**
	 * Receives the stored game type value, such as 2 for ANY_GAME or 101 for MEDIUM_GAME.
	 */
	public interface OnRandomGamePreferencesSetListener {
		public void onRandomGamePreferencesSet(int gameType);
	}
	
}
