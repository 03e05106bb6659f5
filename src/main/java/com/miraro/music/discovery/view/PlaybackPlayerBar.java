/*
 * A playback control bar that turns button taps into delayed message codes on the host activity's
 * Handler, mirrors player state from PlaybackUtils, and lets the user drag a seek bar whose
 * progress and max are in milliseconds. initViews must run before any other method, because it
 * binds the child views and installs the internal seek listener. Periodic updateUI or
 * updateCurrentTime calls move the bar from the player position. A drag claims the bar through
 * mTrackProgress until the touch ends, so those updates cannot overwrite the user's position
 * mid-drag. The touch end then performs the seek through the activity's PlaybackUtils.
 */
package com.miraro.music.discovery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miraro.music.R;
import com.miraro.music.discovery.activity.CPMediaPlaybackActivity;
import com.miraro.music.discovery.utils.PlaybackUtils;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;
import com.miraro.music.utils.StatisticUtils;

public class PlaybackPlayerBar extends RelativeLayout implements
        View.OnClickListener {

    private final String TAG = LogHelper.__FILE__();

    /**
     * Set by initViews; onClick and the seek listener dereference it.
     */
    private CPMediaPlaybackActivity mActivity;
    private ImageView mPlayModeView;
    private ImageView mPrevView;
    private ImageView mPauseResumeView;
    private ImageView mNextView;
    private ImageView mOpenListView;
    private SeekBar mPlaySeekBar;
    private TextView mCurrentTimeView;
    /**
     * Last displayed position in whole seconds; starts at -1 so the first updateCurrentTime call
     * writes the text.
     */
    private long mCurrentTime = -1;
    private TextView mTotalTimeView;
    /**
     * Receives every seek bar event after the bar's own handling.
     */
    private SeekBar.OnSeekBarChangeListener mOutSeekListener;

    /**
     * Progress in milliseconds from the current user drag, or -1 when no drag has moved the bar;
     * while it is not -1, updateUI and updateCurrentTime leave the bar and time text alone.
     */
    private int mTrackProgress = -1;
    /**
     * Progress captured at touch start, restored when a drag ends while the player is neither
     * playing nor initialized.
     */
    private int mOriginProgress;
    /**
     * Gates seeking on touch release and the guarded path of updateCurrentTime.
     */
    private boolean isSeekBarAccessable;

    public PlaybackPlayerBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
    }

    /**
     * Looks up the child views by id, so the bar's layout must already contain them; the total
     * time tag starts at 0, which marks the duration as unknown for onStopTrackingTouch.
     */
    public void initViews(CPMediaPlaybackActivity activity) {
        mActivity = activity;

        mPlayModeView = (ImageView) findViewById(R.id.playback_playmode);
        mPlayModeView.setOnClickListener(this);

        mPrevView = (ImageView) findViewById(R.id.playback_prev);
        mPrevView.setOnClickListener(this);

        mPauseResumeView = (ImageView) findViewById(R.id.playback_play_pause);
        mPauseResumeView.setOnClickListener(this);

        mNextView = (ImageView) findViewById(R.id.playback_next);
        mNextView.setOnClickListener(this);

        mOpenListView = (ImageView) findViewById(R.id.playback_playlist);
        mOpenListView.setOnClickListener(this);

        mPlaySeekBar = (SeekBar) findViewById(R.id.playback_seekbar);
        mPlaySeekBar.setOnSeekBarChangeListener(mSeekListener);
        mPlaySeekBar.setProgress(0);
        mPlaySeekBar.setSecondaryProgress(0);
        isSeekBarAccessable = true;

        mCurrentTimeView = (TextView) findViewById(R.id.playback_current_time);
        mTotalTimeView = (TextView) findViewById(R.id.playback_total_time);
        mTotalTimeView.setTag(0);
    }

    public void setSeekBarAccessable(boolean accessable) {
        // Assigns only when the new value differs from the current one.
        if (isSeekBarAccessable && !accessable || !isSeekBarAccessable
                && accessable) {
            isSeekBarAccessable = accessable;
        }
    }

    public boolean isSeekBarAccessable() {
        return isSeekBarAccessable;
    }

    @Override
    public void onClick(View v) {
        // Each button posts a distinct message code after 300 ms, except the playlist button,
        // which uses 75 ms and also records a statistics count.
        switch (v.getId()) {
            case R.id.playback_playmode:
                mActivity.getHandler().sendEmptyMessageDelayed(257, 300);
                break;
            case R.id.playback_prev:
                mActivity.getHandler().sendEmptyMessageDelayed(259, 300);
                break;
            case R.id.playback_play_pause:
                mActivity.getHandler().sendEmptyMessageDelayed(260, 300);
                // Flips the button state right away; the next updateUI resets it from
                // PlaybackUtils.isPlaying.
                mPauseResumeView.setSelected(!mPauseResumeView.isSelected());
                break;
            case R.id.playback_next:
                mActivity.getHandler().sendEmptyMessageDelayed(258, 300);
                break;
            case R.id.playback_playlist:
                mActivity.getHandler().sendEmptyMessageDelayed(261, 75);
                StatisticUtils.StatisticCount(mActivity, "count_Playback_Playlist", false);
                break;
        }
    }

    public void updateUI(PlaybackUtils utils) {
        updatePlayModeView(utils);
        mPauseResumeView.setSelected(utils.isPlaying());
        updatePlaylistViewEnable(utils.isPlayingListViewValid());
        setTotalTime(utils.getDuration());

        // Only when the bar is accessible and no drag has moved it does the update go through
        // updateCurrentTime's checks. If the bar is not accessible and no drag has moved it, text
        // and progress are written directly from the player position.
        if (isSeekBarAccessable && mTrackProgress == -1) {
            updateCurrentTime(utils.getPlayingPosition());
        } else if (mTrackProgress == -1) {
            long millsec = utils.getPlayingPosition();
            long seconds = millsec / 1000;
            String currentTime =  PlaybackUtils.makeTimeString(mActivity,seconds);
            mCurrentTimeView.setText(currentTime);
            mCurrentTime = seconds;
            mPlaySeekBar.setProgress((int)millsec);
        }
        // The cache percentage is applied on every call, even while a drag is in progress.
        updateSeekBarCache(utils.getCachePercent());
    }

    public void updatePlayModeView(PlaybackUtils utils) {
        mPlayModeView.setImageResource(utils.getPlayModeIcon());
    }

    public void updatePlaylistViewEnable(boolean isPlayListValid) {
        if (mOpenListView != null) {
            mOpenListView.setEnabled(isPlayListValid);
        }
    }

    public void updatePlayModeView(int resourceId) {
        mPlayModeView.setImageResource(resourceId);
    }

    public void updatePauseResumeView(boolean isPlaying) {
        mPauseResumeView.setSelected(isPlaying);
    }

    public ImageView getPlayModeView() {
        return mPlayModeView;
    }

    public ImageView getPlayListView() {
        return mOpenListView;
    }

    /**
     * update the time seekbar info
     */
    public void updateCurrentTime(long millsec) {
        if (isSeekBarAccessable && mTrackProgress == -1) {

            long seconds = millsec / 1000;
            // Rewrites the text only when the whole second changes or nothing positive has been
            // shown yet, e.g. 65400 ms then 65900 ms both give 65 s, so the second call skips
            // setText.
            if (mCurrentTime <= 0 || mCurrentTime != seconds) {
                String currentTime = PlaybackUtils.makeTimeString(mActivity, seconds);
                mCurrentTimeView.setText(currentTime);
                mCurrentTime = seconds;
            }
            // A max of 0 or less means no duration has been applied yet, so the duration is
            // fetched first; SeekBar clamps progress to max, so setting progress before this would
            // pin it at the stale max.
            if (mPlaySeekBar.getMax() <= 0) {
                setTotalTime(mActivity.getPlaybackUtils());
            }
            mPlaySeekBar.setProgress((int)millsec);
        }
    }

    public void updateCurrentTime(PlaybackUtils utils) {
        updateCurrentTime(utils.getPlayingPosition());
    }

    public void updateSeekBarCache(long percent) {
        // Scales a 0 to 100 percentage to the millisecond range, e.g. 40 percent with max 200000
        // gives secondary progress 80000.
        mPlaySeekBar.setSecondaryProgress(((int) percent)
                * mPlaySeekBar.getMax() / 100);
    }

    public int getSeekBarCacheProgress() {
        // Inverse of updateSeekBarCache, e.g. secondary 80000 of max 200000 gives 40; a max of 0
        // reports 100.
        return mPlaySeekBar.getMax() == 0 ? 100 :mPlaySeekBar
                .getSecondaryProgress()
                * 100 / mPlaySeekBar.getMax();
    }

    public void updateSeekBarCache(PlaybackUtils utils) {
        updateSeekBarCache(utils.getCachePercent());
    }

    public void setTotalTime(long millsec) {
        // The tag holds the duration as an Integer; onStopTrackingTouch reads it and refuses to
        // seek while it is 0.
        mTotalTimeView.setTag((int) millsec);
        mTotalTimeView.setText(PlaybackUtils.makeTimeString(mActivity,
                millsec / 1000));
        mPlaySeekBar.setMax((int) millsec);
    }

    public void setTotalTime(PlaybackUtils utils) {
        setTotalTime(utils.getDuration());
    }

    public void setOutSeekListener(SeekBar.OnSeekBarChangeListener listener) {
        this.mOutSeekListener = listener;
    }

    /**
     * updates the time views while tracking, seeks when the touch ends and
     * forwards every event to the outer listener
     */
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekbar) {
            CoolLog.d(TAG, "onStartTrackingTouch");
            // Cleared here so a touch that never moves the thumb ends without seeking.
            mTrackProgress = -1;
            mOriginProgress = seekbar.getProgress();
            if (mOutSeekListener != null) {
                mOutSeekListener.onStartTrackingTouch(seekbar);
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekbar, int progress,
                                      boolean fromUser) {
            if (fromUser) {
                mTrackProgress = progress;
                // Integer division drops the milliseconds, e.g. progress 65400 shows 65 seconds.
                long seconds = progress / 1000;
                String currentTime = PlaybackUtils.makeTimeString(mActivity,seconds);
                mCurrentTimeView.setText(currentTime);
                mCurrentTime = seconds;
            }
            if (mOutSeekListener != null) {
                mOutSeekListener.onProgressChanged(seekbar, progress, fromUser);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekbar) {
            CoolLog.d(TAG, "onStopTrackingTouch progress:" + seekbar.getProgress());
            // Seeks only when this touch actually moved the bar and a nonzero duration has been
            // set.
            if (mTrackProgress != -1 && (Integer) mTotalTimeView.getTag() != 0) {
                final int newposition = mTrackProgress;
                if (isSeekBarAccessable()) {
                    // Seeking is attempted only when the player is playing or initialized;
                    // otherwise the thumb snaps back to mOriginProgress.
                    if (mActivity.getPlaybackUtils().isPlaying()
                            || mActivity.getPlaybackUtils().isInitialized()) {
                        long seconds = newposition/1000;
                        String currentTime = PlaybackUtils.makeTimeString(mActivity,seconds);
                        mCurrentTimeView.setText(currentTime);
                        mCurrentTime = seconds;
                        mActivity.getPlaybackUtils().seek(newposition);
                        // After seeking a paused player, posts the same message code as the
                        // play/pause button.
                        if (!mActivity.getPlaybackUtils().isPlaying()){
                            mActivity.getHandler().sendEmptyMessageDelayed(260,300);
                        }
                    } else {
                        CoolLog.d(TAG, "onStopTrackingTouch but is not playing,then reset progress");
                        seekbar.setProgress(mOriginProgress);
                    }
                } else {
                    CoolLog.d(TAG, "onStopTrackingTouch but current view is not accessable");
                }
            }
            // Reset on every release, including rejected seeks, so position updates resume.
            mTrackProgress = -1;
            if (mOutSeekListener != null) {
                mOutSeekListener.onStopTrackingTouch(seekbar);
            }
        }

    };

}
