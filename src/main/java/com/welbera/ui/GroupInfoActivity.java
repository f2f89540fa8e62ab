/*
 * Hosts three order-list fragments in a ViewPager under three text tabs. Tapping a tab selects its
 * page, and selecting a page, by tap or swipe, shows only that tab's underline. onCreate wires the
 * views and then installs the adapter, so the tab indexes 0 to 2 must match the order in which
 * setViewPager adds the fragments.
 */
package com.welbera.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbera.fragment.AllBookFragment;
import com.welbera.fragment.ObligationsFragment;
import com.welbera.fragment.ReceiptGoodsFragment;
import com.welbera.util.view.ViewPagerStateAdapter;

import java.util.ArrayList;

public class GroupInfoActivity extends FragmentActivity implements View.OnClickListener {
	private ViewPager vPager;
	private RelativeLayout loaddata;
	private View left_line,center_line,right_line;
	private TextView iv_single_one;
	private TextView iv_single_two;
	private TextView iv_single_three;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupbook_info_layout);
		
		SuperTitleBar titleBar = new SuperTitleBar(this);
		titleBar.setTitle("我的团购");
		
		intiViews();
		setViewPager();
	}

	/**
	 * The page listener reads the underline fields, which are assigned further down; this works
	 * because pages are only selected after this method has returned.
	 */
	private void intiViews() {
		vPager = (ViewPager)findViewById(R.id.all_single_vPager);  
	    vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				 // Indexes follow the fragment order in setViewPager: 0 all, 1 obligations, 2
				 // receipt; any other index leaves the underlines unchanged.
				 if(arg0==0){
					 left_line.setVisibility(View.VISIBLE);
					 center_line.setVisibility(View.INVISIBLE);
					 right_line.setVisibility(View.INVISIBLE);
				 }else if(arg0==1){
					 center_line.setVisibility(View.VISIBLE);
					 left_line.setVisibility(View.INVISIBLE);
					 right_line.setVisibility(View.INVISIBLE);
				 }else if(arg0==2){
					 left_line.setVisibility(View.INVISIBLE);
					 center_line.setVisibility(View.INVISIBLE);
					 right_line.setVisibility(View.VISIBLE);
				 }
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	    
	    loaddata = (RelativeLayout)findViewById(R.id.loaddata);
	    // The loading overlay is hidden at once; this activity never shows it again.
	    loaddata.setVisibility(View.GONE);
	    
	    left_line = findViewById(R.id.left_line);
	    center_line = findViewById(R.id.center_line);
	    right_line = findViewById(R.id.right_line);
	    iv_single_one = (TextView) findViewById(R.id.iv_single_iv1);
	    iv_single_two = (TextView) findViewById(R.id.iv_single_iv2);
	    iv_single_three = (TextView) findViewById(R.id.iv_single_iv3);
	    iv_single_one.setOnClickListener(this);
	    iv_single_two.setOnClickListener(this);
	    iv_single_three.setOnClickListener(this);
	}
	
	private void setViewPager() {
		// The order of the adds below fixes each fragment's page index, which onClick and
		// onPageSelected both rely on.
		ArrayList<Fragment> fragmentList	= new ArrayList<Fragment>();  
		AllBookFragment allBookFragment = new AllBookFragment();
		ObligationsFragment obligationsFragment = new ObligationsFragment();
		ReceiptGoodsFragment receiptGoodsFragment = new ReceiptGoodsFragment();
		fragmentList.add(allBookFragment);
		fragmentList.add(obligationsFragment);
		fragmentList.add(receiptGoodsFragment);
		ViewPagerStateAdapter adapter = new ViewPagerStateAdapter( getSupportFragmentManager(), fragmentList);
		vPager.setAdapter(adapter);  
		vPager.setCurrentItem(0);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each tab maps to the page index of its fragment, and the resulting page change then
		// updates the underlines through the listener.
		case R.id.iv_single_iv1:
			vPager.setCurrentItem(0);
			break;
		case R.id.iv_single_iv2:
			vPager.setCurrentItem(1);
			break;
		case R.id.iv_single_iv3:
			vPager.setCurrentItem(2);
			break;

		default:
			break;
		}
	}
	
}
