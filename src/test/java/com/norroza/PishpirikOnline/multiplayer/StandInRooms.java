/*
 * Creates a room synchronously and returns it. It builds a RoomConfig whose update listener
 * captures the room given to onRoomCreated and asks Games.RealTimeMultiplayer.create for it. It
 * then runs the main looper until idle, so the callback has fired before the captured room is
 * returned. Given ids are added as invitees; with none, auto-match criteria for exactly one
 * opponent are set instead.
 */
package com.norroza.PishpirikOnline.multiplayer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.util.ArrayList;
import java.util.Arrays;

/** Opens rooms on the stand-in room server, everybody connected, as its create() makes them. */
final class StandInRooms {

    /** With no one invited, the room has an auto-matched opponent, who has no Player. */
    static Room open(RealTimeMessageReceivedListener listener, String... invitedPlayerIds) {
        // A one-element array, because the anonymous listener cannot assign a local variable.
        final Room[] created = new Room[1];
        RoomConfig.Builder config = RoomConfig.builder(new RoomUpdateListener() {
            @Override
            public void onRoomCreated(int statusCode, Room room) {
                created[0] = room;
            }

            @Override
            public void onJoinedRoom(int statusCode, Room room) {
            }

            @Override
            public void onLeftRoom(int statusCode, String roomId) {
            }

            @Override
            public void onRoomConnected(int statusCode, Room room) {
            }
        }).setMessageReceivedListener(listener)
                .addPlayersToInvite(new ArrayList<>(Arrays.asList(invitedPlayerIds)));
        if (invitedPlayerIds.length == 0) {
            // Asks for at least and at most one auto-matched opponent, with no exclusive bit mask.
            config.setAutoMatchCriteria(RoomConfig.createAutoMatchCriteria(1, 1, 0));
        }
        Games.RealTimeMultiplayer.create(null, config.build());
        // If onRoomCreated has not run by now, created[0] is still null and null is returned.
        shadowOf(getMainLooper()).idle();
        return created[0];
    }
}
