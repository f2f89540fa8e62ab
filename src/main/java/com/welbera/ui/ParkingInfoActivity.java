/*
 * Parking menu screen with two entries. The pay row always opens ParkingNumberActivity. The
 * history row opens ParkingHistoryActivity only when a user is stored and a community ID was
 * found. Otherwise it shows a "please log in first" toast and opens LoginActivity.
 */
package com.welbera.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welbera.entry.UserData;
import com.welbera.entry.XiaoQuEntry;
import com.welbera.util.AppSharePreferencesUtil;

public class ParkingInfoActivity extends Activity {
	
	private LinearLayout mPayPage;
	private LinearLayout mPayHistory;
	private String xqID = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parking_info_list);
		new SuperTitleBar(this).setTitle("停车管理");
		
		// The community is read once here, so a change made later is not seen until this screen is
		// created again.
		XiaoQuEntry xiaoqu = AppSharePreferencesUtil.getXQCity(this);
		if (xiaoqu != null) {
			xqID = xiaoqu.xqid;
		}
		
		mPayPage = (LinearLayout) findViewById(R.id.parkingPayPage);
		mPayHistory = (LinearLayout) findViewById(R.id.parkingPayHistory);
		
		mPayPage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ParkingInfoActivity.this,ParkingNumberActivity.class);
				startActivity(intent);
			}
		});
		
		mPayHistory.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The user is read on each tap, so a login completed in LoginActivity counts on
				// the next tap.
				UserData user = AppSharePreferencesUtil.getUserInfo(ParkingInfoActivity.this,false);
				if(user != null && !xqID.equals(""))
				{
					Intent intent = new Intent(ParkingInfoActivity.this,ParkingHistoryActivity.class);
					startActivity(intent);
				}else 
				{
					Toast.makeText(ParkingInfoActivity.this, "请先登录！", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(ParkingInfoActivity.this,LoginActivity.class);
					startActivity(intent);
				}
			}
		});
	}

}
