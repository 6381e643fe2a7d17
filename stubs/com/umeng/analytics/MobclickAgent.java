package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service's client: it records nothing anywhere but the log.
 */
public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	/**
	 * This stub only logs, while the real client records the event for reporting.
	 */
	public static void onEvent(Context context, String event, String label) {
		Log.i(TAG, "event " + event + " " + label);
	}

	public static void onPageStart(String page) {
		Log.i(TAG, "page start " + page);
	}

	public static void onPageEnd(String page) {
		Log.i(TAG, "page end " + page);
	}

	public static void onResume(Context context) {
		Log.i(TAG, "resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "pause " + context.getClass().getSimpleName());
	}
}
