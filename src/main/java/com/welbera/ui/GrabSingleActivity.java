/*
 * Grab-order area with four tabs, backed by a ViewPager of four fragments, four text labels and
 * four underline views. Tapping a label moves the pager to that index, and the page listener shows
 * the underline for the selected page and hides the other three. Labels, fragments and underlines
 * are tied together only by the indexes 0 to 3. Both the title-bar back arrow and the hardware
 * Back key go through onExit, which opens MainActivity and closes this screen.
 */
package com.welbera.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbera.fragment.AutoRobFragment;
import com.welbera.fragment.ComeRobFragment;
import com.welbera.fragment.DropBySingleFragment;
import com.welbera.fragment.HurryToRobFragment;
import com.welbera.util.view.ViewPagerStateAdapter;

import java.util.ArrayList;

/*
 * 抢单专区
 */
public class GrabSingleActivity extends FragmentActivity implements
		View.OnClickListener {

	private TextView iv_single_one, iv_single_two, iv_single_three,
			index_dropby;
	private View left_line, center_line, right_line, center_line2;
	private ViewPager vPager;
	private RelativeLayout loaddata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grabsingle_area_layout);
		SuperTitleBar bar = new SuperTitleBar(this);
		bar.setTitle("抢单中心");
		bar.gouback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onExit();
			}
		});
		// intiViews must run first, because setViewPager uses the vPager it assigns.
		intiViews();
		setViewPager();
	}

	private void intiViews() {
		vPager = (ViewPager) findViewById(R.id.all_single_vPager);
		// The listener reads the underline fields, which are assigned further down. This works
		// because page changes happen only after intiViews has returned.
		vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Index-to-underline mapping: 0 uses left_line, 1 uses center_line, 2 uses
				// center_line2 and 3 uses right_line.
				if (position == 0) {
					left_line.setVisibility(View.VISIBLE);
					center_line.setVisibility(View.INVISIBLE);
					center_line2.setVisibility(View.INVISIBLE);
					right_line.setVisibility(View.INVISIBLE);
				} else if (position == 1) {
					center_line.setVisibility(View.VISIBLE);
					left_line.setVisibility(View.INVISIBLE);
					center_line2.setVisibility(View.INVISIBLE);
					right_line.setVisibility(View.INVISIBLE);
				} else if (position == 2) {
					center_line2.setVisibility(View.VISIBLE);
					center_line.setVisibility(View.INVISIBLE);
					left_line.setVisibility(View.INVISIBLE);
					right_line.setVisibility(View.INVISIBLE);
				} else if (position == 3) {
					left_line.setVisibility(View.INVISIBLE);
					center_line2.setVisibility(View.INVISIBLE);
					center_line.setVisibility(View.INVISIBLE);
					right_line.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		loaddata = (RelativeLayout) findViewById(R.id.loaddata);// 加载界面
		// The loading overlay is hidden straight away because this screen loads nothing itself.
		loaddata.setVisibility(View.GONE);

		left_line = (View) findViewById(R.id.left_line);
		center_line = (View) findViewById(R.id.center_line);
		right_line = (View) findViewById(R.id.right_line);
		center_line2 = (View) findViewById(R.id.center_line2);

		iv_single_one = (TextView) findViewById(R.id.iv_single_iv1);
		iv_single_two = (TextView) findViewById(R.id.iv_single_iv2);
		iv_single_three = (TextView) findViewById(R.id.iv_single_iv3);
		index_dropby = (TextView) findViewById(R.id.iv_single_iv4);

		iv_single_one.setOnClickListener(this);
		iv_single_two.setOnClickListener(this);
		iv_single_three.setOnClickListener(this);
		index_dropby.setOnClickListener(this);
	}

	private void setViewPager() {
		// The order in which fragments are added fixes the page indexes that onClick and the page
		// listener rely on: HurryToRob is 0, AutoRob 1, ComeRob 2 and DropBySingle 3.
		ArrayList<Fragment> list = new ArrayList<Fragment>();// 建立一个list存放Fragment
		HurryToRobFragment hurryToRobFragment = new HurryToRobFragment();
		AutoRobFragment autoRobFragment = new AutoRobFragment();
		ComeRobFragment comeRobFragment = new ComeRobFragment();
		DropBySingleFragment dropBySingleFragment = new DropBySingleFragment();
		list.add(hurryToRobFragment);
		list.add(autoRobFragment);
		list.add(comeRobFragment);
		list.add(dropBySingleFragment);

		ViewPagerStateAdapter adapter = new ViewPagerStateAdapter(getSupportFragmentManager(), list);
		vPager.setAdapter(adapter);
		vPager.setCurrentItem(0);
	}

	@Override
	public void onClick(View v) {// 设置按钮监听
		// Each label maps to the page with the same position in the fragment list.
		switch (v.getId()) {
		case R.id.iv_single_iv1:
			vPager.setCurrentItem(0);
			break;
		case R.id.iv_single_iv2:
			vPager.setCurrentItem(1);
			break;
		case R.id.iv_single_iv3:
			vPager.setCurrentItem(2);
			break;
		case R.id.iv_single_iv4:
			vPager.setCurrentItem(3);
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is consumed here and acts on key down; every other key goes on to the default
		// handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				onExit();
			}
		}
		// For example, one Back press sends ACTION_DOWN, which calls onExit and returns true, then
		// ACTION_UP, which only returns true, so onExit runs once per press.
		return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.dispatchKeyEvent(event);
	}

	/**
	 * 点击跳到主页面
	 */
	private void onExit() {
		Intent mainIntent = new Intent(this, MainActivity.class);
		// Passes 1 under "index" for MainActivity to read.
		mainIntent.putExtra("index", 1);
		startActivity(mainIntent);
		// Finishing means Back from MainActivity does not return to this screen.
		finish();
	}

}
