/*
 * Pairs a one-byte type code with its payload bytes. MessageCreator puts the type code at index 0
 * of every payload it builds, so the first data byte also identifies the type.
 */
package com.norroza.PishpirikOnline.multiplayer.messages;

public class Message {
	
	public static final byte TOTAL_SCORE_MESSAGE = (byte) 101;
	public static final byte FINAL_SCORE_VALUE_MESSAGE = (byte) 102;
	public static final byte INITIAL_DECK_MESSAGE = (byte) 103;
	public static final byte FIRST_TURN_MESSAGE = (byte) 104;
	public static final byte TURN_TO_MOVE_MESSAGE = (byte) 105;
	public static final byte PLAYER_ID_MESSAGE = (byte) 108;
	public static final byte NEW_ROUND_MESSAGE = (byte) 109;
	public static final byte VERSION_CODE_MESSAGE = (byte) 110;
	public static final byte CHAT_MESSAGE = (byte) 111;

	private final byte messageType;
	/**
	 * Stored exactly as passed. When built by MessageCreator, it already includes the type byte at
	 * index 0.
	 */
	private final byte[] messageData;
	
	public Message(byte messageType, byte[] messageData) {
		this.messageType = messageType;
		this.messageData = messageData;
	}

	public byte getType() {
		return messageType;
	}
	
	public byte[] getMessageData() {
		return messageData;
	}
}
