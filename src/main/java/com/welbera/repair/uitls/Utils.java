/*
 * Shows short toasts from a given context, or toasts of any duration through
 * SystemInfo.getInstance(), which therefore has to be a Context.
 */
package com.welbera.repair.uitls;

import android.content.Context;
import android.widget.Toast;

import com.welbera.ui.SystemInfo;

public class Utils {

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** Toast through the application's context, for callers that hold none. */
	public static void showToast(String text, int duration) {
		Toast.makeText(SystemInfo.getInstance(), text, duration).show();
	}
}
