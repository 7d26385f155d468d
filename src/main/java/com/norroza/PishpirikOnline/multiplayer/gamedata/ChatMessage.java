/*
 * Immutable pairing of a chat text with the GameRole of the side that wrote it.
 */
package com.norroza.PishpirikOnline.multiplayer.gamedata;

public class ChatMessage {
	
	private final GameRole author;
	private final String message;

	public ChatMessage(GameRole author, String message) {
		this.author = author;
		this.message = message;
	}

	public GameRole getAuthor() {
		return author;
	}

	public String getMessage() {
		return message;
	}

}
