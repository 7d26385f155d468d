/*
 * Tests the ways an online game starts: a quick game against an auto-matched opponent, an
 * invitation sent through the opponent picker, cancelling either Play Games screen, and an
 * incoming invitation accepted from its dialog or from the inbox. Each test starts signed in
 * through AppDriver.start, answers the started Play Games screens with answerScreen in the order
 * they open, and checks the labels, toasts and the messages this phone sent, identified by their
 * first byte.
 */
package com.norroza.PishpirikOnline.activities;

import static com.norroza.PishpirikOnline.AppDriver.answerScreen;
import static com.norroza.PishpirikOnline.AppDriver.choose;
import static com.norroza.PishpirikOnline.AppDriver.click;
import static com.norroza.PishpirikOnline.AppDriver.idle;
import static com.norroza.PishpirikOnline.AppDriver.sentTypes;
import static com.norroza.PishpirikOnline.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.norroza.PishpirikOnline.AppDriver;
import com.norroza.PishpirikOnline.PishtiApplication;
import com.norroza.PishpirikOnline.R;
import com.norroza.PishpirikOnline.multiplayer.messages.MessageCreator;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnlineStartTest {

    @Test
    public void quickGameMeetsAnAutoMatchedOpponent() throws Exception {
        RootActivity activity = AppDriver.start(true);
        click(activity, R.id.quick_game);
        // Position 3 of the game-type list stores 101 as the random game type; while the search
        // runs the waiting dialog shows and the menu buttons are disabled.
        choose(3);
        assertEquals(101, ((PishtiApplication) activity.getApplication()).getPreferencesHelper().getRandomGameType());
        assertTrue(activity.waitingDialog.isShowing());
        assertFalse(activity.findViewById(R.id.single_player).isClickable());

        // Answering the waiting room readies the game: the dialog closes and the game screen shows
        // both names.
        Intent waitingRoom = answerScreen(activity, Activity.RESULT_OK, null);
        assertEquals("com.google.android.gms.games.SHOW_WAITING_ROOM", waitingRoom.getAction());
        assertFalse(activity.waitingDialog.isShowing());
        assertEquals("Local Player", text(activity, R.id.player_name));
        assertEquals("Ayla Demir", text(activity, R.id.opponent_name));

        List<byte[]> sent = RealTimeMultiplayer.takeSentMessages();
        List<Byte> types = new ArrayList<Byte>();
        for (byte[] message : sent) {
            types.add(message[0]);
        }
        // Five opening messages in this order; decoding the first three shows the version code 1,
        // the final score 101 and this player's id.
        assertEquals(Arrays.asList((byte) 110, (byte) 102, (byte) 108, (byte) 104, (byte) 101), types);
        assertEquals(1, MessageCreator.handleVersionCodeMessage(sent.get(0)));
        assertEquals(101, MessageCreator.handleFinalScoreMessage(sent.get(1)));
        assertEquals("local_player", MessageCreator.handlePlayerIdMessage(sent.get(2)));

        // Once the peer's id arrives, the opponent label changes from the full display name to a
        // shortened form.
        RealTimeMultiplayer.deliverMessageFromPeer(MessageCreator.createPlayerIdMessage("auto_opponent").getMessageData());
        idle(100);
        assertEquals("Ayla D.", text(activity, R.id.opponent_name));
    }

    @Test
    public void invitedPlayerPlaysToTheChosenScore() throws Exception {
        RootActivity activity = AppDriver.start(true);
        // Registers a player that the picker's answer can name by id.
        Player.add("deniz", "Deniz Kaya");
        click(activity, R.id.invite_players);
        // Position 1 of the list picks a final score of 51.
        choose(1);
        Intent picker = answerScreen(activity, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, new ArrayList<String>(Arrays.asList("deniz"))));
        assertEquals("com.google.android.gms.games.SELECT_OPPONENTS", picker.getAction());
        // The second answer is for the waiting room that follows the picker.
        answerScreen(activity, Activity.RESULT_OK, null);

        assertEquals("Deniz Kaya", text(activity, R.id.opponent_name));
        List<byte[]> sent = RealTimeMultiplayer.takeSentMessages();
        // The second message sent, type 102, carries the final score of 51, which a toast and both
        // score labels show as 0/51.
        assertEquals(102, sent.get(1)[0]);
        assertEquals(51, MessageCreator.handleFinalScoreMessage(sent.get(1)));
        assertEquals(String.format(activity.getString(R.string.final_score_message), "51"), ShadowToast.getTextOfLatestToast());
        assertEquals("0/51", text(activity, R.id.player_score));
        assertEquals("0/51", text(activity, R.id.opponent_score));
    }

    @Test
    public void cancellingThePickerOrTheWaitingRoomBringsTheMenuBack() throws Exception {
        RootActivity activity = AppDriver.start(true);
        click(activity, R.id.invite_players);
        choose(0);
        // Choosing a game type disables the menu buttons until the screen's answer comes back.
        assertFalse(activity.findViewById(R.id.quick_game).isClickable());
        answerScreen(activity, Activity.RESULT_CANCELED, null);
        assertFalse(activity.waitingDialog.isShowing());
        assertTrue(activity.findViewById(R.id.quick_game).isClickable());

        click(activity, R.id.quick_game);
        choose(0);
        answerScreen(activity, Activity.RESULT_CANCELED, null);
        assertFalse(activity.waitingDialog.isShowing());
        assertTrue(activity.findViewById(R.id.quick_game).isClickable());
        // A cancelled search sends no messages at all.
        assertTrue(sentTypes().isEmpty());
    }

    @Test
    public void invitationsAreIgnoredOrAcceptedFromTheDialogAndTheInbox() throws Exception {
        RootActivity activity = AppDriver.start(true);
        // An incoming invitation opens a dialog with the inviter's name and the invitation text.
        Invitation ignored = RealTimeMultiplayer.sendInvitationFrom("Elif Yilmaz");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Elif Yilmaz " + activity.getString(R.string.invitation_message),
                ((TextView) dialog.findViewById(R.id.invitation_message)).getText().toString());
        // Declining removes the invitation and starts no Play Games screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertNull(Invitation.find(ignored.getInvitationId()));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        RealTimeMultiplayer.sendInvitationFrom("Elif Yilmaz");
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        answerScreen(activity, Activity.RESULT_OK, null);
        assertEquals("Elif Yilmaz", text(activity, R.id.opponent_name));
        // The invited side sends only three opening messages, without the final-score and
        // player-id types seen in the quick game.
        assertEquals(Arrays.asList((byte) 110, (byte) 104, (byte) 101), sentTypes());
        // The target comes from the inviter's final-score message, here 151.
        RealTimeMultiplayer.deliverMessageFromPeer(MessageCreator.createFinalScoreValue(151).getMessageData());
        idle(100);
        assertEquals("0/151", text(activity, R.id.player_score));

        activity.onBackPressed();
        idle(100);
        Invitation inboxed = RealTimeMultiplayer.sendInvitationFrom("Can Demir");
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).dismiss();
        ((PishtiApplication) activity.getApplication()).getMultiplayerGameDataMediator().showInvitations();
        // The inbox's answer carries the chosen invitation, which is accepted; a waiting room then
        // follows.
        Intent inbox = answerScreen(activity, Activity.RESULT_OK, new Intent().putExtra(Multiplayer.EXTRA_INVITATION, inboxed));
        assertEquals("com.google.android.gms.games.SHOW_INVITATIONS", inbox.getAction());
        answerScreen(activity, Activity.RESULT_OK, null);
        assertEquals("Can Demir", text(activity, R.id.opponent_name));
    }
}
