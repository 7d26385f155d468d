/*
 * Keeps a player's cumulative game statistics in one cloud app-state slot (key 0) and reads them
 * back. Each update method stores a one-game delta in gameResult and then loads the saved slot.
 * When that load returns, onResult adds the delta to the loaded totals, writes them back and, if
 * the client is connected, submits the new total to a leaderboard. requestPlayerScores is a
 * separate read path: its own callback passes the decoded scores to the registered listener, and
 * on a conflict it keeps the server copy. setClients must be called before any update or request,
 * because every cloud call uses apiClient.
 */
package com.norroza.PishpirikOnline.cloud;

import android.content.Context;

import com.norroza.PishpirikOnline.R;
import com.google.android.gms.appstate.AppStateManager;
import com.google.android.gms.appstate.AppStateManager.StateConflictResult;
import com.google.android.gms.appstate.AppStateManager.StateLoadedResult;
import com.google.android.gms.appstate.AppStateManager.StateResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;

public class CloudSaveManager implements ResultCallback<StateResult> {

	public interface OnScoresLoadedListener {
		void onScoresLoaded(GameScores scores);
	}
	
	private GoogleApiClient apiClient;

	private static final String TAG = CloudSaveManager.class.getSimpleName();
	
	private static final int SCORES_KEY = 0;
	
	private static final String
		APP_STATE_CLIENT_MISSING_EXCEPTION = "Did you forget to set AppStateClient?",
		GAMES_CLIENT_MISSING_EXCEPTION = "Did you forget to set GamesClient?",
		ILLEGAL_GAME_RESULT_ARGUMENT = "Argument should be one of the following constants: " +
				"WIN = " + GameScores.WIN + ", " +
				"LOSE = " + GameScores.LOSE + ", " + 
				"DRAW = " + GameScores.DRAW;
	
	private final Context context;
	
	/**
	 * Delta from the latest update call, read only when the asynchronous load returns. If a second
	 * update call comes before the first load finishes, it replaces this value, and both pending
	 * loads then apply the newer delta.
	 */
	private GameScores gameResult;
	
	/**
	 * Receives the decoded scores from requestPlayerScores. removeCallbacks sets it to null, after
	 * which results that arrive are dropped.
	 */
	private OnScoresLoadedListener listener;
	
	public CloudSaveManager(Context context) {
		this.context = context;
	}

	public void setClients(GoogleApiClient apiClient) {
		this.apiClient = apiClient;
	}
	
	/**
	 * Adds the result of a completed game to the player's saved data
	 * 
	 * @param result One of the following: {@code GameScores.WIN, GameScores.LOSE, 
	 * 					GameScores.DRAW}
	 * @param scores the scores of that game
	 * @param pishtiCount the number of pishtys that game
	 * @param superPishtiCount the number of super pishtys that game
	 */
	public void updateCompletedGame(int result, int scores,
									int pishtiCount, int superPishtiCount) {
		
		// Exactly one of these becomes 1. An unknown result throws before gameResult changes or
		// any load starts.
		int win = 0, lose = 0, draw = 0;
		
		switch (result) {
			case GameScores.WIN:
				win = 1;
				break;
			case GameScores.LOSE:
				lose = 1;
				break;
			case GameScores.DRAW:
				draw = 1;
				break;
			default:
				throw new IllegalArgumentException(ILLEGAL_GAME_RESULT_ARGUMENT);				
		}
		
		// Delta for one completed game. For example, a win with 40 points, 2 pishtis and 1 super
		// pishti gives completed 1, wins 1, total 40, pishti 2 and super pishti 1.
		gameResult = new GameScores(1, 0, win, lose, draw, scores, pishtiCount, superPishtiCount);

		requestCurrentScores();
	}

	/**
	 * This will increment incomplete games only
	 */
	public void updateIncompleteGame() {
		gameResult = new GameScores(0, 1, 0, 0, 0, 0, 0, 0);
		requestCurrentScores();
	}

	public void updateAbandonedGame() {
		// Counts the game as incomplete and takes 50 from the total. Stored values below zero are
		// written as 0, so a saved total of 30 becomes -20 in memory and 0 in the slot.
		gameResult = new GameScores(0, 1, 0, 0, 0, -50, 0, 0);
		requestCurrentScores();
	}
	
	/**
	 * Request player's scores
	 * @param listener called when the scores have been loaded
	 */
	public void requestPlayerScores(OnScoresLoadedListener listener) {
		
		this.listener = listener;
		
		// Uses its own callback rather than this class's onResult, so reading scores never applies
		// gameResult.
		AppStateManager.load(apiClient, SCORES_KEY).setResultCallback(
				new ResultCallback<StateResult>() {
					@Override
					public void onResult(StateResult appStateResult) {
						
						StateConflictResult conflictResult = appStateResult.getConflictResult();
						StateLoadedResult loadedResult = appStateResult.getLoadedResult();
						
						// Loaded data is preferred over a conflict. If neither result is present,
						// nothing is reported.
						if (loadedResult != null) {
							processResult(loadedResult.getLocalData());
						}
						else if (conflictResult != null) {
							processConflict(conflictResult);
						}
					}
				});
	}
	
	private void processResult(byte[] scoresData) {
		if (listener != null) {
			listener.onScoresLoaded(new GameScores(scoresData));
		}
	}
	
	private void processConflict(StateConflictResult conflictResult) {
		
		byte[] serverData = conflictResult.getServerData();
		
		// Marks the conflict resolved by keeping the server copy, then reports that same copy to
		// the listener.
		AppStateManager.resolve(apiClient, conflictResult.getStateKey(),
									conflictResult.getResolvedVersion(), serverData);
		
		processResult(serverData);
	}
	
	public void removeCallbacks() {
		listener = null;
	}
	
	private void updateData(GameScores currentScores) {
		
		// Adds every field of the delta to the loaded totals, then writes all 32 bytes back under
		// the same key.
		currentScores.addCompletedGames(gameResult.getCompletedGames());
		currentScores.addIncompleteGames(gameResult.getIncompleteGames());
		currentScores.addWins(gameResult.getWins());
		currentScores.addLoses(gameResult.getLoses());
		currentScores.addTotalScores(gameResult.getTotalScores());
		currentScores.addPishtiScores(gameResult.getPishtiScores());
		currentScores.addSuperPishtiScores(gameResult.getSuperPishtiScores());
		currentScores.addDraws(gameResult.getDraws());
		
		AppStateManager.update(apiClient, SCORES_KEY, currentScores.getByteArray());
	}

	private void requestCurrentScores() {
		// The result goes to this class's onResult, which is where gameResult is applied.
		AppStateManager.load(apiClient, SCORES_KEY).setResultCallback(this);
	}
	
	private void checkGamesClient() {
		if (apiClient == null) {
			throw new IllegalStateException(GAMES_CLIENT_MISSING_EXCEPTION);
		}
	}
	
	@Override
	public void onResult(StateResult appStateResult) {
		
		StateConflictResult conflictResult = appStateResult.getConflictResult();
		StateLoadedResult loadedResult = appStateResult.getLoadedResult();
		
		if (loadedResult != null) {
			processStateLoaded(loadedResult);
		}
		else if (conflictResult != null) {
			processStateConflict(conflictResult);
		}
	}

	private void processStateLoaded(StateLoadedResult loadedResult) {
		
		// Missing or short local data decodes as all zeros, so the first save starts from the
		// delta alone.
		GameScores currScores = new GameScores(loadedResult.getLocalData());
		
		updateData(currScores);
		
		// Throws IllegalStateException when no client was set with setClients.
		checkGamesClient();
		
		// The leaderboard receives the in-memory total after the delta is added. This is the value
		// before getByteArray clamps negatives to 0.
		if (apiClient.isConnected()) {
			Games.Leaderboards.submitScore(apiClient,
					context.getString(R.string.leaderboard_id), currScores.getTotalScores());
		}
	}

	private void processStateConflict(StateConflictResult conflictResult) {
		// conflicts are not handled while updating scores
	}
}
