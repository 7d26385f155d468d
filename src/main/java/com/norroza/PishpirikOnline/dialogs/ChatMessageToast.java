/*
 * Shows a short toast, centred on screen, with a chat message and its author, built from the
 * toast_chat_message layout.
 */
package com.norroza.PishpirikOnline.dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norroza.PishpirikOnline.R;
import com.norroza.PishpirikOnline.utils.StringValidationUtils;

public class ChatMessageToast extends Toast {
	
	private final String authorName, message;
	
	public ChatMessageToast(Context context,
							String authorName,
							String message) {
		
		super(context);
		
		this.authorName = authorName;
		
		this.message = message;
		
		setDuration(LENGTH_SHORT);
		setGravity(Gravity.CENTER, 0, 0);
		
		// The view must be set before setLabels runs, because setLabels finds its labels through
		// getView().
		setView(context);
		setLabels();
	}
	
	private void setView(Context context) {
		
		View view = LayoutInflater.from(context).inflate(R.layout.toast_chat_message, null);
		
		setView(view);
	}
	
	private void setLabels() {
		
		TextView 
			authorLabel = (TextView) getView().findViewById(R.id.author),
			messageLabel = (TextView) getView().findViewById(R.id.message);
		
		messageLabel.setText(message);
		
		String authorNameToShow;
		
		// An author name that fails the isNotNull check is shown as Opponent, so the label reads
		// "Opponent : " before the message.
		if (StringValidationUtils.isNotNull(authorName)) {
			authorNameToShow = authorName;
		}
		else {
			authorNameToShow = "Opponent"; 
		}
		
		authorLabel.setText(authorNameToShow + " : ");
	}
}
