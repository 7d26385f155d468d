/*
 * Chooses the opponent's card. The order is: a card matching lastCard by isSameCard, else a jack,
 * else the first non-jack, else the first card. pickCard removes the chosen card from the list it
 * was given, which GameManager passes as the opponent's live hand.
 */
package com.norroza.PishpirikOnline.logic;

import com.norroza.PishpirikOnline.models.CardModel;

import java.util.List;

public class MoveManager {

    private final CardModel lastCard;
    private final List<CardModel> cardsInHand;

    public MoveManager(CardModel lastCard, List<CardModel> cardsInHand) {
        this.lastCard = lastCard;
        this.cardsInHand = cardsInHand;
    }

    public CardModel pickCard() {
        CardModel cardModelToPlay = pickSameCard();
        cardsInHand.remove(cardModelToPlay);
        return cardModelToPlay;
    }

    private CardModel pickSameCard() {
        if (lastCard != null) {
            for (CardModel card : cardsInHand) {
                if (card.isSameCard(lastCard)) {
                    return card;
                }
            }
            return pickJack();
        } else {
            // With no last card, a jack is held back whenever another card is in hand. An empty
            // hand makes get(0) throw.
            return pickAnyCard();
        }
    }

    private CardModel pickJack() {
        for (CardModel card : cardsInHand) {
            if (card.isJack()) {
                return card;
            }
        }
        return pickAnyCard();
    }

    private CardModel pickAnyCard() {
        for (CardModel card : cardsInHand) {
            if (!card.isJack()) {
                return card;
            }
        }
        return cardsInHand.get(0);
    }
}
