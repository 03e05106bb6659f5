/*
 * Shows the online music home screen: a list with a looping banner pager as its header. The banner
 * first shows picture URLs saved from an earlier session, or bundled drawables, chosen in
 * initDefaultData. After a network authorization the focus list is fetched, saved and checked one
 * entry at a time through checkRecommendData and the onGetAlbum/onGetTopic callbacks, and the
 * surviving entries replace the banner pages. Auto-scroll runs through mLoopHandler and is gated
 * by two flags on MediaApplication, which touch events, list scrolling, tab state and pause/resume
 * all set. A network-change broadcast reloads data after the first load.
 */
package com.miraro.music.onlinemusic.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.music.model.Album;
import com.baidu.music.model.AlbumList;
import com.baidu.music.model.FocusItem;
import com.baidu.music.model.FocusList;
import com.baidu.music.model.Topic;
import com.baidu.music.model.TopicList;
import com.baidu.music.onlinedata.AlbumManager;
import com.baidu.music.onlinedata.FocusManager;
import com.baidu.music.onlinedata.OnlineManagerEngine;
import com.baidu.music.onlinedata.TopicManager;
import com.baidu.utils.CollectionUtil;
import com.miraro.music.R;
import com.miraro.music.common.Constant;
import com.miraro.music.common.event.CoolEventListener;
import com.miraro.music.discovery.common.SystemDataUtils;
import com.miraro.music.main.activity.MainActivity;
import com.miraro.music.main.application.MediaApplication;
import com.miraro.music.main.baseclass.CPBasePagerFragment;
import com.miraro.music.main.baseclass.LayoutViewsImpl;
import com.miraro.music.onlinemusic.adapter.HomeInfiniteLoopViewPagerAdapter;
import com.miraro.music.onlinemusic.adapter.MyLoopViewPagerAdatper;
import com.miraro.music.onlinemusic.adapter.OnlineMusicListViewAdapter;
import com.miraro.music.onlinemusic.entity.MusicCommonBean;
import com.miraro.music.onlinemusic.entity.RecommendBean;
import com.miraro.music.onlinemusic.view.HomeInfiniteLoopViewPager;
import com.miraro.music.onlinemusic.view.HomeMViewPager;
import com.miraro.music.sdk.auth.Listener.AuthorizeFinishListener;
import com.miraro.music.sdk.auth.impl.CoolAuthFactory;
import com.miraro.music.sdk.manager.listener.CoolArtistListener;
import com.miraro.music.sdk.model.CoolArtistList;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;
import com.miraro.music.utils.ScreenUtils;
import com.miraro.music.utils.SharedData;

import java.util.ArrayList;

public class OnlineMusicFragment extends CPBasePagerFragment implements LayoutViewsImpl, CoolArtistListener, FocusManager.FocusListener, AlbumManager.AlbumListener, TopicManager.TopicListener {

    private static final String TAG = LogHelper.__FILE__();
    /**
     * Delay in milliseconds between automatic banner page turns, used for both the first and every
     * following turn.
     */
    public static final long VIEWPAGER_SLEEP_TIME = 5000;
    /**
     * Default passed to SharedData.readData, so getting this value back means nothing was saved
     * under that key.
     */
    private static final String MSG_URL_STORED = "NO_URL_STORED";
    /**
     * Ten SharedData keys; slot i holds the image URL of focus entry i from the last fetch, or
     * "invalidurl" once that entry failed its check.
     */
    public static final String[] key = {"recommendUrl_1", "recommendUrl_2", "recommendUrl_3", "recommendUrl_4", "recommendUrl_5", "recommendUrl_6", "recommendUrl_7", "recommendUrl_8", "recommendUrl_9", "recommendUrl_10"};
    View convertView;
    private OnlineMusicListViewAdapter mListViewAdapter;


    private View mPagerView;
    private HomeInfiniteLoopViewPager mHomeViewPager;
    private LinearLayout mPosterPointLayout;
    private Activity mContext;
    private MediaApplication mApplication;
    private ImageView mBlurView;
    /**
     * Receives every focus item that onGetFocusList walks, including repeats when the server sent
     * fewer than ten items.
     */
    public FocusList mFocusList = new FocusList();
    private MyLoopViewPagerAdatper mPagerAdapter;
    private ListView mHomeListView;
    /**
     * Set in onCreate so that the first onResumeCallback only clears it and does not start or stop
     * the banner.
     */
    private boolean isCreate = false;
    private MainActivity.TabState mCurrentTab = MainActivity.TabState.ONE;
    /**
     * Position in mRecommmendList of the entry being checked; the album and topic callbacks read
     * it instead of getting an index.
     */
    private int mRecommmendIndex = 0;
    private View mWaitingProgress;
    private ArrayList<RecommendBean> mRecommmendList;
    /**
     * Number of entries removed as invalid during the current check; list index plus this count
     * gives the entry's original slot in key.
     */
    private int mUnPassCount = 0;
    private Handler mHandler;
    /**
     * While true, a network-available broadcast is swallowed instead of reloading; initViews does
     * the first load itself, and onGetFocusList clears the flag.
     */
    private boolean isFirstCreate = false;
    private BroadcastReceiver mNetWorkChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            String mAction = arg1.getAction();
            Log.d(TAG, "OnlineMusicFragment mNetWorkChanged .");
            if (mAction.equals("com.miraro.music.online.net_changed")) {
                String mString = arg1.getStringExtra("net_status");
                if (mString.equals("available")) {
                    // Reload only after the first load has happened; the first broadcast just
                    // clears isFirstCreate so the next one will reload.
                    if (!isFirstCreate
                            && SystemDataUtils.canSurfNetwork(mContext)) {
                        // if web connection is valid
                        initData();
                    }
                    else {
                        isFirstCreate = false;
                    }
                    // The list adapter is told of the connection whether or not a reload was
                    // started.
                    if (mListViewAdapter != null  && SystemDataUtils.canSurfNetwork(mContext)) {
                        mListViewAdapter.onConnected();
                    }
                }

            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        mContext = getActivity();
        mApplication = MediaApplication.getApplication();
        // Both flags start true here: isCreate makes the first resume callback a no-op and
        // isFirstCreate suppresses the first network broadcast.
        isCreate = true;
        isFirstCreate = true;
        // mContext must already hold the activity, since the receiver is registered on it and
        // removed from it again in onDestroy.
        registerNetWorkListener();
    }

    /**
     * @Title: registerNetWorkListener
     * @Description:register listener
     */
    private void registerNetWorkListener() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.miraro.music.online.net_changed");
        mContext.registerReceiver(mNetWorkChanged, iFilter);
    }

    /**
     * @Title: unRegisterNetwork
     * @Description:unregister listener
     */
    private void unRegisterNetwork() {
        if (mNetWorkChanged != null) {
            mContext.unregisterReceiver(mNetWorkChanged);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterNetwork();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        convertView = inflater.inflate(R.layout.mmmusic_onlinemusic_home_view, container, false);
        mWaitingProgress = convertView.findViewById(R.id.layer_waiting_load);
        // The progress layer stays visible until the MSG_INITVEIW message in mHandler1 hides it
        // and builds the views.
        mWaitingProgress.setVisibility(View.VISIBLE);
        initEvents();
        // Posted on the loop handler, so a setShowingState(false) before the 50 ms pass also drops
        // this call, because that removes all of the handler's callbacks.
        getLoopHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onResumeCallback();
            }
        }, 50);
        return convertView;
    }

    /**
     * Must be called before initViews, because initListViewAdapter hands this handler to the list
     * adapter when it is created.
     */
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * Drives the banner auto-scroll: 1537 schedules the first page turn,
     * 1538 moves to the next page and schedules the following one.
     */
    private Handler mLoopHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1537:
                    CoolLog.d(TAG, "Message HOME_VIEWPAGER_STOP_RUN");
                    if (MediaApplication.getApplication().isOnlineMusicViewPagerRun
                            && !MediaApplication.getApplication().isOnlineMusicViewPagerDown) {
                        // Only the first page turn is scheduled here; 1538 keeps the chain going.
                        // A chain already running is replaced, so two starts turn one page.
                        removeMessages(1538);
                        sendEmptyMessageDelayed(1538, VIEWPAGER_SLEEP_TIME);
                    }
                    break;
                case 1538:
                    CoolLog.d(TAG, "Message HOME_VIEWPAGER_START_RUN");
                    if (mHomeViewPager != null) {
                        mHomeViewPager.setCurrentItem(mHomeViewPager.getCurrentItem() + 1, true);
                        if (MediaApplication.getApplication().isOnlineMusicViewPagerRun
                                && !MediaApplication.getApplication().isOnlineMusicViewPagerDown) {
                            CoolLog.d(TAG, "Message HOME_VIEWPAGER_START_RUN sendEmptyMessageDelayed");
                            sendEmptyMessageDelayed(1538, VIEWPAGER_SLEEP_TIME);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public Handler getLoopHandler() {
        return mLoopHandler;
    }

    /**
     * Must be set before initViews, because the pager adapter receives the blur view only when it
     * is constructed.
     */
    public void setBlurImage(ImageView blurView) {
        mBlurView = blurView;
    }

    /**
     * onResumeCallback starts the banner only when this is TabState.TWO.
     */
    public void setCurrentTab(MainActivity.TabState tab) {
        mCurrentTab = tab;
    }

    /**
     * @Description:delay to show
     */
    public final int MSG_INITVEIW = 0x1234;

    /**
     * Debounces view setup: each call drops any pending MSG_INITVEIW and schedules a new one 200
     * ms later, so several calls in a row build the views once.
     */
    public void initViews() {
        if (mHandler1.hasMessages(MSG_INITVEIW)) {
            mHandler1.removeMessages(MSG_INITVEIW);
        }
        mHandler1.sendEmptyMessageDelayed(MSG_INITVEIW, 200);
    }

    /**
     * @param view
     * @Description:init views
     */
    @Override
    public void initViews(View view) {
        // Views and adapters are built first so that initData's results have a pager adapter to
        // update; data is only requested when the network is usable.
        findView(view);
        initView();
        if (SystemDataUtils.canSurfNetwork(mContext)) {
            // if web connection is valid
            initData();
        }
    }

    @Override
    public void initEvents() {

    }

    public HomeInfiniteLoopViewPager getViewpager_Information() {
        return mHomeViewPager;
    }

    /**
     * @param v
     * @Description:findview
     */
    private void findView(View v) {
        mHomeListView = (ListView) v.findViewById(R.id.listview_classify);
        // The banner layout is inflated on its own and added as a list header before
        // initListViewAdapter calls setAdapter, which older ListView versions require.
        mPagerView = mContext.getLayoutInflater().inflate(R.layout.mmmusic_onlinemusic_home_viewpager, null);
        mHomeListView.addHeaderView(mPagerView);
        mHomeViewPager = (HomeInfiniteLoopViewPager) mPagerView.findViewById(R.id.home_viewpager_vp);
        mPosterPointLayout = (LinearLayout) mPagerView.findViewById(R.id.viewpager_point_layout);
    }

    /**
     * @Description:init views
     */
    private void initView() {
        initPosterPoint();
        initAdapter();
    }


    /**
     * @Description:init viewpager point
     */
    private void initPosterPoint() {
        // Builds five page markers with 3 dp margins on each side, matching the five pages that
        // initDefaultData always returns.
        int dis = ScreenUtils.dip2px(mContext, 3);
        LinearLayout.LayoutParams markerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        markerParams.leftMargin = dis;
        markerParams.rightMargin = dis;
        mPosterPointLayout.removeAllViews();
        for (int i = 0; i < 5; i++) {
            ImageView markers = new ImageView(mContext);
            markers.setImageResource(R.drawable.mmmusic_recommend_page_marker_selector);
            mPosterPointLayout.addView(markers, markerParams);
        }
        // The banner runs only while the list is idle with the header row at position 0; any other
        // scroll state stops it.
        mHomeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE: {
                        if (view.getFirstVisiblePosition() == 0) {
                            setShowingState(true);
                        } else {
                            setShowingState(false);
                        }
                    }
                    break; // 空闲状态
                    default:
                    {
                        setShowingState(false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
        mHomeViewPager.setOnPageChangeListener(new HomeMViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Maps the looping pager position to a marker; for example position 100007 gives 7
                // then 2, so marker 2 is selected. Because 100000 is a multiple of 5 this always
                // equals position % 5.
                int index = (position % 100000) % 5;
                CoolLog.i(TAG, "mHomeViewPager current position :" + index);
                for (int i = 0; i < mPosterPointLayout.getChildCount(); i++) {
                    mPosterPointLayout.getChildAt(i).setSelected(index == i);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * @Description:init adapters
     */
    private void initAdapter() {
        // The pager adapter must exist before data arrives, since checkRecommendData and the
        // callbacks hand their results to mPagerAdapter.updateList.
        initViewPagerAdapter(null);
        initListViewAdapter();
    }

    /**
     * @Description:init data
     */
    @Override
    public void initData() {
        Auth();
    }

    /**
     * @Description:init viewpager data
     */

    private ArrayList<RecommendBean> initDefaultData() {
        // Builds ten candidates, one per key; a slot with no saved URL uses bundled drawable i %
        // 5, so slots 5 to 9 repeat drawables 0 to 4.
        ArrayList<RecommendBean> mRecommmendList = new ArrayList<RecommendBean>();
        ArrayList<RecommendBean> mFilterRecommmendList = new ArrayList<RecommendBean>();
        for (int i = 0; i < 10; i++) {
            String url = SharedData.getInst(mContext).readData(key[i],
                    MSG_URL_STORED);
            RecommendBean bean = new RecommendBean();
            MusicCommonBean musicBean = new MusicCommonBean();
            musicBean.setTitle("");
            // A saved "invalidurl" is copied here like any other URL and is dropped by the filter
            // loop below.
            if (!url.equals(MSG_URL_STORED)) {
                CoolLog.d(TAG, "use stored pic url:" + url);
                musicBean.setPictureurl(url);
            } else {
                CoolLog.d(TAG, "use default pic url");
                musicBean.setPictureurl(
                        "drawable://" + Constant.DEFAULT_RES_URL_ADDRESS[i % 5]);
            }
            bean.setMusiccommonbean(musicBean);
            mRecommmendList.add(bean);
        }
        // Keeps the first five candidates whose URL is not "invalidurl", stopping early once five
        // are found.
        for (int i = 0; i < 10; i++) {
            if (mRecommmendList == null || mRecommmendList.size() == 0) {
                break;
            }
            if (!mRecommmendList.get(i).getMusiccommonbean().getPictureurl().equals("invalidurl")) {
                CoolLog.d(TAG, "Success Picture:" + mRecommmendList.get(i).getMusiccommonbean().getPictureurl());
                mFilterRecommmendList.add(mRecommmendList.get(i));
            } else {
                CoolLog.d(TAG, "Failed Picurl:" + mRecommmendList.get(i).getMusiccommonbean().getPictureurl());
            }
            if (mFilterRecommmendList.size() == 5) {
                break;
            }
        }
        // All or nothing: with fewer than five usable URLs, for example six slots marked invalid,
        // the banner falls back entirely to the five bundled drawables.
        if (mFilterRecommmendList.size() < 5) {
            CoolLog.d(TAG, "mFilterRecommmendList.size() < 5");
            mFilterRecommmendList.clear();
            for (int i = 0; i < 5; i++) {
                RecommendBean bean = new RecommendBean();
                MusicCommonBean musicBean = new MusicCommonBean();
                musicBean.setTitle("");
                musicBean.setPictureurl("drawable://" + Constant.DEFAULT_RES_URL_ADDRESS[i % 5]);
                bean.setMusiccommonbean(musicBean);
                mFilterRecommmendList.add(bean);
            }
        }
        return mFilterRecommmendList;
    }

    private void initViewPagerAdapter(FocusList focusList) {
        // Pages come from initDefaultData, so the banner has content before any network result;
        // the real list arrives later through updateList.
        mPagerAdapter = new MyLoopViewPagerAdatper(mContext, mBlurView,
                initDefaultData(), MyLoopViewPagerAdatper.Module.Online);
        HomeInfiniteLoopViewPagerAdapter mHomeInfiniteLoopViewPagerAdapter = new HomeInfiniteLoopViewPagerAdapter(mPagerAdapter);
        // The pager receives the loop handler and the touch listener along with the wrapping
        // infinite adapter.
        mHomeViewPager.setInfinateAdapter(mLoopHandler,
                mCoolEventListener, mHomeInfiniteLoopViewPagerAdapter);
    }

    /**
     * @Description:init listviews
     */

    private void initListViewAdapter() {
        // mHandler is read here, so setHandler has to run before this point for the adapter to get
        // it.
        mListViewAdapter = new OnlineMusicListViewAdapter(mContext, mHandler);
        mHomeListView.setAdapter(mListViewAdapter);
    }

    /**
     * 授权
     */
    public void Auth() {
        CoolLog.d(TAG, "Enter Auth...");
        CoolAuthFactory mCoolAuthFactory = new CoolAuthFactory();
        // Data loading continues in mAuthorizeFinishListener once authorization reports back.
        mCoolAuthFactory.createAuth().Authentication(mContext, mContext, "",
                mAuthorizeFinishListener);
    }

    /**
     * Handles the delayed message scheduled by initViews(); the delay lets several requests
     * collapse into one setup.
     */
    private Handler mHandler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INITVEIW: {
                    mWaitingProgress.setVisibility(View.GONE);
                    initViews(convertView);
                    // the tab's first resume found no views and stopped the banner loop
                    onResumeCallback();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Touch down on the banner pauses auto-scroll; up and cancel let it resume. These only set the
     * flags, which the loop handler checks before scheduling each turn.
     */
    CoolEventListener mCoolEventListener = new CoolEventListener() {
        @Override
        public void onActionUpEvent() {
            mApplication.isOnlineMusicViewPagerRun = true;
            mApplication.isOnlineMusicViewPagerDown = false;
        }

        @Override
        public void onActionDownEvent() {
            mApplication.isOnlineMusicViewPagerRun = false;
            mApplication.isOnlineMusicViewPagerDown = true;
        }

        @Override
        public void onActionCancelEvent() {
            mApplication.isOnlineMusicViewPagerRun = true;
            mApplication.isOnlineMusicViewPagerDown = false;
        }
    };

    /**
     * Starting sets the run flags and sends 1537; stopping clears every pending message and posted
     * runnable on the loop handler, not just the page-turn chain.
     */
    public void setShowingState(boolean isShow) {
        CoolLog.d("templog", "***start banner:setShowingState:" + isShow);
        if (isShow) {
            mApplication.isOnlineMusicViewPagerRun = true;
            mApplication.isOnlineMusicViewPagerDown = false;
            mLoopHandler.sendEmptyMessage(1537);
        } else {
            mLoopHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onGetHotArtistList(CoolArtistList artistHot) {
        CoolLog.d(TAG, "enter mainActivity onGetHotArtistList");
    }

    /**
     * @Description:get focus list
     */
    @Override
    public void onGetFocusList(FocusList list) {
        CoolLog.d(TAG, "Enter onGetFocusList...");
        // Starts a fresh candidate list; when the server returns nothing, it stays empty and the
        // banner keeps its default pages.
        mRecommmendList = new ArrayList<RecommendBean>();
        if (list != null && !CollectionUtil.isEmpty(list.getItems())) {
            // Always builds ten entries, cycling the server items; with three items the sources
            // are 0,1,2,0,1,2,0,1,2,0.
            for (int i = 0; i < 10; i++) {
                // set data entity
                FocusItem item = list.getItems().get(i % list.getItems().size());
                mFocusList.addItem(item);
                CoolLog.d(TAG, "url:" + item.mImageUrl);
                if (item.mType == 1) {
                    CoolLog.d(TAG, "type is FOCUS_IMAGE_TYPE_ARTIST");
                } else if (item.mType == 2) {
                    CoolLog.d(TAG, "type is FOCUS_IMAGE_TYPE_ALBUM");
                } else if (item.mType == 3) {
                    CoolLog.d(TAG, "type is FOCUS_IMAGE_TYPE_TOPIC");
                }
                RecommendBean bean = new RecommendBean();
                MusicCommonBean musicBean = new MusicCommonBean();
                musicBean.setTitle("");
                musicBean.setPictureurl(item.mImageUrl);
                musicBean.setCode(item.mCode);
                musicBean.setFocusItemType(item.mType);
                bean.setMusiccommonbean(musicBean);
                mRecommmendList.add(bean);
                // Saving each URL under key[i] lets the next launch show these pictures through
                // initDefaultData before the network answers.
                SharedData.getInst(mContext).saveData(key[i], item.mImageUrl);
            }
            // Resets the check state; callbacks rely on mRecommmendIndex and mUnPassCount starting
            // at zero for a ten-entry list.
            mRecommmendIndex = 0;
            mUnPassCount = 0;
            checkRecommendData(mRecommmendIndex);
        }
        isFirstCreate = false;
    }

    /**
     * @Description:onResume callback
     */
    @Override
    public void onResumeCallback() {
        CoolLog.d(TAG, "Enter onResumeCallback...");
        CoolLog.d("templog", "Enter onResumeCallback...");
        // Once isCreate is cleared, the banner runs only if the list exists, its header row is
        // showing, and the current tab is TWO; otherwise it stops.
        if (!isCreate) {
            if (mHomeListView != null
                    && mHomeListView.getFirstVisiblePosition() == 0) {
                if (mCurrentTab == MainActivity.TabState.TWO) {
                    CoolLog.d("templog", "***start banner:two");
                    setShowingState(true);
                } else {
                    setShowingState(false);
                }
            } else {
                setShowingState(false);
            }
        } else {
            isCreate = false;
        }
    }

    /**
     * onPauseCallback
     *
     * @Description:do something at onpause
     */
    @Override
    public void onPauseCallback() {
        // Leaving the screen stops the banner and clears everything queued on the loop handler.
        setShowingState(false);
        CoolLog.d(TAG, "Enter onPauseCallback...");
    }

    AuthorizeFinishListener mAuthorizeFinishListener = new AuthorizeFinishListener() {
        @Override
        public void onAuthorizeFinish(int success) {
            CoolLog.d(TAG, "Enter onAuthorizeFinish,success:" + success);
            OnlineManagerEngine
                    .getInstance(mContext)
                    .getFocusManager(mContext)
                    .getFocusListAsync(mContext, OnlineMusicFragment.this);
        }
    };

    /**
     * @Description:check data
     */
    public void checkRecommendData(int index) {
        // Every caller passes mRecommmendIndex, so the index here and the one the album or topic
        // callback reads stay the same.
        CoolLog.d(TAG, "Enter checkRecommendData,index:" + index);
        int mRecommendType = -1;
        String code = "";
        // An index outside the list leaves the type at -1, so nothing is requested and the chain
        // stops without updating the pager.
        if (index >= 0 && index < mRecommmendList.size()) {
            mRecommendType = mRecommmendList.get(index).getMusiccommonbean().getFocusItemType();
            code = mRecommmendList.get(index).getMusiccommonbean().getCode();
        }
        CoolLog.d(TAG, "mRecommendType:" + mRecommendType);
        // Only topic (3) and album (2) entries are checked. Any other type, or an empty code,
        // is kept unchecked and the chain moves on to the next entry.
        boolean mRequested = false;
        switch (mRecommendType) {
            case 3: {
                CoolLog.d(TAG, "Topic>>>");
                String mTopicId = code;
                if (mTopicId != null && !TextUtils.isEmpty(mTopicId)) {
                    CoolLog.d(TAG, "Topic>>>Engine");
                    mRequested = true;
                    OnlineManagerEngine.getInstance(mContext)
                            .getTopicManager(mContext)
                            .getTopicAsync(mContext, mTopicId, this);
                }
            }
            break;
            case 2: {
                CoolLog.d(TAG, "Album>>>");
                String mAlbumId = code;
                if (mAlbumId != null && !TextUtils.isEmpty(mAlbumId)) {
                    CoolLog.d(TAG, "Album>>>Engine");
                    mRequested = true;
                    OnlineManagerEngine.getInstance(mContext)
                            .getAlbumManager(mContext)
                            .getAlbumAsync(mContext, Long.parseLong(mAlbumId), this);
                }
            }
            break;
            default:
        }
        // A skipped entry moves on by recursion; for example ten entries of type 1 recurse from 0
        // to 9, and at index 9 the next index equals the size, so the pager gets the list.
        if (!mRequested && index >= 0 && index < mRecommmendList.size()) {
            mRecommmendIndex = index + 1;
            if (mRecommmendIndex < mRecommmendList.size()) {
                checkRecommendData(mRecommmendIndex);
            } else if (mPagerAdapter != null) {
                mPagerAdapter.updateList(mRecommmendList);
            }
        }
    }

    @Override
    public void onGetAlbum(Album mAlbum) {
        CoolLog.d(TAG, "Enter onGetAlbum...");
        // A null album leaves the chain where it is and the pager list is not updated.
        if (mAlbum != null) {
            // An album without items fails the check. The entry is removed, so the next entry
            // moves into the same index and the index is not advanced.
            if (mAlbum.getItems() == null) {
                CoolLog.d(TAG, "verify failed,mRecommmendIndex:" + mRecommmendIndex + " url:" + mRecommmendList.get(mRecommmendIndex).getMusiccommonbean().getPictureurl());
                mRecommmendList.remove(mRecommmendIndex);
                // The removed entry's original slot is list index plus earlier removals; for
                // example entry 2 failing marks key[2], then entry 5, now at index 4, marks key[4
                // + 1].
                if (mRecommmendIndex + mUnPassCount >= 0 && mRecommmendIndex + mUnPassCount < key.length) {
                    SharedData.getInst(mContext).saveData(key[mRecommmendIndex + mUnPassCount], "invalidurl");
                    mUnPassCount++;
                }
            } else {
                mRecommmendIndex++;
            }
            // 10 minus removals equals the current list size, since onGetFocusList always builds
            // ten entries; after one failure the check ends when the index reaches 9.
            if (mRecommmendIndex < 10 - mUnPassCount) {
                checkRecommendData(mRecommmendIndex);
            } else {
                CoolLog.d(TAG, "verfiy finished...");
                if (mPagerAdapter != null) {
                    mPagerAdapter.updateList(mRecommmendList);
                }
            }
        }
    }

    /**
     * No-op; album lists are not used by this screen.
     */
    @Override
    public void onGetAlbumList(AlbumList albumList) {
    }

    /**
     * No-op; new album lists are not used by this screen.
     */
    @Override
    public void onGetNewAlbumList(AlbumList newAlbumList) {
    }

    @Override
    public void onGetTopic(Topic mTopic) {
        CoolLog.d(TAG, "Enter onGetTopic...");

        if (mTopic != null) {
            // Same check as onGetAlbum: a topic without items is removed, its original slot is
            // marked "invalidurl", and the index stays put for the entry that moved in.
            if (mTopic.mItems == null) {
                CoolLog.d(TAG, "verify failed,mRecommmendIndex:" + mRecommmendIndex + " url:" +
                        mRecommmendList.get(mRecommmendIndex).getMusiccommonbean().getPictureurl());
                mRecommmendList.remove(mRecommmendIndex);
                if (mRecommmendIndex + mUnPassCount >= 0 && mRecommmendIndex + mUnPassCount < key.length) {
                    SharedData.getInst(mContext).saveData(key[mRecommmendIndex + mUnPassCount], "invalidurl");
                    mUnPassCount++;
                }

            } else {
                CoolLog.d(TAG, "Verify successful,index:" + mRecommmendIndex);
                mRecommmendIndex++;
            }
            // Continues the chain while unchecked entries remain; once the index reaches ten minus
            // removals, the surviving entries replace the banner pages.
            if (mRecommmendIndex < 10 - mUnPassCount) {
                checkRecommendData(mRecommmendIndex);
            } else {
                CoolLog.d(TAG, "verfiy finished...");
                if (mPagerAdapter != null) {
                    mPagerAdapter.updateList(mRecommmendList);
                }
            }
        }
    }

    /**
     * No-op; topic lists are not used by this screen.
     */
    @Override
    public void onGetTopicList(TopicList topicList) {
    }
}
