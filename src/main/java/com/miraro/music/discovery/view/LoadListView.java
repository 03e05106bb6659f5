/*
 * A ListView that tells a listener when the user reaches the top or bottom, for example to load
 * more rows. init installs the list's only real scroll listener. That listener first passes each
 * event on to any listener given through setOnScrollListener, then checks the top and bottom
 * conditions. Top and bottom are reported through the separate OnScrollTopOrBottomListener.
 */
package com.miraro.music.discovery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 显示加载更多列表
 */
public class LoadListView extends ListView {

    public interface OnScrollTopOrBottomListener {
        void onScrollTop();

        void onScrollBottom();
    }

    private OnScrollTopOrBottomListener mTopOrBottomListener;
    private OnScrollListener mScrollListener;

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
     * The super call is the only place the real listener is set; the overridden
     * setOnScrollListener below only stores the caller's listener, so this edge detection cannot
     * be replaced.
     */
    private void init() {
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mScrollListener != null) {
                    mScrollListener.onScrollStateChanged(view, scrollState);
                }
                // Bottom is reported only once scrolling stops and the last row is visible.
                // Example: with 20 rows, getLastVisiblePosition must be 19.
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        if (mTopOrBottomListener != null) {
                            mTopOrBottomListener.onScrollBottom();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (mScrollListener != null) {
                    mScrollListener.onScroll(view, firstVisibleItem,
                            visibleItemCount, totalItemCount);
                }
                // The top is reported on every onScroll call while the first row sits flush at the
                // top, so the listener can be called many times for one arrival, not just once.
                if (firstVisibleItem == 0) {
                    View mView = view.getChildAt(0);
                    if (mView != null && mView.getTop() == 0
                            && mTopOrBottomListener != null) {
                        mTopOrBottomListener.onScrollTop();
                    }
                }

            }
        });
    }

    /**
     * Register a callback to be invoked when the list scrolls to the top or
     * bottom
     *
     * @param listener The callback that will run
     */
    public void setOnTopOrBottomListener(
            OnScrollTopOrBottomListener listener) {
        mTopOrBottomListener = listener;
    }

    /**
     * Register a callback to be invoked when the list scrolls
     *
     * @param onScrollListener The callback that will run
     */
    @Override
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        // This does not call super, which keeps the internal listener in place; the stored
        // listener is called from it.
        mScrollListener = onScrollListener;
    }
}
