/*
 * Shows text as a short or long toast; Toast needs a thread with a Looper, normally the UI thread.
 */
package com.bellenor.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void showToastShort(Context ctx, String text) {
		Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToastLong(Context ctx, String text) {
		Toast.makeText(ctx, text, Toast.LENGTH_LONG).show();
	}
}
