/*
 * Builds the 52-card deck as a Stack of CardModel, thirteen ranks for each of four suits, pushed
 * in fixed order: clubs, diamonds, spades, hearts. createDeck shuffles it for play and retries
 * until the card that will end up on top of the opening table pile is not a jack.
 * createDefaultDeck returns the same cards unshuffled. GameManager pops from the top of the stack
 * to build the opening pile and to deal hands.
 */
package com.norroza.PishpirikOnline.logic;

import com.norroza.PishpirikOnline.R;
import com.norroza.PishpirikOnline.models.CardModel;

import java.util.Collections;
import java.util.Stack;

public class DeckFactory {

    /**
     * Each attempt shuffles three times. The loop repeats when the checked card is a jack, which
     * happens with chance 4/52, about one attempt in thirteen.
     */
    public static Stack<CardModel> createDeck() {
        Stack<CardModel> deck = new Stack<>();
        addClubsToDeck(deck);
        addDiamondsToDeck(deck);
        addSpadesToDeck(deck);
        addHeartsToDeck(deck);

        // Reshuffle until the top card of the initial pile is not a jack
        do {
            Collections.shuffle(deck);
            Collections.shuffle(deck);
            Collections.shuffle(deck);
        } while (deck.get(deck.size() - GameManager.CARDS_IN_HANDS).isJack());

        return deck;
    }

    /**
     * No shuffle: the order is the push order, so the top of the stack is the hearts ace, the last
     * card pushed.
     */
    public static Stack<CardModel> createDefaultDeck() {
        Stack<CardModel> deck = new Stack<>();
        addClubsToDeck(deck);
        addDiamondsToDeck(deck);
        addSpadesToDeck(deck);
        addHeartsToDeck(deck);
        return deck;
    }

    /**
     * Each card is built from rank, suit code and drawable. Ranks run 2 to 13, and the ace is
     * pushed last with rank 1. Clubs use suit code 3.
     */
    private static void addClubsToDeck(Stack<CardModel> deck) {
        deck.push(new CardModel(2, 3, R.drawable.clubs_two));
        deck.push(new CardModel(3, 3, R.drawable.clubs_three));
        deck.push(new CardModel(4, 3, R.drawable.clubs_four));
        deck.push(new CardModel(5, 3, R.drawable.clubs_five));
        deck.push(new CardModel(6, 3, R.drawable.clubs_six));
        deck.push(new CardModel(7, 3, R.drawable.clubs_seven));
        deck.push(new CardModel(8, 3, R.drawable.clubs_eight));
        deck.push(new CardModel(9, 3, R.drawable.clubs_nine));
        deck.push(new CardModel(10, 3, R.drawable.clubs_ten));
        deck.push(new CardModel(11, 3, R.drawable.clubs_jack));
        deck.push(new CardModel(12, 3, R.drawable.clubs_queen));
        deck.push(new CardModel(13, 3, R.drawable.clubs_king));
        deck.push(new CardModel(1, 3, R.drawable.clubs_ace));

    }

    /**
     * Same rank order as clubs, with suit code 2.
     */
    private static void addDiamondsToDeck(Stack<CardModel> deck) {
        deck.push(new CardModel(2, 2, R.drawable.diamonds_two));
        deck.push(new CardModel(3, 2, R.drawable.diamonds_three));
        deck.push(new CardModel(4, 2, R.drawable.diamonds_four));
        deck.push(new CardModel(5, 2, R.drawable.diamonds_five));
        deck.push(new CardModel(6, 2, R.drawable.diamonds_six));
        deck.push(new CardModel(7, 2, R.drawable.diamonds_seven));
        deck.push(new CardModel(8, 2, R.drawable.diamonds_eight));
        deck.push(new CardModel(9, 2, R.drawable.diamonds_nine));
        deck.push(new CardModel(10, 2, R.drawable.diamonds_ten));
        deck.push(new CardModel(11, 2, R.drawable.diamonds_jack));
        deck.push(new CardModel(12, 2, R.drawable.diamonds_queen));
        deck.push(new CardModel(13, 2, R.drawable.diamonds_king));
        deck.push(new CardModel(1, 2, R.drawable.diamonds_ace));

    }

    /**
     * Same rank order, with suit code 0.
     */
    private static void addSpadesToDeck(Stack<CardModel> deck) {
        deck.push(new CardModel(2, 0, R.drawable.spades_two));
        deck.push(new CardModel(3, 0, R.drawable.spades_three));
        deck.push(new CardModel(4, 0, R.drawable.spades_four));
        deck.push(new CardModel(5, 0, R.drawable.spades_five));
        deck.push(new CardModel(6, 0, R.drawable.spades_six));
        deck.push(new CardModel(7, 0, R.drawable.spades_seven));
        deck.push(new CardModel(8, 0, R.drawable.spades_eight));
        deck.push(new CardModel(9, 0, R.drawable.spades_nine));
        deck.push(new CardModel(10, 0, R.drawable.spades_ten));
        deck.push(new CardModel(11, 0, R.drawable.spades_jack));
        deck.push(new CardModel(12, 0, R.drawable.spades_queen));
        deck.push(new CardModel(13, 0, R.drawable.spades_king));
        deck.push(new CardModel(1, 0, R.drawable.spades_ace));
    }

    /**
     * Same rank order, with suit code 1. These are pushed last, so in an unshuffled deck they sit
     * on top.
     */
    private static void addHeartsToDeck(Stack<CardModel> deck) {
        deck.push(new CardModel(2, 1, R.drawable.hearts_two));
        deck.push(new CardModel(3, 1, R.drawable.hearts_three));
        deck.push(new CardModel(4, 1, R.drawable.hearts_four));
        deck.push(new CardModel(5, 1, R.drawable.hearts_five));
        deck.push(new CardModel(6, 1, R.drawable.hearts_six));
        deck.push(new CardModel(7, 1, R.drawable.hearts_seven));
        deck.push(new CardModel(8, 1, R.drawable.hearts_eight));
        deck.push(new CardModel(9, 1, R.drawable.hearts_nine));
        deck.push(new CardModel(10, 1, R.drawable.hearts_ten));
        deck.push(new CardModel(11, 1, R.drawable.hearts_jack));
        deck.push(new CardModel(12, 1, R.drawable.hearts_queen));
        deck.push(new CardModel(13, 1, R.drawable.hearts_king));
        deck.push(new CardModel(1, 1, R.drawable.hearts_ace));
    }
}
