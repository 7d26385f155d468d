// Stand-in for Google Play Games' RealTimeMessageReceivedListener: hears messages from the room.
package com.google.android.gms.games.multiplayer.realtime;

public interface RealTimeMessageReceivedListener {

	void onRealTimeMessageReceived(RealTimeMessage message);
}
