package com.cynebex.icomfort.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * The app's messages: a short Toast, or a titled dialog that closes through its OK button.
 */
public class CustomToast {

	public static Toast makeText(Context context, CharSequence text, int duration) {
		return Toast.makeText(context, text, duration);
	}

	/**
	 * The dialog cannot be cancelled, so okListener is always called once the user leaves it.
	 */
	public static AlertDialog makeText(Context context, CharSequence title, CharSequence message,
			DialogInterface.OnClickListener okListener) {
		return new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, okListener)
				.create();
	}
}
