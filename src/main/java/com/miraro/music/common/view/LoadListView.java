/*
 * List view that reports reaching its first or last row while still letting callers attach an
 * ordinary scroll listener. init() installs one fixed listener on the superclass. The overridden
 * setOnScrollListener only records the caller's listener, which that fixed listener calls first on
 * every event. Top and bottom are then detected and passed to the listener given to
 * setOnTopOrBottomListener; null listeners are skipped.
 */
package com.miraro.music.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class LoadListView extends ListView {

    private OnScrollTopOrBottomListener mTopOrBottomListener;
    private AbsListView.OnScrollListener mScrollListener;

    public LoadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public LoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadListView(Context context) {
        super(context);
        init();
    }

    /**
     * 初始化滚动监听
     */
    private void init() {
    	// This goes to super because the override below never registers anything with the list
    	// itself.
    	super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(mScrollListener!=null){
					mScrollListener.onScrollStateChanged(view, scrollState);
				}
				// Requires an idle state, so the bottom fires after a fling settles and not on
				// each scroll step. Example: 25 rows, last visible position 24.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE  
                        && view.getLastVisiblePosition() == view.getCount() -1) {
					if(mTopOrBottomListener!=null){
						//至底部
						mTopOrBottomListener.onScrollBottom();
					}
				} 
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(mScrollListener!=null){
					mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}

				// Needs both the first adapter position and the first child's top at 0. A partly
				// scrolled first row does not count, and this repeats on each onScroll while it
				// holds.
				if(firstVisibleItem == 0){  
                    View mView = view.getChildAt(0);  
                    if(mView != null && mView.getTop() == 0){  
                    	if(mTopOrBottomListener!=null){
    						//滑到顶端
    						mTopOrBottomListener.onScrollTop();
    					}
                    }  
                }   
			}
		});
    }

    /**
     * 设置滑动到顶部或底部的事件监听器
     *
     * @param topOrBottomListener
     */
    public void setOnTopOrBottomListener(OnScrollTopOrBottomListener topOrBottomListener) {
        this.mTopOrBottomListener = topOrBottomListener;
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
    	// Stores the listener only, so later calls replace the caller's listener without removing
    	// the edge detection.
    	mScrollListener = l;
    }

    /**
     * 滑动到顶部或底部的监听接口
     *
     */
    public interface OnScrollTopOrBottomListener {
    	/**
         * ListView滑动到顶部
         */
        void onScrollTop();
        
        /**
         * ListView滑动到底部
         */
        void onScrollBottom();
    }
}
