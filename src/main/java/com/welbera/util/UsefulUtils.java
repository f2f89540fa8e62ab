/*
 * Network helpers: a connectivity check that defers to NetWorkUtil, and a blocking GET that
 * returns the body as text.
 */
package com.welbera.util;

import android.content.Context;

import com.welbera.repair.uitls.StreamUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UsefulUtils {

	public static boolean isNetAvailable(Context context) {
		return NetWorkUtil.isNetworkConnected(context);
	}

	/** Blocking GET, for worker threads; "" on any error. */
	public static String getStringFromUrl(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Waits up to 5 s to connect and 10 s for data. Either timeout, an HTTP error status
			// or a main-thread call throws, and the method returns "".
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			try {
				return StreamUtils.readStream(in);
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			return "";
		}
	}
}
