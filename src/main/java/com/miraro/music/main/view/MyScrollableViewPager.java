package com.miraro.music.main.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The swipe-to-close pager of sliding screens (a see-through page 0 and the content page 1);
 * locked with setCanScroll(false) once the screen is closing.
 */
public class MyScrollableViewPager extends BaseSlidingViewPager {

    public MyScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
