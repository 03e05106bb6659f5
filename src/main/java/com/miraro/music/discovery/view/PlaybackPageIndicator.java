/*
 * A row of thin bar markers, one per page of a PlaybackViewPager. initViews builds the markers
 * from the adapter's page count, and OnPageSelected marks exactly one as selected. The selector
 * drawable then draws that marker highlighted.
 */
package com.miraro.music.discovery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miraro.music.R;
import com.miraro.music.discovery.activity.CPMediaPlaybackActivity;
import com.miraro.music.utils.ScreenUtils;

public class PlaybackPageIndicator extends LinearLayout {

	private CPMediaPlaybackActivity mActivity;
	private PlaybackViewPager mContentPager;
	
	private int mCellH,mCellSpace;
	private int mCellW;//指示点宽度
	private LayoutParams markerParams;
	
	public PlaybackPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context mContext) {
		//指示点间隔
		mCellSpace = ScreenUtils.dip2px(mContext, 4);
		
		// All markers share this one params object: 16dp × 1dp with 4dp margins on each side, so
		// neighbouring bars sit 8dp apart.
		markerParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		markerParams.leftMargin = mCellSpace;
		markerParams.rightMargin = mCellSpace;
		
		mCellW = ScreenUtils.dip2px(mContext, 16);
		mCellH = ScreenUtils.dip2px(mContext, 1);
		
		markerParams.width = mCellW;
		markerParams.height = mCellH;
	}

	
	/**
	 * Call this after the pager has its adapter. The marker count is fixed at this call, so a
	 * change in page count needs another call, which rebuilds the markers from scratch.
	 */
	public void initViews(CPMediaPlaybackActivity mActivity,
			PlaybackViewPager contentPager) {
		this.mActivity = mActivity;
		this.mContentPager = contentPager;
		removeAllViews();
		for (int i = 0; i < contentPager.getAdapter().getCount(); i++) {
			ImageView markers = new ImageView(mActivity);
			//selector根据选中状态切换图片
			markers.setImageResource(R.drawable.mmmusic_playback_pageindicator_selector);
			
			addView(markers, markerParams);
		}
	}
	/**
	 * For a position outside 0 to childCount-1, no marker is selected.
	 */
	public void OnPageSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(position == i);
        }
    }
}
