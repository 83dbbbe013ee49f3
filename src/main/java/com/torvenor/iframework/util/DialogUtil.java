package com.torvenor.iframework.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtil {

	/**
	 * Shows a dialog with only an accept button, which dismisses it
	 * 
	 * @param context Context
	 * @param title Title
	 * @param message Message
	 * @param cancelable Whether back dismisses the dialog
	 * @param acceptText Accept button text
	 * 
	 * @return Shown dialog
	 */
	public static AlertDialog showDialogAcceptButton(Context context, String title,
			String message, boolean cancelable, String acceptText) {

		return showDialogAcceptButton(context, title, message, cancelable, acceptText, null,
				null, null);

	}

	/**
	 * Shows a dialog with an accept button and, when cancelText is given, a cancel button. A
	 * null listener only dismisses the dialog.
	 * 
	 * @param context Context
	 * @param title Title
	 * @param message Message
	 * @param cancelable Whether back dismisses the dialog
	 * @param acceptText Accept button text
	 * @param acceptListener Accept button listener
	 * @param cancelText Cancel button text
	 * @param cancelListener Cancel button listener
	 * 
	 * @return Shown dialog
	 */
	public static AlertDialog showDialogAcceptButton(Context context, String title,
			String message, boolean cancelable, String acceptText,
			DialogInterface.OnClickListener acceptListener, String cancelText,
			DialogInterface.OnClickListener cancelListener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(cancelable);
		builder.setPositiveButton(acceptText, acceptListener);
		if (cancelText != null) {
			builder.setNegativeButton(cancelText, cancelListener);
		}
		return builder.show();

	}

}
