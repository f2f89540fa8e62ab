/*
 * Wraps the shared top bar in an activity's current layout. The constructor looks up the title,
 * left text, back arrow and two right-hand text and image views by id, and wires the back arrow to
 * the activity's onBackPressed. The setters only change text, and for the right texts they also
 * attach a listener and make the view visible.
 */
package com.welbera.ui;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class SuperTitleBar {
	public TextView title;
	public TextView top_left_text;
	public ImageView gouback;
	public ImageView btn_img_right;
	public TextView btn_text_right;
	public TextView btn_text_right_border;
	/**
	 * Create it after setContentView. The ids are looked up in the current layout, and gouback
	 * must exist there or setting its listener throws NullPointerException.
	 */
	public SuperTitleBar (final Activity activity){
		title = (TextView) activity.findViewById(R.id.toptitle);
		top_left_text = (TextView) activity.findViewById(R.id.top_left_text);
		gouback = (ImageView) activity.findViewById(R.id.gouback);
		gouback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
		btn_img_right = (ImageView) activity.findViewById(R.id.btn_img_right);
		btn_text_right = (TextView) activity.findViewById(R.id.btn_text_right);
		btn_text_right_border = (TextView) activity.findViewById(R.id.btn_text_right_border);
		
	}
	
	public void setTitle(String name){
		title.setText(name);
	}
	public void setLeftTitle(String name){
		top_left_text.setText(name);
	}
	
	public void setRightBorderText(String name,View.OnClickListener listener){
		btn_text_right_border.setText(name);
		// A null listener keeps whatever listener the view already has. The text is shown in
		// either case.
		if(listener!=null){
			btn_text_right_border.setOnClickListener(listener);
		}
		btn_text_right_border.setVisibility(View.VISIBLE);
	}
	
	public void setRightText(String name,View.OnClickListener listener){
		btn_text_right.setText(name);
		if(listener!=null){
			btn_text_right.setOnClickListener(listener);
		}
		btn_text_right.setVisibility(View.VISIBLE);
	}
}
