/*
 * Serves a fixed array of fragments to a ViewPager, with one title per page taken from a parallel
 * array.
 */
package com.rz.life.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.rz.life.RzBaseFragment;

/**
 * Pages of the home screen: one fragment and one title per page.
 */
public class MyViewPagerAdapter extends FragmentPagerAdapter {
	private RzBaseFragment[] fragments;
	private String[] titles;

	public MyViewPagerAdapter(FragmentManager fm, RzBaseFragment[] fragments, String[] titles) {
		super(fm);
		this.fragments = fragments;
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments[position];
	}

	@Override
	public int getCount() {
		// The page count comes only from fragments, so titles needs at least as many entries, or
		// getPageTitle throws for the later pages.
		return fragments.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
