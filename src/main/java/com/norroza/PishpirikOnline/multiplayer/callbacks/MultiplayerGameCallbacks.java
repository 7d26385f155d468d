/*
 * Events that MultiplayerGameManager raises toward the game screen: opponent moves, collections
 * with updated scores, new deals and dealt hands, automatic moves, and the end of a party or game.
 * The scores in onCardsCollected arrive as strings ready for display.
 */
package com.norroza.PishpirikOnline.multiplayer.callbacks;

import com.norroza.PishpirikOnline.models.CardModel;

import java.util.List;

public interface MultiplayerGameCallbacks {
    void onOpponentMove(CardModel selectedCardModel, boolean isPishtiInMove);

    void onCardsCollected(List<CardModel> cardsOnTable, String playerTotalScore, String playerCollectedCardsCount, String opponentTotalScore, String opponentCollectedCardsCount, boolean playerHasPishtiScore, boolean playerHasSuperPishtiScore);

    void onNewDeal();

    void onCardsGiven(List<CardModel> playerCard, List<CardModel> opponentCard, boolean emptyDeck);

    void onPlayerAutoMove(CardModel selectedCardModel);

    void onPartyEnd();

    void onGameEnd(int result, int playerTotalScore, int playerPishtiScore, int playerSuperPishtiScore);

}
