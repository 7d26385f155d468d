package com.norroza.PishpirikOnline.models;

/**
 * One playing card: rank (ace 1, jack 11, queen 12, king 13), suit code (spades 0, hearts 1,
 * diamonds 2, clubs 3) and the drawable of its face. Two cards are equal when rank and suit are.
 */
public class CardModel {

    private static final int JACK = 11;
    private static final int ACE = 1;
    private static final int TWO = 2;
    private static final int TEN = 10;
    private static final int DIAMONDS = 2;
    private static final int CLUBS = 3;

    private final int value;
    private final int suit;
    private final int resId;

    public CardModel(int value, int suit, int resId) {
        this.value = value;
        this.suit = suit;
        this.resId = resId;
    }

    public int getValue() {
        return value;
    }

    public int getSuit() {
        return suit;
    }

    public int getResID() {
        return resId;
    }

    public boolean isJack() {
        return value == JACK;
    }

    /**
     * Same rank, whatever the suit.
     */
    public boolean isSameCard(CardModel card) {
        return card != null && card.value == value;
    }

    /**
     * Each ace and jack 1, the two of clubs 2, the ten of diamonds 3, any other card 0.
     */
    public int getScoreValue() {
        if (value == ACE || value == JACK) {
            return 1;
        } else if (value == TWO && suit == CLUBS) {
            return 2;
        } else if (value == TEN && suit == DIAMONDS) {
            return 3;
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CardModel)) {
            return false;
        }
        CardModel card = (CardModel) o;
        return card.value == value && card.suit == suit;
    }

    @Override
    public int hashCode() {
        return suit * 100 + value;
    }
}
