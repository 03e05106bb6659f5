package com.miraro.music.onlinemusic.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.miraro.music.common.Constant;
import com.miraro.music.common.event.CoolEventListener;
import com.miraro.music.onlinemusic.adapter.HomeInfiniteLoopViewPagerAdapter;

/**
 * The looping banner. Its owner's handler drives the automatic page turns (HOME_VIEWPAGER_STOP_RUN
 * arms the loop, HOME_VIEWPAGER_START_RUN turns a page). A finger on the banner is reported to the
 * listener and holds the loop; lifting it restarts the loop, so the next turn comes a full period
 * later.
 */
public class HomeInfiniteLoopViewPager extends HomeMViewPager {

    private Handler mLoopHandler;
    private CoolEventListener mEventListener;

    public HomeInfiniteLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInfinateAdapter(Handler handler, CoolEventListener listener, HomeInfiniteLoopViewPagerAdapter adapter) {
        mLoopHandler = handler;
        mEventListener = listener;
        setAdapter(adapter);
        setCurrentItem(adapter.getStartPosition(), false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mEventListener != null) {
                    mEventListener.onActionDownEvent();
                }
                if (mLoopHandler != null) {
                    mLoopHandler.removeMessages(Constant.HOME_VIEWPAGER_START_RUN);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mEventListener != null) {
                    mEventListener.onActionUpEvent();
                }
                restartLoop();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mEventListener != null) {
                    mEventListener.onActionCancelEvent();
                }
                restartLoop();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void restartLoop() {
        if (mLoopHandler != null) {
            mLoopHandler.removeMessages(Constant.HOME_VIEWPAGER_START_RUN);
            mLoopHandler.sendEmptyMessage(Constant.HOME_VIEWPAGER_STOP_RUN);
        }
    }
}
