/*
 * Drives whole online games of RootActivity against a simulated peer, with AppDriver and the test
 * doubles of the multiplayer, leaderboard and app-state services. startGame takes this phone
 * through a quick game and feeds the peer's opening messages; peer delivers one more message and
 * lets the looper handle it. move chooses each turn's side by reading the game screen's private
 * isPlayerMove field and the game manager's opponent, and acts only when the animation queue is
 * empty. savedScores reads back what the cloud save manager stored, and the saved counts carry
 * over between games started within one test.
 */
package com.norroza.PishpirikOnline.activities;

import static com.norroza.PishpirikOnline.AppDriver.field;
import static com.norroza.PishpirikOnline.AppDriver.idle;
import static com.norroza.PishpirikOnline.AppDriver.sentTypes;
import static com.norroza.PishpirikOnline.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norroza.PishpirikOnline.AppDriver;
import com.norroza.PishpirikOnline.PishtiApplication;
import com.norroza.PishpirikOnline.R;
import com.norroza.PishpirikOnline.animation.AnimationManager;
import com.norroza.PishpirikOnline.cloud.CloudSaveManager;
import com.norroza.PishpirikOnline.cloud.GameScores;
import com.norroza.PishpirikOnline.logic.DeckFactory;
import com.norroza.PishpirikOnline.logic.Player;
import com.norroza.PishpirikOnline.multiplayer.MultiplayerGameManager;
import com.norroza.PishpirikOnline.multiplayer.messages.Message;
import com.norroza.PishpirikOnline.multiplayer.messages.MessageCreator;
import com.google.android.gms.appstate.AppStateManager;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnlinePlayTest {

    /**
     * The sixth value, 77, is the one the opponent's total-score label and stats dialog show.
     */
    private static final GameScores PEER_SCORES = new GameScores(4, 0, 2, 1, 1, 77, 10, 0);

    /**
     * A final score of 1 ends the game after its first party. Long.MIN_VALUE as the peer's
     * first-turn value makes this phone the dealer, so the initial deck is the first message it
     * sends.
     */
    @Test
    public void oneRoundIsPlayedToTheEndAndSaved() throws Exception {
        RootActivity activity = startGame(1, Long.MIN_VALUE);
        List<byte[]> sent = RealTimeMultiplayer.takeSentMessages();
        assertEquals(Message.INITIAL_DECK_MESSAGE, sent.get(0)[0]);

        // Tapping the opponent's name opens a dialog with the peer's totals.
        activity.findViewById(R.id.opponent_name).performClick();
        idle(100);
        assertEquals("77", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.total_scores)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("77", text(activity, R.id.opponent_total_score));

        AlertDialog end = AppDriver.playUntilDialog(() -> move(activity));
        MultiplayerGameManager game = gameManager(activity);
        int you = game.getPlayer().getTotalScore();
        int peer = ((Player) field(game, "opponent")).getTotalScore();
        String title = shadowOf(end).getTitle().toString();
        // The end dialog's title follows the comparison of the two totals: the player's own win
        // line, the opponent's short name with the win line, or the draw text.
        if (you > peer) {
            assertEquals(activity.getString(R.string.you) + " " + activity.getString(R.string.game_end_dialog_message_you), title);
        } else if (you < peer) {
            assertEquals("Ayla D. " + activity.getString(R.string.game_end_dialog_message), title);
        } else {
            assertEquals(activity.getString(R.string.draw), title);
        }

        // Confirming the end dialog returns to the main menu and saves one completed game, the
        // matching win, loss or draw, the player's total and a leaderboard submission of that
        // total.
        end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertNotNull(activity.findViewById(R.id.quick_game));
        GameScores saved = savedScores(activity);
        assertEquals(1, saved.getCompletedGames());
        assertEquals(you > peer ? 1 : 0, saved.getWins());
        assertEquals(you < peer ? 1 : 0, saved.getLoses());
        assertEquals(you == peer ? 1 : 0, saved.getDraws());
        assertEquals(you, saved.getTotalScores());
        assertEquals(Long.valueOf(you), Leaderboards.getSubmittedScore(activity.getString(R.string.leaderboard_id)));
    }

    @Test
    public void belowTheTargetTheOtherSideDealsTheNextPartyUntilThePeerLeaves() throws Exception {
        // With a target of 151 the game goes on after the first party; sentTypes here only empties
        // the sent list.
        RootActivity activity = startGame(151, Long.MIN_VALUE);
        sentTypes();
        playUntilPartyEnds(activity);
        idle(1000);
        // This phone dealt the first party, so it must not send a deck for the second; the peer
        // deals it.
        assertFalse(sentTypes().contains(Message.INITIAL_DECK_MESSAGE));
        assertEquals("0", text(activity, R.id.player_cards));

        peer(MessageCreator.createInitialDeckMessage(DeckFactory.createDeck()));
        // Four seconds of the app clock let the deal finish, leaving four cards in the hand.
        idle(4000);
        assertEquals(4, gameManager(activity).getPlayer().getCardsInHand().size());

        // The peer's leaving reaches onPeerLeft; with the game running, a dialog titled with its
        // short name and the abandoned text appears, and confirming it returns to the menu.
        RealTimeMultiplayer.makePeerLeave();
        idle(100);
        AlertDialog left = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ayla D. " + activity.getString(R.string.game_abandoned_message), shadowOf(left).getTitle().toString());
        left.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertNotNull(activity.findViewById(R.id.quick_game));
    }

    @Test
    public void theTurnTimerWarnsAndThenMovesForThePlayerOrLeaves() throws Exception {
        // Long.MAX_VALUE leaves dealing to the peer, whose deck is delivered next.
        RootActivity activity = startGame(1, Long.MAX_VALUE);
        peer(MessageCreator.createInitialDeckMessage(DeckFactory.createDeck()));
        idle(4000);
        // The visible progress bar shows that the player's turn timer is running.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.player_progress).getVisibility());
        sentTypes();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // After 11 seconds of waiting the phone vibrates for 500 ms as a warning.
        idle(11000);
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        // About 31 seconds into the turn the app moves for the player: one message goes out and
        // the hand drops from 4 cards to 3.
        idle(20000);
        assertEquals(1, sentTypes().size());
        assertEquals(3, gameManager(activity).getPlayer().getCardsInHand().size());

        // The peer's first move comes while this phone still deals: once the player has moved,
        // no timer is left to move for it again.
        activity.onBackPressed();
        // This phone deals here, so passing true makes the peer play before the deal has finished.
        activity = startGame(1, Long.MIN_VALUE);
        move(activity, true);
        idle(4000);
        sentTypes();
        AppDriver.touchCardInHand(activity);
        idle(1000);
        assertEquals(1, sentTypes().size());
        // Thirty more seconds pass without any message, so no timer was left running after the
        // player's own move.
        idle(30000);
        assertTrue(sentTypes().isEmpty());

        activity.onBackPressed();
        idle(100);
        PishtiApplication application = (PishtiApplication) activity.getApplication();
        // With auto-move off, an unanswered turn ends the game instead of moving for the player.
        application.getPreferencesHelper().setAutoMoveOption(false);
        activity = startGame(1, Long.MAX_VALUE);
        peer(MessageCreator.createInitialDeckMessage(DeckFactory.createDeck()));
        idle(35000);
        assertNotNull(activity.findViewById(R.id.quick_game));
        assertEquals(activity.getString(R.string.game_abandoned_by_player), ShadowToast.getTextOfLatestToast());
        // The two games left earlier with the back key count as incomplete too, so the total
        // reaches 3.
        assertEquals(3, savedScores(activity).getIncompleteGames());
    }

    @Test
    public void chatSendsTypedTextAndShowsThePeersUnlessSwitchedOff() throws Exception {
        // sentTypes empties the sent list so only chat messages are seen below.
        RootActivity activity = startGame(1, Long.MIN_VALUE);
        sentTypes();
        activity.findViewById(R.id.send_message).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chat_layout).getVisibility());
        EditText box = (EditText) activity.findViewById(R.id.message_box);
        // Enter with an empty box sends nothing.
        pressEnter(box);
        assertTrue(sentTypes().isEmpty());
        // Markup is sent and shown as typed, not rendered.
        box.setText("<b>hi</b>");
        pressEnter(box);
        List<byte[]> sent = RealTimeMultiplayer.takeSentMessages();
        assertEquals("<b>hi</b>", MessageCreator.handleChatMessage(sent.get(0)));
        assertTrue(text(activity, R.id.chat_messages).matches("\\s*Local Player :\\s+<b>hi</b>\\s*"));

        activity.findViewById(R.id.btn_chat_close).performClick();
        // After the chat is closed, a message from the peer opens it again and adds a line under
        // the peer's short name.
        peer(MessageCreator.createChatMessage("selam"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chat_layout).getVisibility());
        assertTrue(text(activity, R.id.chat_messages).matches("(?s).*Ayla D\\. :\\s+selam\\s*"));

        activity.findViewById(R.id.btn_chat_close).performClick();
        ((ToggleButton) activity.findViewById(R.id.enable_chat)).performClick();
        idle(100);
        assertEquals(activity.getString(R.string.chat_disabled), ShadowToast.getTextOfLatestToast());
        peer(MessageCreator.createChatMessage("again"));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.chat_layout).getVisibility());
        assertEquals("", text(activity, R.id.chat_messages));
    }

    @Test
    public void leavingCountsAbandonedAndALostConnectionIncomplete() throws Exception {
        RootActivity activity = startGame(1, Long.MIN_VALUE);
        // Saved scores with a total of 120 are put in place before leaving, so the change can be
        // measured.
        AppStateManager.update(activity.getApiClient(), 0, new GameScores(3, 0, 1, 1, 1, 120, 0, 0).getByteArray());
        activity.onBackPressed();
        idle(100);
        assertNotNull(activity.findViewById(R.id.quick_game));
        // The back key during a game counts it as abandoned: one incomplete game, and the total
        // falls from 120 to 70.
        assertEquals(activity.getString(R.string.game_abandoned_by_player), ShadowToast.getTextOfLatestToast());
        GameScores saved = savedScores(activity);
        assertEquals(1, saved.getIncompleteGames());
        assertEquals(70, saved.getTotalScores());

        AppDriver.startQuickGame(activity, 1);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the connectivity broadcast makes the receiver report a lost
        // connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(100);
        assertNotNull(activity.findViewById(R.id.quick_game));
        saved = savedScores(activity);
        // A lost connection adds a second incomplete game but leaves the total at 70.
        assertEquals(2, saved.getIncompleteGames());
        assertEquals(70, saved.getTotalScores());
    }

    /** A quick game of the given final score, the peer's opening messages as its phone sends them. */
    private static RootActivity startGame(int finalScore, long peerFirstTurnValue) throws Exception {
        RootActivity activity = AppDriver.start(true);
        ((PishtiApplication) activity.getApplication()).getPreferencesHelper().setRandomGameType(2);
        AppDriver.startQuickGame(activity, 0);
        // Drops this phone's own opening messages, so later checks see only what follows.
        RealTimeMultiplayer.takeSentMessages();
        peer(MessageCreator.createVersionCodeMessage(1));
        peer(MessageCreator.createFinalScoreValue(finalScore));
        peer(MessageCreator.createPlayerIdMessage("auto_opponent"));
        peer(MessageCreator.createTotalScoreMessage(PEER_SCORES));
        // The deal that follows is left running.
        RealTimeMultiplayer.deliverMessageFromPeer(MessageCreator.createFirstTurnMessage(peerFirstTurnValue).getMessageData());
        return activity;
    }

    private static void peer(Message message) {
        RealTimeMultiplayer.deliverMessageFromPeer(message.getMessageData());
        // The 100 ms idle lets the main looper handle the delivered message before the next step.
        idle(100);
    }

    /** This phone touches its cards in its turns, the peer plays from its hand in its own. */
    private static void playUntilPartyEnds(RootActivity activity) throws Exception {
        // At most 400 steps of 400 ms each, 160 seconds of the app clock, before the test fails.
        for (int step = 0; step < 400; step++) {
            idle(400);
            MultiplayerGameManager game = gameManager(activity);
            // A party is over once both hands are empty; the opponent is read through reflection.
            if (game.getPlayer().getCardsInHand().isEmpty() && ((Player) field(game, "opponent")).getCardsInHand().isEmpty()) {
                return;
            }
            move(activity);
        }
        throw new AssertionError("the party did not end");
    }

    private static void move(RootActivity activity) throws Exception {
        // Moves only when no animation is queued; otherwise the caller's next step tries again.
        move(activity, AnimationManager.getInstance(activity).isQueueEmpty());
    }

    private static void move(RootActivity activity, boolean tableReady) throws Exception {
        if (!tableReady) {
            return;
        }
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        List<com.norroza.PishpirikOnline.models.CardModel> peerHand = ((Player) field(gameManager(activity), "opponent")).getCardsInHand();
        // The game screen's own flag decides whose turn it is.
        if ((Boolean) field(screen, "isPlayerMove")) {
            AppDriver.touchCardInHand(activity);
        } else if (!peerHand.isEmpty()) {
            // The peer plays the first card of the hand this phone tracks for it, as a move
            // description message.
            peer(MessageCreator.createMoveDescriptionMessage(peerHand.get(0)));
        }
    }

    private static MultiplayerGameManager gameManager(RootActivity activity) throws Exception {
        // getDeclaredField throws if the container holds a screen without a game manager, such as
        // the main menu.
        return (MultiplayerGameManager) field(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container), "gameManager");
    }

    private static void pressEnter(View view) {
        // Only a key-down event is dispatched, which is enough to send the chat line.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private static GameScores savedScores(RootActivity activity) {
        // A one-element array lets the anonymous listener hand its result out of the method.
        final GameScores[] loaded = new GameScores[1];
        ((PishtiApplication) activity.getApplication()).getCloudSaveManager().requestPlayerScores(new CloudSaveManager.OnScoresLoadedListener() {
            @Override
            public void onScoresLoaded(GameScores scores) {
                loaded[0] = scores;
            }
        });
        // If the listener has not run within 100 ms, null is returned.
        idle(100);
        return loaded[0];
    }
}
