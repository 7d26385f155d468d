package com.norroza.PishpirikOnline.cards;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.norroza.PishpirikOnline.R;
import com.norroza.PishpirikOnline.animation.AnimationManager;
import com.norroza.PishpirikOnline.animation.OnCardAnimationListener;
import com.norroza.PishpirikOnline.animation.animations.BaseAnimation;
import com.norroza.PishpirikOnline.animation.animations.GroupAnimation;
import com.norroza.PishpirikOnline.animation.animations.InitPileAnimation;
import com.norroza.PishpirikOnline.animation.animations.PlayerAnimation;
import com.norroza.PishpirikOnline.animation.animations.SingleAnimation;
import com.norroza.PishpirikOnline.animation.animations.TopOpponentAnimation;
import com.norroza.PishpirikOnline.media.Sounds;
import com.norroza.PishpirikOnline.models.CardModel;
import com.norroza.PishpirikOnline.utils.DisplayMetricsUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * CardTable class is in charge of storing all the necessary cards (i.e.: {@link CardView} instances)
 * for playing the game. It also builds the UI for displaying the the game cards in charge of
 * {@link RelativeLayout} class.
 *
 * It also register the touch listener for all the {@link CardView} objects saved in the table,
 * making possible the interaction of the player playing in this machine/tablet/phone.
 */
public class CardTable extends RelativeLayout implements View.OnTouchListener {

    //#region --- Constants ---
    public static final int PLAYER = 1;
    /**
     * Owner codes compared with CardView.getCardOwner().
     */
    public static final int TOP_PLAYER = 2;
    public static final int INIT_PILE = 3;

    /**
     * Used as the log tag for every Log.d call in this class.
     */
    private static final String TAG = "CardTable";
    //#endregion

    //#region --- Members ---
	private final List<CardView> cards = new ArrayList<>();
    /**
     * Cards dealt face-up to the centre before play. collectPlayingCards reveals them only when
     * asked and always clears this list.
     */
    private final List<CardView> initPileCards = new ArrayList<>();
    /**
     * Cards currently lying in the centre. refreshAllCardsOnTable draws them above the hand cards.
     */
    private final List<CardView> cardsOnCenter = new ArrayList<>();

    /**
     * Cards that have finished arriving in a hand. Entries are removed by object identity when a
     * card moves to the centre.
     */
    private final List<CardView> cardsAtPlayers = new LinkedList<>();
    private AnimationManager animationManager;
	
	/**
	 * Touches are handled only while enabled is true and isAnimating is false.
	 */
	private boolean enabled;
	private boolean isAnimating;
    private int gameType;
    private View deckView;

    private OnCardPickedListener onCardPickedListener;
    private OnScoresChangedListener onScoresChangedListener;
    //#endregion

    //#region --- Constructor ---
    public CardTable(Context context, AttributeSet attrs) {
        // Display size is a first guess. The layout listener from initAnimateManager replaces it
        // with the measured table size.
        super(context, attrs);
        // Initializing static values
        SingleAnimation.TABLE_WIDTH = DisplayMetricsUtils.getDisplayWidth(context);
        SingleAnimation.TABLE_HEIGHT = DisplayMetricsUtils.getDisplayHeight(context);

        // We don't need to do everything that is in the constructor if we are in
        // the graphic layout editor
        if (!this.isInEditMode()) {
            // Skipped in edit mode, so animationManager stays null there and every method that
            // uses it would throw.
            initAnimateManager();
            Sounds.getInstance(context);
            this.animationManager = AnimationManager.getInstance(context);
            this.enabled = true;
        }
    }
    //#endregion

    //#region --- Public Methods (Operation) ---
    /**
     * Sets the enabled variable which states whether the user is able to touch his own cards.
     * @param enabled
     */
	public void setState(boolean enabled) {
        Log.d(TAG, "setState");

        this.enabled = enabled;
	}

    /**
     * Sets the current game type.
     * @param gameType
     */
    public void setGameType(int gameType) {
        Log.d(TAG, "setGameType");

        this.gameType = gameType;
        // Static field, so the game type applies to all animations, not just this table.
        SingleAnimation.GAME_TYPE = gameType;
    }

    /**
     * Resets all registers
     */
    public void reset() {
        Log.d(TAG, "reset **");
        // Only CardViews tracked in cards are removed. The deck view and any other children stay.
        for(CardView card : cards) {
            this.removeView(card);
        }
        cards.clear();
        initPileCards.clear();
        cardsOnCenter.clear();
        cardsAtPlayers.clear();
        // Unlike resetParty, this fully resets the animation manager and zeroes the scores below.
        animationManager.resetAnimationManager();

        // deckView is set in onFinishInflate. Calling this before inflation finishes throws.
        deckView.setVisibility(View.VISIBLE);

        if (this.onScoresChangedListener != null) {
            onScoresChangedListener.onScoresChanged("0", "0", "0", "0");
        }
    }

    /**
     * Resets all registers
     */
    public void resetParty() {
        // Keeps the scores and only resets offsets. It is meant for a new deal within the same
        // game.
        Log.d(TAG, "resetParty");
        for(CardView card : cards) {
            this.removeView(card);
        }
        animationManager.resetOffsets();
        cards.clear();
        initPileCards.clear();
        cardsOnCenter.clear();
        cardsAtPlayers.clear();
        deckView.setVisibility(View.VISIBLE);
    }

    /**
     * Removes all the views in the CardTable.
     */
	public void cleanTable() {
        // Releases the shared sounds and removes every child, including the deck view.
        Sounds.release();
        this.removeAllViews();
	}

    /**
     * Adds new CardViews to the CardTable.
     * @param cardList The new cards to add.
     */
    public void addCards(List<CardView> cardList, boolean hideDeck, final OnCardAnimationListener listener) {
        // cardList must not be empty. The first card only raises isAnimating. The caller's
        // listener is attached to the last card, which also clears isAnimating.
        OnCardAnimationListener newListener = new OnCardAnimationListener() {
            @Override
            public void onAnimationEnd() {
            }

            @Override
            public void onAnimationStart() {
                isAnimating = true;
            }
        };
        this.addCard(cardList.get(0), newListener);
        newListener = new OnCardAnimationListener() {

            @Override
            public void onAnimationEnd() {
                isAnimating = false;
                listener.onAnimationEnd();
            }

            @Override
            public void onAnimationStart() {
                listener.onAnimationStart();
            }
        };
        for(int i = 1; i < cardList.size(); i++) {
            // Cards in between get no listener, so the caller hears exactly one start and one end.
            if (i == cardList.size() -1) {
                if(hideDeck) {
                    // The deck disappears only after the last dealt card reaches its hand.
                    this.addCardAndHideDeck(cardList.get(i), newListener);
                } else {
                    this.addCard(cardList.get(i), newListener);
                }
            } else {
                this.addCard(cardList.get(i));
            }
        }
    }

    /**
     * Add new cards in the center of the table. It is used for
     * the initial pile cards that should be placed in the table
     * before the game starts.
     * @param cardList The new cards to display in the CardTable
     */
    public void addInitialPileCards(List<CardView> cardList) {
        Log.d(TAG, "addInitialPileCards");
        // The first card's callback raises isAnimating. Nothing in this method lowers it again.
        AnimationManager.CallbackWrapper wrapper = animationManager.new CallbackWrapper(true, new OnCardAnimationListener() {
            @Override
            public void onAnimationStart() {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd() {
                // We don't need to refresh anything because only the
                // init pile cards are being added to the CardTable
                return;
            }
        });
        // addView also appends the card to cards, so it ends up in three lists.
        this.cardsOnCenter.add(cardList.get(0));
        this.addView(cardList.get(0));
        initPileCards.add(cardList.get(0));
        // Drops any queued animations before the pile is dealt.
        animationManager.clearAnimationQueue();
        animationManager.animateInitPileCard(cardList.get(0), BaseAnimation.ANIMATION_IN, wrapper, true);
        wrapper = animationManager.new CallbackWrapper(true, new OnCardAnimationListener() {
            @Override
            public void onAnimationStart() {
                // We don't need it for this particular case
                return;
            }

            @Override
            public void onAnimationEnd() {
                refreshAllCardsOnTable();
            }
        });
        for(int i = 1; i < cardList.size(); i++) {
            this.cardsOnCenter.add(cardList.get(i));
            this.addView(cardList.get(i));
            initPileCards.add(cardList.get(i));
            if (i == cardList.size() -1) {
                // We use a callback only just in the last card added to prevent
                // refreshing the table with each pile card added to it
                animationManager.animateInitPileCard(cardList.get(i), BaseAnimation.ANIMATION_IN, wrapper, true);
            } else {
                animationManager.animateInitPileCard(cardList.get(i), BaseAnimation.ANIMATION_IN, animationManager.new CallbackWrapper(), true);
            }
        }
    }

    /**
     * Moves a chosen card from the list of the cards that the opponent has to the centre.
     * @param cardToMove The card you want to move.
     */
    public void moveOpponentCardToCenter(CardModel cardToMove, boolean shouldCollectCards) {
        Log.d(TAG, "moveOpponentCardToCenter");
        // Matches on CardModel equality and moves only the first match. If nothing matches,
        // nothing happens.
        for(CardView card : cards) {
            if(card.getCard().equals(cardToMove)) {
                final CardView cardView = card;
                // Creating callback to be used with card animation
                OnCardAnimationListener callback = new OnCardAnimationListener() {
                    @Override
                    public void onAnimationStart() {
                        cardView.showCard();
                        // Opponent cards were halved by reduceCardSize when dealt, so the full
                        // size comes back before the move.
                        cardView.setToRealSize();
                        isAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd() {
                        cardsAtPlayers.remove(cardView);
                        cardsOnCenter.add(cardView);
                        // When a collection follows, isAnimating stays true, and the collection
                        // queued next starts grab_cards_delay milliseconds later, without holding
                        // the UI thread.
                        if(shouldCollectCards) {
                            letQueueGoOnAfter(getResources().getInteger(R.integer.grab_cards_delay));
                        } else {
                            isAnimating = false;
                        }
                        refreshAllCardsOnTable();
                    }
                };
                SingleAnimation animation = new TopOpponentAnimation(getContext(), card, BaseAnimation.ANIMATION_CENTER,
                        animationManager.new CallbackWrapper(!shouldCollectCards, callback));
                animationManager.animateToCenter(animation, true);
                break;
            }
        }
    }

    /**
     * Moves the card chosen by the local player to the centre.
     * @param cardToMove The card you want to move.
     */
    public void movePlayerCardToCenter(CardModel cardToMove) {
        Log.d(TAG, "movePlayerCardToCenter");
        for(CardView card : cards) {
            // Same matching rule as for the opponent: first equal CardModel only.
            if(card.getCard().equals(cardToMove)) {
                final CardView cardView = card;
                // Creating callback to be used with card animation
                OnCardAnimationListener callback = new OnCardAnimationListener() {
                    @Override
                    public void onAnimationStart() {
                        cardView.showCard();
                        // The player's cards must not react to touches while the card moves
                        isAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd() {
                        cardsAtPlayers.remove(cardView);
                        cardsOnCenter.add(cardView);
                        // We need to enable the player again to touch
                        // his cards once again.
                        isAnimating = false;
                        refreshAllCardsOnTable();
                    }
                };
                SingleAnimation animation = new PlayerAnimation(getContext(), card, BaseAnimation.ANIMATION_CENTER,
                        animationManager.new CallbackWrapper(true, callback));
                animationManager.animateToCenter(animation, true);
                break;
            }
        }
    }

    /**
     * Collect all the cards located in the middle of the table at the end of the round
     * that has ended to add them to the winning player cards.
     * first, it stack all the cards played in the middle of the table, then it
     * will animate all them to be deleted added to one of the player cards that won the round
     */
    public void collectPlayingCards(List<CardModel> cardsToCollect, String meScore, String meCount,
                                    String opponentScore, String opponentCount, boolean showCards, boolean collectForPlayer) {
        Log.d(TAG, "collectPlayingCards");
        // Raised at once so touches are ignored from the start of the collection.
        isAnimating = true;
        // Pile cards are revealed only when showCards is set and the pile is not empty. The pile
        // list is cleared either way.
        if(!initPileCards.isEmpty() && showCards) {
            showInitPileCards();
        }
        initPileCards.clear();

        List<CardView> viewsToBeDeleted = new ArrayList<>();

        // Collect all the views on the middle of the table and save them to be used
        // with the animation
        GroupAnimation groupAnimation = new GroupAnimation();
        for(CardView card : cards) {
            // Views are picked by their CardModel, so only cards listed in cardsToCollect are
            // animated away.
            if(cardsToCollect.contains(card.getCard())) {
                viewsToBeDeleted.add(card);
                removeCardFromTable(groupAnimation, card, meScore, meCount, opponentScore, opponentCount, collectForPlayer);
            }
        }
        // Every centre card is dropped from the centre list, including any not listed in
        // cardsToCollect.
        cardsOnCenter.clear();
        if (groupAnimation.getAnimationsCount() == 0) {
            // An empty table (the last taker's share at the end) has nothing to animate: the
            // scores are shown in their turn, after the cards still moving have ended, and the
            // entry takes itself off the queue.
            animationManager.addAnimation(new BaseAnimation() {
                @Override
                public void animate() {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (onScoresChangedListener != null) {
                                onScoresChangedListener.onScoresChanged(meScore, meCount, opponentScore, opponentCount);
                            }
                            animationManager.new CallbackWrapper().onAnimationEnd();
                        }
                    });
                }
            });
        } else {
            animationManager.animateGroup(groupAnimation, true);
        }
        // Views leave the cards list now but stay children until each animation ends and posts
        // removeView.
        cards.removeAll(viewsToBeDeleted);
    }
    //#endregion

    //#region --- Private Methods (Animations) ---
    /**
     * This method prepares the animations to be used when moving cards around the table.
     * At the end, it will delete unnecessary views from the table so the screen is clean
     * for the next round.
     *
     * @param groupAnimation The group animation to add the animation to.
     * @param cardView The card view to be added to the animation.
     * @param meScore The score of the local player.
     * @param meCount The number of cards of the local player.
     * @param opponentScore The score of the opponent.
     * @param opponentCount The number of cards of the opponent.
     * @param moveToPlayer Boolean describing if the cards are being moved to player or player2.
     */
    private void removeCardFromTable(GroupAnimation groupAnimation, final CardView cardView, final String meScore,
                                     final String meCount, final String opponentScore, final String opponentCount,
                                     boolean moveToPlayer) {
        // Listener to trigger when animation should happen
        OnCardAnimationListener listener = new OnCardAnimationListener() {
            @Override
            public void onAnimationStart() {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd() {
                // The view is removed later through the handler instead of
                // directly inside the animation callback
                new Handler().post(new Runnable() {
                    @Override public void run() {
                        removeView(cardView);
                    }
                });

                // Fired once per collected card, each time with the same score strings.
                if(onScoresChangedListener != null) {
                    onScoresChangedListener.onScoresChanged(meScore, meCount, opponentScore, opponentCount);
                }
                isAnimating = false;
            }
        };
        // If this is the first animation being added to the group we set checkQueue to true
        // and it will start the group animation. Otherwise, as the first animation in the group
        // was previously added, we don't care to check the queue status.
        boolean checkQueue = groupAnimation.getAnimationsCount() == 0;
        AnimationManager.CallbackWrapper callback = animationManager.new CallbackWrapper(checkQueue, listener);
        // moveToPlayer chooses between the two collection targets.
        groupAnimation.addAnimation(new PlayerAnimation(getContext(), cardView, (moveToPlayer ? BaseAnimation.ANIMATION_TO_PLAYER : BaseAnimation.ANIMATION_TO_OPPONENT), callback));
    }

    /**
     * The following methods reveals all of the initial pile cards so that the
     * player can see them for a short time before they disappear back to the
     * player.
     */
    private void showInitPileCards() {
        Log.d(TAG, "showInitPileCards");
        GroupAnimation animation = new GroupAnimation();
        OnCardAnimationListener callback = new OnCardAnimationListener(){

            @Override
            public void onAnimationStart() {
                // We don't need it for this particular case
                return;
            }

            @Override
            public void onAnimationEnd() {
                // The revealed cards stay in view for 200 ms before the queue goes on, without
                // holding the UI thread.
                letQueueGoOnAfter(200);
            }
        };
        // Iterating backwards brings the card at index 0 to the front last, so it ends up on top.
        // It is also the only card whose callback lets the queue go on.
        for(int i = initPileCards.size() - 1; i >= 0; i--) {
            CardView card = initPileCards.get(i);
            card.showCard();
            card.bringToFront();
            AnimationManager.CallbackWrapper wrapper = animationManager.new CallbackWrapper(false, i == 0 ? callback : null);
            SingleAnimation singleAnimation = new InitPileAnimation(getContext(), card, BaseAnimation.ANIMATION_OUT,
                    wrapper);
            animation.addAnimation(singleAnimation);
        }
        animationManager.animateGroup(animation, true);
    }

    /**
     * Takes the finished head off the animation queue and starts the next one after delayMillis,
     * without holding the UI thread meanwhile.
     */
    private void letQueueGoOnAfter(int delayMillis) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                animationManager.new CallbackWrapper().onAnimationEnd();
            }
        }, delayMillis);
    }
    //#endregion

    //#region --- Private Methods Add Child ---
    /**
     * This method displays the topmost card on the stack of cards
     * that a player has in his dealing pile, placing it in his designated hand
     * in the table. A callback is used to know when the animation has ended.
     */
	private void addCard(final CardView card) {
        // Cards whose owner is neither PLAYER nor TOP_PLAYER are added and made touchable but
        // never animated or put into cardsAtPlayers.
        this.addView(card);
		card.setOnTouchListener(this);
        // Animating the card to its owner's hand
        switch(card.getCardOwner()) {
            case PLAYER:
                animationManager.animatePlayerCard(card, BaseAnimation.ANIMATION_IN,
                        animationManager.new CallbackWrapper(true,
                                new OnCardAnimationListener() {
                                    @Override
                                    public void onAnimationEnd() {
                                        cardsAtPlayers.add(card);
                                        refreshAllCardsOnTable();
                                    }

                                    @Override
                                    public void onAnimationStart() {
                                        // We don't need it for this particular case
                                        return;
                                    }
                                }), true);
                break;
            case TOP_PLAYER:
                animationManager.animateTopPlayerCard(card, BaseAnimation.ANIMATION_IN,
                        animationManager.new CallbackWrapper(true,
                                new OnCardAnimationListener() {
                                    @Override
                                    public void onAnimationEnd() {
                                        cardsAtPlayers.add(card);
                                        refreshAllCardsOnTable();
                                    }

                                    @Override
                                    public void onAnimationStart() {
                                        // The top player's cards are shown at half size while they
                                        // sit in that hand.
                                        card.reduceCardSize();
                                    }
                                }), true);
                break;
        }
	}

    /**
     * listener must not be null here; unlike addCardAndHideDeck, this method never checks it. The
     * card joins cardsAtPlayers before the listener hears the end.
     */
    private void addCard(final CardView card, final OnCardAnimationListener listener) {
        this.addView(card);
        card.setOnTouchListener(this);
        // Animating the card to its owner's hand
        switch(card.getCardOwner()) {
            case PLAYER:
                animationManager.animatePlayerCard(card, BaseAnimation.ANIMATION_IN,
                        animationManager.new CallbackWrapper(true, new OnCardAnimationListener() {
                            @Override
                            public void onAnimationEnd() {
                                cardsAtPlayers.add(card);
                                listener.onAnimationEnd();
                                refreshAllCardsOnTable();
                            }

                            @Override
                            public void onAnimationStart() {
                                listener.onAnimationStart();
                            }
                        }), true);
                break;
            case TOP_PLAYER:
                animationManager.animateTopPlayerCard(card, BaseAnimation.ANIMATION_IN,
                        animationManager.new CallbackWrapper(true, new OnCardAnimationListener() {
                            @Override
                            public void onAnimationEnd() {
                                cardsAtPlayers.add(card);
                                listener.onAnimationEnd();
                                refreshAllCardsOnTable();
                            }

                            @Override
                            public void onAnimationStart() {
                                card.reduceCardSize();
                                listener.onAnimationStart();
                            }
                        }), true);
                break;
        }
    }

	/**
	 * listener may be null. One wrapper serves both owners, and other owners are not animated.
	 */
	private void addCardAndHideDeck(final CardView card, final OnCardAnimationListener listener) {
        this.addView(card);
        card.setOnTouchListener(this);
        AnimationManager.CallbackWrapper cardsAtPlayerWrapper = animationManager.new CallbackWrapper(true, new OnCardAnimationListener() {

            @Override
            public void onAnimationStart() {
                if(card.getCardOwner() == TOP_PLAYER) {
                    card.reduceCardSize();
                }
                if(listener != null) {
                    listener.onAnimationStart();
                }
            }

            @Override
            public void onAnimationEnd() {
                cardsAtPlayers.add(card);
                // The deck is hidden only after the card has arrived.
                deckView.setVisibility(INVISIBLE);
                if(listener != null) {
                    listener.onAnimationEnd();
                }
                refreshAllCardsOnTable();
            }
        });
        // Animating the card to its owner's hand
        switch(card.getCardOwner()) {
            case PLAYER:
                animationManager.animatePlayerCard(card, BaseAnimation.ANIMATION_IN, cardsAtPlayerWrapper, true);
                break;
            case TOP_PLAYER:
                animationManager.animateTopPlayerCard(card, BaseAnimation.ANIMATION_IN, cardsAtPlayerWrapper, true);
                break;
        }
	}
    //#endregion

    //#region --- Overrides ---
    /**
     * Overrides the standard addView method so we can save all the CardView added.
     * @param child The child view (CardView) to add.
     */
    @Override
    public void addView(View child) {
        // Only this one-argument overload is overridden. Children added through other addView
        // overloads are not tracked in cards.
        super.addView(child);
        if(child instanceof CardView) {
            cards.add((CardView)child);
        }
    }
    //#endregion

    //#region --- Interface (OnCardPickedListener) ---
    /**
     * This interface describes all the methods needed to create a OnCardPickedListener which can be used
     * as a way to get callbacks when the player is interacting with the CardTable.
     */
    public interface OnCardPickedListener {
        public void cardPicked(CardModel card);
        public void cardClicked();
    }
    //#endregion

    //#region --- Interface (OnScoresChangedListener) ---
    public interface OnScoresChangedListener {
        public void onScoresChanged(String playerPoints, String playerCards, String playerTwoPoints, String playerTwoCards);
    }
    //#endregion

    //#region --- Public Methods (Setters) ---
    /**
     * Sets the listener to take care of the user interaction with the CardTable.
     * @param listener The listener that will be triggered.
     */
    public void setOnCardPickedListener(OnCardPickedListener listener) {
        this.onCardPickedListener = listener;
    }

    /**
     * Sets the listener that is notified when the scores change.
     * @param listener The listener that will be triggered.
     */
    public void setOnScoresChangedListener(OnScoresChangedListener listener) {
        this.onScoresChangedListener = listener;
    }
    //#endregion

    //#region --- Implements (OnTouchListener) ---
    /**
     * Implementation of onTouch method of the {@link OnTouchListener} interface.
     * In this method, the buttons that the player presses within the table he must be
     * detected and the why to respond to them.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Acts only on ACTION_UP. isAnimating is raised at once so a second tap before the
        // animation starts is ignored.
        if(!this.isAnimating && enabled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    isAnimating = true;
                    // The cast holds because this listener is registered only on CardViews.
                    movePlayerCard((CardView)view);
                    break;
            }
        }
        // Always consumes the event, even when it is ignored.
        return true;
    }
    //#endregion

    //#region --- Private Methods [Game Logic] ---
    /**
     * Takes the card that the player has chosen and moves it from the corresponding pile to the centre of the board.
     * @param cardView The card to move.
     */
	private void movePlayerCard(final CardView cardView) {
        // Notifies the listener as soon as player clicks a card
        onCardPickedListener.cardClicked();
        OnCardAnimationListener listener = new OnCardAnimationListener() {
            @Override
            public void onAnimationStart() {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd() {
                cardsAtPlayers.remove(cardView);
                cardsOnCenter.add(cardView);
                // cardClicked fires for any touched card, but cardPicked fires only for PLAYER
                // cards after the move ends.
                if(cardView.getCardOwner() == PLAYER) {
                    onCardPickedListener.cardPicked(cardView.getCard());
                }
                // Touches are enabled again only when no animation is pending
                if(animationManager.isQueueEmpty()) {
                    isAnimating = false;
                }
                refreshAllCardsOnTable();
            }
        };
        // No queue check for this animation, and animateToCenter is called with false.
        AnimationManager.CallbackWrapper wrapper = animationManager.new CallbackWrapper(false, listener);
        SingleAnimation animation = new PlayerAnimation(this.getContext(), cardView, BaseAnimation.ANIMATION_CENTER, wrapper);
        animationManager.animateToCenter(animation, false);
	}

    /**
     * Hand cards are raised first and centre cards after, so centre cards end up drawn on top.
     * Within each list, later entries end up above earlier ones.
     */
    private void refreshAllCardsOnTable() {
        for (CardView card : cardsAtPlayers) {
            card.setVisibility(VISIBLE);
            // Bringing the cards to front so they are drawn above the other views
            card.bringToFront();
        }
        for (CardView card : cardsOnCenter) {
            card.setVisibility(VISIBLE);
            card.bringToFront();
        }
    }
    //#endregion

    //#region --- Private Methods [Setup] ---
    /**
     * Registers a layout listener that updates the table size used by the animations
     * once the table has been measured.
     */
    private void initAnimateManager() {
        Log.d(TAG, "initAnimateManager");
        // Runs on every layout pass and overwrites the static size until removed.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                SingleAnimation.TABLE_HEIGHT = getMeasuredHeight();
                SingleAnimation.TABLE_WIDTH = getMeasuredWidth();

                // removeOnGlobalLayoutListener exists only from API 16; older releases need the
                // deprecated name.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    if (shouldRemoveObserver()) {
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                } else {
                    if (shouldRemoveObserver()) {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });
    }

    private boolean shouldRemoveObserver() {
        // A measured size of 50 px or less in either direction counts as not yet laid out, so the
        // listener keeps listening.
        return SingleAnimation.TABLE_HEIGHT > 50 && SingleAnimation.TABLE_WIDTH > 50;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain a child with id deck. reset, resetParty and addCardAndHideDeck
        // use it without a null check.
        deckView = findViewById(R.id.deck);
    }
    //#endregion
}
