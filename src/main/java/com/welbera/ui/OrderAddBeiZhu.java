/*
 * Lets the user edit an order remark. The box starts with the "msg" extra, and each tapped tag
 * from the "list" extra is appended. The right title-bar button returns the box text as a
 * RESULT_OK result and closes the screen.
 */
package com.welbera.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * 订单备注: the shop's remark tags and a text box; a tapped tag is added to the text, 确定 returns
 * the text as "data".
 */
public class OrderAddBeiZhu extends Activity {

	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_add_beizhu);
		SuperTitleBar bar = new SuperTitleBar(this);
		bar.setTitle("订单备注");
		// The listener reads editText only when tapped, and by then onCreate below has assigned
		// it.
		bar.setRightText("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("data", editText.getText().toString());
				setResult(RESULT_OK, data);
				finish();
			}
		});

		editText = (EditText) findViewById(R.id.editText);
		editText.setText(getIntent().getStringExtra("msg"));
		// The grid shows these strings in order, so a tapped position indexes the same tag in this
		// list.
		final ArrayList<String> list = getIntent().getStringArrayListExtra("list");
		GridView gridView = (GridView) findViewById(R.id.gridView);
		gridView.setAdapter(new ArrayAdapter<String>(this, R.layout.order_beizhu_item, R.id.item_name, list));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String text = editText.getText().toString();
				// Tags are joined with one space and never deduplicated: with "少辣" in the box,
				// tapping "不要葱" gives "少辣 不要葱"; in an empty box the tag stands alone.
				editText.setText(text.length() == 0 ? list.get(position) : text + " " + list.get(position));
			}
		});
	}
}
