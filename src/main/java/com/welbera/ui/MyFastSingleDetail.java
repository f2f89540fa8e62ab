/*
 * Shows one order's details, taken from an object passed in the launching intent's extras under
 * "fastsingle" or "allsingle". initView binds the six text views and fills them from whichever
 * extra is present, checking "fastsingle" first.
 */
package com.welbera.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.welbera.entry.AllDatasEntry;
import com.welbera.entry.DatasEntry;

public class MyFastSingleDetail extends Activity {

	private TextView mOrderId = null;
	private TextView mUserName = null;
	private TextView mUserSex = null;
	private TextView mPhone = null;
	private TextView mFromPlace = null;
	private TextView mToPlace = null;
	
	private DatasEntry entry;
	private AllDatasEntry datas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_fastsingle_detail);
		new SuperTitleBar(MyFastSingleDetail.this).setTitle("我的订单详情");
		initView();
	}

	private void initView() {
		mOrderId = (TextView) findViewById(R.id.fastsingle_orderId);
		mUserName = (TextView) findViewById(R.id.fastsingle_userName);
		mUserSex = (TextView) findViewById(R.id.fastsingle_sex);
		mPhone = (TextView) findViewById(R.id.fastsingle_userPhone);
		mFromPlace = (TextView) findViewById(R.id.fastsingle_fromPlace);
		mToPlace = (TextView) findViewById(R.id.fastsingle_toPlace);
		
		// The intent must carry extras; if neither key is set, every field keeps its layout text.
		Intent intent = getIntent();
		if(intent.getExtras().get("fastsingle") != null){
			entry = (DatasEntry) intent.getExtras().get("fastsingle");
			mOrderId.setText("订单号："+entry.getOrderId());
			mUserName.setText(entry.getConsignee());
			mUserSex.setText(entry.getSex());
			mPhone.setText(entry.getPhone());
			mFromPlace.setText(entry.getBusinessAddress());
			mToPlace.setText(entry.getGoalAddress());
			
		}else if(intent.getExtras().get("allsingle") != null){
			datas = (AllDatasEntry) intent.getExtras().get("allsingle");
			mOrderId.setText("订单号："+datas.getOrderId());
			mUserName.setText(datas.getConsignee());
			mPhone.setText(datas.getPhone());
			mFromPlace.setText(datas.getBusinessAddress());
			mToPlace.setText(datas.getGoalAddress());
		}
	}

}
