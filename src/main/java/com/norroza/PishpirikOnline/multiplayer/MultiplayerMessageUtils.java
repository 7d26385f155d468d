/*
 * Sends a game Message over Play Games real-time multiplayer as a reliable message to every
 * participant in a room except the local player, and logs each delivery report. This same object
 * is the sent callback, so onRealTimeMessageSent receives the status of every message it sends.
 */
package com.norroza.PishpirikOnline.multiplayer;

import android.util.Log;

import com.norroza.PishpirikOnline.multiplayer.messages.Message;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.multiplayer.realtime.Room;

import java.util.List;

public class MultiplayerMessageUtils implements RealTimeMultiplayer.ReliableMessageSentCallback {

    private static final String TAG = MultiplayerMessageUtils.class.getSimpleName();

    private final GoogleApiClient client;

    public MultiplayerMessageUtils(GoogleApiClient client) {
        this.client = client;
    }

    /**
     * Skips only the participant whose Player id equals currentPlayerId; participants without a
     * Player object are always sent the message. A null or empty participant list throws
     * IllegalStateException before anything is sent.
     */
    public void sendMessage(Room room, String currentPlayerId, Message message) {
        List<Participant> participants = room.getParticipants();
        if (participants == null || participants.isEmpty()) {
            throw new IllegalStateException("There are no participants in room");
        }
        for (Participant participant : participants) {
            Player player = participant.getPlayer();
            if (player == null) {
                sendMessage(participant, room.getRoomId(), message);
            } else {
                if (player.getPlayerId().equals(currentPlayerId)) {
                    continue;
                }
                sendMessage(participant, room.getRoomId(), message);
            }
        }
    }

    private void sendMessage(Participant participant, String roomId, Message message) {
        Games.RealTimeMultiplayer.sendReliableMessage(client, this, message.getMessageData(), roomId, participant.getParticipantId());
    }

    /**
     * Only logs the status code, message id and recipient; a failed delivery is not sent again.
     */
    @Override
    public void onRealTimeMessageSent(int statusCode, int messageId, String recipient) {
        Log.i(TAG, "onRealTimeMessageSent, " + String.format("statusCode: %s, tokenId: %s, recipientParticipantId: %s", statusCode, messageId, recipient));
    }

}
