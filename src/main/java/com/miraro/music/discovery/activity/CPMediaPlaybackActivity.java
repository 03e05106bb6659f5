/*
 * Runs the now-playing screen: a title bar, a pager of playback content, a player bar, and a queue
 * list that can be laid over the content. Three music broadcasts received by mPlayStatusListener
 * become messages on mHandler, which refreshes the views through PlaybackUtils. Next, pause, mode
 * and list requests are also sent as messages to mHandler. Lifecycle callbacks control that flow:
 * isStop makes the handler drop most messages after onStop, and enableViewAccessable switches seek
 * and lyric interaction on in onResume and off in onPause. initView reads every view from
 * mContentView, so setContentRootView must already have run when onCreate calls it.
 */
package com.miraro.music.discovery.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.music.model.Music;
import com.miraro.music.R;
import com.miraro.music.database.DatabaseUtils;
import com.miraro.music.discovery.adapter.PlaybackSlidePagerAdapter;
import com.miraro.music.discovery.common.SystemDataUtils;
import com.miraro.music.discovery.utils.PlaybackUtils;
import com.miraro.music.discovery.view.PlaybackPageIndicator;
import com.miraro.music.discovery.view.PlaybackPlayerBar;
import com.miraro.music.discovery.view.PlaybackViewPager;
import com.miraro.music.discovery.view.PlayingbackListView;
import com.miraro.music.main.application.MediaApplication;
import com.miraro.music.main.baseclass.AbstractBaseSlidingActivity;
import com.miraro.music.mymusic.gjson.AllListItem;
import com.miraro.music.mymusic.gjson.NetUtil;
import com.miraro.music.mymusic.gjson.SyncHandler;
import com.miraro.music.mymusic.utils.LocalUtil;
import com.miraro.music.sdk.auth.Listener.AuthorizeFinishListener;
import com.miraro.music.sdk.auth.impl.CoolAuthFactory;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;
import com.miraro.music.utils.StatisticUtils;

public class CPMediaPlaybackActivity extends AbstractBaseSlidingActivity
        implements View.OnClickListener {

    private static final String TAG = LogHelper.__FILE__();

    // Messages handled by mHandler
    private static final int PLAY_INIT = 256;
    private static final int PLAY_CHANGE_MODE = 257;
    private static final int PLAY_NEXT = 258;
    private static final int PLAY_PREV = 259;
    private static final int PLAY_PAUSE = 260;
    private static final int PLAY_OPEN_LIST = 261;
    private static final int PLAY_UPDATE_POS = 262;
    /**
     * Unlike the other codes, this one is not collapsed: each run re-posts it, which forms a
     * polling loop.
     */
    private static final int PLAY_SCHEDULE = 263;
    private static final int PLAY_CLOSE_LIST = 264;
    private static final int PLAY_UPDATE_STATUS = 265;
    private static final int PLAY_UPATE_LRCVIEW = 266;
    private static final int PLAY_UPDATE_PLAYLIST_VIEW = 267;

    private RelativeLayout mContainerView;
    private View mBackView;
    private View mShareButton;
    private View mShareView;
    private PlaybackPlayerBar mPlayerBar;
    private TextView mSongTitleView;
    private TextView mSingerTitleView;
    private LayoutInflater mInflater;

    private PlayingbackListView mPlayingListView;

    private ImageView mBlurView;

    private PlaybackViewPager mContentPager;
    private PlaybackPageIndicator mPageIndicator;

    private PlaybackUtils mUtils;
    /**
     * Set from outside through setPopMenuShow; onKeyDown takes the volume keys only while it is
     * true.
     */
    private boolean isPopMenuShown;
    private SeekBar mSeekVolume;

    private View mPlaybackContentView;

    private View mContentView;

    private CPMediaPlaybackActivity mActivity;

    /**
     * Set by a metachanged broadcast and cleared by the next PLAY_INIT, so that one PLAY_INIT
     * still runs after onStop.
     */
    private boolean isPlayingChanged;
    /**
     * True between onResume and onPause; PLAY_UPDATE_POS refreshes the player bar only while it is
     * set.
     */
    private boolean isViewAccessable;
    /**
     * True from onStop until onStart or onResume; while set, mHandler ignores every message except
     * the PLAY_INIT described above.
     */
    private boolean isStop;

    private FrameLayout mPlayerContent;

    /**
     * Created on first use in stayAwake and reused afterwards.
     */
    private PowerManager.WakeLock wakeLock;

    private AudioManager mAudioManager;
    /**
     * Toggles the favourite state of the current track and keeps the pager's heart in step with
     * it.
     */
    private PlaybackSlidePagerAdapter.LoveOnClickCallback mLoveListener = new PlaybackSlidePagerAdapter.LoveOnClickCallback() {

        @Override
        public void onLoveClick(boolean isLoved) {
            Music m = mUtils.obtainCurrentMusic();
            // Without a current track or a valid queue there is nothing to mark, so the method
            // only shows a toast.
            if (m == null || !mUtils.isPlayingListValid()) {
                PlaybackUtils.showTextToast(mActivity, mActivity
                        .getResources().getString(R.string.invalid_love));
                return;
            }

            // isLoved is the state before the click, so true means the track is removed from the
            // favourites.
            if (isLoved) { // cancel love
                DatabaseUtils.removeFromLove(mActivity, m);
            } else {// do love
                DatabaseUtils.addtoLove(mActivity, m);
            }
            if (!PlaybackUtils.isNativeSong(m)) {  //如果是ONLINE曲目 然后同步到服务器
			        	AllListItem mAllListItem=new AllListItem(MediaApplication.LOVEPLAYLIST,"favorite");
			        	NetUtil.Synchronization(mActivity,mAllListItem,1,new SyncHandler(mActivity,mAllListItem));
			        }
            // The pager shows the new state, which is the inverse of the value passed in.
            mContentPager.setLoveSelected(!isLoved);
        }

    };

    /**
     * Messages are handled in the order they were posted. Most cases first remove pending copies
     * of their own code, so a burst of identical requests becomes one refresh.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Example: after onStop, isStop is true and a metachanged broadcast sets
            // isPlayingChanged. The PLAY_INIT that follows clears the flag and falls through to
            // the switch, so the titles are updated. Any other message that arrives while stopped
            // returns here.
            if (isPlayingChanged && PLAY_INIT == msg.what) {
                isPlayingChanged = false;
            } else if (isStop) {
                return;
            }
            switch (msg.what) {
                case PLAY_UPDATE_POS:
                    if (hasMessages(PLAY_UPDATE_POS)) {
                        removeMessages(PLAY_UPDATE_POS);
                    }
                    // A queued PLAY_INIT will update the player bar itself, so this refresh is
                    // skipped until it has run.
                    if (!hasMessages(PLAY_INIT)
                            && isViewAccessable) {
                        mPlayerBar.updateUI(mUtils);
                    }
                    break;
                case PLAY_CHANGE_MODE:
                    if (hasMessages(PLAY_CHANGE_MODE)) {
                        removeMessages(PLAY_CHANGE_MODE);
                    }
                    if (!mUtils.isPlayingListValid()) {
                        PlaybackUtils.showTextToast(mActivity,
                                "Can not change mode");
                        return;
                    }
                    // Index 0 is the toast text, index 1 the mode icon for both views, and index 2
                    // the label in the queue list. The toast is shown only when the list is
                    // hidden, because the list shows the mode itself.
                    int[] result = mUtils.updatePlayMode();
                    if (result != null) {
                        int strId = result[0];
                        int drawableId = result[1];
                        mPlayerBar.updatePlayModeView(drawableId);
                        if (isPlayingListShown()) {
                            mPlayingListView.updatePlayModeView(drawableId);
                            mPlayingListView.updatePlayModeTextView(getString(result[2]));
                        } else {
                            PlaybackUtils.showTextToast(mActivity,
                                    getString(strId));
                        }
                    }

                    break;
                case PLAY_NEXT:
                    if (hasMessages(PLAY_NEXT)) {
                        removeMessages(PLAY_NEXT);
                    }
                    mUtils.doNext();
                    break;
                case PLAY_PREV:
                    if (hasMessages(PLAY_PREV)) {
                        removeMessages(PLAY_PREV);
                    }
                    mUtils.doPrev();
                    break;
                case PLAY_PAUSE:
                    if (hasMessages(PLAY_PAUSE)) {
                        removeMessages(PLAY_PAUSE);
                    }
                    mUtils.doPauseResume();
                    break;
                case PLAY_OPEN_LIST:
                    if (hasMessages(PLAY_OPEN_LIST)) {
                        removeMessages(PLAY_OPEN_LIST);
                    }

                    // Open and close cancel each other's pending messages, so only the request
                    // being handled now takes effect.
                    if (hasMessages(PLAY_CLOSE_LIST)) {
                        removeMessages(PLAY_CLOSE_LIST);
                    }
                    if (!mUtils.isPlayingListValid()) {
                        PlaybackUtils.showTextToast(mActivity, mActivity
                                .getResources().getString(R.string.can_not_show_playlist));
                        return;
                    }
                    openPlayingList();
                    break;
                case PLAY_CLOSE_LIST:
                    if (hasMessages(PLAY_OPEN_LIST)) {
                        removeMessages(PLAY_OPEN_LIST);
                    }
                    if (hasMessages(PLAY_CLOSE_LIST)) {
                        removeMessages(PLAY_CLOSE_LIST);
                    }
                    hidePlayingList();
                    break;
                // The current time advances only while playing. The cache bar is refreshed until
                // it reports 100.
                case PLAY_SCHEDULE:
                    boolean isPlaying = mUtils.isPlaying();
                    if (isPlaying) {
                        mPlayerBar.updateCurrentTime(mUtils.getPlayingPosition());
                    }
                    if (mPlayerBar.getSeekBarCacheProgress() < 100) {
                        mPlayerBar.updateSeekBarCache(mUtils
                                .getCachePercent());
                    }
                    // The loop keeps going at the lyric refresh interval while lyrics are
                    // accessible. enableViewAccessable(false) in onPause turns lyrics off, so the
                    // next tick ends the loop.
                    if (mContentPager.isLyricAccessable()) {
                        sendEmptyMessageDelayed(PLAY_SCHEDULE,
                                mContentPager.getLyricRefreshDelayed());
                    } else {
                        if (hasMessages(PLAY_SCHEDULE)) {
                            removeMessages(PLAY_SCHEDULE);
                        }
                    }
                    break;
                case PLAY_UPDATE_STATUS:
                    if (hasMessages(PLAY_UPDATE_STATUS)) {
                        removeMessages(PLAY_UPDATE_STATUS);
                    }
                    if (isPlayingListShown()) {
                        updatePlayingListViewStatus(mUtils
                                .getCurrentPlayingListIndex(), mUtils
                                .isPlaying());
                    }

                    break;
                case PLAY_INIT:
                    if (hasMessages(PLAY_INIT)) {
                        removeMessages(PLAY_INIT);
                    }
                    CoolLog.d(TAG, "get Init message");
                    // onDestroy sets mUtils to null, so it is fetched again before the full
                    // refresh of title, pager and player bar.
                    if (mUtils == null) {
                        mUtils = PlaybackUtils.getInstance(mActivity,
                                mHandler);
                    }
                    Music m = mUtils.getCurrentMusic();
                    updateSongTitle(m);
                    mContentPager.updateUI(m);
                    mPlayerBar.updateUI(mUtils);
                    break;
                case PLAY_UPATE_LRCVIEW:
                    if (hasMessages(PLAY_UPATE_LRCVIEW)) {
                        removeMessages(PLAY_UPATE_LRCVIEW);
                    }

                    // Lyrics are redrawn only while the lyric view is enabled, that is between
                    // onResume and onPause.
                    if (mContentPager.isLyricAccessable()) {
                        mContentPager.updateLyricUI(
                                mUtils.obtainCurrentMusic(), true);
                    }
                    break;
                case PLAY_UPDATE_PLAYLIST_VIEW:
                    if (hasMessages(PLAY_UPDATE_PLAYLIST_VIEW)) {
                        removeMessages(PLAY_UPDATE_PLAYLIST_VIEW);
                    }
                    // Enables or disables the player bar's queue button depending on whether the
                    // queue can be shown.
                    mPlayerBar.updatePlaylistViewEnable(mUtils
                            .isPlayingListViewValid());
                    break;
            }
        }
    };

    /**
     * Receives only the three actions registered in initDefaultData. Each branch gets mUtils again
     * if it is null and then hands the UI work to mHandler.
     */
    private BroadcastReceiver mPlayStatusListener = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            CoolLog.d(TAG, "play status broadcast receive action:"
                    + action);
            // A track change posts a full PLAY_INIT refresh and sets isPlayingChanged, so the
            // refresh runs even after onStop.
            if (action.equals("com.android.music.metachanged")) {
                if (mUtils == null) {
                    mUtils = PlaybackUtils.getInstance(mActivity,
                            mHandler);
                }
                mUtils.getPlayingList();
                isPlayingChanged = true;
                mHandler.sendEmptyMessage(PLAY_INIT);

            } else if (action.equals("com.android.music.playstatechanged")) {
                if (mUtils == null) {
                    mUtils = PlaybackUtils.getInstance(mActivity,
                            mHandler);
                }
                mHandler.sendEmptyMessage(PLAY_UPDATE_POS);
                // The list's playing marker is refreshed only while the list is open.
                if (isPlayingListShown()) {
                    mHandler.sendEmptyMessage(PLAY_UPDATE_STATUS);
                }
            } else if (action.equals("com.android.music.queuechanged")) {

                if (mUtils == null) {
                    mUtils = PlaybackUtils.getInstance(mActivity,
                            mHandler);
                }
                mUtils.getPlayingList();
                mHandler.sendEmptyMessage(PLAY_UPDATE_PLAYLIST_VIEW);
            }
        }

    };


    /**
     * initView must run before initDefaultData, because the latter selects a pager page and
     * registers the receiver whose messages touch those views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mInflater = getLayoutInflater();
        Auth();
        initView();
        initDefaultData();
        StatisticUtils.StatisticCount(mActivity, "count_Playback", false);
    }

    public void Auth() {
        // Authentication is attempted only when SystemDataUtils reports that the network can be
        // used.
        if (SystemDataUtils.canSurfNetwork(this)) {
            CoolAuthFactory mCoolAuthFactory = new CoolAuthFactory();
            mCoolAuthFactory.createAuth().Authentication(mActivity,
                    mActivity, "",
                    new AuthorizeFinishListener() {

                        @Override
                        public void onAuthorizeFinish(int success) {
                        }
                    });
        }

    }

    private void initView() {
        // Adds the status height to top_status, so its content sits below that area; for example,
        // 48 plus 24 gives 72.
        if (mActivity.hasTopStatus()) {
            LinearLayout tvLinearLayout = (LinearLayout) mContentView
                    .findViewById(R.id.top_status);
            ViewGroup.LayoutParams params = tvLinearLayout.getLayoutParams();
            params.height += mActivity.getTopStatusHeight();
            tvLinearLayout.setLayoutParams(params);
        }
        mContainerView = (RelativeLayout) mContentView
                .findViewById(R.id.content);
        mBackView = mContentView.findViewById(R.id.back);
        mBackView.setOnClickListener(this);
        mShareButton = mContentView
                .findViewById(R.id.playback_titlebar_shareimage);
        mShareView = mContentView.findViewById(R.id.playback_titlebar_share);
        mShareButton.setOnClickListener(this);
        // Touches on the wider share area are forwarded to the share button, which gives it the
        // pressed state and the click.
        mShareView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mShareButton.onTouchEvent(event);
            }
        });
        mPlayerBar = (PlaybackPlayerBar) mContentView
                .findViewById(R.id.play_bar_player);

        mBlurView = (ImageView) mContentView.findViewById(R.id.background);

        mSongTitleView = (TextView) mContentView
                .findViewById(R.id.playback_titlebar_songtitle);
        mSingerTitleView = (TextView) mContentView
                .findViewById(R.id.playback_titlebar_singertitle);
        mPlaybackContentView = mContentView.findViewById(R.id.playback_container);
        mPageIndicator = (PlaybackPageIndicator) mContentView.findViewById(R.id.playback_page_indicator);

        mPlayerContent = (FrameLayout) mContentView.findViewById(R.id.player_content);
        // The pager comes from its own layout, inflated without a parent, so its size is set by
        // the params passed to addView.
        View v = mInflater.inflate(R.layout.mmmusic_playback_content_layout,
                null);
        mContentPager = (PlaybackViewPager) v
                .findViewById(R.id.content_viewpager);

        mContentPager.initViews(this);
        mContentPager.setLoveListener(mLoveListener);
        mPlayerContent.addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        mPageIndicator.initViews(this, mContentPager);
        mPlayerBar.initViews(this);
        // Seeking on the player bar also drives the lyric page's seek listener.
        mPlayerBar.setOutSeekListener(mContentPager.getLyricSeekBarListener());
        mUtils = PlaybackUtils.getInstance(this, mHandler);
    }

    private void initDefaultData() {
        // Page index 2 is the one treated as the lyric page elsewhere: it keeps the screen awake
        // and enables lyric drawing.
        mContentPager.setCurrentItem(1);
        IntentFilter f = new IntentFilter();
        f.addAction("com.android.music.playstatechanged");
        f.addAction("com.android.music.metachanged");
        f.addAction("com.android.music.queuechanged");
        registerReceiver(mPlayStatusListener, new IntentFilter(f));
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Seek bar, lyric view and isViewAccessable always change together; onResume passes true and
     * onPause passes false.
     */
    private void enableViewAccessable(boolean enable) {
        mPlayerBar.setSeekBarAccessable(enable);
        mContentPager.setLyricAccessable(enable);
        isViewAccessable = enable;
    }

    @Override
    protected void onResume() {
        super.onResume();
        CoolLog.d(TAG, "onResume");
        // Fetched again with mHandler each time the screen returns to the foreground.
        mUtils = PlaybackUtils.getInstance(this, mHandler);
        isStop = false;
        // Returning to the lyric page keeps the screen bright again and restarts lyric drawing.
        if (mContentPager != null && mContentPager.getCurrentItem() == 2) {
            stayAwake(true);
            mContentPager.setLyricDrawable(true);
        }
        enableViewAccessable(true);
        if (mUtils.isInitialized()) {
            // When paused, one PLAY_SCHEDULE tick after 10 ms refreshes the cache bar and, with
            // lyrics now enabled, starts the lyric loop. A position refresh follows at 20 ms.
            if (!mUtils.isPlaying()) {
                mHandler.sendEmptyMessageDelayed(PLAY_SCHEDULE, 10);
            }
            mHandler.sendEmptyMessageDelayed(PLAY_UPDATE_POS, 20);

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes what onResume set up, which also ends the PLAY_SCHEDULE loop on its next tick.
        stayAwake(false);
        mContentPager.setLyricDrawable(false);
        enableViewAccessable(false);
    }

    @Override
    protected void onStart() {
        CoolLog.d(TAG, "onStart");
        isStop = false;
        if (mUtils == null) {
            mUtils = PlaybackUtils.getInstance(this, mHandler);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        CoolLog.d(TAG, "onStop");
        isStop = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CoolLog.d(TAG, "onDestroy");
        if (mUtils != null) {
            mUtils.doDestroy();
            mUtils = null;
        }
        // The pager's popup is dismissed if it is still showing when the activity is destroyed.
        if (mContentPager.getPopupWindow() != null && mContentPager.getPopupWindow().isShowing()) {
            mContentPager.getPopupWindow().dismiss();
        } 
        // Balances the registerReceiver call in initDefaultData.
        unregisterReceiver(mPlayStatusListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                doFinishAnimation();
                break;
            case R.id.playback_titlebar_shareimage:
                 // Sharing needs a current track; without one the user only sees a toast.
                 Music m = mUtils.obtainCurrentMusic();
                if(m==null){
                 PlaybackUtils.showTextToast(mActivity,
                 mActivity.getResources().getString(R.string.can_not_share));
                    return;
                }
                 doShare();
                break;
            default:
                break;
        }
    }


    /*
     * 返回直接关闭Activity，不设置滑动出现效果
     */
    @Override
    public void doFinish() {
        finish();
        overridePendingTransition(0, 0);
    }

    /* Keeps the screen bright while bScreenOn is true */
    public void stayAwake(boolean bScreenOn) {
        // Wake locks are reference counted by default. The isHeld checks keep repeated calls from
        // stacking acquires, so a single release is enough.
        if (wakeLock == null) { // lazy loading
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                    getClass().getName());
        }
        if (bScreenOn) {
            if (!wakeLock.isHeld())
                wakeLock.acquire();
        } else {
            if (wakeLock.isHeld())
                wakeLock.release();
        }
    }

    public ImageView getBackgroundImageView() {
        return mBlurView;
    }


    public PlaybackViewPager getContentPager() {
        return mContentPager;
    }

    public PlaybackPageIndicator getPageIndicator() {
        return mPageIndicator;
    }

    public PlaybackPlayerBar getPlayerBar() {
        return mPlayerBar;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public PlaybackUtils getPlaybackUtils() {
        // Fetches the instance again if onDestroy has cleared it.
        if (mUtils == null) {
            mUtils = PlaybackUtils.getInstance(this, mHandler);
        }
        return mUtils;
    }

    private void doShare() {
        LocalUtil.doShare(mActivity, mUtils.obtainCurrentMusic());
    }

    private void doShare2(){
    }

    /**
     * An existing list is removed first and the content is made visible again, so repeated opens
     * never stack lists. A fresh list is then inflated over the content.
     */
    private void showPlayingList() {
        if (mPlayingListView != null) {
            if (mPlaybackContentView != null) {
                mPlaybackContentView.setVisibility(View.VISIBLE);
                mPlaybackContentView.clearAnimation();
            } 
            mPlayingListView.clearAnimation();
            mContainerView.removeView(mPlayingListView);
            mPlayingListView = null;
            
        }
        
        CoolLog.d(TAG, "show mPlayingListView:" + (mPlayingListView == null));
        View playingView = mInflater.inflate(
                R.layout.mmmusic_playback_list_layout, null);
        mPlayingListView = (PlayingbackListView) playingView
                .findViewById(R.id.playlist_rooter);
        mContainerView.addView(playingView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mPlayingListView.initViews(mActivity);
        // Scrolling of the outer pager is blocked while the list covers the content.
        if(this.getRootPager()!=null){
            this.getRootPager().setCanScroll(false);
        }
        // The list hides the lyric page, so the wake lock is released and lyric drawing stops.
        if (!isStop&&mContentPager!=null && mContentPager.getCurrentItem() == 2) {
            stayAwake(false);
            mContentPager.setLyricDrawable(false);
        }
        if(mPlaybackContentView!=null){
            mPlaybackContentView.clearAnimation();
        }
        mPlayingListView.clearAnimation();
        // Crossfade: the content fades out over 180 ms. The list fades in over 180 ms after a 90
        // ms offset, so it runs from 90 ms to 270 ms.
        if(mPlaybackContentView!=null&&mPlaybackContentView.getVisibility()==View.VISIBLE){
            AlphaAnimation animation2 = new AlphaAnimation(1, 0);
            animation2.setDuration(180);
            mPlaybackContentView.startAnimation(animation2);
            mPlaybackContentView.setVisibility(View.INVISIBLE);
        }
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(180);
        animation.setStartOffset(90);
        mPlayingListView.startAnimation(animation);
        
    }

    /**
     * Fades the list out and the content back in, with the same 180 ms length and 90 ms offset
     * used when opening. The list is then removed, and paging and the lyric-page wake lock are
     * restored.
     */
    private void hidePlayingList() {
        if (mPlayingListView != null) {
            mPlayingListView.clearAnimation();
            mPlaybackContentView.clearAnimation();

            AlphaAnimation animation = new AlphaAnimation(1, 0);
            animation.setDuration(180);
            mPlayingListView.startAnimation(animation);
            if(mPlaybackContentView!=null&&mPlaybackContentView.getVisibility()==View.INVISIBLE){
                mPlaybackContentView.clearAnimation();
                AlphaAnimation animation2 = new AlphaAnimation(0, 1);
                animation2.setDuration(180);
                animation2.setStartOffset(90);
                mPlaybackContentView.startAnimation(animation2);
                mPlaybackContentView.setVisibility(View.VISIBLE);
            }

            mContainerView.removeView(mPlayingListView);
            mPlayingListView = null;
        }else{
            if(mPlaybackContentView!=null){
                mPlaybackContentView.clearAnimation();
            }  
        }
        if(getRootPager()!=null){
            getRootPager().setCanScroll(true);
        }
        if (!isStop&&mContentPager!=null && mContentPager.getCurrentItem() == 2) {
            stayAwake(true);
            mContentPager.setLyricDrawable(true);
        }
    }

    /**
     * The list counts as shown exactly when mPlayingListView is non-null; showPlayingList and
     * hidePlayingList keep that true.
     */
    private boolean isPlayingListShown() {
        return mPlayingListView != null;
    }

    private void updatePlayingListViewStatus(int pos, boolean isPlaying) {
        if (isPlayingListShown()) {
            mPlayingListView.updateStatus(pos, isPlaying);
        }
    }

    private void openPlayingList() {
        showPlayingList();

    }

    public void setPopMenuShow(boolean isShown) {
        isPopMenuShown = isShown;
    }

    public boolean isPopMenuShow() {
        return isPopMenuShown;
    }

    public void setVolumnSeekBar(SeekBar mSeekVolume) {
        this.mSeekVolume = mSeekVolume;
    }

    public AudioManager getAudioManager() {
        return mAudioManager;
    }


    @Override
    public int getContentRootLayout() {
        return R.layout.mmmusic_playback_layout;
    }



    @Override
    public void setContentRootView(View mContentView) {
        this.mContentView = mContentView;
    }

    public View getContentView() {
        return mContentView;
    }



    private void updateSongTitle(Music m) {
        // Without a Music object, the names are read from mUtils instead. Both paths pass through
        // the DatabaseUtils check methods before display.
        if (m == null) {
            CoolLog.e(TAG,
                    "updateSongTitle music is null ,from service");
            mSongTitleView.setText(DatabaseUtils.getCheckedTrackName(mActivity, mUtils
                    .getCurrentTrackName()));
            mSingerTitleView.setText(DatabaseUtils.getCheckedArtistName(mActivity, mUtils
                    .getCurrentArtistName()));
        } else {
            mSingerTitleView.setText(DatabaseUtils.getCheckedArtistName(mActivity, m.mArtist));
            mSongTitleView.setText(DatabaseUtils.getCheckedTrackName(mActivity, m.mTitle));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back closes an open queue list first and leaves the screen only when no list is shown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isPlayingListShown()) {
                hidePlayingList();
            } else {
                doFinishAnimation();
            }
            return result;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

            // The volume keys move the music stream only while the pop menu is shown and a seek
            // bar has been set. The bar is then synced to the new volume. In every other case the
            // key goes to the superclass.
            if (isPopMenuShow()
                    && mSeekVolume != null && mAudioManager != null) {
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, 0);
                if (mSeekVolume != null) {
                    mSeekVolume.setProgress(mAudioManager
                            .getStreamVolume(AudioManager.STREAM_MUSIC));
                }
                return result;
            }

        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

            if (isPopMenuShow()
                    && mSeekVolume != null && mAudioManager != null) {
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, 0);
                if (mSeekVolume != null) {
                    mSeekVolume.setProgress(mAudioManager
                            .getStreamVolume(AudioManager.STREAM_MUSIC));
                }
                return result;
            }

        }
        result = super.onKeyDown(keyCode, event);
        return result;
    }


}
