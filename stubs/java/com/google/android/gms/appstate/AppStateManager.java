// Stand-in for Google Play services' AppStateManager (cloud save): a key-to-bytes store kept in the
// app's private storage, one file per key under files/appstate, so the data outlives a restart.
// Nothing leaves the phone, so there are never conflicts to resolve.
package com.google.android.gms.appstate;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class AppStateManager {

	private static final String TAG = "AppStateManager";

	private AppStateManager() {
	}

	/** Answers on the main looper with the bytes stored under the key (null when none are). */
	public static PendingResult<StateResult> load(GoogleApiClient client, int stateKey) {
		final StateResult result = new StateResult(new StateLoadedResult(read(client, stateKey)));
		return new PendingResult<StateResult>() {
			@Override
			public void setResultCallback(final ResultCallback<StateResult> callback) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.onResult(result);
					}
				});
			}
		};
	}

	public static void update(GoogleApiClient client, int stateKey, byte[] data) {
		write(client, stateKey, data);
	}

	public static void resolve(GoogleApiClient client, int stateKey, String resolvedVersion, byte[] resolvedData) {
		write(client, stateKey, resolvedData);
	}

	private static File file(GoogleApiClient client, int stateKey) {
		return new File(new File(client.getContext().getFilesDir(), "appstate"), String.valueOf(stateKey));
	}

	private static byte[] read(GoogleApiClient client, int stateKey) {
		File file = file(client, stateKey);
		if (!file.exists()) {
			return null;
		}
		try {
			return Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			Log.e(TAG, "Could not read state " + stateKey, e);
			return null;
		}
	}

	private static void write(GoogleApiClient client, int stateKey, byte[] data) {
		File file = file(client, stateKey);
		try {
			if (data == null) {
				Files.deleteIfExists(file.toPath());
			} else {
				file.getParentFile().mkdirs();
				Files.write(file.toPath(), data);
			}
		} catch (IOException e) {
			Log.e(TAG, "Could not store state " + stateKey, e);
		}
	}

	/** The answer of load(): the stand-in always has the loaded data, never a conflict. */
	public static final class StateResult {

		private final StateLoadedResult loadedResult;

		private StateResult(StateLoadedResult loadedResult) {
			this.loadedResult = loadedResult;
		}

		public StateLoadedResult getLoadedResult() {
			return loadedResult;
		}

		public StateConflictResult getConflictResult() {
			return null;
		}
	}

	public static final class StateLoadedResult {

		private final byte[] localData;

		private StateLoadedResult(byte[] localData) {
			this.localData = localData;
		}

		public byte[] getLocalData() {
			return localData;
		}
	}

	/** A conflict between the phone's copy and the server's; the stand-in never makes one. */
	public static final class StateConflictResult {

		private final int stateKey;
		private final String resolvedVersion;
		private final byte[] serverData;

		private StateConflictResult(int stateKey, String resolvedVersion, byte[] serverData) {
			this.stateKey = stateKey;
			this.resolvedVersion = resolvedVersion;
			this.serverData = serverData;
		}

		public byte[] getServerData() {
			return serverData;
		}

		public int getStateKey() {
			return stateKey;
		}

		public String getResolvedVersion() {
			return resolvedVersion;
		}
	}
}
