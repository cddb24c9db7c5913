/*
 * Shows short, centred toasts through one shared Toast. The first call creates it with the given
 * context. Later calls reuse it and change only its text.
 */
package com.jaldeto.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

public final class ToastUtil {
	private static Handler handler = new Handler(Looper.getMainLooper());
	private static Toast toast = null;
	private static Object synObj = new Object();

	public static void showMessage(final Context context, final String msg) {
		// Delegates unchanged to showMessages.
		showMessages(context, msg);
	}

	public static void showMessages(final Context context, final String msg) {
		// Once a toast exists, the context passed to later calls is not used.
		if (toast != null) {
			toast.setText(msg);
		} else {
			toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		}
		// Gravity is set again on every call, so each show is centred.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

}
