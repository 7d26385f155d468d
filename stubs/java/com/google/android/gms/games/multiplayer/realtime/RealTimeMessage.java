// Stand-in for Google Play Games' RealTimeMessage: the bytes of a message received in a room.
package com.google.android.gms.games.multiplayer.realtime;

public final class RealTimeMessage {

	private final byte[] messageData;

	RealTimeMessage(byte[] messageData) {
		this.messageData = messageData;
	}

	public byte[] getMessageData() {
		return messageData;
	}
}
