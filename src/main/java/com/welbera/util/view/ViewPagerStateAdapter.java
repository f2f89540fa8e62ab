package com.welbera.util.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/** Pages through a fixed list of fragments. */
public class ViewPagerStateAdapter extends FragmentStatePagerAdapter {

	private final List<Fragment> fragments;

	public ViewPagerStateAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
