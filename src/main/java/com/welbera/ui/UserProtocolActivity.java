/*
 * Shows the user agreement by loading an HTML file bundled with the app into a WebView.
 */
package com.welbera.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * 用户协议: the agreement page that ships with the app.
 */
public class UserProtocolActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_user_protocol);
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.loadUrl("file:///android_asset/user_protocol.html");
	}
}
