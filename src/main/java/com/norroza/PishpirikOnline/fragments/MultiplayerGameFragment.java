/*
 * Runs the screen for one online two-player card match. It reacts to events from the shared
 * multiplayer mediator and the local game manager, drives the CardTable view, and shows a
 * 30-second countdown for whichever side is to move. onViewCreated registers this fragment with
 * the mediator and starts the game. onDeckCreated lays the initial pile and picks the first mover.
 * After that, turns alternate: a local pick or an expired player timer goes through makePlayerMove
 * or makeMoveForPlayer to setOpponentTurnToMove, and an incoming opponent card goes through
 * onPlayerTurn and makeOpponentMove to setPlayerTurnToMove. The fields timer, isPlayerMove,
 * shouldPause and dialog are shared across these paths.
 */
package com.norroza.PishpirikOnline.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.norroza.PishpirikOnline.PishtiApplication;
import com.norroza.PishpirikOnline.R;
import com.norroza.PishpirikOnline.activities.RootActivity;
import com.norroza.PishpirikOnline.animation.OnCardAnimationListener;
import com.norroza.PishpirikOnline.cards.CardTable;
import com.norroza.PishpirikOnline.cards.CardView;
import com.norroza.PishpirikOnline.cloud.GameScores;
import com.norroza.PishpirikOnline.logic.GameTypes;
import com.norroza.PishpirikOnline.logic.OnSuperScoresCollectedListener;
import com.norroza.PishpirikOnline.models.CardModel;
import com.norroza.PishpirikOnline.multiplayer.MultiplayerGameDataMediator;
import com.norroza.PishpirikOnline.multiplayer.MultiplayerGameManager;
import com.norroza.PishpirikOnline.multiplayer.callbacks.MultiplayerGameCallbacks;
import com.norroza.PishpirikOnline.multiplayer.callbacks.PishtiGameCallbacks;
import com.norroza.PishpirikOnline.timer.CountDownTimer;
import com.norroza.PishpirikOnline.utils.ChatMessages;
import com.norroza.PishpirikOnline.utils.DisplayMetricsUtils;
import com.norroza.PishpirikOnline.utils.StringValidationUtils;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Acts as the callback target for the game manager and the mediator, and receives the opponent's
 * profile lookup result through onResult.
 */
public class MultiplayerGameFragment extends Fragment implements MultiplayerGameCallbacks, PishtiGameCallbacks,
        ResultCallback<People.LoadPeopleResult> {
	private static final String TAG = "MultiplayerGameFragment";
	
	/**
	 * Milliseconds per second, used both as the countdown tick and as the divisor that turns
	 * remaining milliseconds into whole seconds. INTERVAL below is counted in seconds, not
	 * milliseconds, because it is compared with those whole seconds.
	 */
	private static final int SECOND = 1000;
    // 30 sec
    private static final int PERIOD = 30 * SECOND;
    // 10 sec
    private static final int INTERVAL = 10;
    //vibration
	private static final int VIBRATE_TIME = 500;
    
    /**
     * The cast in onCreate depends on onAttach, which runs first and throws for any other host
     * activity.
     */
    private RootActivity rootActivity;
    private CardTable cardTable;    
    /**
     * Both listeners are empty implementations; they are handed to the game manager at creation
     * and again in reset.
     */
    private OnSuperScoresCollectedListener playerListener;
    private OnSuperScoresCollectedListener opponentListener;
    private MultiplayerGameManager gameManager;
    /**
     * True while it is the local player's turn. It is set in onDeckCreated and by the two turn
     * setters, and read when the deal animation ends to decide whether the table accepts picks.
     */
    private boolean isPlayerMove;
    
    private ChatMessages chatMessages;
    
    
    private EditText messageBox;
    private ScrollView chatArea;
    private ImageButton btnSendMessage;    
    private RelativeLayout chatLayout;
    
    /**
     * Holds at most one countdown at a time. Every starter cancels the previous timer first, and
     * the field is set to null wherever a countdown is stopped, so a stale timer cannot fire an
     * automatic move.
     */
    private CountDownTimer timer;
    /**
     * Set by onNewDeal and cleared by the next turn setter, which pauses the new countdown and
     * hides both bars. The end of the deal animation in onCardsGiven shows the bar again and
     * resumes the countdown.
     */
    private boolean shouldPause;
    
    private ToggleButton btnEnableDisableChat;
    
    /**
     * Obtained from the application object in onCreate; it carries network messages, the sound and
     * vibration settings, and the current game data.
     */
    private MultiplayerGameDataMediator multiplayerGameDataMediator;
    
    /**
     * Used only to load the opponent's larger profile photo in displayOpponentInfo, with mOptions.
     */
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;
    
    /**
     * The most recently created dialog, kept so that hidePreviousDialog can dismiss it before
     * another one replaces it or the screen is left.
     */
    private Dialog dialog;
    /**
     * Created on the first beep and released in onDestroy.
     */
    private ToneGenerator toneGenerator;
    private PishtiApplication application;
    
    /**
     * Created only when the application allows ads; displayInterstitial checks the same flag
     * before touching it.
     */
    private InterstitialAd interstitial;
	private EasyTracker tracker;
    
    /**
     * The order matters here. The listeners must exist before the game manager is built with them,
     * and application must be set before initAd reads shouldShowAds from it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        tracker = EasyTracker.getInstance(getActivity());
        
        rootActivity = (RootActivity) getActivity();
        
        initSuperScoresCallbacks();
        
        // The manager reports moves, collections, deals and the game end back to this fragment
        // through setGameCallbacks.
        gameManager = new MultiplayerGameManager(getActivity(), playerListener, opponentListener);
        gameManager.setGameCallbacks(this);
        
        application = (PishtiApplication) getActivity().getApplication();
        multiplayerGameDataMediator = application.getMultiplayerGameDataMediator();
        
        mImageLoader = ImageLoader.getInstance();
		// Power-of-two downsampling and a disk cache apply to every image that displayOpponentInfo
		// loads.
		mOptions = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)		
			.cacheOnDisc(true)
			.build();
		
		
		initAd();
    }

    /**
     * Both listeners do nothing, so pishti and super-pishti collections have no visible effect in
     * this fragment.
     */
    private void initSuperScoresCallbacks() {
    	playerListener = new OnSuperScoresCollectedListener() {			
			@Override
			public void onPishtiScoresCollected() {
				
			}
			
			@Override
			public void onSuperPishtiScoresCollected() {
				
			}
		};
		
		opponentListener = new OnSuperScoresCollectedListener() {			
			@Override
			public void onPishtiScoresCollected() {
				
			}
			
			@Override
			public void onSuperPishtiScoresCollected() {
				
			}
		};
		
	}
  
    
    /**
     * Starts loading an interstitial ad in advance so that it may be ready when the game-end
     * dialog is confirmed.
     */
    private void initAd() {
		if (application.shouldShowAds()) {
			Log.d(TAG, "initAd");
			interstitial = new InterstitialAd(getActivity());
			AdRequest adRequest = new AdRequest.Builder().build(); 
			
		    interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");		 
			interstitial.loadAd(adRequest);			
		}
	}

	/**
	 * Shows the ad only if it has already finished loading; otherwise the call does nothing and
	 * the screen closes without it.
	 */
	public void displayInterstitial() {
    	if (application.shouldShowAds()) {
			Log.d(TAG, "displayInterstitial");
			if (interstitial.isLoaded()) {
		      interstitial.show();
		    }
		}    	    	
    }
    
    /**
     * Rejects any host other than RootActivity before onCreate runs, because onCreate casts the
     * host to that type.
     */
    @Override
    public void onAttach(Activity activity) {
    	Log.d(TAG, "onAttach");
    	super.onAttach(activity);

    	if (!(activity instanceof RootActivity)) {
    		throw new IllegalStateException(getString(R.string.invalid_activity_type_exception));
    	}
    }  

    /**
     * Inflating with a null parent means the root's layout parameters in the XML are not resolved
     * against the container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	Log.d(TAG, "onCreateView");
    	return inflater.inflate(R.layout.fragment_game, null);
    }

    /**
     * Sets up the table, the chat controls and the score callbacks, then registers with the
     * mediator and starts the game. Registration must come before onStartGame so that the first
     * events reach this fragment.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	Log.d(TAG, "onViewCreated");
    	
        super.onViewCreated(view, savedInstanceState);

        showDeck();

        // After reset the table is marked as a multiplayer game and locked, so no card can be
        // picked before the first deal finishes.
        cardTable = (CardTable) view.findViewById(R.id.cardTable);
        cardTable.reset();	    
        cardTable.setGameType(GameTypes.GAME_TYPE_MULTI);
	    cardTable.setState(false);
	    // A local pick cancels the running countdown so it cannot also make an automatic move. A
	    // true result from makePlayerMove means the game has ended and no opponent turn follows.
	    cardTable.setOnCardPickedListener(new CardTable.OnCardPickedListener() {			
			@Override
			public void cardPicked(CardModel cardModel) {
				Log.d(TAG, "cardTable.setOnCardPickedListener");
		        if (timer != null) {
		        	timer.cancel();
		            timer = null;
		        }				
				
				boolean isEnd = gameManager.makePlayerMove(cardModel);
				if (!isEnd) {
					setOpponentTurnToMove();
				}				
			}

			@Override
			public void cardClicked() {
				cardTable.setState(false);
			}
		});
	    
	    cardTable.setOnScoresChangedListener(new CardTable.OnScoresChangedListener() {			
			@Override
			public void onScoresChanged(String playerScore, String playerCardsCount, String opponentScore, String opponentCardsCount) {
				updateScores(playerScore, playerCardsCount,
						opponentScore, opponentCardsCount);
			}
		});

	    view.findViewById(R.id.init_game).setVisibility(View.GONE);
	    
  	    chatLayout = (RelativeLayout) view.findViewById(R.id.chat_layout);
	    // The chat panel stays hidden until the send button is pressed or a message arrives.
	    chatLayout.setVisibility(View.INVISIBLE);
	    
	    chatArea = (ScrollView) view.findViewById(R.id.chat_area);
	    
	    messageBox = (EditText) view.findViewById(R.id.message_box);
	    // Enter sends a non-empty message. The key-down event is consumed in both cases, so Enter
	    // never reaches the text box; all other keys and key-up events pass through.
	    messageBox.setOnKeyListener(new View.OnKeyListener() {				
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
			    if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
			        (keyCode == KeyEvent.KEYCODE_ENTER)) {
			      
			    	if (!TextUtils.isEmpty(messageBox.getText().toString())) {
			    		sendMessage(messageBox.getText().toString());
		            }
			                
			      return true;
			    }
			    
				return false;
			}
		});
	    
	    chatMessages = (ChatMessages) view.findViewById(R.id.chat_messages);
	    
	    
	    
	    
	    btnSendMessage = (ImageButton) view.findViewById(R.id.send_message);
	    // Opening the panel hides the send and enable buttons; the close button below brings them
	    // back.
	    btnSendMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chatLayout.setVisibility(View.VISIBLE);
				messageBox.requestFocus(); 
				btnSendMessage.setVisibility(View.INVISIBLE);
				btnEnableDisableChat.setVisibility(View.INVISIBLE);
			}
		});
	    
	    
	    
	    ImageButton btnChatClose = (ImageButton) view.findViewById(R.id.btn_chat_close);
	    btnChatClose.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				chatLayout.setVisibility(View.INVISIBLE);
				btnSendMessage.setVisibility(View.VISIBLE);
				btnEnableDisableChat.setVisibility(View.VISIBLE);
			}
		});
	    

	    // The toggle starts enabled. Switching it off only shows a toast here; its state is read
	    // when a message arrives.
	    btnEnableDisableChat = (ToggleButton) view.findViewById(R.id.enable_chat);
	    btnEnableDisableChat.setChecked(true);
	    btnEnableDisableChat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) {
					Toast.makeText(getActivity(), getString(R.string.chat_disabled), Toast.LENGTH_LONG).show();
				}
			}
		});

	    // Registering first lets the mediator deliver the events that onStartGame triggers, such
	    // as onDeckCreated and onOpponentIdReceived.
	    multiplayerGameDataMediator.setPishtiGameCallbacks(this);
	    multiplayerGameDataMediator.onStartGame();
	    
	    // Placeholder names and photos come from the current game data; onResult may later replace
	    // the opponent's name and photo.
	    initNames();        
    }
    
    
    /**
     * Sends the message through the mediator, echoes it locally, scrolls to the newest line and
     * clears the box, then records an analytics event when a tracker exists.
     */
    private void sendMessage(String message) {
    	multiplayerGameDataMediator.sendChatMessage(message);
    	
        chatMessages.addPlayerMessage(message);
        chatArea.fullScroll(View.FOCUS_DOWN);
        messageBox.setText("");
        if (tracker != null) {
        	tracker.send(MapBuilder
		    	      .createEvent("event",     // Event category (required)
		    	                   "chat",  // Event action (required)
		    	                   "send",   // Event label
		    	                   null)            // Event value
		    	      .build()
		    	      );
        }
	}
    
    /**
     * With chat switched off, the incoming message is dropped and the history is cleared.
     * Otherwise the message is shown and the panel opens, hiding the send and enable buttons just
     * as the send button does.
     */
    @Override
    public void onChatMessageReceived(String message) {
		if (!btnEnableDisableChat.isChecked()) {
	    	chatMessages.clearMessages();
	    } else {		
	    	chatMessages.addOpponentMessage(message);
			chatLayout.setVisibility(View.VISIBLE);
			btnSendMessage.setVisibility(View.INVISIBLE);
			btnEnableDisableChat.setVisibility(View.INVISIBLE);
			chatArea.fullScroll(View.FOCUS_DOWN);
		}
	}
    
    @Override
    public void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
		
		trackScreen();
	}

    private void trackScreen() {
    	if (tracker != null) {
    		tracker.set(Fields.SCREEN_NAME, "Multiplayer Game Fragment");
	        tracker.send(MapBuilder
	              .createAppView()
	              .build()
	        );
		}
	}
    
    /**
     * If a game is running, the mediator is told that the player left. Dismissing any dialog and
     * calling onBackPressed then makes stopping this fragment also leave the game screen.
     */
    @Override
    public void onStop() {
    	Log.d(TAG, "onStop");
    	if (multiplayerGameDataMediator.isMultiplayerGameInProgress()) {
    		Log.d(TAG, "MultiplayerGameInProgress. Informing mediator");
    		multiplayerGameDataMediator.onGameInterruptedByPlayer();
    	} else {
    		Log.d(TAG, "MultiplayerGame NOT InProgress.");
    	}
    	
    	super.onStop();
    	
    	hidePreviousDialog();
    	getActivity().onBackPressed();
    }
    
    /**
     * The timer is cancelled so that its ticks or onFinish cannot run after the fragment is
     * destroyed; the tone generator's native resources are freed.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        cardTable.cleanTable();
        
        if (timer != null) {
        	timer.cancel();
            timer = null;
        }        
        if (toneGenerator != null) {
        	toneGenerator.release();
        	toneGenerator = null;
        }
        
        super.onDestroy();
    }
    
    /**
     * Asks the Google+ People API for the opponent's profile; the result arrives in onResult on
     * this fragment.
     */
    @Override
    public void onOpponentIdReceived(String opponentId) {
    	Log.d(TAG, "onOpponentIdReceived -> opponentId = " + opponentId);
    	Plus.PeopleApi.load(multiplayerGameDataMediator.getApiClient(), opponentId).setResultCallback(this);
    }
    

	
	/**
	 * The value is always stored in the manager. Only values above 1 show a toast and reset the
	 * labels, and updateScores then appends the value; for example, 3 makes each score label read
	 * "0/3".
	 */
	@Override
    public void onFinalScorePrepared(int finalScoreValue) {
    	Log.d(TAG, "onFinalScorePrepared");
    	gameManager.setFinalScoreValue(finalScoreValue);
    	if (finalScoreValue > 1) {
    		String message = String.format(
    				getResources().getString(R.string.final_score_message),
    				String.valueOf(finalScoreValue));
    		
			Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
			updateScores("0", "0", "0", "0");
		}
    }
    
	/**
	 * Shows the player's running total and makes the player's name area open a scores dialog with
	 * these figures.
	 */
	@Override
    public void onPlayerTotalScoreDeterminedCallback(GameScores gameScores) {
    	Log.d(TAG, "onPlayerTotalScoreDeterminedCallback");
		TextView playersTotalScoreLabel = (TextView) getView().findViewById(R.id.player_total_score);
		playersTotalScoreLabel.setText(String.valueOf(gameScores.getTotalScores()));
		
		initPlayerScoreDialog(gameScores);
    }

	@Override
    public void onOpponentTotalScoreDeterminedCallback(GameScores gameScores) {
    	Log.d(TAG, "onOpponentTotalScoreDeterminedCallback");
		TextView opponentsTotalScoreLabel = (TextView) getView().findViewById(R.id.opponent_total_score);
		opponentsTotalScoreLabel.setText(String.valueOf(gameScores.getTotalScores()));
		
		initOpponentScoreDialog(gameScores);
    }
    
	/**
	 * The deck goes to the manager first. The mediator then switches the first mover and is read
	 * afterwards, so isPlayerMove holds the value after the switch. initGame lays the pile before
	 * either first-turn setter starts its paused countdown.
	 */
	@Override
    public void onDeckCreated(Stack<CardModel> deck) {
    	Log.d(TAG, "onDeckCreated");
    	gameManager.setDeck(deck);    	
    	multiplayerGameDataMediator.switchPlayerFirstMove();
    	
    	isPlayerMove = multiplayerGameDataMediator.isPlayerFirstMove();
    	
    	initGame();
    	if (isPlayerMove) {
    		setFirstPlayerTurnToMove();
    	} else {
    		setFirstOpponentTurnToMove();
    	}
    	
    	
    }
	
	/**
	 * The card here is the opponent's played card. It is applied to the local game and, if the
	 * game goes on, becomes the card that startPlayerTimer hands to makeMoveForPlayer should the
	 * player's time run out.
	 */
	@Override
    public void onPlayerTurn(CardModel card) {
    	Log.d(TAG, "onPlayerTurn");
    	if (timer != null) {
        	timer.cancel();
            timer = null;
        }    	
    	
    	boolean isEnd = gameManager.makeOpponentMove(card);
    	if (!isEnd) {
    		setPlayerTurnToMove(card);
    	}    	
    	
    	
    }
    
	@Override
    public void onNewRoundMessageReceived(boolean newRoundAccepted) {
    	// do nothing
    }
    
	/**
	 * Stops the countdown and detaches from the mediator without showing a dialog; leaving the
	 * screen is handled by onStop.
	 */
	@Override
    public void onGameInterruptedByPlayer() {
    	Log.d(TAG, "onGameInterruptedByPlayer");
    	
    	if (timer != null) {
        	timer.cancel();
            timer = null;
        }
    	
        hidePlayerCountDown();
        
        multiplayerGameDataMediator.removePishtiGameCallbacks();
        
	}
    
	/**
	 * Stops the countdown, detaches from the mediator and shows a dialog that cannot be cancelled
	 * and names the opponent. Its OK button closes the screen.
	 */
	@Override
    public void onGameInterruptedByOpponent() {
    	Log.d(TAG, "onGameInterruptedByOpponent");
    	
    	if (timer != null) {
        	timer.cancel();
            timer = null;
        }    	
        
    	hidePlayerCountDown();      
    	
    	
    	multiplayerGameDataMediator.removePishtiGameCallbacks();        
  	
    	// Dismissing the earlier dialog before the field is overwritten keeps it from staying on
    	// screen without a reference.
    	hidePreviousDialog();			
    			
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
		.setTitle(multiplayerGameDataMediator.getCurrentGameData().getOpponentName() + " "
				+ getActivity().getString(R.string.game_abandoned_message))
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		    @Override
			public void onClick(DialogInterface dialog, int which) {
		        dialog.dismiss();
		        getActivity().onBackPressed();
			}
		})
		.setCancelable(false);
		
		dialog = builder.create();
		
		dialog.show();
	}
	
	private void hidePreviousDialog() {		
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Only animates the card that the manager played on the player's behalf; the game state has
	 * already changed.
	 */
	@Override
    public void onPlayerAutoMove(CardModel card) {
    	Log.d(TAG, "onPlayerAutoMove");
    	cardTable.movePlayerCardToCenter(card);
    }
    
	@Override
    public void onOpponentMove(CardModel card, boolean cardCollected) {
    	Log.d(TAG, "onOpponentMove");
		cardTable.moveOpponentCardToCenter(card, cardCollected);
    }
	
    @Override
    public void onCardsCollected(List<CardModel> collectedCards, String player,
			String playerCardsCount, String opponent, String opponentCardsCount,
			boolean cardCollected, boolean isPlayer) {
    	Log.d(TAG, "onCardsCollected");
    	cardTable.collectPlayingCards(collectedCards, player, playerCardsCount, opponent, opponentCardsCount, cardCollected, isPlayer);
    }

    
	/**
	 * Only raises the flag; the next turn setter reads it and clears it.
	 */
	@Override
    public void onNewDeal() {
    	Log.d(TAG, "onNewDeal");
    	shouldPause = true;
    }

    /**
     * Builds card views in pairs, one player card and then one opponent card, so four cards each
     * give eight views in the order P, O, P, O. The loop indexes opponentCards by playerCards'
     * size, so opponentCards must be at least as long.
     */
    @Override
    public void onCardsGiven(List<CardModel> playerCards,
    		List<CardModel> opponentCards, final boolean hideDeck) {
    	Log.d(TAG, "onCardsGiven");
        OnCardAnimationListener cardAnimationListener = new OnCardAnimationListener() {				
			@Override
			public void onAnimationStart() {
				
			}
			
			@Override
			public void onAnimationEnd() {
				// The table accepts picks only if it is this side's move. The countdown is shown
				// and resumed only if a timer exists; one started by a move that came during the
				// deal runs already.
				cardTable.setState(isPlayerMove);
				if (timer != null) {
					if (isPlayerMove) {
						showPlayerCountDown();
	            	} else {
	            		showOpponentCountDown();
	            	}				
					if (timer.isPaused()) timer.resume();
				}
			}
		};
    	
        // Only player cards get true for the CardView flag; opponent cards get false.
        final List<CardView> cardsList = new ArrayList<CardView>();
        for (int i = 0; i < playerCards.size(); i++) {
        	cardsList.add(new CardView(getActivity(), playerCards.get(i), CardTable.PLAYER, true));
        	cardsList.add(new CardView(getActivity(), opponentCards.get(i), CardTable.TOP_PLAYER, false));
		}
        
        // The cards are added grab_cards_delay milliseconds later, without holding the UI thread.
        cardTable.postDelayed(new Runnable() {
			@Override
			public void run() {
				cardTable.addCards(cardsList, hideDeck, cardAnimationListener);
			}
		}, getResources().getInteger(R.integer.grab_cards_delay));
    }

    /**
     * Resets the table and the card-count labels for the next round, then lets the mediator
     * continue.
     */
    @Override
    public void onPartyEnd() {
    	Log.d(TAG, "onPartyEnd");
    	cardTable.resetParty();
    	resetCards();

    	multiplayerGameDataMediator.onPartyEnd();
    	
    }
    
    /**
     * Creating the dialog also cancels the countdown and waits for grab_cards_delay, so the table
     * settles before the result appears. The mediator is told about the result after the dialog is
     * shown.
     */
    @Override
    public void onGameEnd(int winner, int totalScores, int scores, int superScores) {
    	Log.d(TAG, "onGameEnd");
    	dialog = createGameEndDialog(winner);
    	dialog.show();
    	multiplayerGameDataMediator.onGameEnd(winner, totalScores, scores, superScores);
    }
    
    /**
     * Resizes the deck placeholder to the card size for this screen and makes it visible.
     */
    private void showDeck() {
    	Log.d(TAG, "showDeck");
		View view = getView().findViewById(R.id.deck);
        
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = DisplayMetricsUtils.getCardWidth(getActivity());
        layoutParams.height = DisplayMetricsUtils.getCardHeight(getActivity());
        view.setLayoutParams(layoutParams);
        
        view.setVisibility(View.VISIBLE);
    }
    
    /**
     * Repeats the table setup from onViewCreated with fresh listeners, resets the manager with the
     * same score listeners, and re-attaches this fragment as its callback target before telling
     * the mediator.
     */
    public void reset() {
    	Log.d(TAG, "reset");
    	cardTable.reset();  	
        
        cardTable.setGameType(GameTypes.GAME_TYPE_MULTI);
        cardTable.setState(false);
        cardTable.setOnCardPickedListener(new CardTable.OnCardPickedListener() {			
			@Override
			public void cardPicked(CardModel cardModel) {
				Log.d(TAG, "cardTable.setOnCardPickedListener");
		        if (timer != null) {
		        	timer.cancel();
		            timer = null;
		        }				
				
				boolean isEnd = gameManager.makePlayerMove(cardModel);
				if (!isEnd) {
					setOpponentTurnToMove();
				}				
			}

			@Override
			public void cardClicked() {
				cardTable.setState(false);
			}
		});
        cardTable.setOnScoresChangedListener(new CardTable.OnScoresChangedListener() {			
			@Override
			public void onScoresChanged(String playerScore, String playerCardsCount, String opponentScore, String opponentCardsCount) {
				updateScores(playerScore, playerCardsCount,
						opponentScore, opponentCardsCount);
			}
		});
        
        gameManager.resetGame(playerListener, opponentListener);
        gameManager.setGameCallbacks(this);
        
        multiplayerGameDataMediator.onResetGame();
    }
    
    /**
     * A final score above 1 is appended to both scores after a slash; for example, "12" with a
     * final score of 51 shows "12/51". A value of 1 or less adds nothing.
     */
    private void updateScores(String playerScores, String playerCardsCount, String opponentScores, String opponentCardsCount) {
    	Log.d(TAG, "updateScores");
    	String superScoreValue = "";
    	if (gameManager.getFinalScoreValue() > 1) {
    		superScoreValue += "/" + gameManager.getFinalScoreValue();
    	}
    	
    	TextView scorePlayer = (TextView) getView().findViewById(R.id.player_score);
		scorePlayer.setText(playerScores + superScoreValue);
		
		TextView playerCardsCountLabel = (TextView) getView().findViewById(R.id.player_cards);
		playerCardsCountLabel.setText(playerCardsCount);
		
		TextView scoreOpponent = (TextView) getView().findViewById(R.id.opponent_score);
		scoreOpponent.setText(opponentScores + superScoreValue);
		
		TextView opponentCardsCountLabel = (TextView) getView().findViewById(R.id.opponent_cards);
		opponentCardsCountLabel.setText(opponentCardsCount);
    }
    
    /**
     * Photos are loaded with the Play services ImageManager, and the chat widget receives both
     * names so that messages can be labelled.
     */
    private void initNames() {
    	Log.d(TAG, "initNames");
    	TextView playerName = (TextView) getView().findViewById(R.id.player_name);
    	playerName.setText(multiplayerGameDataMediator.getCurrentGameData().getPlayerName());
    	ImageView playerIcon = (ImageView) getView().findViewById(R.id.player_photo);
    	
    	TextView opponentName = (TextView) getView().findViewById(R.id.opponent_name);
    	opponentName.setText(multiplayerGameDataMediator.getCurrentGameData().getOpponentName());
    	ImageView opponentIcon = (ImageView) getView().findViewById(R.id.opponent_photo);
		
		ImageManager imageManager = ImageManager.create(getActivity());
		
		imageManager.loadImage(playerIcon, multiplayerGameDataMediator.getCurrentGameData().getPlayerImageUri());
		imageManager.loadImage(opponentIcon, multiplayerGameDataMediator.getCurrentGameData().getOpponentImageUri());
		
		chatMessages.setOpponentName(multiplayerGameDataMediator.getCurrentGameData().getOpponentName());
		chatMessages.setPlayerName(multiplayerGameDataMediator.getCurrentGameData().getPlayerName());
	}

    /**
     * addInitPileCards reads the initial pile from the manager, so the deck must already be set,
     * as onDeckCreated does before calling this.
     */
    private void initGame() {
    	Log.d(TAG, "initGame");
    	
    	trackScreen();
    	
        addInitPileCards();
        gameManager.resetPlayerCards();
        gameManager.updatePlayersCards();        
    }
    
    /**
     * Counts down 30 seconds in one-second ticks on the player's bar. card is the opponent's last
     * card, or null for the first move; it is passed to makeMoveForPlayer when time runs out.
     */
    private void startPlayerTimer(final CardModel card) {
    	Log.d(TAG, "startPlayerTimer");
    	if (timer != null) {
    		timer.cancel();
            timer = null;
        }
    	
    	timer = new CountDownTimer(PERIOD, SECOND) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division drops the fraction, so 29 999 ms left shows as 29. The bar's
				// max of PERIOD / SECOND = 30 matches this scale.
				int secondsLeft = (int) (millisUntilFinished / SECOND);
				ProgressBar progressBar = getPlayerProgressBar();
				if (progressBar != null) {
					progressBar.setProgress(secondsLeft);
				}
				
				
				// Beeps or vibrates whenever the whole seconds shown are a multiple of 10, such as
				// 20 and 10; onFinish signals again at expiry.
				if (secondsLeft % INTERVAL == 0) {
					makeNoise();
				}
			}
			
			@Override
			public void onFinish() {
				Log.d(TAG, "timer.onFinish()");
				makeNoise();
				
				hidePlayerCountDown();

				// Expiry makes a move on the player's behalf and, unless that ends the game, hands
				// the turn to the opponent just as a manual pick does.
				boolean isEnd = gameManager.makeMoveForPlayer(card);
				if (!isEnd) {
					setOpponentTurnToMove();
				} 				
			}
		};
		
		// Only one countdown bar is visible at a time.
		hideOpponentCountDown();		
		showPlayerCountDown();
		
		timer.start();
    }
    
    /**
     * Shows the opponent's remaining time only. onFinish does nothing, so the turn moves on only
     * when onPlayerTurn delivers the opponent's card.
     */
    private void startOpponentTimer() {
    	Log.d(TAG, "startOpponentTimer");
    	if (timer != null) {
    		timer.cancel();
            timer = null;
        }
    	
    	timer = new CountDownTimer(PERIOD, SECOND) {			
			@Override
			public void onTick(long millisUntilFinished) {
		    	ProgressBar progressBar = getOpponentProgressBar();
		    	if (progressBar != null) {
		    	    int secondsLeft = (int) (millisUntilFinished / SECOND);
		    	    progressBar.setProgress(secondsLeft);
		    	}
			}
			
			@Override
			public void onFinish() {
			}
    	};    	
    	
		hidePlayerCountDown();
    	showOpponentCountDown();
    	
    	timer.start();
    }
    
    
    /**
     * Vibration and sound are checked and attempted separately. Any exception is logged and
     * swallowed, so a failure does not stop the tick or the automatic move in onFinish.
     */
    private void makeNoise() {
    	Log.d(TAG, "makeNoise");
    	if (multiplayerGameDataMediator.isVibrationEnabled()) {
    		try {
    			Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        		v.vibrate(VIBRATE_TIME);        		
    		} catch(Exception e) {
    			Log.e(TAG, "Vibrator exception");
        	}        	
    	}
    	
    	if (multiplayerGameDataMediator.isSoundEnabled()) {
    		try {
    			// One generator serves every beep; it is released in onDestroy.
    			if (toneGenerator == null) {
    				toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
    			}
        		toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);        	
    		} catch(Exception e) {
    			Log.e(TAG, "ToneGenerator exception");
        	}         	
    	}    	
    }
    
    /**
     * Returns null once the view is gone, so timer ticks after the view is destroyed simply skip
     * the bar update.
     */
    private ProgressBar getPlayerProgressBar() {
    	View view = getView();
    	return view == null ? null : (ProgressBar) view.findViewById(R.id.player_progress);
    }
    
    private ProgressBar getOpponentProgressBar() {
    	View view = getView();
    	return view == null ? null : (ProgressBar) view.findViewById(R.id.opponent_progress);
    }
    
    /**
     * The maximum is 30000 / 1000 = 30, the same scale as the whole seconds set in onTick.
     */
    private void showPlayerCountDown() {
    	Log.d(TAG, "showPlayerCountDown");
    	ProgressBar progressBar = getPlayerProgressBar();
    	if (progressBar != null) {
    	    int maxValue = PERIOD / SECOND;
            progressBar.setMax(maxValue);
            progressBar.setVisibility(View.VISIBLE);
    	}
    }
    
    private void hidePlayerCountDown() {
    	Log.d(TAG, "hidePlayerCountDown");
    	ProgressBar progressBar = getPlayerProgressBar();
    	if (progressBar != null) {        
            progressBar.setVisibility(View.INVISIBLE);
    	}
    }
    
    private void showOpponentCountDown() {
    	Log.d(TAG, "showOpponentCountDown");
    	ProgressBar progressBar = getOpponentProgressBar();
    	if (progressBar != null) {
    	    int maxValue = PERIOD / SECOND;
            progressBar.setMax(maxValue);
            progressBar.setVisibility(View.VISIBLE);
    	}
    }
    
    private void hideOpponentCountDown() {
    	Log.d(TAG, "hideOpponentCountDown");
    	ProgressBar progressBar = getOpponentProgressBar();
    	if (progressBar != null) {        
            progressBar.setVisibility(View.INVISIBLE);
    	}
    }
    
    /**
     * The bundle is built once and captured. Each click creates a new ScoresFragment tagged
     * "scores", and a later call replaces the listener with one holding newer figures.
     */
    private void initPlayerScoreDialog(final GameScores gameScores) {
    	Log.d(TAG, "initPlayerScoreDialog");
    	final Bundle bundle = new Bundle();
	    bundle.putParcelable(GameScores.GAME_SCORES_KEY, gameScores);
	    
	    getView().findViewById(R.id.lay_player_name).setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View view) {
	        	ScoresFragment scoresFragment = new ScoresFragment();
			    scoresFragment.setArguments(bundle);
			    scoresFragment.show(getActivity().getSupportFragmentManager(), "scores");
	        }
	    });    	
    }
    
    /**
     * Unlike the player's version, this listener is attached to the opponent's name label.
     */
    private void initOpponentScoreDialog(final GameScores gameScores) {
    	Log.d(TAG, "initOpponentScoreDialog");
    	final Bundle bundle = new Bundle();
	    bundle.putParcelable(GameScores.GAME_SCORES_KEY, gameScores);
	    
	    getView().findViewById(R.id.opponent_name).setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View view) {
	        	ScoresFragment scoresFragment = new ScoresFragment();
			    scoresFragment.setArguments(bundle);
			    scoresFragment.show(getActivity().getSupportFragmentManager(), "scores");
	        }
	    });    	
    }
    
    /**
     * Unlocks the table and starts the countdown with no previous card, then pauses it at once.
     * onAnimationEnd in onCardsGiven resumes it after the first deal. isPlayerMove has already
     * been set by onDeckCreated.
     */
    private void setFirstPlayerTurnToMove() {
    	Log.d(TAG, "setFirstPlayerTurnToMove");
    	cardTable.setState(true);
    	startPlayerTimer(null);
    	if (timer != null) {
    		timer.pause();
    	}    	
	}
    
    /**
     * Locks the table and pauses the opponent's countdown until the first deal animation ends.
     */
    private void setFirstOpponentTurnToMove() {
    	Log.d(TAG, "setFirstOpponentTurnToMove");
    	cardTable.setState(false);
    	startOpponentTimer();
    	if (timer != null) {
    		timer.pause();
    	}    	
	}

	/**
	 * When onNewDeal has flagged a deal, the fresh countdown is paused and both bars are hidden;
	 * the end of the deal animation shows the right bar and resumes the countdown.
	 */
	private void setPlayerTurnToMove(CardModel card) {
		Log.d(TAG, "setPlayerTurnToMove");
		cardTable.setState(true);
		isPlayerMove = true;
		startPlayerTimer(card);
		
		if (shouldPause) {
    		shouldPause = false;
    		timer.pause();
    		hidePlayerCountDown();
            hideOpponentCountDown();
    	}
	}
    
	/**
	 * Mirrors setPlayerTurnToMove for the opponent's turn, including the pause while a new deal is
	 * animated.
	 */
	private void setOpponentTurnToMove() {
		Log.d(TAG, "setOpponentTurnToMove");
		cardTable.setState(false);
		isPlayerMove = false;
		startOpponentTimer();
		
		if (shouldPause) {
    		shouldPause = false;
    		timer.pause();
    		hidePlayerCountDown();
            hideOpponentCountDown();
    	}
	}
	
	/**
	 * The pile must hold at least four cards; fewer would throw IndexOutOfBoundsException. Only
	 * the fourth card gets true for the CardView flag, the value onCardsGiven also uses for the
	 * player's own cards.
	 */
	private void addInitPileCards() {
		Log.d(TAG, "addInitPileCards");
    	List<CardModel> pileCards = gameManager.getInitialPile();
    	List<CardView> cardsList = new ArrayList<CardView>();
    	cardsList.add(new CardView(getActivity(), pileCards.get(0), CardTable.INIT_PILE, false));
    	cardsList.add(new CardView(getActivity(), pileCards.get(1), CardTable.INIT_PILE, false));
    	cardsList.add(new CardView(getActivity(), pileCards.get(2), CardTable.INIT_PILE, false));
    	cardsList.add(new CardView(getActivity(), pileCards.get(3), CardTable.INIT_PILE, true));

    	cardTable.addInitialPileCards(cardsList);
		
    }
	
	/**
	 * Only the card-count labels are reset; the score labels keep their values.
	 */
	private void resetCards() {
		Log.d(TAG, "resetCards");
		TextView playerCardsCount = (TextView) getView().findViewById(R.id.player_cards);
		playerCardsCount.setText("0");
		
		TextView opponentCardsCount = (TextView) getView().findViewById(R.id.opponent_cards);
		opponentCardsCount.setText("0");
	}
    
    /**
     * Stops and hides both countdowns, then sleeps the calling thread for grab_cards_delay
     * milliseconds before building the dialog. An interrupt just ends the wait early.
     */
    private Dialog createGameEndDialog(int winner) {
    	Log.d(TAG, "createGameEndDialog");
    	if (timer != null) {
    		timer.cancel();
            timer = null;
        }
    	
    	hidePlayerCountDown();
        hideOpponentCountDown();

        try {
			Thread.sleep(getResources().getInteger(R.integer.grab_cards_delay));
		} catch (InterruptedException e) {}
        
        String message;
        // A win shows the player-wins text, a loss the opponent-wins text with the opponent's name,
        // and any other value shows a draw.
        switch (winner) {
			case GameScores.WIN:
				message = getString(R.string.you) + " " + getString(R.string.game_end_dialog_message_you);
				break;
			case GameScores.LOSE:
				message = multiplayerGameDataMediator.getCurrentGameData().getOpponentName() + " " + getString(R.string.game_end_dialog_message);
				break;
			default:
				message = getString(R.string.draw);
				break;
		}
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(message);        
        // Ends the match in the mediator first, then dismisses the dialog, offers the interstitial
        // and leaves the screen.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
							
				endMatch();
				
				
				if (dialog != null) {
					dialog.dismiss();
				}
				
				displayInterstitial();
				
				getActivity().onBackPressed();
			}
		});
        
        builder.setCancelable(false);

        return builder.create();
    }
    
    private void endMatch() {
    	multiplayerGameDataMediator.onMatchEnd();
	}

	/**
	 * Shortens the opponent's display name, shows it and writes it back to the game data. Later
	 * game-end and abandon messages therefore use the shortened form.
	 */
	private void displayOpponentInfo(Person opponent) {
	    TextView opponentName = (TextView) getView().findViewById(R.id.opponent_name);	    
	    
	    
	    String displayName = opponent.getDisplayName();	    
	    
	    // The last word after a space is taken as the last name, and that word is replaced by its
	    // initial. For example, "First Last" becomes "First L.". With no space, lastIndexOf gives
	    // -1 and the whole name is used.
	    String lastName = displayName.substring(displayName.lastIndexOf(" ") + 1);
	    if (StringValidationUtils.isNotNull(lastName)) {
	    	String lastNameFirstLetter = lastName.charAt(0) + ".";
	    	String fixedName = displayName.substring(0, displayName.length() - lastName.length()) + lastNameFirstLetter;
	    	
	    	opponentName.setText(fixedName);
		    
		    // Storing the shortened name lets the chat label set below read it back from the game
		    // data.
		    multiplayerGameDataMediator.getCurrentGameData().updateOpponentName(fixedName);
	    } else {
	    	opponentName.setText(displayName);
	    	multiplayerGameDataMediator.getCurrentGameData().updateOpponentName(displayName);
	    }	    
	    
	    chatMessages.setOpponentName(
				multiplayerGameDataMediator.getCurrentGameData().getOpponentName());
	    
	    // Replacing the size parameter sz=50 with sz=250 asks for a larger photo. replaceAll
	    // treats the first argument as a regex, but neither string contains special characters.
	    if (opponent.getImage().hasUrl()) {
	    	String oldString = "sz=50";
	    	String newString = "sz=250";
	    	String imageUrl = opponent.getImage().getUrl();
	    	
	    	imageUrl = imageUrl.replaceAll(oldString, newString);
	    	
	    	ImageView opponentIcon = (ImageView) getView().findViewById(R.id.opponent_photo);
	    	mImageLoader.displayImage(imageUrl, opponentIcon, mOptions);
	    }	    
	  }
	

	/**
	 * Only the first person in the buffer is used. The buffer is closed in the finally block even
	 * if displaying the profile throws; a failed status is only logged, leaving the placeholder
	 * name and photo.
	 */
	@Override
	public void onResult(People.LoadPeopleResult peopleData) {
		if (peopleData.getStatus().getStatusCode() == CommonStatusCodes.SUCCESS) {
			try {
				Person opponent = peopleData.getPersonBuffer().get(0);
				if (opponent != null) {
					displayOpponentInfo(opponent);
				}
			} finally {
				peopleData.getPersonBuffer().close();
			}
		} else {
			Log.e(TAG, "Error listing people: " + peopleData.getStatus());
		}
		
	}
}
