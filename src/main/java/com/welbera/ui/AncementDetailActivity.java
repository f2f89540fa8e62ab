/*
 * Displays one announcement's title and content, taken from the "ancement" extra that
 * AncementActivity puts into the Intent.
 */
package com.welbera.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.welbera.entry.AncementDatasEntry;

public class AncementDetailActivity extends Activity {

	private TextView mTextTitle;
	private TextView mTextContent;
	private AncementDatasEntry entry;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ancement_detail_layout);
		new SuperTitleBar(this).setTitle("公告详情");
		mTextTitle = (TextView) findViewById(R.id.ancement_detail_title);
		mTextContent = (TextView) findViewById(R.id.ancement_detail_content);
		Intent intent = this.getIntent();
		// The activity expects to be started with the "ancement" extra holding an
		// AncementDatasEntry, as the list screen does.
		entry = (AncementDatasEntry) intent.getExtras().get("ancement");
		mTextTitle.setText(entry.getAnTitle());
		mTextContent.setText(entry.getAnContent());
	}
}
