package com.miraro.music.onlinemusic.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

/**
 * Pager adapter of the home banners. HomeMViewPager calls setGaussBlurEffect for the page that
 * becomes current, so the adapter can show that page's blurred background.
 */
public abstract class HomeMPagerAdapterAbstract extends PagerAdapter {

    public abstract void setGaussBlurEffect(ViewGroup container, int position, Object object);
}
