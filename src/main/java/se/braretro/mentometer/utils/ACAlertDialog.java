package se.braretro.mentometer.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import se.braretro.mentometer.callback.CallStateResult;

/**
 * Builds the app's alerts: a title, a message and an OK button. Callers may replace the OK button
 * through setButton(DialogInterface.BUTTON_POSITIVE, ...), since that is the slot it uses.
 */
public class ACAlertDialog {

	/**
	 * OK runs the listener, if any, and closes the alert.
	 */
	public static AlertDialog createAlertDialog(Context context, String title, String message, DialogInterface.OnClickListener listener) {
		AlertDialog alert = new AlertDialog.Builder(context).create();
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), listener);
		return alert;
	}

	public static void showAlertDialog(Context context, String title, String message, DialogInterface.OnClickListener listener) {
		createAlertDialog(context, title, message, listener).show();
	}

	/**
	 * As above, and OK also calls callStateResult.CallSucceeded() when one is given.
	 */
	public static void showAlertDialog(Context context, String title, String message, final DialogInterface.OnClickListener listener, final CallStateResult callStateResult) {
		showAlertDialog(context, title, message, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null)
					listener.onClick(dialog, which);
				if (callStateResult != null)
					callStateResult.CallSucceeded();
			}
		});
	}
}
