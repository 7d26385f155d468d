/*
 * Tests scoring, the computer's choice of card and message round trips without Android. A Player
 * collects made-up piles, and its total, bonus counts and bonus callbacks are checked after each
 * one. MoveManager is given a table card and a hand, and the card it picks is checked. Every card
 * of a deck, and the whole deck, is sent through MessageCreator and read back. The card and cards
 * helpers are static, so GameManagerTest uses the same names for cards.
 */
package com.norroza.PishpirikOnline.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.norroza.PishpirikOnline.models.CardModel;
import com.norroza.PishpirikOnline.multiplayer.messages.MessageCreator;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

/**
 * Card points, pishti bonuses, the computer's choice of card and cards sent as messages.
 */
public class CardRulesTest {

    /**
     * Records bonus callbacks in the order the listener receives them.
     */
    private final List<String> bonuses = new ArrayList<>();

    @Test
    public void aCaptureScoresItsCardPointsAndPishtiBonuses() {
        Player player = new Player();
        player.setOnSuperScoresCollectedListener(new OnSuperScoresCollectedListener() {
            @Override
            public void onPishtiScoresCollected() {
                bonuses.add("pishti");
            }

            @Override
            public void onSuperPishtiScoresCollected() {
                bonuses.add("super pishti");
            }
        });

        // These seven cards are worth 7 points together. No bonus is given for a capture of more
        // than two cards.
        collect(player, "AS", "JH", "2C", "10D", "2D", "10C", "QH");
        assertScores(player, 7, 0, 0, 7);
        collect(player, "5H", "JC");
        // Adding 5H JC raises the total by one point, to 8, with no bonus.
        assertScores(player, 8, 0, 0, 9);
        assertEquals(Arrays.asList(), bonuses);

        collect(player, "AH", "AC");
        // Two aces make a pishti: 8 + 10 bonus + 2 card points = 20, and the listener hears
        // "pishti".
        assertScores(player, 20, 10, 0, 11);
        assertEquals(Arrays.asList("pishti"), bonuses);

        collect(player, "JS", "JD");
        // Two jacks make a super pishti: 20 + 20 bonus + 2 card points = 42.
        assertScores(player, 42, 10, 20, 13);
        assertEquals(Arrays.asList("pishti", "super pishti"), bonuses);

        Player wholeDeck = new Player();
        wholeDeck.collectCards(DeckFactory.createDefaultDeck());
        // Collecting the whole default deck at once gives 13: card points only, no bonus.
        assertEquals(13, wholeDeck.getTotalScore());
    }

    @Test
    public void theComputerPlaysAMatchThenAJackThenANonJack() {
        // The table shows 7S and the hand holds 7H, so the matching 7H is played rather than the
        // jack.
        assertPick("7S", "7H", "JC", "5H", "7H");
        // Nothing matches 9S, so the jack JC takes the table.
        assertPick("9S", "JC", "5H", "JC", "3D");
        // On an empty table (null) the non-jack 5H is played and the jack kept.
        assertPick(null, "5H", "JC", "5H");
        // With only jacks in hand, the first one, JC, is played.
        assertPick(null, "JC", "JC", "JD");
    }

    @Test
    public void aCardAndADeckSurviveTheirMessages() {
        Stack<CardModel> deck = DeckFactory.createDeck();
        for (CardModel sent : deck) {
            CardModel received = MessageCreator.handleCardMessage(
                    MessageCreator.createMoveDescriptionMessage(sent).getMessageData());
            assertEquals(sent, received);
            // Equality alone does not compare resource ids, so the resource id of the received
            // card is checked too.
            assertEquals(sent.getResID(), received.getResID());
        }
        // The whole deck must come back equal and in the same order.
        assertEquals(deck, MessageCreator.handleInitialDeckMessage(
                MessageCreator.createInitialDeckMessage(deck).getMessageData()));
    }

    private void assertPick(String lastCard, String expected, String... hand) {
        List<CardModel> cards = cards(hand);
        // pickCard takes the chosen card out of the list passed in, which the next two checks
        // confirm.
        CardModel picked = new MoveManager(lastCard == null ? null : card(lastCard), cards).pickCard();
        assertEquals(card(expected), picked);
        assertEquals(hand.length - 1, cards.size());
        assertFalse(cards.contains(picked));
    }

    private static void collect(Player player, String... names) {
        Stack<CardModel> stack = new Stack<>();
        stack.addAll(cards(names));
        player.collectCards(stack);
    }

    private static void assertScores(Player player, int total, int pishti, int superPishti, int cards) {
        assertEquals(total, player.getTotalScore());
        assertEquals(pishti, player.getPishtiScore());
        assertEquals(superPishti, player.getSuperPishtiScore());
        assertEquals(cards, player.collectedCardsCount());
    }

    /**
     * "10D" is the ten of diamonds, "JC" the jack of clubs: rank A, 2-10, J, Q, K, then suit S, H,
     * D or C.
     */
    static CardModel card(String name) {
        // The rank is all but the last character, so "10D" gives "10" and "JC" gives "J".
        String rank = name.substring(0, name.length() - 1);
        int value = "A".equals(rank) ? 1 : "J".equals(rank) ? 11 : "Q".equals(rank) ? 12
                : "K".equals(rank) ? 13 : Integer.parseInt(rank);
        // The suit is the index of the last letter in "SHDC", from 0 to 3; the third argument is
        // always 0.
        return new CardModel(value, "SHDC".indexOf(name.charAt(name.length() - 1)), 0);
    }

    /**
     * Builds the cards in argument order; a name outside the format throws from card.
     */
    static List<CardModel> cards(String... names) {
        List<CardModel> cards = new ArrayList<>();
        for (String name : names) {
            cards.add(card(name));
        }
        return cards;
    }
}
