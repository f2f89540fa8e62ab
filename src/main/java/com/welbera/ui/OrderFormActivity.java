/*
 * Order center screen with two swipeable pages: MyFastSingleFragment at index 0 and
 * AllSingleFragment at index 1. initView wires the two tab labels, the underline views and the
 * back image. setData then attaches a ViewPagerStateAdapter over the fragments. Tapping a label
 * selects its page, and each page change shows the underline of the matching side.
 */
package com.welbera.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbera.entry.OrderFormEntry;
import com.welbera.fragment.AllSingleFragment;
import com.welbera.fragment.MyFastSingleFragment;
import com.welbera.util.view.ViewPagerStateAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单中心
 */
public class OrderFormActivity extends FragmentActivity implements
		View.OnClickListener {

	private ImageView mBackImage;

	private ViewPager mViewPager;

	private View left_line;
	private View right_line;

	private TextView index_my;
	private TextView index_all;

	private List<OrderFormEntry> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_center_layout);
		SuperTitleBar superTitleBar = new SuperTitleBar(this);
		superTitleBar.setTitle("订单中心");

		initView();
		setData();

	}

	public void initView() {

		mBackImage = (ImageView) findViewById(R.id.gouback);
		mViewPager = (ViewPager) findViewById(R.id.quick_center_viewpager);

		left_line = findViewById(R.id.left_line);
		right_line = findViewById(R.id.right_line);

		index_my = (TextView) findViewById(R.id.center_index_my);
		index_all = (TextView) findViewById(R.id.center_index_all);

		index_my.setOnClickListener(this);
		index_all.setOnClickListener(this);

		mViewPager.setCurrentItem(0);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Any position other than 0 shows the right line; with two pages that is only
				// index 1.
				if (position == 0) {
					left_line.setVisibility(View.VISIBLE);
					right_line.setVisibility(View.INVISIBLE);
				} else {
					left_line.setVisibility(View.INVISIBLE);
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

		mBackImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	private void setData() {
		// The order of this list fixes the page indexes used by onClick and the page-change
		// listener.
		ArrayList<Fragment> list = new ArrayList<Fragment>();
		MyFastSingleFragment mMyFragment = new MyFastSingleFragment();
		AllSingleFragment mAllFragment = new AllSingleFragment();
		list.add(mMyFragment);
		list.add(mAllFragment);
		ViewPagerStateAdapter adapter = new ViewPagerStateAdapter(
				getSupportFragmentManager(), list);
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(0);
	}

	@Override
	public void onClick(View v) {
		// center_index_my maps to page 0 and center_index_all to page 1.
		switch (v.getId()) {
		case R.id.center_index_my:
			mViewPager.setCurrentItem(0);
			break;

		case R.id.center_index_all:
			mViewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}
}
