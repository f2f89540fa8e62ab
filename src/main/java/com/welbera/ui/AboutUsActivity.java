/*
 * Sets about_us_layout as the content and titles it 关于我们; no handlers are attached here.
 */
package com.welbera.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * 关于我们: a static page.
 */
public class AboutUsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us_layout);
		new SuperTitleBar(this).setTitle("关于我们");
	}
}
