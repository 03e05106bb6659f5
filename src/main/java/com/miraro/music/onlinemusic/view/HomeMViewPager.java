package com.miraro.music.onlinemusic.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.miraro.music.onlinemusic.adapter.HomeMPagerAdapterAbstract;

/**
 * Banner pager: whenever a page becomes current, its HomeMPagerAdapterAbstract is asked to show
 * that page's blurred background.
 */
public class HomeMViewPager extends ViewPager {

    /** Page events of the banner pager. */
    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    public HomeMViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (getAdapter() instanceof HomeMPagerAdapterAbstract) {
                    ((HomeMPagerAdapterAbstract) getAdapter()).setGaussBlurEffect(HomeMViewPager.this, position, null);
                }
            }
        });
    }
}
