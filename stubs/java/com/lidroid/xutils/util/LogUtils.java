package com.lidroid.xutils.util;

import android.util.Log;

/**
 * Stand-in for xUtils 2's LogUtils: writes to android.util.Log.
 */
public class LogUtils {

	private static final String TAG = "LogUtils";

	private LogUtils() {
	}

	public static void e(String msg) {
		// Always logs under the fixed tag, where xUtils 2 builds the tag from the caller.
		Log.e(TAG, String.valueOf(msg));
	}
}
