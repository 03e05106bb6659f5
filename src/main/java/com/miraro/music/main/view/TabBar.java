package com.miraro.music.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of equally wide tabs over a bottom bar that marks the selected one. Tab 0 starts
 * selected. A tap on a tab tells the TabBarListener; setTabSelected (as a pager calls it) only
 * changes the marks. Each tab's own listener hears its state: STATE_SELECTED or
 * STATE_UNSELECTED.
 */
public class TabBar extends FrameLayout implements View.OnClickListener {

    public static final int STATE_UNSELECTED = 0;
    public static final int STATE_SELECTED = 1;

    /** Height of the bottom bar in dp. */
    private static final int BOTTOM_BAR_HEIGHT_DP = 3;

    public interface IOnItemViewSelectedListener {
        void onItemViewSelectedStateChange(View view, int state);
    }

    public interface TabBarListener {
        void onTabSelected(int pos);

        void onTabUnselected(int pos);

        void onTabReselected(int pos);
    }

    private final LinearLayout mTabLayout;
    private final ImageView mBottomBar;
    private final List<View> mTabs = new ArrayList<View>();
    private final List<IOnItemViewSelectedListener> mTabListeners = new ArrayList<IOnItemViewSelectedListener>();
    private TabBarListener mTabBarListener;
    private int mSelected = 0;

    public TabBar(Context context) {
        this(context, null);
    }

    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTabLayout = new LinearLayout(context);
        mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mBottomBar = new ImageView(context);
        mBottomBar.setScaleType(ImageView.ScaleType.FIT_XY);
        mBottomBar.setVisibility(View.GONE);
        int height = (int) (BOTTOM_BAR_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        addView(mBottomBar, new LayoutParams(0, height, Gravity.BOTTOM | Gravity.LEFT));
    }

    /** Adds a tab at the right end; listener (may be null) hears the tab's selection state. */
    public void addCustomTabItemView(View view, IOnItemViewSelectedListener listener) {
        view.setOnClickListener(this);
        mTabLayout.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        mTabs.add(view);
        mTabListeners.add(listener);
        if (mTabs.size() - 1 == mSelected) {
            notifyState(mSelected, STATE_SELECTED);
        }
        updateBottomBar();
    }

    /** The drawable of the bar under the selected tab. */
    public void setBottomBar(int resId) {
        mBottomBar.setImageResource(resId);
        mBottomBar.setVisibility(View.VISIBLE);
    }

    public void setTabBarListener(TabBarListener listener) {
        mTabBarListener = listener;
    }

    /** Marks a tab selected and moves the bar under it; the TabBarListener is not told. */
    public void setTabSelected(int position) {
        if (position < 0 || position >= mTabs.size()) {
            return;
        }
        int old = mSelected;
        mSelected = position;
        if (old != position) {
            notifyState(old, STATE_UNSELECTED);
            notifyState(position, STATE_SELECTED);
        }
        mBottomBar.setTranslationX(position * getTabWidth());
    }

    /** Moves the bar along with a pager swipe: offset 0..1 from the tab at position. */
    public void scrollBottomBar(int position, float offset) {
        mBottomBar.setTranslationX((position + offset) * getTabWidth());
    }

    @Override
    public void onClick(View v) {
        int position = mTabs.indexOf(v);
        if (position < 0) {
            return;
        }
        if (position == mSelected) {
            if (mTabBarListener != null) {
                mTabBarListener.onTabReselected(position);
            }
            return;
        }
        int old = mSelected;
        setTabSelected(position);
        if (mTabBarListener != null) {
            mTabBarListener.onTabUnselected(old);
            mTabBarListener.onTabSelected(position);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Laid out again after this pass so the bar takes its new width.
        post(new Runnable() {
            public void run() {
                updateBottomBar();
            }
        });
    }

    private void notifyState(int position, int state) {
        IOnItemViewSelectedListener listener = mTabListeners.get(position);
        if (listener != null) {
            listener.onItemViewSelectedStateChange(mTabs.get(position), state);
        }
    }

    private float getTabWidth() {
        return mTabs.isEmpty() ? 0 : (float) getWidth() / mTabs.size();
    }

    private void updateBottomBar() {
        ViewGroup.LayoutParams lp = mBottomBar.getLayoutParams();
        lp.width = (int) getTabWidth();
        mBottomBar.setLayoutParams(lp);
        mBottomBar.setTranslationX(mSelected * getTabWidth());
    }
}
