/*
 * Feeds a pager its pages from a list of ready-made views. The page object is the view itself: it
 * is added to the pager's container when its page is created and removed when the page is
 * destroyed.
 */
package com.miraro.music.main.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages over a fixed list of views, one page per view in list order. The list is held, not
 * copied.
 */
public class BaseSlidePagerAdapter extends PagerAdapter {
    private final List<View> mViews;

    public BaseSlidePagerAdapter(Context context, List<View> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews == null ? 0 : mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        // A view still attached to some other parent is detached first, because addView throws for
        // a child that already has a parent. A view that is already in this container is left
        // where it is.
        if (view.getParent() != container) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
