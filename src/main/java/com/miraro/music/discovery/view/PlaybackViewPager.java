/*
 * A three-page swipe pager that inflates info, singer image and lyric pages and hands them to
 * PlaybackSlidePagerAdapter. Page changes update the indicator, and only the lyric page at index 2
 * keeps the screen awake and lets lyrics draw. The update methods forward a Music to the adapter
 * only when PlaybackUtils.musicEquals says it differs from mSavedMusic. That single field is
 * shared by every update method, so updating one page records the music for all of them, and a
 * later update of another page with the same music is skipped unless updateLyricUI is forced.
 * initViews must run before any update or delegate method, since it creates the adapter.
 */
package com.miraro.music.discovery.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.baidu.music.model.Music;
import com.miraro.music.R;
import com.miraro.music.common.view.popbar.DefaultPopupWindow;
import com.miraro.music.discovery.activity.CPMediaPlaybackActivity;
import com.miraro.music.discovery.adapter.PlaybackSlidePagerAdapter;
import com.miraro.music.discovery.utils.PlaybackUtils;
import com.miraro.music.main.view.BaseSlidingViewPager;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class PlaybackViewPager extends BaseSlidingViewPager {

    private final String TAG = LogHelper.__FILE__();
    /**
     * Last music passed to the adapter by any update method; a null update does not clear it.
     */
    private Music mSavedMusic;
    private CPMediaPlaybackActivity mActivity;
    private PlaybackPageIndicator indicator;
    private PlaybackSlidePagerAdapter mSlideAdapter;
    private View mInfoView;

    private LayoutInflater mInflater;
    private View mImageView;
    private View mLyricView;

    public PlaybackViewPager(Context context) {
        super(context);
        init();
    }

    public PlaybackViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void initViews(CPMediaPlaybackActivity activity) {
        mActivity = activity;
        mInflater = mActivity.getLayoutInflater();
        indicator = mActivity.getPageIndicator();
        mInfoView = mInflater.inflate(R.layout.mmmusic_playback_infopager_layout,
                null);
        mImageView = mInflater.inflate(R.layout.mmmusic_playback_singerpager_layout, null);
        mLyricView = mInflater.inflate(R.layout.mmmusic_playback_lyricpager_layout,null);

        // Only the info and lyric pages have their top_bar height increased by the status bar
        // height; the singer page is left unchanged.
        if (activity.hasTopStatus()) {
            // extend the top bars by the status bar height
            LinearLayout mTopStatusInfo = (LinearLayout) mInfoView.findViewById(R.id.top_bar);
            ViewGroup.LayoutParams params = mTopStatusInfo.getLayoutParams();
            params.height = params.height + activity.getTopStatusHeight();
            mTopStatusInfo.setLayoutParams(params);

            LinearLayout mTopStatusLyric = (LinearLayout) mLyricView.findViewById(R.id.top_bar);
            ViewGroup.LayoutParams param = mTopStatusLyric.getLayoutParams();
            param.height = param.height + activity.getTopStatusHeight();
            mTopStatusLyric.setLayoutParams(param);
        }
        // Order sets page indices: info 0, singer image 1, lyric 2, which the listener below
        // relies on.
        List<View> mViews = new ArrayList<View>(3);
        mViews.add(mInfoView);
        mViews.add(mImageView);
        mViews.add(mLyricView);
        mSlideAdapter = new PlaybackSlidePagerAdapter(activity,mViews);
        this.setAdapter(mSlideAdapter);
        this.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageSelected(int position) {
                if (indicator != null) {
                    // The modulo keeps the reported index within the adapter count.
                    indicator.OnPageSelected(position % getAdapter().getCount());
                }

                if (position == 2) {
                    if (mActivity != null) {
                        mActivity.stayAwake(true);
                    }
                    setLyricDrawable(true);
                }  else {
                    if (mActivity != null) {
                        mActivity.stayAwake(false);
                    }
                    setLyricDrawable(false);
                }
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            public void onPageScrollStateChanged(int state) {
                // Lyric drawing stops while the user drags, and resumes on the next state change
                // if the pager is on the lyric page.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    setLyricDrawable(false);
                } else if (getCurrentItem() == 2) {
                    setLyricDrawable(true);
                }
            }
        });
    }

    private void init() {
        setOverScrollMode(OVER_SCROLL_NEVER);
        setCanScroll(true);

        // With three pages, a limit of 2 keeps every page alive from any current page.
        setOffscreenPageLimit(2);
    }

    public void updateUI(Music music) {
        // A null music falls through updateInfoUI to updateInfoSongUI, which passes null to the
        // adapter.
        if (music == null) {
            updateInfoUI(null);
        } else if (!PlaybackUtils.musicEquals(music,mSavedMusic)) {
            mSlideAdapter.updateUI(music);
            mSavedMusic = music;
        } else {
            CoolLog.d(TAG, "updateUI m is equals to prev");
        }
    }

    public void updateInfoUI(Music music) {
        if (music == null) {
            updateInfoSongUI(null);
        } else if (!PlaybackUtils.musicEquals(music,mSavedMusic)) {
            mSlideAdapter.updateInfoUI(music);
            mSavedMusic = music;
        } else {
            CoolLog.d(TAG, "updateUI m is equals to prev");
        }
    }

    /**
     * Null input is ignored here, as in updateImageUI and updateLyricUI.
     */
    public void updateInfoListUI(Music music) {
        if (music != null) {
            if (!PlaybackUtils.musicEquals(music,mSavedMusic)) {
                mSlideAdapter.updateInfoListUI(music);
                mSavedMusic = music;
            } else {
                CoolLog.d(TAG, "updateUI m is equals to prev");
            }
        }
    }

    public void updateInfoSongUI(Music music) {
        if (music == null) {
            mSlideAdapter.updateInfoSongUI(null);
        } else if (!PlaybackUtils.musicEquals(music,mSavedMusic)) {
            mSlideAdapter.updateInfoSongUI(music);
            mSavedMusic = music;
        } else {
            CoolLog.d(TAG, "updateUI m is equals to prev");
        }
    }

    public void updateImageUI(Music music) {
        if (music != null) {
            if (!PlaybackUtils.musicEquals(music,mSavedMusic)) {
                mSlideAdapter.updateImageUI(music);
                mSavedMusic = music;
            } else {
                CoolLog.d(TAG, "updateUI m is equals to prev");
            }
        }
    }

    public void updateLyricUI(Music music) {
        if (music != null) {
            if (!PlaybackUtils.musicEquals(music,mSavedMusic)) {
                mSlideAdapter.updateLyricUI(music);
                mSavedMusic = music;
            } else {
                CoolLog.d(TAG, "updateUI m is equals to prev");
            }
        }
    }

    /**
     * When force is true the adapter is refreshed even for music equal to mSavedMusic.
     */
    public void updateLyricUI(Music music, boolean force) {
        if (music != null) {
            if (!force && PlaybackUtils.musicEquals(music, mSavedMusic)) {
                CoolLog.d(TAG, "updateUI m is equals to prev");
            } else {
                mSlideAdapter.updateLyricUI(music);
                mSavedMusic = music;
            }
        }
    }

    public int getLyricRefreshDelayed() {
        return 300;
    }

    public SeekBar.OnSeekBarChangeListener getLyricSeekBarListener() {
        return mSlideAdapter.getLyricSeekBarListener();
    }

    public void setLyricAccessable(boolean accessable) {
        mSlideAdapter.setLyricAccessable(accessable);
    }

    public boolean isLyricAccessable() {
        return mSlideAdapter.istLyricAccessable();
    }

    public void setLyricDrawable(boolean isDrawable) {
        mSlideAdapter.setLyricDrawable(isDrawable);
    }

    public boolean istLyricDrawable() {
        return mSlideAdapter.istLyricDrawable();
    }

    public void setLoveListener(PlaybackSlidePagerAdapter.LoveOnClickCallback loveListener) {
        mSlideAdapter.setLoveListener(loveListener);
    }

    public void setLoveSelected(boolean selected) {
        mSlideAdapter.setLoveSelected(selected);
    }

    public DefaultPopupWindow getPopupWindow() {
        return mSlideAdapter.getPopupWindow();
    }
}
