// Stand-in for Google Play Games' RoomStatusUpdateListener: hears changes among the room's
// participants. The stand-in only ever reports the opponent leaving.
package com.google.android.gms.games.multiplayer.realtime;

import java.util.List;

public interface RoomStatusUpdateListener {

	void onPeerLeft(Room room, List<String> participantIds);
}
