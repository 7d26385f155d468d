/*
 * Builds a dialog that shows who sent a multiplayer invitation, along with the inviter's icon. The
 * player can ignore or accept it, and each choice goes to a listener supplied by the caller.
 */
package com.norroza.PishpirikOnline.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norroza.PishpirikOnline.R;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.multiplayer.Invitation;

/**
 * Abstract only to prevent instances; create is its one member and is static.
 */
public abstract class InvitationDialog {

	/**
	 * @return A dialog to show the details of the <code>invitation</code>
	 */
	public static Dialog create(Context context,
			Invitation invitation,
			DialogInterface.OnClickListener negativeButtonListener,
			DialogInterface.OnClickListener positiveButtonListener) {
		
		View content = LayoutInflater.from(context).inflate(R.layout.dialog_invitation, null);
		
		// If inflation returns no view, filling the labels is skipped and the dialog is built with
		// no custom content.
		if (content != null) {
			
			ImageView userPicture = (ImageView) content.findViewById(R.id.user_image);
			TextView invitationText = (TextView) content.findViewById(R.id.invitation_message);
			
			// The text is the inviter's display name, a space, then the localized invitation
			// message.
			invitationText.setText(invitation.getInviter().getDisplayName() + " " +
									context.getString(R.string.invitation_message));
			
			// ImageManager fetches the inviter's icon from its URI and sets it on the image view.
			ImageManager imageManager = ImageManager.create(context);
			imageManager.loadImage(userPicture, invitation.getInviter().getIconImageUri());
		}
		
		// The dialog is not cancelable, so back or an outside touch cannot dismiss it and the
		// player must choose Ignore or Accept.
		return new AlertDialog.Builder(context)
				.setTitle(R.string.invitation_dialog_title)
				.setView(content)
				.setNegativeButton(R.string.ignore, negativeButtonListener)
				.setPositiveButton(R.string.accept, positiveButtonListener)
				.setCancelable(false)
				.create();
	}
}
