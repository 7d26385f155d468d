/*
 * Sets up a GameManager position by reflection and plays one card through makeMove. The recorder
 * logs each callback, and the test checks the log and the score labels. start builds a new game
 * with a Recorder and fills the table and both hands. When the deck is also replaced with an empty
 * one, the next moves run the game to its end. The computer answers in the same makeMove call, so
 * one call can log both sides' takes.
 */
package com.norroza.PishpirikOnline.logic;

import static com.norroza.PishpirikOnline.logic.CardRulesTest.card;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norroza.PishpirikOnline.AppDriver;
import com.norroza.PishpirikOnline.models.CardModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

/**
 * Moves through GameManager's public API from positions set by reflection; a recording
 * GameCallbacks shows what the screen would be told.
 */
@RunWith(RobolectricTestRunner.class)
public class GameManagerTest {

    /**
     * Cleared by start so that each scenario's log starts empty.
     */
    private final List<String> log = new ArrayList<>();
    /**
     * The last score labels passed in, written "user points/cards enemy points/cards".
     */
    private String labels;
    private GameManager game;

    @Test
    public void aCardOfTheTopRankOrAJackTakesTheTableAndTheComputerAnswersAtOnce() throws Exception {
        // The computer answers in the same call; after a take it keeps its jack off the empty table.
        play("AS 7C", "7H 2S", "JC 5D 3S", "7H");
        assertEquals(Arrays.asList("me takes AS 7C 7H", "computer plays 5D"), log);
        // "1/3 0/0": the user took three cards worth one point together, and the computer has
        // nothing.
        assertEquals("1/3 0/0", labels);
        assertTrue(game.isPlayerTurn());

        // A jack played on the table takes it, and the computer answers with QS on the now empty
        // table.
        play("5D QH", "JD 2S", "QS 3S", "JD");
        assertEquals(Arrays.asList("me takes 5D QH JD", "computer plays QS"), log);
        assertEquals("1/3 0/0", labels);

        // The user's 9S doesn't match 3C. The user's own play is not logged, but the computer's 9H
        // matches it and takes.
        play("3C", "9S 2S", "JC 9H 3S", "9S");
        assertEquals(Arrays.asList("computer plays 9H and takes", "computer takes 3C 9S 9H"), log);
        assertEquals("0/0 0/3", labels);

        play("3C", "8S 2S", "5H JC 3S", "8S");
        assertEquals(Arrays.asList("computer plays JC and takes", "computer takes 3C 8S JC"), log);
        // After taking with JC the computer shows 1 point for its three cards.
        assertEquals("0/0 1/3", labels);

        // An empty table is not taken, not even by a jack.
        play("", "JS 2S", "5H 3S", "JS");
        assertEquals(Arrays.asList("computer plays 5H"), log);
        // Both cards played stay on the table, top card last.
        assertEquals(pile("JS 5H"), field("cardsOnTable"));
    }

    @Test
    public void atTheEndTheLastTakerGetsTheTableAndMoreCardsEarnThreePoints() throws Exception {
        start("4C 6D", "6H", "KH");
        // Gives the computer two collected cards before the last move, so the user needs more than
        // two to earn the bonus.
        player("offlinePlayer").collectCards(pile("AS 5C"));
        set("deck", new Stack<CardModel>());
        game.makeMove(card("6H"));
        // When both hands are empty and the deck is empty, the last taker (the user) gets what is
        // left on the table. With 4 cards against 2 the user earns the 3 points, so the total is
        // 3.
        assertEquals(Arrays.asList("me takes 4C 6D 6H", "computer plays KH", "me takes KH",
                "end 101 3 0 0"), log);

        // The two cards left on the table give the computer more cards than me.
        start("9C 8C", "QD 2H", "JC KD");
        // Gives the user five collected cards, so the final count is 5 against the computer's 6.
        player("onlinePlayer").collectCards(pile("3S 4S 5S 6S 7S"));
        set("deck", new Stack<CardModel>());
        game.makeMove(card("QD"));
        game.makeMove(card("2H"));
        assertEquals(Arrays.asList("computer plays JC and takes", "computer takes 9C 8C QD JC",
                "computer plays KD", "computer takes 2H KD", "end 102 0 0 0"), log);
        // The computer's 4 is the 3-point card bonus plus the one point it shows after taking with
        // JC, as in the first test.
        assertEquals(4, player("offlinePlayer").getTotalScore());
    }

    private void play(String table, String mine, String computers, String played) throws Exception {
        start(table, mine, computers);
        game.makeMove(card(played));
    }

    private void start(String table, String mine, String computers) throws Exception {
        log.clear();
        // Both constructor arguments are null; the test only goes through the game logic and the
        // callbacks.
        game = new GameManager(null, null);
        game.setGameCallbacks(new Recorder());
        set("cardsOnTable", pile(table));
        // Replaces each player's hand with the given cards, listed in order.
        player("onlinePlayer").updateCardsInHand(pile(mine));
        player("offlinePlayer").updateCardsInHand(pile(computers));
    }

    private Player player(String name) throws Exception {
        return (Player) field(name);
    }

    private Object field(String name) throws Exception {
        return AppDriver.field(game, name);
    }

    /**
     * Writes a private GameManager field directly; a wrong name throws NoSuchFieldException.
     */
    private void set(String name, Object value) throws Exception {
        Field field = GameManager.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(game, value);
    }

    private static Stack<CardModel> pile(String names) {
        Stack<CardModel> pile = new Stack<>();
        // Empty names are skipped, so "" gives an empty pile. Names are pushed in order, so the
        // last one ends up on top.
        for (String name : names.split(" ")) {
            if (!name.isEmpty()) {
                pile.push(card(name));
            }
        }
        return pile;
    }

    /**
     * Reverses card(): rank from the value, 1 to 13, and suit letter from the index, so logs read
     * like the test's own names.
     */
    private static String names(List<CardModel> cards) {
        StringBuilder names = new StringBuilder();
        for (CardModel card : cards) {
            names.append(names.length() == 0 ? "" : " ")
                    .append("A 2 3 4 5 6 7 8 9 10 J Q K".split(" ")[card.getValue() - 1])
                    .append("SHDC".charAt(card.getSuit()));
        }
        return names.toString();
    }

    private class Recorder implements GameCallbacks {

        @Override
        public void onCardsGiven(List<CardModel> cardsInHand, List<CardModel> enemyCards, boolean isLast) {
            log.add("deal");
        }

        @Override
        public void onCardsCollected(List<CardModel> cardsOnTable, String userTotalScore,
                                     String userCollectedCardsCount, String enemyTotalScore,
                                     String enemyCollectedCardsCount, boolean animate, boolean showDialog) {
            // "me" is logged only when animate and showDialog are both true; any other pair is
            // logged as "computer".
            log.add((animate && showDialog ? "me" : "computer") + " takes " + names(cardsOnTable));
            labels = userTotalScore + "/" + userCollectedCardsCount + " "
                    + enemyTotalScore + "/" + enemyCollectedCardsCount;
        }

        @Override
        public void onGameEnd(int result, int totalScore, int pishtiScore, int superPishtiScore) {
            log.add("end " + result + " " + totalScore + " " + pishtiScore + " " + superPishtiScore);
        }

        @Override
        public void onOpponentMove(CardModel enemyPlayedCard, boolean isCollecting) {
            // " and takes" marks a move that takes the table; the take itself is logged next by
            // onCardsCollected.
            log.add("computer plays " + names(Arrays.asList(enemyPlayedCard))
                    + (isCollecting ? " and takes" : ""));
        }

        @Override
        public void onPlayerTurn() {
            log.add("your turn");
        }
    }
}
