/*
 * Builds alert dialogs from string resources. showAlertDialog gets a builder from
 * createAlertDialogBuilder, adds the title, creates the dialog and only then sets touch-outside
 * cancelling, because that flag lives on the dialog, not the builder.
 */
package com.obtelor.android.project.readKids.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** Alert dialogs; buttonRes[0] is the positive button, buttonRes[1] the negative one. */
public class DialogManager {

	public static void showAlertDialog(Context context, int titleRes, int msgRes, int[] buttonRes,
			DialogInterface.OnClickListener listener, boolean cancelable, boolean cancelOnTouchOutside) {
		AlertDialog dialog = createAlertDialogBuilder(context, msgRes, buttonRes, listener, cancelable).setTitle(titleRes).create();
		dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
		dialog.show();
	}

	public static AlertDialog.Builder createAlertDialogBuilder(Context context, int msgRes, int[] buttonRes,
			DialogInterface.OnClickListener listener, boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(msgRes).setCancelable(cancelable);
		// Buttons are optional. An empty array gives no buttons, and entries after the second are
		// ignored. Both buttons share one listener, which tells them apart by its which argument
		// (BUTTON_POSITIVE or BUTTON_NEGATIVE).
		if (buttonRes.length > 0) {
			builder.setPositiveButton(buttonRes[0], listener);
		}
		if (buttonRes.length > 1) {
			builder.setNegativeButton(buttonRes[1], listener);
		}
		return builder;
	}
}
