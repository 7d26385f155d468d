/*
 * Events for the wider game session: deck creation, turns, opponent moves, chat, the target score,
 * the opponent id, score results, interruptions from either side and new-round messages. Each
 * method receives the value its event carries, such as the created deck or the chat text.
 */
package com.norroza.PishpirikOnline.multiplayer.callbacks;

import com.norroza.PishpirikOnline.cloud.GameScores;
import com.norroza.PishpirikOnline.models.CardModel;

import java.util.Stack;

public interface PishtiGameCallbacks {

    void onDeckCreated(Stack<CardModel> cardModelDeck);

    void onPlayerTurn(CardModel cardModel);

    void onOpponentMove(CardModel selectedCardModel, boolean isPishtiInMove);

    void onChatMessageReceived(String chatMessage);

    void onFinalScorePrepared(int finalScore);

    void onOpponentIdReceived(String opponentId);

    void onPlayerTotalScoreDeterminedCallback(GameScores gameScores);

    void onOpponentTotalScoreDeterminedCallback(GameScores gameScores);

    void onGameInterruptedByPlayer();

    void onGameInterruptedByOpponent();

    void onNewRoundMessageReceived(boolean value);
}
