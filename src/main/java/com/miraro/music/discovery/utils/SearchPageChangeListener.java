/*
 * Keeps the TabBar in step with a ViewPager: scroll offsets move its bottom bar, and a settled
 * page marks its tab as selected. A null tab bar makes both calls no-ops.
 */
package com.miraro.music.discovery.utils;

import android.support.v4.view.ViewPager;

import com.miraro.music.main.view.TabBar;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;

public class SearchPageChangeListener implements ViewPager.OnPageChangeListener{

	private final String TAG = LogHelper.__FILE__();
	private TabBar mTabBarView;
	
	
	public SearchPageChangeListener(TabBar localtabBar){
		mTabBarView = localtabBar;
	}
	
	/**
	 * Scroll-state changes are ignored; only offsets and selection reach the tab bar.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mTabBarView != null){
			mTabBarView.scrollBottomBar(position, positionOffset);
		}
	}

	@Override
	public void onPageSelected(int position) {
		CoolLog.d(TAG, "onPageSelected:"+position);
		if (mTabBarView != null){
			mTabBarView.setTabSelected(position);
		}

	}

}
