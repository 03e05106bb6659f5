/*
 * Serves view-pager pages from a caller-supplied list of CPBasePagerFragment, returning the list
 * element at each position and the list size as the page count; the list is held by reference.
 */
package com.miraro.music.main.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.miraro.music.main.baseclass.CPBasePagerFragment;

import java.util.ArrayList;

public class MainViewPagerAdapter extends FragmentPagerAdapter {
	ArrayList<CPBasePagerFragment> fragmentlists=null;
	public MainViewPagerAdapter(FragmentManager fm,ArrayList<CPBasePagerFragment> fragmentlists) {
		super(fm);
		this.fragmentlists=fragmentlists;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentlists.get(position);
	}

	@Override
	public int getCount() {
		return fragmentlists.size();
	}

	/**
	 * Overridden with an empty body so the superclass never detaches fragments that leave the
	 * visible range.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		
	}



}
