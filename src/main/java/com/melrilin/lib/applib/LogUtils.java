package com.melrilin.lib.applib;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log under one tag for the whole library and app.
 */
public class LogUtils {
	public static final String TAG = "melrilin";

	public static void logError(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void logError(String msg, Throwable tr) {
		Log.e(TAG, String.valueOf(msg), tr);
	}

	public static void logInfo(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void logInfo(String msg, Throwable tr) {
		Log.i(TAG, String.valueOf(msg), tr);
	}
}
