/*
 * Builds, once per process in onCreate, the shared helpers that other code reaches through the
 * getters, and sets up the process-wide image loader. The getters return null until onCreate has
 * run. The ads flag starts as true and is replaced by the stored preference at startup.
 */
package com.norroza.PishpirikOnline;

import android.app.Application;

import com.norroza.PishpirikOnline.cloud.CloudSaveManager;
import com.norroza.PishpirikOnline.fragments.utils.FragmentNavigator;
import com.norroza.PishpirikOnline.multiplayer.FirstTurnChooser;
import com.norroza.PishpirikOnline.multiplayer.MultiplayerGameDataMediator;
import com.norroza.PishpirikOnline.preferences.PreferencesHelper;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.Random;

public class PishtiApplication extends Application {

	private static final String TAG = "Application";

	/**
	 * マルチプレイのためのアクティビティ間のデータを共有するクラス。
	 */
	private MultiplayerGameDataMediator multiplayerGameDataMediator;

	/**
	 * フラグメント間の移動を担うクラス。
	 */
	private FragmentNavigator fragmentNavigator;

	/**
	 * 親となる選手を決めるクラス。
	 */
	private FirstTurnChooser firstTurnChooser;

	/**
	 * 設定を読み書きするクラス。
	 */
	private PreferencesHelper preferencesHelper;

	private CloudSaveManager cloudSaveManager;

	public boolean shouldShowAds() {

		return showAds;
	}

	public void setShowAds(boolean showAds) {

		this.showAds = showAds;
	}

	/**
	 * The true default only holds until onCreate overwrites it with the preference value.
	 */
	private boolean showAds = true;

	/**
	 * 乱数ジェネレーター。
	 * */
	public static Random randomGenerator;

	@Override
	public void onCreate() {

		super.onCreate();

		multiplayerGameDataMediator = new MultiplayerGameDataMediator(this);

		fragmentNavigator = new FragmentNavigator();

		firstTurnChooser = new FirstTurnChooser();

		// Must be created before the ads flag is read from it further down in onCreate.
		preferencesHelper = new PreferencesHelper(this);

		cloudSaveManager = new CloudSaveManager(this);

		// Static, so every class shares one generator, which stays null until onCreate and is
		// replaced on each call.
		randomGenerator = new Random();

		// The show ads setting is read from the preferences once on startup
		// and kept in memory; later changes go through setShowAds().
		showAds = preferencesHelper.shouldShowAds();
		File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext());
		// Weak references let the garbage collector reclaim cached bitmaps under memory pressure,
		// while the disc cache in the app cache directory has no size cap.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.memoryCache(new WeakMemoryCache()).discCache(new UnlimitedDiscCache(cacheDir))
				.build();
		// ImageLoader.getInstance() returns a process-wide singleton, so this configuration
		// applies to every later image load.
		ImageLoader.getInstance().init(config); // Do it on Application start
	}

	// ----------------------------- GETTERS ------------------------------

	public MultiplayerGameDataMediator getMultiplayerGameDataMediator() {

		return multiplayerGameDataMediator;
	}

	public FragmentNavigator getFragmentNavigator() {

		return fragmentNavigator;
	}

	public FirstTurnChooser getFirstTurnChooser() {

		return firstTurnChooser;
	}

	public PreferencesHelper getPreferencesHelper() {

		return preferencesHelper;
	}

	public CloudSaveManager getCloudSaveManager() {

		return cloudSaveManager;
	}
}
