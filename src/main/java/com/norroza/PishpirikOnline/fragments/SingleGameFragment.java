/*
 * Runs a single-player card game screen against a computer opponent, wiring a GameManager (rules
 * and turns) to a CardTable view (cards, animations, input). A tap on the start button lays out
 * the initial pile and asks the manager to update the players' cards. Results then come back
 * through the GameCallbacks methods, which animate deals, opponent moves and collections, while a
 * picked card goes from the table to gameManager.makeMove. The table's boolean state is set false
 * when a card is clicked and true when play comes back; after a deal animation it follows
 * isPlayerTurn. At game end a dialog either restarts through reset or leaves by backing out of the
 * activity, and the shared mediator is flagged as having a single game in progress from view
 * creation until onDestroy.
 */
package com.norroza.PishpirikOnline.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norroza.PishpirikOnline.PishtiApplication;
import com.norroza.PishpirikOnline.R;
import com.norroza.PishpirikOnline.activities.RootActivity;
import com.norroza.PishpirikOnline.animation.AnimationManager;
import com.norroza.PishpirikOnline.animation.OnCardAnimationListener;
import com.norroza.PishpirikOnline.animation.animations.BaseAnimation;
import com.norroza.PishpirikOnline.cards.CardTable;
import com.norroza.PishpirikOnline.cards.CardView;
import com.norroza.PishpirikOnline.cloud.GameScores;
import com.norroza.PishpirikOnline.logic.GameCallbacks;
import com.norroza.PishpirikOnline.logic.GameManager;
import com.norroza.PishpirikOnline.logic.GameTypes;
import com.norroza.PishpirikOnline.logic.OnSuperScoresCollectedListener;
import com.norroza.PishpirikOnline.media.Sounds;
import com.norroza.PishpirikOnline.models.CardModel;
import com.norroza.PishpirikOnline.multiplayer.MultiplayerGameDataMediator;
import com.norroza.PishpirikOnline.utils.DisplayMetricsUtils;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.images.ImageManager;

import java.util.ArrayList;
import java.util.List;

public class SingleGameFragment extends Fragment implements GameCallbacks {

	private final String TAG = SingleGameFragment.class.getSimpleName();
	
	private GameManager gameManager;
	private Button initGameButton;
	private CardTable cardTable;
	/**
	 * Handed to GameManager both at creation and in reset. Only the opponent's listener does
	 * anything: it plays a laugh sound on either kind of pishti collection.
	 */
	private OnSuperScoresCollectedListener playerListener, opponentListener;
	private EasyTracker tracker;
	/**
	 * Stays null when shouldShowAds is false at onCreate. displayInterstitial reads it only after
	 * shouldShowAds returns true.
	 */
	private InterstitialAd interstitial;
	private MultiplayerGameDataMediator multiplayerGameDataMediator;
	private PishtiApplication application;
	private RelativeLayout chatLayout;
	private ImageButton btnSendMessage;
	private ToggleButton btnEnableDisableChat;
	
	/**
	 * Paired by index with randomImages, so both arrays must keep the same length. onViewCreated
	 * draws one index in 0 to 9 and uses it for both.
	 */
	private String[] randomNames = new String[] { "Zadja", "Ajshe", "Hanife", "Zyra", "Mihane", "Bukuria", "Zelfia", "Miradia",
			"H Shahe", "Buqja" };

	private int[] randomImages = new int[] { R.drawable.random_girl01, R.drawable.random_girl02, R.drawable.random_girl03,
			R.drawable.random_girl04, R.drawable.random_girl05, R.drawable.random_girl06, R.drawable.random_girl07,
			R.drawable.random_girl08, R.drawable.random_girl09, R.drawable.random_girl10 };
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Obtain the shared Tracker instance.
		tracker = EasyTracker.getInstance(getActivity());

		initSuperScoresCallbacks();
		// initSuperScoresCallbacks must run first, or GameManager would receive null listeners.
		gameManager = new GameManager(playerListener, opponentListener);
		gameManager.setGameCallbacks(this);
		
		// Must be set before initInterstitialAd, which reads shouldShowAds().
		application = (PishtiApplication) getActivity().getApplication();
		multiplayerGameDataMediator = application.getMultiplayerGameDataMediator();
		
		initInterstitialAd();
	}

	@Override
	public void onResume() {
		super.onResume();
		trackScreen();
	}

	public void displayInterstitial() {
		// Called from the ad listener as soon as the ad loads, so the interstitial appears right
		// after loading. The isLoaded check covers any call made before that point.
		if (application.shouldShowAds()) {
			if (interstitial.isLoaded()) {
				interstitial.show();
			}
		}
	}
	
	private void initInterstitialAd() {
		if (application.shouldShowAds()) {
			interstitial = new InterstitialAd(getActivity());
			
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
			// The listener shows the ad the moment it finishes loading, by calling back into
			// displayInterstitial.
			interstitial.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					displayInterstitial();
				}
			});
			
			interstitial.loadAd(adRequest);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Rejects any host other than RootActivity at attach time, so a wrong host fails at once
		// with the localized message.
		if (!(activity instanceof RootActivity)) {
			throw new IllegalStateException(getString(R.string.invalid_activity_type_exception));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates without a parent, so layout params from the fragment's container are not
		// applied to the root view.
		return inflater.inflate(R.layout.fragment_game, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// getView is non-null here because onCreateView has returned, and showDeck depends on
		// that.
		showDeck();
		
		// Paired with onDestroy, which clears the flag.
		multiplayerGameDataMediator.setSingleGameInProgress(true);

		cardTable = (CardTable) view.findViewById(R.id.cardTable);
		// The table is reset and its state set false before the listeners are attached. It stays
		// in that state until a turn callback or the end of a deal sets it true.
		cardTable.reset();
		cardTable.setState(false);
		cardTable.setGameType(GameTypes.GAME_TYPE_SINGLE);

		cardTable.setOnCardPickedListener(new CardTable.OnCardPickedListener() {

			@Override
			public void cardClicked() {
				cardTable.setState(false);
			}

			@Override
			public void cardPicked(CardModel card) {
				gameManager.makeMove(card);
			}

		});

		cardTable.setOnScoresChangedListener(new CardTable.OnScoresChangedListener() {

			@Override
			public void onScoresChanged(String playerScore, String playerCardsCount, String opponentScore, String opponentCardsCount) {
				updateScores(playerScore, playerCardsCount, opponentScore, opponentCardsCount);
			}
		});

		initGameButton = (Button) view.findViewById(R.id.init_game);
		initGameButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initGame();
				// Hidden after initGame, so the start button starts only the first game in this
				// view; later games start through reset.
				initGameButton.setVisibility(View.GONE);
			}
		});
		
		TextView tv_playerName = (TextView) getView().findViewById(R.id.player_name);
		
		//set player name
		if(multiplayerGameDataMediator.isSignedIn()) {
			tv_playerName.setText(multiplayerGameDataMediator.getSinglePlayerName());
		} else {
			tv_playerName.setText(getString(R.string.you));
		}
		
		//set player icon
		ImageView playerIcon = (ImageView) getView().findViewById(R.id.player_photo);
		if(multiplayerGameDataMediator.isSignedIn()) {
			ImageManager imageManager= ImageManager.create(getActivity());
			imageManager.loadImage(playerIcon, multiplayerGameDataMediator.getSinglePlayerImage());
		}
		
		//set opponent player name and photo
		int randomNumber = PishtiApplication.randomGenerator.nextInt(10);
		TextView opponentName = (TextView) getView().findViewById(R.id.opponent_name);
		opponentName.setText(randomNames[randomNumber]);
		
		ImageView opponentIcon = (ImageView) getView().findViewById(R.id.opponent_photo);
		opponentIcon.setImageDrawable(getResources().getDrawable(randomImages[randomNumber]));
		
		//hide chat
		chatLayout = (RelativeLayout) view.findViewById(R.id.chat_layout);
		// The chat views are set INVISIBLE rather than GONE, so they still take their space in the
		// layout.
		chatLayout.setVisibility(View.INVISIBLE);
		
		btnSendMessage = (ImageButton) view.findViewById(R.id.send_message);
		btnSendMessage.setVisibility(View.INVISIBLE);
		
		btnEnableDisableChat = (ToggleButton) view.findViewById(R.id.enable_chat);
		btnEnableDisableChat.setVisibility(View.INVISIBLE);
	}

	private void showDeck() {
		View deck = getView().findViewById(R.id.deck);
		ViewGroup.LayoutParams params = deck.getLayoutParams();
		// Sizes the deck to the display-derived card dimensions before making it visible.
		params.width = DisplayMetricsUtils.getCardWidth(getActivity());
		params.height = DisplayMetricsUtils.getCardHeight(getActivity());
		deck.setLayoutParams(params);
		deck.setVisibility(View.VISIBLE);
	}

	// setup the callbacks for SuperScores
	private void initSuperScoresCallbacks() {
		// player's callback for super scores
		playerListener = new OnSuperScoresCollectedListener() {

			@Override
			public void onSuperPishtiScoresCollected() {
			}

			@Override
			public void onPishtiScoresCollected() {
			}

		};

		// opponent's callback for super scores (and computer's is included in
		// this)
		opponentListener = new OnSuperScoresCollectedListener() {

			@Override
			public void onSuperPishtiScoresCollected() {
				playGirlLaughSound();
			}

			@Override
			public void onPishtiScoresCollected() {
				playGirlLaughSound();
			}

		};
	}
	
	private void playGirlLaughSound() {
		// Sound errors are caught and logged, so a failed playback does not propagate into the
		// game callback that triggered it.
		try {
			if(application.getPreferencesHelper().isSoundEnabled()) {
				Sounds.getInstance(getActivity()).play(Sounds.RANDOM_GIRL_LAUGH);
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception while playing sound : " + e.getLocalizedMessage());
		}
	}

	/**
	 * Restarts in place. The manager is reset with the same listeners, callbacks are registered
	 * again, the table is cleared and given a fresh pick listener, and initGame deals again
	 * without the start button.
	 */
	public void reset() {
		gameManager.resetGame(playerListener, opponentListener);
		gameManager.setGameCallbacks(this);

		cardTable.reset();
		cardTable.setOnCardPickedListener(new CardTable.OnCardPickedListener() {

			@Override
			public void cardClicked() {
				cardTable.setState(false);
			}

			@Override
			public void cardPicked(CardModel card) {
				gameManager.makeMove(card);
			}

		});
		cardTable.setState(false);
		initGame();
	}

	/**
	 * Looks each view up on every call, so getView must be non-null. This relies on score changes
	 * arriving only while the view exists.
	 */
	private void updateScores(String playerScore, String playerCardCount, String opponentScore, String opponentCardCount) {
		TextView playerScoreView = (TextView) getView().findViewById(R.id.player_score);
		playerScoreView.setText(playerScore);

		TextView playerCardsView = (TextView) getView().findViewById(R.id.player_cards);
		playerCardsView.setText(playerCardCount);

		TextView opponentScoreView = (TextView) getView().findViewById(R.id.opponent_score);
		opponentScoreView.setText(opponentScore);

		TextView opponentCardsView = (TextView) getView().findViewById(R.id.opponent_cards);
		opponentCardsView.setText(opponentCardCount);
	}

	/**
	 * Clears the in-progress flag set in onViewCreated and empties the table before the superclass
	 * teardown. cardTable is assigned in onViewCreated, so this expects the view to have been
	 * created.
	 */
	public void onDestroy() {
		multiplayerGameDataMediator.setSingleGameInProgress(false);
		cardTable.cleanTable();
		super.onDestroy();
	}
	
	private void trackScreen() {
		if (tracker != null) {
			tracker.set(Fields.SCREEN_NAME, "Single Game Fragment");
			tracker.send(MapBuilder.createAppView().build());
		}
	}

	private void initGame() {
		trackScreen();

		// Order matters here: the initial pile goes onto the table before the manager is asked to
		// update the players' cards.
		addInitPileCards();

		gameManager.updatePlayersCards();
	}

	private void addInitPileCards() {
		// Expects at least four cards; indices 0 to 3 are read directly. Only the fourth card passes
		// true.
		List<CardModel> pile = gameManager.getInitialPile();
		List<CardView> cardViews = new ArrayList<CardView>();

		cardViews.add(new CardView(getActivity(), pile.get(0), CardTable.INIT_PILE, false));
		cardViews.add(new CardView(getActivity(), pile.get(1), CardTable.INIT_PILE, false));
		cardViews.add(new CardView(getActivity(), pile.get(2), CardTable.INIT_PILE, false));
		cardViews.add(new CardView(getActivity(), pile.get(3), CardTable.INIT_PILE, true));
		cardTable.addInitialPileCards(cardViews);
	}

	@Override
	public void onOpponentMove(CardModel card, boolean shouldCollectCards) {
		// The table state goes true before the opponent's card moves to the center.
		// shouldCollectCards is passed through so the table knows whether to gather the center
		// pile.
		cardTable.setState(true);
		cardTable.moveOpponentCardToCenter(card, shouldCollectCards);
	}

	@Override
	public void onPlayerTurn() {
		cardTable.setState(true);
	}

	@Override
	public void onCardsCollected(List<CardModel> cards, String playerScore, String playerCardsCount, String opponentScore,
			String opponentCardsCount, boolean shouldShow, boolean moveToPlayer) {
		cardTable.collectPlayingCards(cards, playerScore, playerCardsCount, opponentScore, opponentCardsCount, shouldShow, moveToPlayer);
	}

	@Override
	public void onCardsGiven(List<CardModel> playerCards, List<CardModel> opponentCards, boolean hideDeck) {
		// Moves start only after the deal animation ends. At that point initMoves runs and the
		// table state follows whose turn it is.
		OnCardAnimationListener listener = new OnCardAnimationListener() {

			@Override
			public void onAnimationStart() {
				// Not implemented
			}

			@Override
			public void onAnimationEnd() {
				gameManager.initMoves();
				cardTable.setState(gameManager.isPlayerTurn());
			}
		};
		List<CardView> cardViews = new ArrayList<CardView>();
		// Sized by playerCards, so opponentCards must be at least as long. Views alternate player
		// and opponent, e.g. three each gives six views.
		for (int i = 0; i < playerCards.size(); i++) {
			cardViews.add(new CardView(getActivity(), playerCards.get(i), CardTable.PLAYER, true));
			cardViews.add(new CardView(getActivity(), opponentCards.get(i), CardTable.TOP_PLAYER, false));
		}
		cardTable.addCards(cardViews, hideDeck, listener);
	}

	@Override
	public void onGameEnd(final int result, int totalScore, int pishtiScore, int superPishtiScore) {
		// The dialog is wrapped in a BaseAnimation and handed to AnimationManager, so it runs as
		// one of that manager's steps instead of directly from this callback.
		AnimationManager.getInstance(getActivity()).addAnimation(new BaseAnimation() {

			@Override
			public void animate() {
				showResetDialog(result);
			}
		});
	}

	/**
	 * Sends a completed-game event when a tracker exists, then builds a titled dialog from the
	 * result.
	 */
	private void showResetDialog(int winner) {
		
		if(tracker != null) {
			tracker.send(MapBuilder.createEvent("game",
					"single_game",
					"completed",
					null).build());
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		String congratulation =  null;
		// Anything but a win or a loss is a draw.
		switch (winner) {
		// Win and lose titles join three strings with spaces: the subject, the result message and
		// the play-again prompt. A draw joins only two.
		case GameScores.WIN:
			congratulation = getString(R.string.you);

			builder.setTitle(congratulation + " " + getString(R.string.game_end_dialog_message_you) + " " + getString(R.string.play_again));
			break;
		case GameScores.LOSE:
			congratulation = getString(R.string.computer);

			builder.setTitle(congratulation + " " + getString(R.string.game_end_dialog_message) + " " + getString(R.string.play_again));
			break;
		default:
			congratulation = getString(R.string.draw);
			builder.setTitle(congratulation + " " + getString(R.string.play_again));
			break;
		}

		// Yes restarts through reset before dismissing. No and cancel both dismiss and call the
		// activity's onBackPressed, so dismissing the dialog by back also leaves the game.
		builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				reset();
				dialog.dismiss();
			}
		});

		builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				getActivity().onBackPressed();
			}
		});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				getActivity().onBackPressed();
			}
		});

		builder.create().show();
	}
}
