/*
 * Shows the personal center: a header with name and status text, and a grid of entries built from
 * PersonCenterData. Login state is read from AppSharePreferencesUtil each time it is needed.
 * onResume switches the header and the login button between guest and logged-in views. A grid
 * click checks login again before opening the entry's target activity. onResume also rebuilds the
 * list and adapter, replacing the ones from onCreate, and the click listener reads the gridlist
 * field, so a click position always maps to the list currently shown.
 */
package com.welbera.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbera.data.PersonCenterData;
import com.welbera.entry.PersonCenterEntity;
import com.welbera.entry.UserData;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.widget.PersonCenterAdapter;

import java.util.List;

/**
 * @Description 类描述 [PersonCenterActivity 个人中心 ]
 */

public class PersonCenterActivity extends Activity implements View.OnClickListener {
        
	private GridView gridview;
	private TextView mUserName;
	private TextView mUserDec;
	private ImageView personGouback;
	private ImageView personPhoto;//个人头像
	private PersonCenterAdapter adapter;
	private Button community_login; // 需要登陆时 显示
    /**
     * Shared with the item click listener and replaced on every onResume; position indexes into
     * whichever list was set last.
     */
    private  List<PersonCenterEntity> gridlist;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_center_layout);	

		mUserName = (TextView) findViewById(R.id.person_center_name);
		mUserDec  = (TextView) findViewById(R.id.person_center_info);
		personGouback    = (ImageView) findViewById(R.id.person_center_gouback);
		personPhoto  = (ImageView) findViewById(R.id.person_center_image);
		gridview  = (GridView) findViewById(R.id.person_center_gv);
		
		gridlist = PersonCenterData.getData(this);
		adapter = new PersonCenterAdapter(this, gridlist);
		gridview.setAdapter(adapter);
		// A transparent selector removes the default highlight drawn behind a pressed grid cell.
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// 未登录时跳转登录页
				UserData user = AppSharePreferencesUtil.getUserInfo(PersonCenterActivity.this, false);
				// Login is checked at click time, so a login finished in LoginActivity takes
				// effect without recreating this screen.
				if( user == null ){
					Intent intent = new Intent( PersonCenterActivity.this,LoginActivity.class);
					startActivity(intent);
				}else{
					
					 PersonCenterEntity entry = gridlist.get(position);
					 // Entries with no target activity show an "under development" toast instead
					 // of navigating.
					 if( entry.toActivity != null ){
						 Intent intent = new Intent( PersonCenterActivity.this, entry.toActivity );
					     startActivity(intent);
					 }else{					     
					     Toast.makeText(PersonCenterActivity.this, "正在开发中,敬请期待!", Toast.LENGTH_SHORT).show();
					 }
					 
				}
			}
		});
		
		community_login = (Button) findViewById(R.id.community_login);
		community_login.setOnClickListener(this);
		personGouback.setOnClickListener(this);
	}

	@Override
	protected void onResume() {		
		super.onResume();
		UserData user = AppSharePreferencesUtil.getUserInfo(this, false);
		// Guest view: an underlined name that opens login when tapped, a prompt text, a toast, and
		// the visible login button.
		if( user==null){		
			mUserName.setText(Html.fromHtml("<u>Welcome</u>"));
			mUserDec.setText("立即登陆，进入快快猫个人中心");
			mUserName.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PersonCenterActivity.this,LoginActivity.class);
					startActivity(intent);					
				}
			});
			Toast.makeText(this, "未登录，请先登录！", Toast.LENGTH_SHORT).show();		
			community_login.setVisibility(View.VISIBLE);
		}else{		
			mUserName.setText(user.getUsername());
			mUserDec.setText("欢迎进入快快猫个人中心！");
			// A logged-in user always gets the default photo drawable; no user image is loaded
			// here.
			personPhoto.setImageResource(R.drawable.default_person_photo);
			community_login.setVisibility(View.GONE);
		}
		
		//重新载入数据
		gridlist = PersonCenterData.getData(this);
		// Rebuilding here makes the grid and the click listener's list pick up any data change
		// made while other screens were open.
		adapter = new PersonCenterAdapter(this, gridlist);
		gridview.setAdapter(adapter);
		
	}

	@Override
	public void onClick(View v) {
		switch( v.getId() ){
		// The back image only finishes this activity.
		case R.id.person_center_gouback:
			finish();
			break;
		case R.id.community_login:
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);			
			break;
		}
	}	

}
