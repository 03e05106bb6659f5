/*
 * Shows a list whose header is an auto-scrolling, looping poster pager with five marker dots. The
 * pager is filled first with cached or built-in images, then with focus items fetched online.
 * Creating the view finds the views and builds both adapters from cached data; when the network is
 * usable it also authenticates, and the authorization callback requests the focus list. That
 * result replaces the posters and caches their URLs for the next start. Auto-scrolling is a chain
 * of delayed messages on mLoopHandler, gated by two flags on the application object that touch
 * events and setShowingState set.
 */
package com.miraro.music.discovery.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.music.model.FocusItem;
import com.baidu.music.model.FocusList;
import com.baidu.music.onlinedata.FocusManager;
import com.baidu.music.onlinedata.OnlineManagerEngine;
import com.baidu.utils.CollectionUtil;
import com.miraro.music.R;
import com.miraro.music.common.Constant;
import com.miraro.music.common.event.CoolEventListener;
import com.miraro.music.discovery.adapter.DiscoveryMusicListViewAdapter;
import com.miraro.music.discovery.common.SystemDataUtils;
import com.miraro.music.main.application.MediaApplication;
import com.miraro.music.main.baseclass.CPBasePagerFragment;
import com.miraro.music.main.baseclass.LayoutViewsImpl;
import com.miraro.music.onlinemusic.adapter.HomeInfiniteLoopViewPagerAdapter;
import com.miraro.music.onlinemusic.adapter.MyLoopViewPagerAdatper;
import com.miraro.music.onlinemusic.entity.MusicCommonBean;
import com.miraro.music.onlinemusic.entity.RecommendBean;
import com.miraro.music.onlinemusic.fragment.OnlineMusicFragment;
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

public class DiscoveryFragment extends CPBasePagerFragment implements LayoutViewsImpl, CoolArtistListener, FocusManager.FocusListener {
    private static final String TAG = LogHelper.__FILE__();
    /**
     * Count of marker dots and of posters built from a focus list; the dot index math in
     * onPageSelected depends on it.
     */
    private static final int POSTER_NUM = 5;
    private Activity mContext;
    private Handler mHandler;
    private ListView mHomeListView;
    private MyLoopViewPagerAdatper mPagerAdapter;
    private DiscoveryMusicListViewAdapter mListViewAdapter;
    private View mPagerView;
    private HomeInfiniteLoopViewPager mHomeViewPager;
    private LinearLayout mPosterPointLayout;
    /**
     * Replaced by a fresh list on each non-empty focus result, after which it holds exactly
     * POSTER_NUM items.
     */
    public FocusList mFocusList = new FocusList();
    private MediaApplication mApplication;
    /**
     * Delay in milliseconds between automatic page advances.
     */
    public static final long VIEWPAGER_SLEEP_TIME = 4000;
    /**
     * Default passed to readData; getting it back means no URL was cached under that key.
     */
    private static final String MSG_URL_STORED = "NO_URL_STORED";
    /**
     * Runs when authentication finishes, whatever the event code, and requests the focus list with
     * this fragment as listener, so the result arrives in onGetFocusList.
     */
    AuthorizeFinishListener mAuthorizeFinishListener = new AuthorizeFinishListener() {
        @Override
        public void onAuthorizeFinish(int event) {
            CoolLog.d(TAG, "Enter onAuthorizeFinish...");
            OnlineManagerEngine.getInstance(mContext).getFocusManager(mContext).getFocusListAsync(mContext, DiscoveryFragment.this);
        }
    };
    /**
     * Given to the pager together with mLoopHandler; a press pauses auto-scrolling by clearing the
     * run flag and setting the down flag, and release or cancel restores both.
     */
    CoolEventListener mCoolEventListener = new CoolEventListener() {
        @Override
        public void onActionUpEvent() {
            mApplication.isDiscoveryViewPagerRun = true;
            mApplication.isDiscoveryViewPagerDown = false;
        }

        @Override
        public void onActionDownEvent() {
            mApplication.isDiscoveryViewPagerRun = false;
            mApplication.isDiscoveryViewPagerDown = true;
        }

        @Override
        public void onActionCancelEvent() {
            mApplication.isDiscoveryViewPagerRun = true;
            mApplication.isDiscoveryViewPagerDown = false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        mContext = getActivity();
        mApplication = MediaApplication.getApplication();
        CoolLog.d(TAG, "Enter onCreate...");
    }

    /**
     * Created on the thread that builds the fragment, so its messages run on that thread's looper;
     * both cases read the flags on the application object, not fields of this fragment.
     */
    private Handler mLoopHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1537: { // HOME_VIEWPAGER_STOP_RUN
                    CoolLog.d(TAG, "Message HOME_VIEWPAGER_STOP_RUN");
                    // Starts a chain only when scrolling is allowed and no finger is down.
                    if (MediaApplication.getApplication().isDiscoveryViewPagerRun && !MediaApplication.getApplication().isDiscoveryViewPagerDown) {
                        // A chain already running is replaced, so two starts turn one page.
                        removeMessages(1538);
                        sendEmptyMessageDelayed(1538, VIEWPAGER_SLEEP_TIME);
                    }
                    break;
                }
                case 1538: { // HOME_VIEWPAGER_START_RUN
                    CoolLog.d(TAG, "Message HOME_VIEWPAGER_START_RUN");
                    if (mHomeViewPager != null) {
                        // The page advances with smooth scroll before the flags are checked, so
                        // the flags only decide whether another advance is queued; a null pager
                        // ends the chain.
                        mHomeViewPager.setCurrentItem(mHomeViewPager.getCurrentItem() + 1, true);
                        if (MediaApplication.getApplication().isDiscoveryViewPagerRun && !MediaApplication.getApplication().isDiscoveryViewPagerDown) {
                            CoolLog.d(TAG, "Message HOME_VIEWPAGER_START_RUN sendEmptyMessageDelayed");
                            sendEmptyMessageDelayed(1538, VIEWPAGER_SLEEP_TIME);
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * True marks scrolling as allowed and kicks the chain through message 1537, which queues the
     * first advance 4000 ms later. False drops every pending message and runnable, including the
     * delayed start posted in onCreateView if it has not yet run.
     */
    public void setShowingState(boolean isShow) {
        if (isShow) {
            mApplication.isDiscoveryViewPagerRun = true;
            mApplication.isDiscoveryViewPagerDown = false;
            mLoopHandler.sendEmptyMessage(1537);
        } else {
            mLoopHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.mmmusic_discovery_home_view, container, false);
        initViews(convertView);
        initEvents();
        // Starts auto-scrolling through onResumeCallback 50 ms later on the loop handler, after
        // this method has returned the view.
        getLoopHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onResumeCallback();
            }
        }, 50);
        return convertView;
    }

    public void setHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    public Handler getLoopHandler() {
        return mLoopHandler;
    }

    public HomeInfiniteLoopViewPager getViewpager_Information() {
        return mHomeViewPager;
    }

    private void findView(View view) {
        mHomeListView = (ListView) view.findViewById(R.id.listview_classify);
        mPagerView = mContext.getLayoutInflater().inflate(R.layout.mmmusic_discovery_home_viewpager, null);
        // The pager layout becomes the list header, so the posters scroll away with the list.
        mHomeListView.addHeaderView(mPagerView);
        mHomeViewPager = (HomeInfiniteLoopViewPager) mPagerView.findViewById(R.id.home_viewpager_vp_discovery);
        mPosterPointLayout = (LinearLayout) mPagerView.findViewById(R.id.viewpager_point_layout_discovery);
    }

    private void initView() {
        initPosterPoint();
        initAdapter();
    }

    private void initPosterPoint() {
        int dis = ScreenUtils.dip2px(mContext, 3);
        LinearLayout.LayoutParams markerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        markerParams.leftMargin = dis;
        markerParams.rightMargin = dis;
        mPosterPointLayout.removeAllViews();
        final int count = POSTER_NUM;
        // One marker per poster; all share the same margins and a selector drawable, so
        // setSelected alone switches their look.
        for (int position = 0; position < count; position++) {
            ImageView markers = new ImageView(mContext);
            markers.setImageResource(R.drawable.mmmusic_recommend_page_marker_selector);
            mPosterPointLayout.addView(markers, markerParams);
        }
        mHomeViewPager.setOnPageChangeListener(new HomeMViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Maps the pager position to a dot; since 100000 is a multiple of 5, the first
                // modulus leaves the result unchanged for non-negative positions, e.g. position
                // 100007 gives 7 and then dot 2.
                int current = position % 100000 % count;
                CoolLog.i(TAG, "mHomeViewPager current position :" + current);
                for (int i = 0; i < mPosterPointLayout.getChildCount(); i++) {
                    mPosterPointLayout.getChildAt(i).setSelected(current == i);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // do nothing
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // do nothing
            }
        });
    }

    private void initAdapter() {
        // The pager starts with default data; a later focus result replaces its list through
        // updateList.
        initViewPagerAdapter(null);
        initListViewAdapter();
    }

    @Override
    public void initViews(View view) {
        findView(view);
        initView();
        // Without a usable network, no authentication or fetch happens and the posters stay on
        // default data.
        if (SystemDataUtils.canSurfNetwork(mContext)) {
            initData();
        }
    }

    @Override
    public void initEvents() {
    }

    @Override
    public void initData() {
        Auth();
    }

    /**
     * Builds up to five posters from ten cache keys, OnlineMusicFragment.key[0] to key[9], so that
     * array needs at least ten entries. Each key yields its cached URL or, when unset, a built-in
     * drawable; e.g. key 7 with nothing cached gives default image 7 % 5 = 2.
     */
    private ArrayList<RecommendBean> initDefaultData() {
        ArrayList<RecommendBean> mRecommmendList = new ArrayList<RecommendBean>();
        ArrayList<RecommendBean> mFilterRecommmendList = new ArrayList<RecommendBean>();
        for (int i = 0; i < 10; i++) {
            String url = SharedData.getInst(mContext).readData(OnlineMusicFragment.key[i], MSG_URL_STORED);
            RecommendBean bean = new RecommendBean();
            MusicCommonBean musicBean = new MusicCommonBean();
            musicBean.setTitle("");
            if (!url.equals(MSG_URL_STORED)) {
                CoolLog.d(TAG, "MSG_URL_STORED url:" + url);
                musicBean.setPictureurl(url);
            } else {
                musicBean.setPictureurl("drawable://" + Constant.DEFAULT_RES_URL_ADDRESS[0 + i % 5]);
            }
            bean.setMusiccommonbean(musicBean);
            mRecommmendList.add(bean);
        }
        // Entries whose URL is exactly invalidurl are skipped, and the scan stops once five are
        // kept, so fewer than five come back only when more than five of the ten are invalid.
        for (int i = 0; i < 10; i++) {
            if (!mRecommmendList.get(i).getMusiccommonbean().getPictureurl().equals("invalidurl")) {
                mFilterRecommmendList.add(mRecommmendList.get(i));
            } else {
                CoolLog.d(TAG, "Failed Picurl:" + mRecommmendList.get(i).getMusiccommonbean().getPictureurl());
            }
            if (mFilterRecommmendList.size() == 5)
                break;
        }
        return mFilterRecommmendList;
    }

    private void initListViewAdapter() {
        mListViewAdapter = new DiscoveryMusicListViewAdapter(mContext);
        mHomeListView.setAdapter(mListViewAdapter);
    }

    private void initViewPagerAdapter(FocusList focusList) {
        // Wraps the poster adapter in the looping adapter and hands the pager the loop handler and
        // touch listener, which lets presses pause auto-scrolling.
        mPagerAdapter = new MyLoopViewPagerAdatper(mContext, null, initDefaultData(), MyLoopViewPagerAdatper.Module.Discovery);
        HomeInfiniteLoopViewPagerAdapter pagerAdapter = new HomeInfiniteLoopViewPagerAdapter(mPagerAdapter);
        mHomeViewPager.setInfinateAdapter(mLoopHandler, mCoolEventListener, pagerAdapter);
    }

    /**
     * Gives no direct result; completion arrives only through mAuthorizeFinishListener, which then
     * starts the focus fetch.
     */
    public void Auth() {
        CoolAuthFactory mCoolAuthFactory = new CoolAuthFactory();
        mCoolAuthFactory.createAuth().Authentication(mContext, mContext, "", mAuthorizeFinishListener);
    }

    @Override
    public void onGetFocusList(FocusList focusList) {
        CoolLog.d(TAG, "Enter onGetFocusList...");
        // A null or empty result leaves the current posters in place.
        if (focusList != null && !CollectionUtil.isEmpty(focusList.getItems())) {
            ArrayList<RecommendBean> mRecommmendList = new ArrayList<RecommendBean>();
            mFocusList = new FocusList();
            for (int i = 0; i < POSTER_NUM; i++) {
                // Cycles through the fetched items so that exactly five posters exist; with two
                // items, the picks are 0, 1, 0, 1, 0.
                mFocusList.addItem((FocusItem) focusList.getItems().get(i % focusList.getItems().size()));
                FocusItem item = (FocusItem) mFocusList.getItems().get(i);
                CoolLog.d(TAG, "url:" + item.mImageUrl);
                RecommendBean bean = new RecommendBean();
                MusicCommonBean musicBean = new MusicCommonBean();
                musicBean.setTitle("");
                musicBean.setPictureurl(item.mImageUrl);
                bean.setMusiccommonbean(musicBean);
                mRecommmendList.add(bean);
                // Caches each URL under the key initDefaultData reads, so the next start shows
                // these posters before any fetch; only keys 0 to 4 are written here.
                SharedData.getInst(mContext).saveData(OnlineMusicFragment.key[i], item.mImageUrl);
            }
            // Swaps the pager's list in one step, after all five beans are built.
            mPagerAdapter.updateList(mRecommmendList);
        }
    }

    @Override
    public void onGetHotArtistList(CoolArtistList pCoolArtistList) {
    }

    @Override
    public void onResumeCallback() {
        CoolLog.d(TAG, "Enter onResumeCallback...");
        // Resuming allows scrolling again and restarts the advance chain.
        setShowingState(true);
    }

    @Override
    public void onPauseCallback() {
        CoolLog.d(TAG, "Enter onPauseCallback...");
        // Pausing clears every queued advance, so no page turns while the fragment is hidden.
        setShowingState(false);
    }
}
