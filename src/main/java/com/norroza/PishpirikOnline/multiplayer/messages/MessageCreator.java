/*
 * Encodes game events into Message objects and decodes received byte arrays back into values. Each
 * create method prepends the type code at index 0 of the payload, and each handle method strips
 * that byte with ArrayUtils.remove before converting the rest. Numbers use ByteBuffer's big-endian
 * layout, player IDs use UTF-8 and chat uses UTF-16. Cards and decks are resolved against a single
 * default deck built once at class load.
 */
package com.norroza.PishpirikOnline.multiplayer.messages;

import com.norroza.PishpirikOnline.cloud.GameScores;
import com.norroza.PishpirikOnline.logic.DeckFactory;
import com.norroza.PishpirikOnline.models.CardModel;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Stack;

import org.apache.commons.lang3.ArrayUtils;

public class MessageCreator {
	
	private static final String UTF8_ENCODING = "UTF-8";
	private static final String UTF16_ENCODING = "UTF-16";
	/**
	 * Reference order for card encoding. Decks are sent as positions relative to this stack, and
	 * decoded cards are the instances taken from it, so both sides only agree when DeckFactory
	 * builds the same order.
	 */
	private static final Stack<CardModel> defaultDeck = DeckFactory.createDefaultDeck(); 
	
	//----CREATE MESSAGES----
	
	public static Message createMoveDescriptionMessage(CardModel card) {
		// The payload is three bytes: type, suit, value. Suit and value are cast to byte, so they
		// must fit in -128..127 to survive the trip.
		return new Message(Message.TURN_TO_MOVE_MESSAGE, ArrayUtils.add(cardToByteArray(card), 0, Message.TURN_TO_MOVE_MESSAGE));
	}
	
	public static Message createTotalScoreMessage(GameScores scores) {
		// The type byte is followed by whatever GameScores.getByteArray returns.
		// handleTotalScoreMessage passes those same bytes back to the GameScores constructor.
		return new Message(Message.TOTAL_SCORE_MESSAGE, ArrayUtils.add(scores.getByteArray(), 0, Message.TOTAL_SCORE_MESSAGE));
	}
	
	public static Message createFinalScoreValue(int finalScore) {
		// The int becomes 4 big-endian bytes. For example, 101 gives the payload 102, 0, 0, 0,
		// 101.
		return new Message(Message.FINAL_SCORE_VALUE_MESSAGE, ArrayUtils.add(intToByteArray(finalScore), 0, Message.FINAL_SCORE_VALUE_MESSAGE));
	}
	
	public static Message createFirstTurnMessage(long turn) {
		// The long becomes 8 big-endian bytes, giving a 9-byte payload.
		return new Message(Message.FIRST_TURN_MESSAGE, ArrayUtils.add(longToByteArray(turn), 0, Message.FIRST_TURN_MESSAGE));
	}
	
	public static Message createInitialDeckMessage(Stack<CardModel> cards) {
		// Slot i receives the position in cards of the card equal to defaultDeck entry i, and
		// slots without a match stay 0. For example, if defaultDeck's first card sits at position
		// 7 of cards, byteCards[0] becomes 7.
		byte[] byteCards = new byte[52];
		for (byte i=0; i<cards.size(); i++) {
			for (byte j=0; j<cards.size(); j++) {
				if (cards.get(j).equals(defaultDeck.get(i))) {
					byteCards[i] = j;
				}
			}
		}
		return new Message(Message.INITIAL_DECK_MESSAGE, ArrayUtils.add(byteCards, 0, Message.INITIAL_DECK_MESSAGE));
	}
	
	public static Message createPlayerIdMessage(String playerId) {
		// The player ID is sent as UTF-8, while chat text uses UTF-16.
		return new Message(Message.PLAYER_ID_MESSAGE, ArrayUtils.add(stringToByteArray(playerId), 0, Message.PLAYER_ID_MESSAGE));
	}
	
	public static Message createNewRoundMessage(boolean newRound) {
		// The payload is the type byte followed by 1 for true or 0 for false.
		byte[] newByte = new byte[1];
		if (newRound) {
			newByte[0] = (byte)1;
		} else {
			newByte[0] = (byte)0;
		}
		return new Message(Message.NEW_ROUND_MESSAGE, ArrayUtils.add(newByte, 0, Message.NEW_ROUND_MESSAGE));
	}
	
	public static Message createVersionCodeMessage(int versionCode) {
		return new Message(Message.VERSION_CODE_MESSAGE, ArrayUtils.add(intToByteArray(versionCode), 0, Message.VERSION_CODE_MESSAGE));
	}
	
	public static Message createChatMessage(String chatMessage) {
		// Java's UTF-16 output is a 2-byte byte order mark plus 2 bytes per char. Text over 1399
		// bytes is cut to 698 chars, which gives 2 + 698*2 = 1398 bytes, so that with the type
		// byte the message stays within the 1400-byte reliable message limit.
		if (UTF16StringToByteArray(chatMessage).length > 1399) {
			chatMessage = chatMessage.substring(0, 698);
		}
		return new Message(Message.CHAT_MESSAGE, ArrayUtils.add(UTF16StringToByteArray(chatMessage), 0, Message.CHAT_MESSAGE));
	}
	
	//----HANDLE MESSAGES----
	
	public static String handleChatMessage(byte[] message) {
		// The remaining bytes start with the byte order mark that getBytes("UTF-16") wrote, which
		// tells the decoder the byte order.
		byte[] data = ArrayUtils.remove(message, 0);
		return byteArrayToUTF16String(data); 
	}
	
	public static int handleVersionCodeMessage(byte[] message) {
		byte[] data = ArrayUtils.remove(message, 0);
		return byteArrayToInt(data); 
	}
	
	public static Stack<CardModel> handleInitialDeckMessage(byte[] message) {
		byte[] data = ArrayUtils.remove(message, 0);
		Stack<CardModel> deck = new Stack<CardModel>();
		// Inverts the deck encoding. For each position j, the index i with data[i]==j names the
		// defaultDeck card that stood at position j, so pushing in j order rebuilds the sender's
		// order. For example, data[0]=7 means defaultDeck card 0 is pushed eighth. With duplicate
		// values, the first index wins; a j that has no match pushes nothing and gives a shorter
		// deck.
		for (int j=0; j<defaultDeck.size(); j++) {
			for (byte i=0; i<defaultDeck.size() && i<data.length; i++) {
				if (data[i]==j) {
					deck.push(defaultDeck.get(i));
					break;
				}
			}
		}
		return deck;
	}
	
	public static GameScores handleTotalScoreMessage(byte[] message) {
		byte[] data = ArrayUtils.remove(message, 0);
		return new GameScores(data);
	}
	
	public static int handleFinalScoreMessage(byte[] message) {
		byte[] data = ArrayUtils.remove(message, 0);
		return byteArrayToInt(data);
	}
	
	public static long handleFirstTurnMessage(byte[] message) {
		byte[] data = ArrayUtils.remove(message, 0);
		return byteArrayToLong(data);
	}
	
	public static CardModel handleCardMessage(byte[] message) {
		byte[] data = ArrayUtils.remove(message, 0);
		return byteArrayToCard(data);
	}
	
	public static String handlePlayerIdMessage(byte[] message) {
		byte[] data = ArrayUtils.remove(message, 0);
		return byteArrayToString(data);
	}
	
	public static boolean handleNewRoundMessage(byte[] message) {
		byte[] data = ArrayUtils.remove(message, 0);
		// An empty payload, or any first byte other than 1, reads as false.
		return (data.length > 0 && data[0] == (byte) 1);
	}
	
	//----CONVERTION----
	
	private static byte[] longToByteArray(long value) {
		ByteBuffer buffer = ByteBuffer.allocate(8);
		buffer.putLong(value);
		return buffer.array();
	}
	
	/**
	 * Expects exactly the 8 big-endian bytes longToByteArray produces. More bytes make put throw
	 * BufferOverflowException, and fewer make getLong throw BufferUnderflowException, because flip
	 * limits reading to what was written.
	 */
	private static long byteArrayToLong(byte[] value) {
		ByteBuffer buffer = ByteBuffer.allocate(8);
		buffer.put(value);
		buffer.flip();//need flip 
		return buffer.getLong();
	}
	
	private static byte[] cardToByteArray(CardModel card) {
		byte[] bytes = new byte[2];
		bytes[0] = (byte) card.getSuit();
		bytes[1] = (byte) card.getValue();
		return bytes;
	}
	
	private static byte[] intToByteArray(int value) {
		ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.putInt(value);
		return buffer.array();
	}
	
	/**
	 * Expects exactly 4 bytes. More bytes make put throw BufferOverflowException, and fewer make
	 * getInt throw BufferUnderflowException.
	 */
	private static int byteArrayToInt(byte[] value) {
		ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.put(value);
		buffer.flip();//need flip 
		return buffer.getInt();
	}
	
	/**
	 * Returns null when the payload has fewer than two bytes or when no default-deck card has that
	 * suit and value. Bytes are sign-extended back to int, matching the casts in cardToByteArray.
	 */
	private static CardModel byteArrayToCard(byte[] message) {
		if (message.length < 2) {
			return null;
		}
		int suit = message[0];
		int value = message[1];
		CardModel card = null;
		for (CardModel c : defaultDeck) {
			if (c.getSuit()==suit && c.getValue()==value) {
				card = c;
				break;
			}
		}
		return card;
	}
	
	/**
	 * This converter and the three below swallow UnsupportedEncodingException and return null in
	 * that case.
	 */
	private static String byteArrayToString(byte[] message) {
		String theStringValue = null;
		try {
			theStringValue = new String(message, UTF8_ENCODING);
		} catch (UnsupportedEncodingException e) {
		}
		return theStringValue;
	}
	
	private static byte[] stringToByteArray(String message) {
		byte[] theStringbytes = null;
		try {
			theStringbytes = message.getBytes(UTF8_ENCODING);
		} catch (UnsupportedEncodingException e) {
		}
		return theStringbytes;
	}
	
	private static String byteArrayToUTF16String(byte[] message) {
		String theStringValue = null;
		try {
			theStringValue = new String(message, UTF16_ENCODING);
		} catch (UnsupportedEncodingException e) {
		}
		return theStringValue;
	}
	
	private static byte[] UTF16StringToByteArray(String message) {
		byte[] theStringbytes = null;
		try {
			theStringbytes = message.getBytes(UTF16_ENCODING);
		} catch (UnsupportedEncodingException e) {
		}
		return theStringbytes;
	}
	
}
