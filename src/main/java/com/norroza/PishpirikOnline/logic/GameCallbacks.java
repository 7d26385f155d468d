package com.norroza.PishpirikOnline.logic;

import com.norroza.PishpirikOnline.models.CardModel;

import java.util.List;

/**
 * Events GameManager reports to the screen. In onGameEnd, result is GameScores.WIN when the player
 * wins and GameScores.LOSE otherwise. In onCardsGiven, isLast is true when that deal emptied the deck.
 */
public interface GameCallbacks {

    void onCardsGiven(List<CardModel> cardsInHand, List<CardModel> enemyCards, boolean isLast);

    void onCardsCollected(List<CardModel> cardsOnTable, String userTotalScore, String userCollectedCardsCount,
                          String enemyTotalScore, String enemyCollectedCardsCount, boolean animate, boolean showDialog);

    void onGameEnd(int result, int totalScore, int pishtiScore, int superPishtiScore);

    void onOpponentMove(CardModel enemyPlayedCard, boolean isCollecting);

    void onPlayerTurn();

}
