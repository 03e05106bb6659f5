/*
 * Gives the pager a single page: initViews creates a RadioView, inflates its channel grid and
 * wraps that one view in a BaseSlidePagerAdapter. Until initViews runs, the pager has no adapter
 * and shows nothing.
 */
package com.miraro.music.onlinemusic.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.miraro.music.main.adapter.BaseSlidePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of the radio screen; its page is the channel grid of a RadioView.
 */
public class RadioViewPager extends ViewPager {

    public RadioViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initViews(Activity activity) {
        List<View> pages = new ArrayList<View>();
        pages.add(new RadioView().createView(activity));
        setAdapter(new BaseSlidePagerAdapter(activity, pages));
    }
}
