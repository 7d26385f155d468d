/*
 * Holds one side's hand, captured cards and running scores. collectCards adds a captured pile,
 * scores it through ScoreCounter and notifies the listener of any bonus. updateCardsInHand refills
 * an empty hand. getCardsInHand returns the live list, which GameManager and MoveManager change
 * directly.
 */
package com.norroza.PishpirikOnline.logic;

import com.norroza.PishpirikOnline.models.CardModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class Player {

    private final ArrayList<CardModel> cardsInHand = new ArrayList<>();
    private final ArrayList<CardModel> collectedCards = new ArrayList<>();
    private OnSuperScoresCollectedListener listener;
    private int totalScore;
    private int pishtiScore;
    private int superPishtiScore;

    public void setOnSuperScoresCollectedListener(OnSuperScoresCollectedListener listener) {
        this.listener = listener;
    }

    /**
     * Scores the pile as passed, before GameManager clears it. Bonus points land in totalScore and
     * in their own counter, since ScoreCounter adds them to both.
     */
    public void collectCards(Stack<CardModel> cardsCollected) {
        this.collectedCards.addAll(cardsCollected);
        Map<String, Integer> scores = ScoreCounter.getScore(cardsCollected);
        totalScore += scores.get(ScoreCounter.TOTAL_SCORE);

        int pishtiScoresCollected = scores.get(ScoreCounter.PISHTI_SCORE);
        pishtiScore += pishtiScoresCollected;

        int superPishtiScoresCollected = scores.get(ScoreCounter.SUPER_PISHTI_SCORE);
        superPishtiScore += superPishtiScoresCollected;

        // The listener may be null. Each callback fires at most once per capture.
        if (listener != null) {
            if (pishtiScoresCollected != 0) {
                listener.onPishtiScoresCollected();
            }
            if (superPishtiScoresCollected != 0) {
                listener.onSuperPishtiScoresCollected();
            }
        }
    }

    public void addBonusScore(int score) {
        totalScore += score;
    }

    /**
     * Clears only totalScore; the pishti and super pishti counters keep their values.
     */
    public void resetScore() {
        totalScore = 0;
    }

    public void resetCollectedCards() {
        this.collectedCards.clear();
    }

    public void resetCards() {
        this.cardsInHand.clear();
        this.collectedCards.clear();
    }

    /**
     * Throws IllegalStateException unless the hand is empty, so a deal never mixes with leftover
     * cards.
     */
    public void updateCardsInHand(List<CardModel> cards) {
        if (!cardsInHand.isEmpty()) {
            throw new IllegalStateException();
        }

        this.cardsInHand.addAll(cards);
    }

    public int collectedCardsCount() {
        return collectedCards.size();
    }

    public List<CardModel> getCardsInHand() {
        return cardsInHand;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public int getPishtiScore() {
        return pishtiScore;
    }

    public int getSuperPishtiScore() {
        return superPishtiScore;
    }

    public boolean outOfCards() {
        return cardsInHand.isEmpty();
    }
}
