/*
 * Drives MultiplayerGameManager through scripted deals written as card codes. deck() builds a
 * stack whose top is the first code, deal() lays the four-card pile and then deals the hands, and
 * play() alternates opponent and player moves. Recorder turns moves, collections, party ends and
 * game ends into short strings, so the tests compare lists of events. Timed steps are advanced
 * with the main looper, and sends are read from the sent-message queue. The mediator is taken from
 * the application so that switchPlayerFirstMove can change the moving side before a manager is
 * made.
 */
package com.norroza.PishpirikOnline.multiplayer;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.norroza.PishpirikOnline.PishtiApplication;
import com.norroza.PishpirikOnline.R;
import com.norroza.PishpirikOnline.activities.RootActivity;
import com.norroza.PishpirikOnline.logic.DeckFactory;
import com.norroza.PishpirikOnline.models.CardModel;
import com.norroza.PishpirikOnline.multiplayer.callbacks.MultiplayerGameCallbacks;
import com.norroza.PishpirikOnline.multiplayer.messages.MessageCreator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

@RunWith(RobolectricTestRunner.class)
public class MultiplayerGameManagerTest {

    // A party of 12 cards: the 4 of the pile (the last on top), then one deal whose cards alternate
    // opponent, player, ... as given to the side that moves second; played in that order too.
    private static final String PILE = "3S 4S 5S 9H";
    // All 12 cards end with the player: the ace, the ten of diamonds left on the table, 3 for more cards.
    private static final String PLAYER_WINS = "6S 6H AS 7S 8S 8H TD KS";
    /**
     * The opponent takes the pile with 9S on 9H and later takes again with JC. Played through, the
     * game ends as a loss with the player on 0 points.
     */
    private static final String OPPONENT_WINS = "9S AH JC 7H 6S 8H 5D KH";
    // 6 cards each and no points: nobody gets the 3 points.
    private static final String DRAW = "6S 6H 2S 7S 8S QS QH KS";

    private RootActivity activity;
    private MultiplayerGameDataMediator mediator;
    /**
     * Shared by deal(), while the dealing test makes one Recorder per side.
     */
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(RootActivity.class).setup().get();
        mediator = ((PishtiApplication) RuntimeEnvironment.getApplication()).getMultiplayerGameDataMediator();
        // Empties the sent queue so the auto-move test counts only its own message.
        RealTimeMultiplayer.takeSentMessages();
    }

    @Test
    public void bothPhonesDealTheSameCardsFromOneDeckSeenFromEachSide() {
        Recorder second = new Recorder();
        // This manager is made before the switch, so it deals as the side moving second.
        MultiplayerGameManager secondMover = manager(1, second);
        secondMover.setDeck(DeckFactory.createDefaultDeck());
        List<CardModel> pile = secondMover.getInitialPile();
        // This follows the setDeck, getInitialPile, updatePlayersCards order that deal() also
        // uses.
        secondMover.updatePlayersCards();

        // This changes the moving side for managers created afterwards, so firstMover deals as the
        // side moving first.
        mediator.switchPlayerFirstMove();
        Recorder first = new Recorder();
        MultiplayerGameManager firstMover = manager(1, first);
        firstMover.setDeck(DeckFactory.createDefaultDeck());
        // Two default decks give both sides the same four-card pile.
        assertEquals(pile, firstMover.getInitialPile());
        firstMover.updatePlayersCards();

        // Each side's own hand is the other side's opponent hand, so both phones see one deal.
        assertEquals(first.playerHand, second.opponentHand);
        assertEquals(first.opponentHand, second.playerHand);
        // By card(), "TH" is value 10 with suit 1.
        assertEquals(card("TH"), first.playerHand.get(0));
    }

    @Test
    public void cardsTakeByRankOrByJack() {
        // 9S matches the 9H on top and collects the pile plus itself. AH then lands on an empty
        // table, and JC takes it by jack. 7H is dropped, and 6S on 7H takes nothing.
        MultiplayerGameManager manager = deal(1, OPPONENT_WINS);
        manager.makeOpponentMove(card("9S"));
        manager.makePlayerMove(card("AH"));
        manager.makeOpponentMove(card("JC"));
        manager.makePlayerMove(card("7H"));
        manager.makeOpponentMove(card("6S"));
        assertEquals(asList("opponent 9S takes", "opponent collects 3S 4S 5S 9H 9S",
                "opponent JC takes", "opponent collects AH JC", "opponent 6S"), recorder.events);
    }

    @Test
    public void lastCardsGoToTheLastTakerBeforeMoreCardsScoreThree() {
        // 5 cards to the opponent, 3 with the ten of diamonds to the player, then 4 left on the table.
        String moves = "9S TD 7S 7H 6S 8H 4H KH";
        // 7H takes TD and 7S, making the player the last taker. The four cards left at the end go
        // to the player: 7 cards against the opponent's 5, and the game end reports 6 points.
        play(deal(1, moves), moves);
        assertEquals(asList("player collects 6S 8H 4H KH", "game end 101 6"), lastEvents(2));
    }

    @Test
    public void oneRoundEndsAfterOnePartyAsLossOrDraw() {
        // With a final score of 1, one party ends the game. The test expects 102 for the loss and
        // 103 for the draw.
        play(deal(1, OPPONENT_WINS), OPPONENT_WINS);
        assertEquals(asList("game end 102 0"), lastEvents(1));

        recorder.events.clear();
        play(deal(1, DRAW), DRAW);
        assertEquals(asList("game end 103 0"), lastEvents(1));
    }

    @Test
    public void targetScoreEndsTheGameOnlyWhenASideReachesIt() {
        // One PLAYER_WINS party leaves the player short of 14, so only a party end follows. The
        // second party brings the total to 14 and ends the game.
        MultiplayerGameManager manager = deal(14, PLAYER_WINS);
        play(manager, PLAYER_WINS);
        // The last collection is recorded at once. The party end follows only after 600 ms of
        // looper time: it is missing at 599 ms and appears at 600 ms.
        idle(599);
        assertEquals(asList("player collects TD KS"), lastEvents(1));
        idle(1);
        assertEquals(asList("party end"), lastEvents(1));

        // The same manager is redealt for the next party in deal()'s order.
        manager.setDeck(deck(PILE + " " + PLAYER_WINS));
        manager.getInitialPile();
        manager.updatePlayersCards();
        play(manager, PLAYER_WINS);
        assertEquals(asList("game end 101 14"), lastEvents(1));
    }

    @Test
    public void autoMovePlaysAndSendsACardChosenByMoveManager() {
        // A connected room is set so the auto move's card message can be sent.
        activity.updateRoom(StandInRooms.open(null));
        MultiplayerGameManager manager = deal(1, "2S JS 6S 5D 7S 9C 8S KH");

        // The player's hand is JS 5D 9C KH, and with 9H given the move picks 9C, which matches and
        // collects the pile. False means a card was played for the player.
        assertFalse(manager.makeMoveForPlayer(card("9H")));
        assertEquals(asList("auto 9C", "player collects 3S 4S 5S 9H 9C"), recorder.events);
        List<byte[]> sent = RealTimeMultiplayer.takeSentMessages();
        assertEquals(1, sent.size());
        // Exactly one message goes out, and it decodes back to the played card.
        assertEquals(card("9C"), MessageCreator.handleCardMessage(sent.get(0)));
    }

    @Test
    public void withoutAutoMoveThePlayerLeavesTheGame() {
        ((PishtiApplication) RuntimeEnvironment.getApplication()).getPreferencesHelper().setAutoMoveOption(false);
        activity.updateRoom(StandInRooms.open(null));
        MultiplayerGameManager manager = deal(1, PLAYER_WINS);

        // True here means no card was played: the hand keeps 4 cards, nothing is sent and the
        // abandon toast shows.
        assertTrue(manager.makeMoveForPlayer(card("9H")));
        assertEquals(4, manager.getPlayer().getCardsInHand().size());
        assertTrue(RealTimeMultiplayer.takeSentMessages().isEmpty());
        assertEquals(activity.getString(R.string.game_abandoned_by_player), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void opponentMovesFirstOnlyOnAStrictlyGreaterValue() {
        FirstTurnChooser chooser = new FirstTurnChooser();
        long value = chooser.getPlayerValue();
        // Equal values keep the player first, and only a strictly greater opponent value gives the
        // opponent the first turn.
        chooser.setOpponentValue(value);
        assertFalse(chooser.isOpponentFirstTurn());
        chooser.setOpponentValue(value + 1);
        assertTrue(chooser.isOpponentFirstTurn());
    }

    private MultiplayerGameManager manager(int finalScore, Recorder callbacks) {
        MultiplayerGameManager manager = new MultiplayerGameManager(activity, null, null);
        manager.setGameCallbacks(callbacks);
        manager.setFinalScoreValue(finalScore);
        return manager;
    }

    /** A game of this final score with the pile down and the hands dealt, by the side moving second. */
    private MultiplayerGameManager deal(int finalScore, String hands) {
        MultiplayerGameManager manager = manager(finalScore, recorder);
        // PILE comes first in the deck, so the top four cards become the pile before the hands are
        // dealt.
        manager.setDeck(deck(PILE + " " + hands));
        manager.getInitialPile();
        manager.updatePlayersCards();
        return manager;
    }

    private static void play(MultiplayerGameManager manager, String moves) {
        String[] cards = moves.split(" ");
        // Expects an even count of codes. An odd count throws ArrayIndexOutOfBoundsException at
        // cards[i + 1].
        for (int i = 0; i < cards.length; i += 2) {
            manager.makeOpponentMove(card(cards[i]));
            manager.makePlayerMove(card(cards[i + 1]));
        }
    }

    private List<String> lastEvents(int count) {
        // Returns a view of the tail. A count larger than the list size throws.
        return recorder.events.subList(recorder.events.size() - count, recorder.events.size());
    }

    private static void idle(long millis) {
        // Advances the main looper's clock and runs the tasks that come due.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The cards in the order they are drawn. */
    private static Stack<CardModel> deck(String cards) {
        Stack<CardModel> deck = new Stack<>();
        String[] codes = cards.split(" ");
        // Pushing from last to first leaves the first code on top. "3S 4S" pushes 4S and then 3S,
        // so 3S is drawn first.
        for (int i = codes.length - 1; i >= 0; i--) {
            deck.push(card(codes[i]));
        }
        return deck;
    }

    private static final String RANKS = "A23456789TJQK";
    private static final String SUITS = "SHDC";

    private static CardModel card(String code) {
        // The rank is its index plus one, so A is 1, T is 10 and K is 13. Suits index S, H, D, C
        // as 0 to 3, and an unknown character gives rank 0 or suit -1.
        return new CardModel(RANKS.indexOf(code.charAt(0)) + 1, SUITS.indexOf(code.charAt(1)), 0);
    }

    private static String codes(List<CardModel> cards) {
        StringBuilder codes = new StringBuilder();
        for (CardModel card : cards) {
            // The inverse of card(), joining codes with single spaces.
            codes.append(' ').append(RANKS.charAt(card.getValue() - 1)).append(SUITS.charAt(card.getSuit()));
        }
        return codes.toString().trim();
    }

    /**
     * Keeps only the latest dealt hands from onCardsGiven. The other callbacks append an event,
     * except onNewDeal, which records nothing.
     */
    private static class Recorder implements MultiplayerGameCallbacks {
        final List<String> events = new ArrayList<>();
        List<CardModel> playerHand;
        List<CardModel> opponentHand;

        @Override
        public void onOpponentMove(CardModel card, boolean isPishtiInMove) {
            events.add("opponent " + codes(asList(card)) + (isPishtiInMove ? " takes" : ""));
        }

        @Override
        public void onCardsCollected(List<CardModel> cardsOnTable, String playerTotalScore, String playerCollectedCardsCount,
                String opponentTotalScore, String opponentCollectedCardsCount, boolean byPlayer, boolean unused) {
            events.add((byPlayer ? "player" : "opponent") + " collects " + codes(cardsOnTable));
        }

        @Override
        public void onNewDeal() {
        }

        @Override
        public void onCardsGiven(List<CardModel> playerCards, List<CardModel> opponentCards, boolean emptyDeck) {
            playerHand = playerCards;
            opponentHand = opponentCards;
        }

        @Override
        public void onPlayerAutoMove(CardModel card) {
            events.add("auto " + codes(asList(card)));
        }

        @Override
        public void onPartyEnd() {
            events.add("party end");
        }

        @Override
        public void onGameEnd(int result, int playerTotalScore, int playerPishtiScore, int playerSuperPishtiScore) {
            events.add("game end " + result + " " + playerTotalScore);
        }
    }
}
