/*
 * Builds a dialog showing the waiting-for-player layout, which stays open until the player presses
 * cancel or code dismisses it.
 */
package com.norroza.PishpirikOnline.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;

import com.norroza.PishpirikOnline.R;

public abstract class WaitingForPlayerDialog {

	public static Dialog create(Context context, DialogInterface.OnClickListener cancelButtonListener) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		builder.setNegativeButton(android.R.string.cancel, cancelButtonListener);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		builder.setView(inflater.inflate(R.layout.dialog_waiting_for_player, null));
		// Back and outside touches are ignored, so the cancel button's listener is the player's
		// only way to leave.
		builder.setCancelable(false);
		
		return builder.create();
	}
}
