/*
 * Scores one captured pile: the sum of each card's getScoreValue, plus a bonus when the pile is
 * exactly two matching cards. The bonus is added to the total and to a separate pishti or super
 * pishti count. All three values are returned in a map under the public keys.
 */
package com.norroza.PishpirikOnline.logic;

import com.norroza.PishpirikOnline.models.CardModel;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class ScoreCounter {

    private static final int PISTI_BONUS = 10;
    private static final int JACK_BONUS = 20;
    public static final String TOTAL_SCORE = "TOTAL_SCORE";
    public static final String PISHTI_SCORE = "PISHTI_SCORE";
    public static final String SUPER_PISHTI_SCORE = "SUPER_PISHTI_SCORE";

    public static Map<String, Integer> getScore(Stack<CardModel> cardsList) {
        int totalScore = 0;
        int pishtiScore = 0;
        int superPishtiScore = 0;

        for (CardModel card : cardsList) {
            totalScore += card.getScoreValue();
        }

        // Only a two-card pile can earn a bonus. A matching pair adds PISTI_BONUS (10), and a
        // matching pair of jacks adds JACK_BONUS (20) instead. A pile of three or more cards gets
        // none.
        if (cardsList.size() == 2) {
            CardModel firstCard = cardsList.get(0);
            CardModel secondCard = cardsList.get(1);
            if (firstCard.isSameCard(secondCard)) {
                if (firstCard.isJack() && secondCard.isJack()) {
                    totalScore += JACK_BONUS;
                    superPishtiScore += JACK_BONUS;
                } else {
                    totalScore += PISTI_BONUS;
                    pishtiScore += PISTI_BONUS;
                }
            }
        }

        Map<String, Integer> map = new HashMap<>();
        map.put(TOTAL_SCORE, totalScore);
        map.put(PISHTI_SCORE, pishtiScore);
        map.put(SUPER_PISHTI_SCORE, superPishtiScore);

        return map;
    }
}
