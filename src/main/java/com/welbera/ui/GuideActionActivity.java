/*
 * Loads the page address passed in the "webview" extra into a WebView under a titled bar.
 */
package com.welbera.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the web page of an ad (extra "webview").
 */
public class GuideActionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout);
		new SuperTitleBar(this).setTitle("活动详情");
		WebView webView = (WebView) findViewById(R.id.webView);
		// Without a client, link taps would leave the app for the browser; the default client
		// keeps them in this view.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("webview"));
	}
}
