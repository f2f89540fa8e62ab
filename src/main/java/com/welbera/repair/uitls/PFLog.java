/*
 * Writes info-level messages under the fixed tag "PFLog".
 */
package com.welbera.repair.uitls;

import android.util.Log;

/**
 * The repair screens' log.
 */
public class PFLog {

	public static void i(String msg) {
		Log.i("PFLog", msg);
	}
}
