/*
 * A ViewPager with one flag. When the flag is false the pager ignores touches, but paging from
 * code through setCurrentItem still works.
 */
package com.miraro.music.main.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that setCanScroll(false) stops from paging by touch; setCurrentItem still works.
 */
public class BaseSlidingViewPager extends ViewPager {
    private boolean mCanScroll = true;

    public BaseSlidingViewPager(Context context) {
        super(context);
    }

    public BaseSlidingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        mCanScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With the flag off, the short-circuit && skips the superclass entirely. The pager then
        // neither intercepts nor consumes the touch, so the touch goes on to its children or is
        // handed back to its parents.
        return mCanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mCanScroll && super.onTouchEvent(ev);
    }
}
