/*
 * Grid view that keeps its own scroll listener installed and reports when the grid reaches its
 * first or last item. setOnScrollListener is overridden to only store the caller's listener. The
 * internal listener from init() forwards each callback to it before running its own edge checks.
 * Edges are reported to a separate listener set with setOnTopOrBottomListener, and either listener
 * may be null.
 */
package com.miraro.music.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

public class LoadGridView extends GridView {
    private OnScrollTopOrBottomListener mTopOrBottomListener;
    private AbsListView.OnScrollListener mScrollListener;

    public LoadGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public LoadGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadGridView(Context context) {
        super(context);
        init();
    }

    /**
     * 初始化滚动监听
     */
    private void init() {
    	// This must call super, because the overridden setter below only stores the listener and
    	// the grid would get no scroll events.
    	super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(mScrollListener!=null){
					mScrollListener.onScrollStateChanged(view, scrollState);
				}
				// The bottom is reported only once scrolling stops with the last item on screen,
				// e.g. 40 items and last visible position 39.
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

				// Checked on every scroll callback, so onScrollTop can fire many times while the
				// first child sits flush at top 0.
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
    	// The internal listener stays in place; the caller's listener is kept here and called
    	// before the edge checks.
    	mScrollListener = l;
    }

    /**
     * 滑动到顶部或底部的监听接口
     *
     */
    public interface OnScrollTopOrBottomListener {
    	/**
         * GridView滑动到顶部
         */
        void onScrollTop();
        
        /**
         * GridView滑动到底部
         */
        void onScrollBottom();
    }
}
