/*
 * Second password-recovery screen: it sets the title and closes when the back arrow is tapped, and
 * no other view is wired up.
 */
package com.welbera.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 步骤
 * 
 */
public class ForgetPwdStepActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fogetpassword_next);
		initView();
	}

	private void initView() {
		ImageView image = (ImageView) findViewById(R.id.gouback);
		image.setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.toptitle);
		title.setText("找回密码");
	}

	@Override
	public void onClick(View v) {
		// The back arrow is the only view registered, so every other id falls through to default.
		switch (v.getId()) {
		case R.id.gouback:
			finish();
			break;

		default:
			break;
		}

	}

}
