/*
 * Shows xiaoqu_layout with the soft keyboard hidden on entry, and keeps the application object
 * cast to SystemInfo.
 */
package com.welbera.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class XiaoQuListActivity extends Activity{
	
	private SystemInfo systeminfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiaoqu_layout);
		// The cast throws ClassCastException unless the application class is SystemInfo.
		systeminfo = (SystemInfo) getApplicationContext();
		Window sWindow = getWindow();
		sWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
	}

}
