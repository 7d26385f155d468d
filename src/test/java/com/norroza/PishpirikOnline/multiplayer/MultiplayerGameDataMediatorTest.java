/*
 * Tests the multiplayer mediator held by the application by feeding it encoded messages and
 * reading back what it did. setUp wires a freshly opened room's message listener to
 * onMessageReceived, so bytes passed to RealTimeMultiplayer.deliverMessageFromPeer reach the
 * mediator as a peer message would. Results are read from two places: the labels
 * RecordingCallbacks appends to events, and the values the mediator writes into PreferencesHelper.
 * Outgoing traffic is checked by draining the sent-message queue, which setUp empties first so
 * that only this test's sends are counted.
 */
package com.norroza.PishpirikOnline.multiplayer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.norroza.PishpirikOnline.PishtiApplication;
import com.norroza.PishpirikOnline.activities.RootActivity;
import com.norroza.PishpirikOnline.cloud.GameScores;
import com.norroza.PishpirikOnline.models.CardModel;
import com.norroza.PishpirikOnline.multiplayer.callbacks.PishtiGameCallbacks;
import com.norroza.PishpirikOnline.multiplayer.gamedata.GameDataHolder;
import com.norroza.PishpirikOnline.multiplayer.messages.Message;
import com.norroza.PishpirikOnline.multiplayer.messages.MessageCreator;
import com.norroza.PishpirikOnline.preferences.GameTypeSettings;
import com.norroza.PishpirikOnline.preferences.PreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

@RunWith(RobolectricTestRunner.class)
public class MultiplayerGameDataMediatorTest {

    /**
     * The same constant serves both as a local random game type and as a received final score.
     */
    private static final int ANY_GAME = GameTypeSettings.ANY_GAME;

    private MultiplayerGameDataMediator mediator;
    private PreferencesHelper preferences;
    private Room room;
    /**
     * Each test instance starts with an empty list. finalScoreFor reads its last entry, and
     * emptyMessageIsDropped requires that nothing was added.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        PishtiApplication application = (PishtiApplication) RuntimeEnvironment.getApplication();
        mediator = application.getMultiplayerGameDataMediator();
        preferences = application.getPreferencesHelper();
        // The callbacks are set before any message arrives, so every event a test sees comes from
        // its own messages.
        mediator.setPishtiGameCallbacks(new RecordingCallbacks());
        RealTimeMultiplayer.takeSentMessages();
        // The listener is the mediator itself, so deliverMessageFromPeer reaches
        // onMessageReceived.
        room = StandInRooms.open(mediator::onMessageReceived);
    }

    @Test
    public void randomGameFinalScoreIsTheSideThatChoseAGame() {
        // In a random game the side that picked a type wins. A local ANY_GAME with 101 received
        // gives 101, and a local 151 with ANY_GAME received gives 151. ANY_GAME on both sides
        // gives 1.
        mediator.setRandomGame();
        assertEquals("final score 101", finalScoreFor(ANY_GAME, 101));
        assertEquals("final score 151", finalScoreFor(151, ANY_GAME));
        assertEquals("final score 1", finalScoreFor(ANY_GAME, ANY_GAME));
    }

    @Test
    public void invitedGameTakesTheFinalScoreReceived() {
        mediator.setRandomGame();
        // Once the game is marked as not created by this player, the received value is used as is.
        // It is used even when the stored random type is 151.
        mediator.setGameCreatedByPlayer(false);
        // A random game type left from an earlier quick game, either kind, changes nothing.
        assertEquals("final score " + ANY_GAME, finalScoreFor(ANY_GAME, ANY_GAME));
        assertEquals("final score " + ANY_GAME, finalScoreFor(151, ANY_GAME));
    }

    @Test
    public void onlyANewerOpponentVersionMarksTheAppOutdated() {
        // An older or an equal version leaves the flag false and the last written version at 0.
        // Only version + 1 sets both.
        int version = preferences.getCurrentVersionCode();
        receive(MessageCreator.createVersionCodeMessage(version - 1));
        receive(MessageCreator.createVersionCodeMessage(version));
        assertFalse(preferences.isOutDated());
        assertEquals(0, preferences.getLastWrittenVersion());

        receive(MessageCreator.createVersionCodeMessage(version + 1));
        assertTrue(preferences.isOutDated());
        assertEquals(version + 1, preferences.getLastWrittenVersion());
    }

    @Test
    public void emptyMessageIsDropped() {
        // Neither a null message nor a zero-length payload may produce a callback.
        mediator.onMessageReceived(null);
        RealTimeMultiplayer.deliverMessageFromPeer(new byte[0]);
        assertTrue(events.isEmpty());
    }

    @Test
    public void messagesWaitForBothParticipantsAndGoOutInTheOrderMade() {
        RootActivity activity = Robolectric.buildActivity(RootActivity.class).setup().get();
        activity.beginUserInitiatedSignIn();
        // With the peer gone from the room handed to the activity, the move and the chat below are
        // held, so the sent queue stays empty.
        RealTimeMultiplayer.makePeerLeave();
        activity.updateRoom(room);

        mediator.sendMoveMessage(new CardModel(9, 1, 0));
        mediator.sendChatMessage("hi");
        assertTrue(RealTimeMultiplayer.takeSentMessages().isEmpty());

        // Once a room with both sides is set, the held move and chat appear together with the
        // new-round message, in the order they were made.
        activity.updateRoom(StandInRooms.open(mediator::onMessageReceived));
        mediator.sendNewRoundMessage(true);
        List<Byte> types = new ArrayList<>();
        for (byte[] message : RealTimeMultiplayer.takeSentMessages()) {
            // The first byte of each message is its type, which is compared with the Message
            // constants.
            types.add(message[0]);
        }
        assertEquals(asList(Message.TURN_TO_MOVE_MESSAGE, Message.CHAT_MESSAGE, Message.NEW_ROUND_MESSAGE), types);
    }

    @Test
    public void gameDataNamesBothSidesOfRandomAndInvitedRooms() {
        // The last argument is true here and false for the invited room. Both holders are built
        // from the "local_player" id.
        GameDataHolder random = new GameDataHolder(room, "local_player", true);
        assertEquals(asList("Local Player", "Ayla Demir"), asList(random.getPlayerName(), random.getOpponentName()));

        // The display name is registered first, so the invited room can name the friend.
        Player.add("friend", "Friend Name");
        Room invited = StandInRooms.open(null, "friend");
        GameDataHolder mine = new GameDataHolder(invited, "local_player", false);
        // Built from each participant's id, the same room gives mirrored player and opponent
        // names.
        GameDataHolder friends = new GameDataHolder(invited, "friend", false);
        assertEquals(asList("Local Player", "Friend Name"), asList(mine.getPlayerName(), mine.getOpponentName()));
        assertEquals(asList("Friend Name", "Local Player"), asList(friends.getPlayerName(), friends.getOpponentName()));
    }

    /**
     * Stores the local random type, delivers a final-score message carrying received, and returns
     * the newest event. If no event was ever recorded, get(-1) throws IndexOutOfBoundsException.
     */
    private String finalScoreFor(int localRandomType, int received) {
        preferences.setRandomGameType(localRandomType);
        receive(MessageCreator.createFinalScoreValue(received));
        return events.get(events.size() - 1);
    }

    private static void receive(Message message) {
        // Sends the raw bytes through the peer path rather than calling onMessageReceived
        // directly, so decoding is exercised too.
        RealTimeMultiplayer.deliverMessageFromPeer(message.getMessageData());
    }

    /**
     * Turns each callback into a fixed label. Only onFinalScorePrepared puts an argument, the
     * score, into its label.
     */
    private class RecordingCallbacks implements PishtiGameCallbacks {
        @Override
        public void onFinalScorePrepared(int finalScore) {
            events.add("final score " + finalScore);
        }

        @Override
        public void onDeckCreated(Stack<CardModel> cardModelDeck) {
            events.add("deck");
        }

        @Override
        public void onPlayerTurn(CardModel cardModel) {
            events.add("turn");
        }

        @Override
        public void onOpponentMove(CardModel selectedCardModel, boolean isPishtiInMove) {
            events.add("opponent move");
        }

        @Override
        public void onChatMessageReceived(String chatMessage) {
            events.add("chat");
        }

        @Override
        public void onOpponentIdReceived(String opponentId) {
            events.add("opponent id");
        }

        @Override
        public void onPlayerTotalScoreDeterminedCallback(GameScores gameScores) {
            events.add("player scores");
        }

        @Override
        public void onOpponentTotalScoreDeterminedCallback(GameScores gameScores) {
            events.add("opponent scores");
        }

        @Override
        public void onGameInterruptedByPlayer() {
            events.add("interrupted by player");
        }

        @Override
        public void onGameInterruptedByOpponent() {
            events.add("interrupted by opponent");
        }

        @Override
        public void onNewRoundMessageReceived(boolean value) {
            events.add("new round");
        }
    }
}
