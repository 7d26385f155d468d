/*
 * Wraps a private SharedPreferences file named after the package, offering typed getters and
 * setters for game length, random game type, auto move, sound, vibration, update status, stored
 * version and the ad flag. Each setter writes with commit, so it blocks until the value is stored.
 * Getters that read preferences fall back to fixed defaults when a key was never written.
 */
package com.norroza.PishpirikOnline.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.norroza.PishpirikOnline.R;

public class PreferencesHelper {
	
	private final Context context;
	private final SharedPreferences preferences;
	
	private static final String FINAL_SCORE_KEY = "FINAL_SCORE_KEY";
	private static final String RANDOM_GAME_TYPE = "RANDOM_GAME_TYPE";
	private static final String AUTO_MOVE_KEY = "AUTO_MOVE_KEY";	
	private static final String SOUND_KEY = "SOUND_KEY";	
	private static final String VIBRATION_KEY = "VIBRATION_KEY";
	private static final String OUT_DATED_KEY = "OUT_DATED_KEY";
	private static final String VERSION_CODE_KEY = "VERSION_CODE_KEY";
	private static final String SHOW_ADS = "SHOW_ADS";
	
	public PreferencesHelper(Context context) {
		this.context = context;
		this.preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}
	
	public int getFinalScoreValue() {
		// Returns SHORT_GAME (51) when no score was saved.
		return preferences.getInt(FINAL_SCORE_KEY, GameTypeSettings.SHORT_GAME);
	}
	
	public void setFinalScoreValue(Integer scoreValue) {
		// Unboxes scoreValue, so a null argument throws NullPointerException.
		preferences.edit().putInt(FINAL_SCORE_KEY, scoreValue).commit();
	}
	
	public int getRandomGameType() {
		// Returns ANY_GAME (2) when no type was saved.
		return preferences.getInt(RANDOM_GAME_TYPE, GameTypeSettings.ANY_GAME);
	}
	
	public void setRandomGameType(Integer scoreValue) {
		preferences.edit().putInt(RANDOM_GAME_TYPE, scoreValue).commit();
	}
	
	public void setAutoMoveOption(boolean autoMove) {
		preferences.edit().putBoolean(AUTO_MOVE_KEY, autoMove).commit();
	}
	
	public boolean isAutoMoveEnabled() {
		return preferences.getBoolean(AUTO_MOVE_KEY, true);
	}
	
	public boolean isSoundEnabled() {
		return preferences.getBoolean(SOUND_KEY, true);
	}
	
	public void setSoundEnabled(boolean soundEnabled) {
		preferences.edit().putBoolean(SOUND_KEY, soundEnabled).commit();
	}
	
	public boolean isVibrationEnabled() {
		return preferences.getBoolean(VIBRATION_KEY, true);
	}
	
	public void setVibrationEnabled(boolean vibrationEnabled) {
		preferences.edit().putBoolean(VIBRATION_KEY, vibrationEnabled).commit();
	}
	
	public boolean isOutDated() {
		return preferences.getBoolean(OUT_DATED_KEY, false);
	}
	
	public void setOutDated(boolean isOutDated) {
		preferences.edit().putBoolean(OUT_DATED_KEY, isOutDated).commit();
	}
	
	public void writeVersion(int versionCode) {
		preferences.edit().putInt(VERSION_CODE_KEY, versionCode).commit();
	}
	
	public int getCurrentVersionCode() {
		// Reads the game_version resource rather than preferences. getLastWrittenVersion returns 0
		// until writeVersion is first called.
		return context.getResources().getInteger(R.integer.game_version);
	}
	
	public int getLastWrittenVersion() {
		return preferences.getInt(VERSION_CODE_KEY, 0);
	}
	
	public boolean shouldShowAds() {
		return preferences.getBoolean(SHOW_ADS, true);
	}
	
	/**
	 * Writes the argument straight to SHOW_ADS, so shouldShowAds afterwards returns whatever was
	 * passed here.
	 */
	public void setNoAdsPurchased(boolean doShowAds) {
		preferences.edit().putBoolean(SHOW_ADS, doShowAds).commit();
	}
	
}
