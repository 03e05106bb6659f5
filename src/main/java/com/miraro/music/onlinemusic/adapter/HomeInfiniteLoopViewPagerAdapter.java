package com.miraro.music.onlinemusic.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Loops a banner adapter: it offers LOOP_COUNT pages and maps page n onto page n % count of the
 * wrapped adapter, so the banner can keep moving forward. Paging starts at START_POSITION, a
 * multiple of the wrapped count, so the first page shown is page 0.
 */
public class HomeInfiniteLoopViewPagerAdapter extends HomeMPagerAdapterAbstract {

    private static final int LOOP_COUNT = 200000;
    private static final int START_POSITION = 100000;

    private HomeMPagerAdapterAbstract mAdapter;

    public HomeInfiniteLoopViewPagerAdapter(HomeMPagerAdapterAbstract adapter) {
        mAdapter = adapter;
        // a list update of the wrapped adapter refreshes the pages shown
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public int getRealCount() {
        return mAdapter.getCount();
    }

    /** The page to open on: page 0 of the wrapped adapter near the middle of the loop. */
    public int getStartPosition() {
        int count = getRealCount();
        return count == 0 ? 0 : START_POSITION - START_POSITION % count;
    }

    private int toRealPosition(int position) {
        return position % getRealCount();
    }

    @Override
    public int getCount() {
        return getRealCount() == 0 ? 0 : LOOP_COUNT;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return mAdapter.isViewFromObject(view, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return mAdapter.instantiateItem(container, toRealPosition(position));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        int count = getRealCount();
        mAdapter.destroyItem(container, count == 0 ? position : toRealPosition(position), object);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        mAdapter.startUpdate(container);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        mAdapter.finishUpdate(container);
    }

    @Override
    public void setGaussBlurEffect(ViewGroup container, int position, Object object) {
        if (getRealCount() > 0) {
            mAdapter.setGaussBlurEffect(container, toRealPosition(position), object);
        }
    }
}
