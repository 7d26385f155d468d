/*
 * Runs one two-player online card match for the app, linking the hosting activity, the game screen
 * callbacks, cloud score saving, analytics and the real-time room. Outgoing game messages all pass
 * through checkQueue: when the room has exactly two connected participants they are sent at once,
 * and otherwise they wait in a FIFO queue. That queue is flushed on the next ready send or when
 * setMultiplayer builds a new GameDataHolder. Incoming messages arrive in onMessageReceived and
 * are routed by their type byte to the registered PishtiGameCallbacks. setActivity must run before
 * the network and game-flow methods, because they use rootActivity and multiplayerMessageUtils.
 * The flags isRandomGame and isGameCreatedByPlayer decide what onStartGame sends, and
 * isPlayerFirstMove, set by the first-turn exchange, decides which side deals the deck.
 */
package com.norroza.PishpirikOnline.multiplayer;

import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.norroza.PishpirikOnline.PishtiApplication;
import com.norroza.PishpirikOnline.R;
import com.norroza.PishpirikOnline.activities.RootActivity;
import com.norroza.PishpirikOnline.cloud.CloudSaveManager;
import com.norroza.PishpirikOnline.cloud.GameScores;
import com.norroza.PishpirikOnline.logic.DeckFactory;
import com.norroza.PishpirikOnline.models.CardModel;
import com.norroza.PishpirikOnline.multiplayer.callbacks.GoogleSignCallbacks;
import com.norroza.PishpirikOnline.multiplayer.callbacks.PishtiGameCallbacks;
import com.norroza.PishpirikOnline.multiplayer.gamedata.ChatMessage;
import com.norroza.PishpirikOnline.multiplayer.gamedata.GameDataHolder;
import com.norroza.PishpirikOnline.multiplayer.gamedata.GameRole;
import com.norroza.PishpirikOnline.multiplayer.messages.Message;
import com.norroza.PishpirikOnline.multiplayer.messages.MessageCreator;
import com.norroza.PishpirikOnline.preferences.GameTypeSettings;
import com.norroza.PishpirikOnline.preferences.PreferencesHelper;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Stack;

/**
 * The BaseGameSearchOptions entry points forward to the attached activity and do nothing when no
 * activity is set.
 */
public class MultiplayerGameDataMediator implements BaseGameSearchOptions {
	private final String TAG = "MultiplayerGameDataMediator";
	
	/**
	 * Source of the preferences, the first-turn chooser and the cloud save manager used
	 * throughout.
	 */
	private final PishtiApplication application;
	/**
	 * May be null; both sign-in results are dropped when no callback is registered.
	 */
	private GoogleSignCallbacks googleSignCallbacks;
	/**
	 * May be null at any time; every call through it is guarded, so events arriving with no game
	 * screen attached are silently skipped.
	 */
	private PishtiGameCallbacks pishtiGameCallbacks;
	/**
	 * Created in setMultiplayer and set to null in onMatchEnd; chat history is only recorded while
	 * it exists.
	 */
	private GameDataHolder gameDataHolder;
	/**
	 * Holds messages produced before the room is ready; poll on the LinkedList returns them in the
	 * order they were added.
	 */
	private Queue<Message> messageQueue;
	/**
	 * Null until setActivity. Some methods check for null, but onMatchEnd, leaveGame, sendMessage
	 * and the player getters use it directly.
	 */
	private RootActivity rootActivity;
	/**
	 * Null until setActivity; each analytics send checks it first.
	 */
	private EasyTracker tracker;
	
	/**
	 * True when the local player won the first-turn exchange; onPartyEnd uses it to decide whether
	 * this side creates and sends the deck.
	 */
	private boolean isPlayerFirstMove;
	/**
	 * Together with isRandomGame this marks three cases: random game, game created here, or game
	 * joined by invitation (both false).
	 */
	private boolean isGameCreatedByPlayer;
	private boolean isRandomGame;
	private boolean isMultiplayerGameInProgress;
	/**
	 * One-shot flag; onGameInterruptedByPlayer reads it and resets it to false.
	 */
	private boolean isClosedByPlayer;
	
	/**
	 * Built in setActivity from the activity's API client at that moment.
	 */
	private MultiplayerMessageUtils multiplayerMessageUtils;
	/**
	 * Only changed through setSingleGameInProgress; no logic in this class reads or sets it.
	 */
	private boolean isSingleGameInProgress;

	// Constructor
	// --------------------------------------------------
	public MultiplayerGameDataMediator(PishtiApplication pishtiApplication){
		Log.d(TAG, "MultiplayerGameDataMediator");
		application = pishtiApplication;
		// The queue lasts as long as the mediator; onMatchEnd empties it but never replaces it.
		messageQueue = new LinkedList<Message>();
	}
	
	// Initialization methods
	// --------------------------------------------------
	public void setActivity(RootActivity rootActivity){
		Log.d(TAG, "setActivity");
		this.rootActivity = rootActivity;
		// Calling setActivity again rebuilds the message helper from the new activity's client.
		multiplayerMessageUtils = new MultiplayerMessageUtils(rootActivity.getApiClient());
		
		tracker = EasyTracker.getInstance(rootActivity);
	}
	
	public void registerGoogleSignCallback(GoogleSignCallbacks googleSignCallbacks){
		Log.d(TAG, "registerGoogleSignCallback");
		this.googleSignCallbacks = googleSignCallbacks;
	}
	
	public void unregisterGoogleSignCallback(){
		Log.d(TAG, "unregisterGoogleSignCallback");
		googleSignCallbacks = null;
	}
	
	public void setPishtiGameCallbacks(PishtiGameCallbacks pishtiGameCallbacks){
		Log.d(TAG, "setPishtiGameCallbacks");
		this.pishtiGameCallbacks =	pishtiGameCallbacks;
	}
	
	public void removePishtiGameCallbacks(){
		Log.d(TAG, "removeGameCallbacks");
		pishtiGameCallbacks = null;
	}
	
	public void setGameCreatedByPlayer(boolean isGameCreatedByPlayer){
		Log.d(TAG, "setGameCreatedByPlayer");
		this.isGameCreatedByPlayer = isGameCreatedByPlayer;
		// Clearing the random flag means onStartGame sends a final score only if
		// isGameCreatedByPlayer is true.
		this.isRandomGame = false;
	}
	
	public void setRandomGame(){
		Log.d(TAG, "setRandomGame");
		this.isGameCreatedByPlayer = false;
		this.isRandomGame = true;
	}

	// Google Sign in
	// ----------------------------------------------------------------
	public void onSignInSucceeded() {
		// The sign-in analytics event is sent only when a callback is registered.
		if(googleSignCallbacks != null) {
			googleSignCallbacks.onSignInSucceeded();
			
			if(tracker != null) {
				tracker.send(MapBuilder.createEvent("event", "sign_in", "success", null).build());
			}
		}
	}
	
	public void onSignInFailed() {
		if(googleSignCallbacks != null) {
			googleSignCallbacks.onSignInFailed();
			
			if(tracker != null) {
				tracker.send(MapBuilder.createEvent("event", "sign_in", "failed", null).build());
			}
		}
	}
	
	public void beginUserInitiatedSignIn() {
		if(rootActivity != null) {
			rootActivity.beginUserInitiatedSignIn();
		
			if(tracker != null) {
				tracker.send(MapBuilder.createEvent("event", "sign_in", "start", null).build());
			}
		}
	}
	
	public void signOut() {
		if(rootActivity != null) {
			rootActivity.signOut();
		
			if(tracker != null) {
				tracker.send(MapBuilder.createEvent("event", "sign_out", "start", null).build());
			}
		}
	}
	
	public boolean isSignedIn() {
		// Reports false when no activity is attached.
		return rootActivity != null && rootActivity.isSignedIn();
	}

	// Invitations
	// ---------------------------------------
	@Override
	public void startQuickGame(int variant) {
		Log.d(TAG, "startQuickGame");
		// Without an activity the request is ignored and no screen view is tracked.
		if(rootActivity != null){
			rootActivity.startQuickGame(variant);
			
			if(tracker != null) {
				tracker.set(Fields.SCREEN_NAME, "Quick Game Fragment");
				tracker.send(MapBuilder.createAppView().build());
			}
		}		
	}

	@Override
	public void invitePlayers() {
		Log.d(TAG, "invitePlayers");
		if(rootActivity != null) {
			rootActivity.invitePlayers();
			
			if(tracker != null) {
				tracker.set(Fields.SCREEN_NAME, "Invite Friend Fragment");
				tracker.send(MapBuilder.createAppView().build());
			}
		}
	}

	@Override
	public void showInvitations() {
		Log.d(TAG, "showInvitations");
		if(rootActivity != null){
			rootActivity.showInvitations();
		}
	}
	
	@Override
	public void acceptInvitation(Invitation invitation) {
		Log.d(TAG, "acceptInvitation");
		if(rootActivity != null){
			rootActivity.acceptInvitation(invitation);
		}
	}
	
	// Leaderboard
	// -------------------------
	@Override
	public void showLeaderboard() {
		if(rootActivity != null){
			rootActivity.showLeaderboard();
			
			if(tracker != null) {
				tracker.set(Fields.SCREEN_NAME, "Leaderboard Fragment");
				tracker.send(MapBuilder.createAppView().build());
			}
		}	
	}

	// Network communication methods
	// ------------------------------------------------------
	public void onStartGame() {
		Log.d(TAG, "onStartGame");
		// Marks the match active before the setup messages are queued.
		isMultiplayerGameInProgress = true;	
		sendInitialDataToOpponent();
	}
	
	public void onResetGame() {
		Log.d(TAG, "onResetGame");
		isMultiplayerGameInProgress = true;
		
		// A reset resends only the first-turn value and total scores; the version, final score and
		// player id sent at start are not repeated.
		long firstTurnValue = application.getFirstTurnChooser().getPlayerValue();
		sendFirstTurnMessage(firstTurnValue);
			
		// Loading is asynchronous, so the total score is sent from the listener only after the
		// cloud load completes, after the first-turn message.
		application.getCloudSaveManager().requestPlayerScores(new CloudSaveManager.OnScoresLoadedListener() {
			@Override
			public void onScoresLoaded(final GameScores playerScores) {
				sendTotalScoreValue(playerScores);
				
				if(pishtiGameCallbacks != null) {
					pishtiGameCallbacks.onPlayerTotalScoreDeterminedCallback(playerScores);
				}
			}
		});
	}
	
	private void sendInitialDataToOpponent() {
		Log.d(TAG, "sendInitialDataToOpponent");
		
		// Queued first so it goes ahead of the other setup messages.
		sendAppVersionCodeMessage();
		
		// A random game sends its preferred game type as the final score plus the player id. A
		// created game sends the configured final score and applies it locally. A joined game
		// sends neither and takes the creator's value from FINAL_SCORE_VALUE_MESSAGE.
		if(isRandomGame) {
			int randomGameType = application.getPreferencesHelper().getRandomGameType();
			
			// No local onFinalScorePrepared here; the random-game length is settled when the
			// opponent's value arrives.
			sendFinalScoreValue(randomGameType);
			
			String playerId = Games.Players.getCurrentPlayerId(rootActivity.getApiClient());
			sendPlayerIdMessage(playerId);
			
		} else if(isGameCreatedByPlayer) {
			int scoreValue = application.getPreferencesHelper().getFinalScoreValue();
			
			sendFinalScoreValue(scoreValue);

			if(pishtiGameCallbacks != null) {
				pishtiGameCallbacks.onFinalScorePrepared(scoreValue);
			}
		}
	    
		// Both sides send a first-turn value, and the FIRST_TURN_MESSAGE handler compares the
		// received value through the chooser.
		long firstTurnValue = application.getFirstTurnChooser().getPlayerValue();
		sendFirstTurnMessage(firstTurnValue);
			
		application.getCloudSaveManager().requestPlayerScores(new CloudSaveManager.OnScoresLoadedListener() {
			@Override
			public void onScoresLoaded(final GameScores playerScores) {
				sendTotalScoreValue(playerScores);
				
				if(pishtiGameCallbacks != null) {
					pishtiGameCallbacks.onPlayerTotalScoreDeterminedCallback(playerScores);
				}
			}
		});
	}
	
	public void onGameEnd(int result, int totalScore, int pishtiCount, int superPishtiCount) {		
		Log.d(TAG, "onGameEnd");
		// Records the finished game in the cloud but does not leave the room; onMatchEnd does
		// that.
		isMultiplayerGameInProgress = false;
		application.getCloudSaveManager().updateCompletedGame(result,
				totalScore, pishtiCount, superPishtiCount);
		
		if(isRandomGame) {
			if(tracker != null) {
				tracker.send(MapBuilder.createEvent("game", "random_game", "completed", null).build());
			}
			
		} else {
			if(tracker != null) {
				tracker.send(MapBuilder.createEvent("game", "multiplayer", "completed", null).build());
			}
		}
	}
	
	public void onMatchEnd() {
		// Needs setActivity first. The game data and pending queue are discarded so nothing from
		// this match is sent in the next one.
		rootActivity.leaveRoom();
		
		gameDataHolder = null;
		messageQueue.clear();

		removePishtiGameCallbacks();
	}
	
	public void onPartyEnd() {
		Log.d(TAG, "onPartyEnd");
		// Only the side that moves first deals. The deck is sent to the opponent and applied
		// locally, so both sides use the same card order.
		if(isPlayerFirstMove) {
			Stack<CardModel> deck = DeckFactory.createDeck();
			
			sendInitialDeckMessage(deck);
			
			if(pishtiGameCallbacks != null) {
				pishtiGameCallbacks.onDeckCreated(deck);
			}
		}
	}
	
	public void onGameInterruptedByPlayer() {
		Log.d(TAG, "onGameInterruptedByPlayer");
		isMultiplayerGameInProgress = false;
		
		if(pishtiGameCallbacks != null) {
			// The game screen is notified before the room is left.
			pishtiGameCallbacks.onGameInterruptedByPlayer();
		}
		
		rootActivity.leaveRoom();
		
		// A deliberate close is saved as abandoned and shown in a toast; any other player
		// interruption is saved as incomplete. Resetting the flag makes the next interruption
		// count as incomplete unless it is set again.
		if(isClosedByPlayer) {
			isClosedByPlayer = false;
			
			application.getCloudSaveManager().updateAbandonedGame();
			
			Toast.makeText(rootActivity, 
					R.string.game_abandoned_by_player, 
					Toast.LENGTH_SHORT)
					.show();
			
		} else {
			application.getCloudSaveManager().updateIncompleteGame();
		}
		
		if(tracker != null) {
			if(isRandomGame) {
				tracker.send(MapBuilder.createEvent("game", "random_game", "player left", null).build());
				
			} else {
				tracker.send(MapBuilder.createEvent("game", "multiplayer", "player left", null).build());
			}
		}
	}
	
	public void onGameInterruptedByOpponent() {
		Log.d(TAG, "onGameInterruptedByOpponent");
		// The room is not left and no cloud record is written here, unlike the player-side
		// interruption.
		isMultiplayerGameInProgress = false;
		
		if(pishtiGameCallbacks != null) {
			pishtiGameCallbacks.onGameInterruptedByOpponent();
		}
		
		if(tracker != null) {
			if(isRandomGame) {
				tracker.send(MapBuilder.createEvent("game", "random_game", "opponent left", null).build());
			} else {
				tracker.send(MapBuilder.createEvent("game", "multiplayer", "opponent left", null).build());
			}
		}
	}
	
	public void leaveGame() {
		Log.d(TAG, "leaveGame");
		// Always saved as abandoned whatever isClosedByPlayer holds, and the flag is left
		// unchanged.
		isMultiplayerGameInProgress = false;
		
		if(pishtiGameCallbacks != null) {
			pishtiGameCallbacks.onGameInterruptedByPlayer();
		}
		
		rootActivity.onBackPressed();
		rootActivity.leaveRoom();
		
		application.getCloudSaveManager().updateAbandonedGame();
		Toast.makeText(rootActivity, 
				R.string.game_abandoned_by_player, 
				Toast.LENGTH_SHORT)
				.show();
	}
	
	public boolean isMultiplayerGameInProgress() {
		return isMultiplayerGameInProgress;
	}
	
	public boolean isSingleGameInProgress() {
		return isSingleGameInProgress;
	}
	
	public void setSingleGameInProgress(boolean value) {
		isSingleGameInProgress = value;
	}

	public void onMessageReceived(RealTimeMessage realTimeMessage) {
		Log.d(TAG, "onMessageReceived");
		
		// Null messages, null data and zero-length data are rejected before the first byte is
		// read, which would otherwise index an empty array.
		if(realTimeMessage == null ||
				realTimeMessage.getMessageData() == null || 
				realTimeMessage.getMessageData().length == 0) {
			
			Log.e(TAG, "Received empty message");
			return;
			
		} else {			
			// The first byte identifies the message type
			byte messageDescription = realTimeMessage.getMessageData()[0];
			
			switch (messageDescription) {
			
				case Message.TOTAL_SCORE_MESSAGE:
				{
					Log.d(TAG, "received TOTAL_SCORE_MESSAGE");
					
					GameScores opponentScores = MessageCreator.handleTotalScoreMessage(realTimeMessage.getMessageData());
					
					// A score payload that parses to null is ignored.
					if(pishtiGameCallbacks != null && opponentScores != null){
						pishtiGameCallbacks.onOpponentTotalScoreDeterminedCallback(opponentScores);
					}
					
					break;
				}
				
				case Message.FINAL_SCORE_VALUE_MESSAGE:
				{
					Log.d(TAG, "received FINAL_SCORE_VALUE_MESSAGE");
					
					int scoreValue = MessageCreator.handleFinalScoreMessage(realTimeMessage.getMessageData());
					
					// Reconciles the game length in a random game. A received ANY_GAME defers to the
					// local random type, and a local ANY_GAME defers to the received value. If
					// both are ANY_GAME, the result is ONE_ROUND. For example, local ANY_GAME with
					// received 51 gives 51, and local 51 with received ANY_GAME gives 51.
					if(isRandomGame &&
							application.getPreferencesHelper().getRandomGameType() == GameTypeSettings.ANY_GAME &&
							scoreValue == GameTypeSettings.ANY_GAME ) {
						
						if(pishtiGameCallbacks != null) {
							pishtiGameCallbacks.onFinalScorePrepared(GameTypeSettings.ONE_ROUND);
						}
						
					} else if(isRandomGame && scoreValue == GameTypeSettings.ANY_GAME) {
						if(pishtiGameCallbacks != null) {
							pishtiGameCallbacks.onFinalScorePrepared(application.getPreferencesHelper().getRandomGameType());
						}
						
					} else if(isRandomGame &&
							application.getPreferencesHelper().getRandomGameType() == GameTypeSettings.ANY_GAME) {
						
						if(pishtiGameCallbacks != null) {
							pishtiGameCallbacks.onFinalScorePrepared(scoreValue);
						}
						
					} else {					
						// Non-random games use the received value as is. A random game where
						// neither side chose ANY_GAME also uses the received value, so local 51
						// with a different received value gives the received one.
						if(pishtiGameCallbacks != null) {
							pishtiGameCallbacks.onFinalScorePrepared(scoreValue);
						}
					}				
					break;
				}
				
				case Message.INITIAL_DECK_MESSAGE:
				{
					Log.d(TAG, "received INITIAL_DECK_MESSAGE");
					
					Stack<CardModel> cards = MessageCreator.handleInitialDeckMessage(realTimeMessage.getMessageData());
					
					// A null or empty deck is logged and dropped, so no deck reaches the game
					// screen from this message.
					if(cards == null || cards.isEmpty()) {
						Log.e(TAG, "Received empty initial deck.");
						
					} else {
						if(pishtiGameCallbacks != null) {
							pishtiGameCallbacks.onDeckCreated(cards);
						}
					}
					break;
				}
				
				case Message.FIRST_TURN_MESSAGE:
				{
					Log.d(TAG, "received FIRST_TURN_MESSAGE");
					
					long opponentFirstTurnValue = MessageCreator.handleFirstTurnMessage(realTimeMessage.getMessageData());
					// The opponent's value must be stored before asking the chooser who moves
					// first.
					application.getFirstTurnChooser().setOpponentValue(opponentFirstTurnValue);
					
					if(application.getFirstTurnChooser().isOpponentFirstTurn()) {
						isPlayerFirstMove = false;
						
					} else {
						// The winner of the exchange deals right away, which also makes it the
						// dealer in onPartyEnd until switchPlayerFirstMove flips the flag.
						isPlayerFirstMove = true;
						
						Stack<CardModel> deck = DeckFactory.createDeck();
						
						sendInitialDeckMessage(deck);
						
						if(pishtiGameCallbacks != null) {
							pishtiGameCallbacks.onDeckCreated(deck);
						}
					}
					break;
				}
				
				case Message.TURN_TO_MOVE_MESSAGE:
				{
					Log.d(TAG, "received TURN_TO_MOVE_MESSAGE");
					
					if(pishtiGameCallbacks != null) {
						// The decoded card is passed to onPlayerTurn without a check on the parsed
						// result.
						pishtiGameCallbacks.onPlayerTurn(MessageCreator.handleCardMessage(realTimeMessage.getMessageData()));
					}
						
					break;
				}
				
				case Message.PLAYER_ID_MESSAGE:
				{
					Log.d(TAG, "received PLAYER_ID_MESSAGE");
					
					if(pishtiGameCallbacks != null) {
						pishtiGameCallbacks.onOpponentIdReceived(MessageCreator.handlePlayerIdMessage(realTimeMessage.getMessageData()));
					}
					
					break;
				}
				
				case Message.NEW_ROUND_MESSAGE:
				{
					Log.d(TAG, "received NEW_ROUND_MESSAGE");
					
					if(pishtiGameCallbacks != null) {
						pishtiGameCallbacks.onNewRoundMessageReceived(MessageCreator.handleNewRoundMessage(realTimeMessage.getMessageData()));
					}
					
					break;
				}
				
				case Message.VERSION_CODE_MESSAGE:
				{
					Log.d(TAG, "received VERSION_CODE_MESSAGE");
					
					PreferencesHelper preferencesHelper = application.getPreferencesHelper();
					
					int opponentAppVersionCode = MessageCreator.handleVersionCodeMessage(realTimeMessage.getMessageData());
					int playerAppVersionCode = preferencesHelper.getCurrentVersionCode();
					
					Log.d(TAG, "opponent version message received -> " + opponentAppVersionCode + " playerAppVersionCode : " + playerAppVersionCode);
					
					// Only a newer opponent version marks the app outdated and stores that
					// version. For example, local 12 and opponent 14 set outdated and write 14,
					// while an equal or older code is ignored.
					if(playerAppVersionCode < opponentAppVersionCode){
						preferencesHelper.setOutDated(true);
						preferencesHelper.writeVersion(opponentAppVersionCode);
					}
					
					break;
				}
				
				case Message.CHAT_MESSAGE:
				{
					Log.d(TAG, "received CHAT_MESSAGE");
					
					String message = MessageCreator.handleChatMessage(realTimeMessage.getMessageData());
					
					if(gameDataHolder != null) {
						// Recorded under OPPONENT only while a GameDataHolder exists; the callback
						// still fires without one.
						gameDataHolder.addChatMessageToChatHistory(new ChatMessage(GameRole.OPPONENT, message));
					}
					
					if(pishtiGameCallbacks != null) {
						pishtiGameCallbacks.onChatMessageReceived(message);
					}
					
					break;
				}
				
				// Unknown type bytes are ignored.
				default:
					break;
			}
		}
	}
	
	public void sendMoveMessage(CardModel card) {
		Log.d(TAG, "sendMoveMessage");
		checkQueue(MessageCreator.createMoveDescriptionMessage(card));
	}
	
	
	public void sendChatMessage(String message) {
		if(gameDataHolder != null) {
			// Own messages are recorded under PLAYER before sending, so the history holds both
			// sides in order.
			gameDataHolder.addChatMessageToChatHistory(new ChatMessage(GameRole.PLAYER, message));
		}
		
		checkQueue(MessageCreator.createChatMessage(message));
	}
	
	public void sendNewRoundMessage(boolean isPartyEnd) {
		Log.d(TAG, "sendNewRoundMessage");
		checkQueue(MessageCreator.createNewRoundMessage(isPartyEnd));
	}
	
	private void sendTotalScoreValue(final GameScores playerScores) {
		Log.d(TAG, "sendTotalScoreValue");
		checkQueue(MessageCreator.createTotalScoreMessage(playerScores));
	}
	
	private void sendInitialDeckMessage(Stack<CardModel> cards) {
		Log.d(TAG, "sendInitialDeckMessage");
		checkQueue(MessageCreator.createInitialDeckMessage(cards));
	}
	
	private void sendFinalScoreValue(int preferencesScore) {
		Log.d(TAG, "sendFinalScoreValue");
		checkQueue(MessageCreator.createFinalScoreValue(preferencesScore));
	}
	
	private void sendFirstTurnMessage(long firstTurnValue) {
		Log.d(TAG, "sendFirstTurnMessage");
		checkQueue(MessageCreator.createFirstTurnMessage(firstTurnValue));
	}
	
	private void sendPlayerIdMessage(String playerId) {
		Log.d(TAG, "sendPlayerIdMessage");
		checkQueue(MessageCreator.createPlayerIdMessage(playerId));
	}
	
	private void sendAppVersionCodeMessage() {
		Log.d(TAG, "sendAppVersionCodeMessage");
		
		final int appVersionCode = application.getPreferencesHelper().getCurrentVersionCode();
		
		// A version code of 0 is not sent, so the opponent never marks itself outdated from this
		// side.
		if(appVersionCode != 0) {
			checkQueue(MessageCreator.createVersionCodeMessage(appVersionCode));
		}
	}
	
	public void setMultiplayer(Room room) {
		Log.d(TAG, "setMultiplayer");
		// Needs a connected API client with a signed-in player.
		final String playerId = Games.Players.getCurrentPlayerId(rootActivity.getApiClient());
		
		gameDataHolder = new GameDataHolder(room, playerId, isRandomGame);
		// Flushes everything queued while the room was forming, without the readiness check that
		// checkQueue makes.
		clearQueue();
	}
	
	private boolean isPishtiClientReady(){
		Log.d(TAG, "isPishtiClientReady");
		final Room room = rootActivity.getRoom();
		
		// Ready means an API client, a current room and exactly two participants who are all
		// connected.
		return rootActivity.getApiClient() != null && room != null && isParticipantsReady(room);
	}
	
	private boolean isParticipantsReady(Room room){
		Log.d(TAG, "isParticipantsReady");
		final List<Participant> participants = room.getParticipants();
		boolean isParticipantsReady = false;
		
		// A null list, or any count other than two, leaves the room not ready.
		if(participants != null && participants.size() == 2){
			isParticipantsReady = true;
			for(Participant participant : participants){
				if(!participant.isConnectedToRoom()){
					isParticipantsReady = false;
					break;
				}
			}
		}
		
		return isParticipantsReady;
	}
	
	private void checkQueue(Message message){
		if(isPishtiClientReady()){
			// The backlog goes out first so earlier messages stay ahead of this one.
			clearQueue();
			sendMessage(message);
		} else {
			// Stays queued until a later send finds the room ready or setMultiplayer flushes the
			// queue.
			messageQueue.add(message);
		}
	}
	
	private void clearQueue(){
		while(!messageQueue.isEmpty()){
			// poll removes the head each time, so the loop ends once every queued message is sent.
			sendMessage(messageQueue.poll());
		}
	}

	private void sendMessage(Message message) {
		// The room and sender id are looked up fresh for every send, so a room replaced on the
		// activity is picked up.
		multiplayerMessageUtils.sendMessage(rootActivity.getRoom(), 
				Games.Players.getCurrentPlayerId(rootActivity.getApiClient()),
				message);
	}
	
	public void setGameClosedByPlayer() {
		// Consumed by the next onGameInterruptedByPlayer call, which saves an abandoned game
		// instead of an incomplete one.
		isClosedByPlayer = true;
	}
	
	public boolean isPlayerFirstMove() {
		return isPlayerFirstMove;
	}
	
	public boolean isAllowAutoMove() {
		return application.getPreferencesHelper().isAutoMoveEnabled();
	}
	
	public boolean isVibrationEnabled() {
		return application.getPreferencesHelper().isVibrationEnabled();
	}
	
	public boolean isSoundEnabled() {
		return application.getPreferencesHelper().isSoundEnabled();
	}
	
	public void switchPlayerFirstMove() {
		// Flips which side deals the deck at the next onPartyEnd.
		isPlayerFirstMove = !isPlayerFirstMove;
	}
	
	public GameDataHolder getCurrentGameData() {
		return gameDataHolder;
	}
	
	public String getSinglePlayerName() {
		return Games.Players.getCurrentPlayer(rootActivity.getApiClient()).getDisplayName();
	}
	
	public Uri getSinglePlayerImage() {
		return Games.Players.getCurrentPlayer(rootActivity.getApiClient()).getIconImageUri();
	}
	
	public GoogleApiClient getApiClient() {
		return rootActivity.getApiClient();
	}
	
	public void setWaitScreen(boolean isShow) {
		if(isShow) {
			rootActivity.waitingDialog.show();
			
		} else if(rootActivity.waitingDialog.isShowing()) {
			rootActivity.waitingDialog.dismiss();
		}
	}
}
