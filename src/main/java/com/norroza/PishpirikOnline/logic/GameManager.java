/*
 * Runs one game between the local player (onlinePlayer) and a computer opponent (offlinePlayer)
 * over a shared table pile and deck. Every played card goes through pushCardOnTable, which decides
 * a capture, scores it through Player and ScoreCounter, deals a new round when both hands are
 * empty and ends the game once the deck is used up. Each step is reported through GameCallbacks. A
 * player's move triggers the opponent's reply at once, chosen by MoveManager. Callbacks must be
 * set before initMoves, makeMove or updatePlayersCards.
 */
package com.norroza.PishpirikOnline.logic;

import android.util.Log;

import com.norroza.PishpirikOnline.cloud.GameScores;
import com.norroza.PishpirikOnline.models.CardModel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Stack;

public class GameManager {

    private static final String TAG = "GameManager";

    /**
     * Cards per hand in each deal, and the size of the opening table pile. DeckFactory also uses
     * it to find which deck card lands on top of that pile.
     */
    public static final int CARDS_IN_HANDS = 4;

    private Player onlinePlayer;
    private Player offlinePlayer;
    private Stack<CardModel> deck;
    private Stack<CardModel> cardsOnTable;
    /**
     * Who made the most recent capture. At game end the cards left on the table go to that side,
     * or to offlinePlayer if nobody captured.
     */
    private boolean isPlayerGrabLastCards;
    private boolean isGameOver;
    private GameCallbacks gameCallbacks;
    private boolean isPlayerTurn;

    public GameManager(OnSuperScoresCollectedListener playerOnSuperScoresCollectedListener,
                       OnSuperScoresCollectedListener enemyOnSuperScoresCollectedListener) {
        resetGame(playerOnSuperScoresCollectedListener, enemyOnSuperScoresCollectedListener);
    }

    public void setGameCallbacks(GameCallbacks gameCallbacks) {
        Log.d(TAG, "setGameCallbacks");
        this.gameCallbacks = gameCallbacks;
    }

    public void resetGame(OnSuperScoresCollectedListener playerOnSuperScoresCollectedListener,
                          OnSuperScoresCollectedListener enemyOnSuperScoresCollectedListener) {
        Log.d(TAG, "resetGame");
        cardsOnTable = new Stack<>();
        deck = DeckFactory.createDeck();
        onlinePlayer = new Player();
        offlinePlayer = new Player();
        onlinePlayer.setOnSuperScoresCollectedListener(playerOnSuperScoresCollectedListener);
        offlinePlayer.setOnSuperScoresCollectedListener(enemyOnSuperScoresCollectedListener);
        isGameOver = false;
        isPlayerTurn = new Random().nextBoolean();
    }

    public void initMoves() {
        Log.d(TAG, "initMoves");
        if (isGameOver) {
            return;
        }

        if (isPlayerTurn) {
            gameCallbacks.onPlayerTurn();
        } else {
            // When the opponent opens, it answers the top table card, or plays freely on an empty
            // table. It needs a dealt hand, since picking from an empty hand throws.
            makeOpponentMove(cardsOnTable.isEmpty() ? null : cardsOnTable.peek());
        }
    }

    public void makeMove(CardModel cardPlayedByPlayer) {
        Log.d(TAG, "makeMove");
        // The turn flips before the opponent replies; makeOpponentMove sets it back to true.
        isPlayerTurn = false;
        onlinePlayer.getCardsInHand().remove(cardPlayedByPlayer);
        pushCardOnTable(onlinePlayer, cardPlayedByPlayer);
        // After the final card the game is over and the opponent does not reply.
        if (isGameOver) {
            return;
        }

        // An empty table here means the player's card just captured, so the opponent has nothing
        // to match. Otherwise it answers the card just played, which is now on top.
        CardModel cardViewed = cardsOnTable.isEmpty() ? null : cardPlayedByPlayer;
        makeOpponentMove(cardViewed);
    }

    private void makeOpponentMove(CardModel lastCard) {
        Log.d(TAG, "makeOpponentMove");
        isPlayerTurn = true;
        MoveManager moveManager = new MoveManager(lastCard, offlinePlayer.getCardsInHand());
        CardModel cardToPlayBack = moveManager.pickCard();
        pushCardOnTable(offlinePlayer, cardToPlayBack);
    }

    public List<CardModel> getInitialPile() {
        Log.d(TAG, "getInitialPile");
        List<CardModel> initialPile = new ArrayList<>();
        for (int i = 0; i < CARDS_IN_HANDS; i++) {
            CardModel card = deck.pop();
            initialPile.add(card);
            // The last card popped becomes the top of the table, which createDeck has kept from
            // being a jack.
            cardsOnTable.add(card);
        }
        return initialPile;
    }


    private void pushCardOnTable(Player player, CardModel cardModel) {
        Log.d(TAG, "pushCardOnTable");
        // Decided before the new card is pushed, so the test compares it with the old top card.
        boolean isCollecting = shouldCollectCards(cardModel);
        if (player == offlinePlayer) {
            // The opponent's card is reported before the table changes.
            gameCallbacks.onOpponentMove(cardModel, isCollecting);
        }
        cardsOnTable.push(cardModel);
        if (isCollecting) {
            collectCards(player);
        }

        // When both hands are empty, a new round is dealt. If the deck is empty too, the game
        // ends: the remaining table cards to whoever collected last, the 3-point bonus, then the
        // winner.
        if (onlinePlayer.outOfCards() && offlinePlayer.outOfCards()) {
            boolean dealt = updatePlayersCards();
            if (!dealt) {
                // This runs even when the table is empty, so the 3-point bonus and
                // onCardsCollected still happen.
                collectCards(isPlayerGrabLastCards ? onlinePlayer : offlinePlayer, true);
                Player winner = getWinner();
                int result = winner == onlinePlayer ? GameScores.WIN : GameScores.LOSE;
                isGameOver = true;
                gameCallbacks.onGameEnd(result, onlinePlayer.getTotalScore(), onlinePlayer.getPishtiScore(),
                        onlinePlayer.getSuperPishtiScore());
            }
        }
    }

    private void collectCards(Player player) {
        collectCards(player, false);
    }

    /**
     * With isLastCollection the 3 points go to whoever holds more cards once these are taken
     * (on an equal card count, to offlinePlayer), before the scores are reported.
     */
    private void collectCards(Player player, boolean isLastCollection) {
        Log.d(TAG, "collectCards");
        player.collectCards(cardsOnTable);
        if (isLastCollection) {
            getPlayerWithMoreCards().addBonusScore(3);
        }
        boolean isPlayerGrabbingTheseCards = player == onlinePlayer;
        isPlayerGrabLastCards = isPlayerGrabbingTheseCards;
        // The live cardsOnTable stack is passed and then cleared right after the call returns, so
        // a receiver that keeps the reference later sees it empty. The animate and showDialog
        // flags are true only for the player's own captures.
        gameCallbacks.onCardsCollected(cardsOnTable,
                onlinePlayer.getTotalScore() + "", onlinePlayer.collectedCardsCount() + "",
                offlinePlayer.getTotalScore() + "", offlinePlayer.collectedCardsCount() + "",
                isPlayerGrabbingTheseCards, isPlayerGrabbingTheseCards);
        cardsOnTable.clear();
    }

    private Player getPlayerWithMoreCards() {
        Log.d(TAG, "getPlayerWithMoreCards");
        return onlinePlayer.collectedCardsCount() > offlinePlayer.collectedCardsCount()
                ? onlinePlayer : offlinePlayer;
    }

    /**
     * The higher total wins; on equal totals, the one with more collected cards wins. A full tie
     * goes to offlinePlayer, giving result LOSE.
     */
    private Player getWinner() {
        Log.d(TAG, "getWinner");
        return onlinePlayer.getTotalScore() == offlinePlayer.getTotalScore() ?
                onlinePlayer.collectedCardsCount() > offlinePlayer.collectedCardsCount() ?
                        onlinePlayer : offlinePlayer :
                onlinePlayer.getTotalScore() > offlinePlayer.getTotalScore() ?
                        onlinePlayer : offlinePlayer;
    }

    /**
     * Deals one card to the player, then one to the opponent, up to CARDS_IN_HANDS each, and
     * returns false without dealing when the deck is empty; pushCardOnTable takes that false as
     * the end of the game. After the 4-card opening pile, 48 cards remain: six deals of four each,
     * with the sixth reporting isLast true. Player.updateCardsInHand throws if a hand is not
     * empty, so call this only when both hands are empty.
     */
    public boolean updatePlayersCards() {
        Log.d(TAG, "updatePlayersCards");
        if (!deck.isEmpty()) {
            List<CardModel> cardsGivenToPlayer = new LinkedList<>();
            List<CardModel> cardsGivenToEnemy = new LinkedList<>();
            for (int i = 0; i < CARDS_IN_HANDS; i++) {
                if (!deck.isEmpty()) {
                    cardsGivenToPlayer.add(deck.pop());
                    cardsGivenToEnemy.add(deck.pop());
                } else {
                    break;
                }
            }
            onlinePlayer.updateCardsInHand(cardsGivenToPlayer);
            offlinePlayer.updateCardsInHand(cardsGivenToEnemy);
            gameCallbacks.onCardsGiven(cardsGivenToPlayer, cardsGivenToEnemy, deck.isEmpty());
            return true;
        } else {
            return false;
        }
    }

    /**
     * An empty table never captures, even with a jack. A jack captures any non-empty table, and
     * any other card captures only when isSameCard matches the top card.
     */
    private boolean shouldCollectCards(CardModel newCardModel) {
        Log.d(TAG, "shouldCollectCards");
        if (cardsOnTable.isEmpty()) {
            return false;
        } else if (newCardModel.isJack()) {
            return true;
        } else {
            CardModel topCard = cardsOnTable.peek();
            return topCard.isSameCard(newCardModel);
        }
    }

    public boolean isPlayerTurn() {
        return isPlayerTurn;
    }
}
