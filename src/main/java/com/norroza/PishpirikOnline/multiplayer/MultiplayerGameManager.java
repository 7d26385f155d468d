/*
 * Runs one side of a two-phone Pishti card game: it holds the table pile, the deck and the two
 * Player objects, and applies every move through one shared path, whether the move is local,
 * automatic or received from the opponent. That path is pushCardOnTable. It decides a capture
 * before pushing the card, hands the pile to the mover on a capture, deals fresh hands when both
 * hands are empty, and ends the party or the game once the deck is also spent. The context must
 * yield a PishtiApplication. setDeck and setGameCallbacks must be called before getInitialPile or
 * any move, because those paths use deck and gameCallbacks without null checks.
 */
package com.norroza.PishpirikOnline.multiplayer;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.norroza.PishpirikOnline.PishtiApplication;
import com.norroza.PishpirikOnline.cloud.GameScores;
import com.norroza.PishpirikOnline.logic.MoveManager;
import com.norroza.PishpirikOnline.logic.OnSuperScoresCollectedListener;
import com.norroza.PishpirikOnline.logic.Player;
import com.norroza.PishpirikOnline.models.CardModel;
import com.norroza.PishpirikOnline.multiplayer.callbacks.MultiplayerGameCallbacks;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public class MultiplayerGameManager {
    /**
     * Hand size for each deal, and also the number of cards getInitialPile lays on the table.
     */
    public static final int CARDS_IN_HANDS = 4;

    private Context context;
    private Stack<CardModel> cardsOnTable;
    private Player player;
    private Player opponent;
    private final MultiplayerGameDataMediator multiplayerGameDataMediator;

    /**
     * Target score for a multi-deal game; the value 1 makes checkIfEnd end the game after the
     * first deal regardless of the scores.
     */
    private int finalScoreValue;
    /**
     * Set after every collection and read only when the last deal is over, to pick who takes the
     * leftover pile.
     */
    private boolean isPlayerGrabLastCards;

    private Stack<CardModel> deck;
    /**
     * Read once from the mediator in the constructor, so later changes on the mediator are not
     * seen here.
     */
    private boolean isAllowAutoMove;

    private MultiplayerGameCallbacks gameCallbacks;

    private final String TAG = MultiplayerGameManager.class.getSimpleName();

    public MultiplayerGameManager(Context context, OnSuperScoresCollectedListener playerOnSuperScoresCollectedListener,
                                  OnSuperScoresCollectedListener opponentOnSuperScoresCollectedListener) {
        this.context = context;
        PishtiApplication application = (PishtiApplication) context.getApplicationContext();
        multiplayerGameDataMediator = application.getMultiplayerGameDataMediator();
        isAllowAutoMove = multiplayerGameDataMediator.isAllowAutoMove();
        resetGame(playerOnSuperScoresCollectedListener, opponentOnSuperScoresCollectedListener);
    }

    public int getFinalScoreValue() {
        return finalScoreValue;
    }

    public void setFinalScoreValue(int finalScoreValue) {
        this.finalScoreValue = finalScoreValue;
    }

    public void setGameCallbacks(MultiplayerGameCallbacks gameCallbacks) {
        this.gameCallbacks = gameCallbacks;
    }

    /**
     * Replaces the table and both players with new objects and attaches the listeners to them;
     * deck, finalScoreValue and isPlayerGrabLastCards keep their current values.
     */
    public void resetGame(OnSuperScoresCollectedListener playerOnSuperScoresCollectedListener, OnSuperScoresCollectedListener opponentOnSuperScoresCollectedListener) {
        Log.d(TAG, "resetGame");
        cardsOnTable = new Stack<>();
        player = new Player();
        opponent = new Player();
        player.setOnSuperScoresCollectedListener(playerOnSuperScoresCollectedListener);
        opponent.setOnSuperScoresCollectedListener(opponentOnSuperScoresCollectedListener);
    }

    public Player getPlayer() {
        return player;
    }

    public void setDeck(Stack<CardModel> deck) {
        this.deck = deck;
    }

    /**
     * The card leaves the hand and is sent to the peer before it is applied locally; the result is
     * pushCardOnTable's, which is true only when this move finished the last deal.
     */
    public boolean makePlayerMove(CardModel selectedCardModel) {
        Log.d(TAG, "makePlayerMove");
        player.getCardsInHand().remove(selectedCardModel);
        multiplayerGameDataMediator.sendMoveMessage(selectedCardModel);
        return pushCardOnTable(player, selectedCardModel);
    }

    public boolean makeMoveForPlayer(CardModel cardOnTableModel) {
        Log.d(TAG, "makeMoveForPlayer");
        boolean rtn;
        // Without auto-move permission the player leaves the game instead, and true is returned,
        // the same value a finished last deal gives.
        if (!isAllowAutoMove) {
            multiplayerGameDataMediator.leaveGame();
            rtn = true;
        } else {
            // An empty table has no top card to match, so MoveManager gets null whatever the
            // caller passed.
            if (cardsOnTable.isEmpty()) {
                cardOnTableModel = null;
            }
            MoveManager moveManager = new MoveManager(cardOnTableModel, player.getCardsInHand());
            CardModel cardModel = moveManager.pickCard();
            multiplayerGameDataMediator.sendMoveMessage(cardModel);
            gameCallbacks.onPlayerAutoMove(cardModel);
            rtn = pushCardOnTable(player, cardModel);
        }
        return rtn;
    }

    /**
     * Received opponent moves are not sent back out; the card is removed from the opponent's hand
     * and then applied the same way as a local move.
     */
    public boolean makeOpponentMove(CardModel selectedCardModel) {
        Log.d(TAG, "makeOpponentMove");
        opponent.getCardsInHand().remove(selectedCardModel);
        return pushCardOnTable(opponent, selectedCardModel);
    }

    /**
     * Moves the top four deck cards onto the table and returns them in pop order; Stack.pop throws
     * EmptyStackException if fewer than four remain.
     */
    public List<CardModel> getInitialPile() {
        Log.d(TAG, "getInitialPile");
        List<CardModel> initialCards = new ArrayList<>();

        for (int i = 0; i < CARDS_IN_HANDS; i++) {
            CardModel cardModel = deck.pop();
            initialCards.add(cardModel);
            cardsOnTable.add(cardModel);
        }

        return initialCards;
    }

    private boolean pushCardOnTable(Player currentPlayer, CardModel cardModel) {
        Log.d(TAG, "pushCardOnTable");
        // The capture test must run before the push, since afterwards peek would return the played
        // card itself and every move would count as a match.
        boolean shouldCollectCards = shouldCollectCards(cardModel);

        // Only opponent moves are reported here, together with whether they capture, so the screen
        // can show the card before the pile is cleared.
        if (currentPlayer == opponent) {
            gameCallbacks.onOpponentMove(cardModel, shouldCollectCards);
        }

        cardsOnTable.push(cardModel);

        if (shouldCollectCards) {
            collectCards(currentPlayer);
        }

        // Hands are refilled only once both are empty; updatePlayersCards returns false when the
        // deck is already empty, and that is the signal that the final deal is over.
        if (player.outOfCards() && opponent.outOfCards()) {
            boolean isMoreCards = updatePlayersCards();
            gameCallbacks.onNewDeal();

            if (!isMoreCards) {

                // Cards left on the table go to whoever collected last. If nobody has collected
                // yet, they go to the opponent. Then the 3-point bonus is given.
                currentPlayer = isPlayerGrabLastCards ? player : opponent;
                collectCards(currentPlayer, true);
                checkIfEnd(shouldCollectCards);
                // True tells the caller that the last card of the deck has been played and scored.
                return true;
            }
        }

        return false;
    }

    private void collectCards(final Player currentPlayer) {
        collectCards(currentPlayer, false);
    }

    /**
     * With isLastCollection the 3 points go to whoever holds more cards once these are taken, and
     * to nobody on an equal count, so that both phones agree; then the scores are reported.
     */
    private void collectCards(final Player currentPlayer, boolean isLastCollection) {
        Log.d(TAG, "collectCards");

        // Player.collectCards receives the live table stack, which is cleared at the end of this
        // method.
        currentPlayer.collectCards(cardsOnTable);

        if (isLastCollection) {
            Player playerWithMoreCards = getPlayerWithMoreCards();
            if (playerWithMoreCards != null) {
                playerWithMoreCards.addBonusScore(3);
            }
        }

        isPlayerGrabLastCards = currentPlayer == player;

        // Both total scores and both collected-card counts are sent as strings, along with whether
        // the local player took the pile. The list is the same stack that is cleared right after
        // this call, so a listener that keeps it will find it empty.
        gameCallbacks.onCardsCollected(cardsOnTable, String.valueOf(player.getTotalScore()), String.valueOf(player.collectedCardsCount()), String.valueOf(opponent.getTotalScore()), String.valueOf(opponent.collectedCardsCount()), currentPlayer == player, currentPlayer == player);

        cardsOnTable.clear();
    }

    /**
     * Deals in pairs for up to four rounds. With isPlayerFirstMove the local player takes the
     * first card of each pair, otherwise the opponent does. With 8 cards left, each side gets 4;
     * the loop stops early if the deck is empty at the start of a round.
     */
    public boolean updatePlayersCards() {
        Log.d(TAG, "updatePlayersCards");
        if (deck.isEmpty()) {
            Log.d(TAG, "updatePlayersCards deck.isEmpty returning false");
            return false;
        }

        List<CardModel> playerCards = new LinkedList<>();
        List<CardModel> opponentCards = new LinkedList<>();
        for (int i = 0; i < CARDS_IN_HANDS; i++) {
            if (deck.isEmpty()) {
                break;
            }
            if (multiplayerGameDataMediator.isPlayerFirstMove()) {
                playerCards.add(deck.pop());
                opponentCards.add(deck.pop());
            } else {
                opponentCards.add(deck.pop());
                playerCards.add(deck.pop());
            }
        }

        player.updateCardsInHand(playerCards);
        opponent.updateCardsInHand(opponentCards);

        // The last argument tells the screen whether this was the final deal.
        gameCallbacks.onCardsGiven(playerCards, opponentCards, deck.isEmpty());

        return true;
    }

    /**
     * Compares collected-card counts: 27 against 25 gives the local player, and 26 against 26
     * gives null.
     */
    private Player getPlayerWithMoreCards() {
        Log.d(TAG, "getPlayerWithMoreCards");
        return player.collectedCardsCount() > opponent.collectedCardsCount() ? player
                : opponent.collectedCardsCount() > player.collectedCardsCount() ? opponent : null;
    }

    /**
     * A capture needs a non-empty table and either a jack or a card that matches the top card by
     * isSameCard; a jack played on an empty table captures nothing.
     */
    private boolean shouldCollectCards(final CardModel cardModel) {
        Log.d(TAG, "shouldCollectCards");
        return !cardsOnTable.isEmpty() && (cardModel.isJack() || cardsOnTable.peek().isSameCard(cardModel));
    }

    /**
     * Compares total scores to get a win, draw or loss from the local player's view, then ends
     * either the game or only the party. With finalScoreValue 51 and totals 30 and 44, neither
     * side has reached the target, so the table and collected cards are cleared and onPartyEnd
     * fires after 600 ms. Once either total reaches 51 or more, onGameEnd is called.
     */
    private void checkIfEnd(boolean isPishtiInLastTurn) {
        Log.d(TAG, "checkIfEnd");
        int result;

        if (player.getTotalScore() == opponent.getTotalScore()) {
            result = GameScores.DRAW;
        } else if (player.getTotalScore() > opponent.getTotalScore()) {
            result = GameScores.WIN;
        } else {
            result = GameScores.LOSE;
        }

        if (finalScoreValue == 1) {
            gameCallbacks.onGameEnd(result, player.getTotalScore(), player.getPishtiScore(), player.getSuperPishtiScore());
        } else {
            if (player.getTotalScore() < finalScoreValue &&
                    opponent.getTotalScore() < finalScoreValue) {

                cardsOnTable.clear();
                resetPlayersCollectedCards();

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gameCallbacks.onPartyEnd();
                    }
                }, 600);
            } else {
                gameCallbacks.onGameEnd(result, player.getTotalScore(), player.getPishtiScore(), player.getSuperPishtiScore());
            }
        }
    }

    /**
     * Clears the collected cards of both players between parties, leaving their total scores to
     * Player.
     */
    private void resetPlayersCollectedCards() {
        Log.d(TAG, "resetPlayersCollectedCards");
        player.resetCollectedCards();
        opponent.resetCollectedCards();
    }

    /**
     * Calls Player.resetCards on both sides; what that clears is decided by Player.
     */
    public void resetPlayerCards() {
        Log.d(TAG, "resetPlayerCards");
        player.resetCards();
        opponent.resetCards();
    }

}
