/*
 * A TextView that shows a running chat log as HTML. Each message becomes a bold, colored sender
 * name, then the escaped text, then a line break. That markup is added to the end of a stored
 * string, and the whole string is parsed again into the view. The names are read when each message
 * is added, so they should be set before messages arrive.
 */
package com.norroza.PishpirikOnline.utils;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class ChatMessages extends TextView{
	private static final String TAG = "ChatMessages";
	private String playerName;
	private String opponentName;
	
	private static final String playerNameColor = "#001677";
	private static final String opponentNameColor = "#77021b";
	private static final String playerMessageColor = "#ffffff";
	private static final String opponentMessageColor = "#ffffff";
	
	private String messages;
	
	
	public ChatMessages(Context context) {
	    super(context);
	    init();
	}

	public ChatMessages(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    init();
	}

	public ChatMessages(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    init();
	}

	private void init() {
	    clearMessages();
	}

	public void addOpponentMessage(String message){
		addNewMessage(generateHtmlMessage(message, this.opponentName, opponentMessageColor, opponentNameColor));
	}
	public void addPlayerMessage(String message){
		addNewMessage(generateHtmlMessage(message, this.playerName, playerMessageColor, playerNameColor));
	}
	
	private String generateHtmlMessage(String message, String name, String messageColor, String nameColor){
		String htmlText = "<font color='%s'> <b>%s :</b> </font>"
				              + " <font color='%s'> %s </font> <br />";
		
		
		// Both the name and the message are HTML-encoded, so characters such as < or & show as
		// text rather than becoming tags. A null name is printed as the word null by
		// String.format.
		return String.format(htmlText, nameColor, escapeHtml(name), messageColor, escapeHtml(message) );
	}

	// Keeps user-supplied text from being interpreted as markup.
	private static String escapeHtml(String text){
		return text == null ? null : TextUtils.htmlEncode(text);
	}
	
	private void addNewMessage(String newMessage){
		// The full markup is kept and parsed again on every message, because the view's styled
		// text cannot be extended as HTML.
		messages = messages + newMessage;
		setText(Html.fromHtml(messages));
	}
	
	
	public void clearMessages(){
		messages = "";
		setText(messages);
	}
	public String getPlayerName() {
		return playerName;
	}
	public void setPlayerName(String playerName) {
		this.playerName = playerName;
	}
	public String getOpponentName() {
		return opponentName;
	}
	public void setOpponentName(String opponentName) {
		this.opponentName = opponentName;
	}
	
	
}
