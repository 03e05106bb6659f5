package com.miraro.music.main.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tab pages' pager; batch mode locks it with setCanScroll(false).
 */
public class MyViewPager extends BaseSlidingViewPager {

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
