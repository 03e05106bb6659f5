/*
 * Shows the song list of one radio channel, either a public channel or an artist channel depending
 * on the arguments, fetched page by page from RadioManager. Views are found first, and the network
 * state decides whether the adapter is built at once. Data is requested when the base class calls
 * onLoadData, or two seconds after refreshViews sees the network back before anything has loaded.
 * Each asynchronous result either replaces (first page) or extends (later pages) mSongList, which
 * is then re-sorted by title key and handed to the adapter. Scrolling to the bottom outside
 * selection mode asks for the next page.
 */
package com.miraro.music.onlinemusic.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.music.model.Channel;
import com.baidu.music.model.Music;
import com.baidu.music.model.RadioList;
import com.baidu.music.onlinedata.OnlineManagerEngine;
import com.baidu.music.onlinedata.RadioManager;
import com.miraro.music.R;
import com.miraro.music.common.view.LoadListView;
import com.miraro.music.common.view.NetworkDisableView;
import com.miraro.music.common.view.progressbar.CircularProgressBar;
import com.miraro.music.discovery.activity.SearchActivity;
import com.miraro.music.main.baseclass.AbstractCPBaseSlidingBatchFragment;
import com.miraro.music.main.baseclass.CPBaseActivity;
import com.miraro.music.main.utils.CPFragmentManager;
import com.miraro.music.onlinemusic.adapter.RadioDetailListViewAdapter;
import com.miraro.music.onlinemusic.layout.AbstractLayout;
import com.miraro.music.onlinemusic.logic.gaussBitmapManager.GaussBitmapManager;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;
import com.miraro.music.utils.MusicUtils;
import com.miraro.music.utils.StringUtil;
import com.miraro.music.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功能简述：电台详细列表界面
 */
public class OnlineRadioDetailActivity extends AbstractCPBaseSlidingBatchFragment implements AbstractLayout,
            View.OnClickListener, RadioManager.RadioListener {

    private static final String TAG = LogHelper.__FILE__(); // Log输出的TAG

    private Context mCtx; // 上下文的Context的引用
    private Activity mActivity; // 上下文的Activity的引用
    private Fragment mFragment; // 上下文的Fragment的引用

    private ImageView mBackView; // Title部分的返回按钮 
    private ImageView mBatchBackView; // Batch部分的返回按钮  

    private TextView mSongTitleView; // Title部分的Title
    private TextView mSongSubTitleView; // Title部分的SubTitle
    private View mWaitingProgress; // 等待加载的图标
    private CircularProgressBar mCommonProgressbar; // 进度条
    private ImageView mPlaybackBlurImage; // 请求高斯模糊图
    private View mShareView; // 动画的分享按钮
    private View mShareButton; // 点击分享的整个区域
    private View mSearchButton; // 点击搜索的整个区域

    private LayoutInflater mInflater;//填充器
    private View mContentView; // 详细列表的根View 
    private LoadListView mDetailListView; // 详细列表的ListView

    private RadioDetailListViewAdapter mRadioDetailListViewAdapter; // RadioDetailListViewAdapter的引用

    /**
     * Starts as the list given to the adapter. After the first result it is replaced by the sorted
     * copy from getSongMusic, which reaches the adapter through updateData.
     */
    private List<Music> mSongList = new ArrayList<Music>(); // 详细列表的数据源

    /**
     * 1-based page counter shared by initData, the bottom-scroll loader and both channel
     * callbacks, which use it to tell a first page (replace) from a later one (append).
     */
    private int mPageNo = 1; // 默认设置请求第一页 
    private static int PAGE_SIZE = 20; // 默认设置请求的每页歌曲数量为20 
    private boolean isNetworkEnable; // 判断网络是否可以链接的标记
    // 进入到此详细列表的Bundle数据源
    // 1). 进入公共电台会携带相应电台的channelId, 如果为歌手电台, 会携带相应的artistId 
    // 2). 未取到数据前为"-1"
    private String mID = "-1";

    // 网络不可用界面
    private NetworkDisableView mNetworkDisableView;
    // 请求数据的时间
    private static final int REFRESH_UI_TIME = 2 * 1000;
    // 更新UI
    private static final int MSG_REFRESH_UI = 1 * 1000;

    /**
     * Becomes true on the first non-empty channel result and is never reset, so refreshViews stops
     * scheduling reloads once data has arrived.
     */
    boolean IsLoad = false;

    /** 用于加载UI */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // MSG_REFRESH_UI is only a message code whose value happens to be 1000. The actual
            // delay is REFRESH_UI_TIME, applied when refreshViews posts it.
            switch (msg.what) {
                // 更新UI
                case MSG_REFRESH_UI:
                    // Builds a fresh adapter over mSongList before requesting data, so the
                    // callbacks find an adapter to update.
                    initView();
                    initData();
                    break;
                default:
                    break;
            }
        };
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        CoolLog.d(TAG, "Enter OnlineRadioDetailActivity onCreateView ");

        mCtx = mActivity = getActivity();
        mFragment = this;

        // findView reads mContentView, which is assigned only through setContentRootView, so that
        // must already have happened inside super.onCreateView.
        initViews();
        setupLayout();
        initDefaultWord();

        return v;
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        // Requests the current page. Without arguments or ids nothing is requested, and the
        // waiting icon stays visible.
        initData();
    }

    @Override
    public void initViews() {
        findView();
        // When the network is down the adapter is not built here; the delayed message from
        // refreshViews builds it later.
        if (isNetworkEnable) {
            initView();
        }
    }

    @Override
    public void findView() {
        // title
        mBackView = (ImageView) mContentView.findViewById(R.id.back);
        mBackView.setOnClickListener(this);

        mBatchBackView = (ImageView) mContentView.findViewById(R.id.batch_back);
        mBatchBackView.setOnClickListener(this);

        mShareButton = mContentView.findViewById(R.id.playback_titlebar_shareimage);
        mShareView = mContentView.findViewById(R.id.playback_titlebar_share);
        mSearchButton = mContentView.findViewById(R.id.playback_actionbar_search);
        mSearchButton.setOnClickListener(this);
        mSongTitleView = (TextView) mContentView.findViewById(R.id.playback_titlebar_songtitle);

        // 等待加载的图标
        mWaitingProgress = mContentView.findViewById(R.id.layer_waiting_load);
        // 进度条
        mCommonProgressbar = (CircularProgressBar) mContentView.findViewById(R.id.common_progress);
        // 高斯模糊
        mPlaybackBlurImage = (ImageView) mContentView.findViewById(R.id.common_blur_image);
        // 详细列表的ListView
        mDetailListView = (LoadListView) mContentView.findViewById(R.id.radio_play_list_view);
        // 网络不可用时,友好界面提示
        mNetworkDisableView = (NetworkDisableView) mContentView.findViewById(R.id.network_disable_layout);
        mNetworkDisableView.show();

        // While the disabled view is not showing, the list and waiting icon become visible and the
        // network counts as available. Otherwise the list is hidden.
        if (!mNetworkDisableView.isNetWorkDisableUIShow()) {
            // 等待加载的图标
            mWaitingProgress.setVisibility(View.VISIBLE);
            mDetailListView.setVisibility(View.VISIBLE);
            isNetworkEnable = true;
        } else {
            // 网络不可用时,ListView不可见
            mDetailListView.setVisibility(View.GONE);
            isNetworkEnable = false;
        }
    }

    @Override
    public void initView() {
        initAdapter();
    }

    /**
     * 重新刷新数据
     */
    @Override
    public void initData() {
        Bundle data = getArguments();
        if (data != null) {
            mID = data.getString("channelId");
            if (mID != null && !TextUtils.isEmpty(mID)) {
                // channelId takes priority, artistId is tried only when it is missing or empty,
                // and mID keeps whichever was used. Long.parseLong throws NumberFormatException on
                // a non-numeric id.
                OnlineManagerEngine.getInstance(mActivity).getRadioManager(mCtx)
                        .getPublicChannelAsync(Long.parseLong(mID), PAGE_SIZE, mPageNo, this);

            } else {
                mID = data.getString("artistId");
                if (mID != null && !TextUtils.isEmpty(mID)) {
                    OnlineManagerEngine.getInstance(mActivity).getRadioManager(mCtx)
                            .getArtistChannelAsync(Long.parseLong(mID), PAGE_SIZE, mPageNo, this);
                }

            }
        }
    }

    /**
     * 刷新界面
     */
    @Override
    protected void refreshViews() {
        mNetworkDisableView.show();
        isNetworkEnable = !mNetworkDisableView.isNetWorkDisableUIShow();

        if (isNetworkEnable && !IsLoad) {
            // 等待加载的图标
            mWaitingProgress.setVisibility(View.VISIBLE);
            mDetailListView.setVisibility(View.VISIBLE);
            // Removing a pending message first keeps at most one delayed load queued. Repeated
            // refreshes within two seconds therefore restart the wait instead of loading twice.
            if (mHandler.hasMessages(MSG_REFRESH_UI)) {
                mHandler.removeMessages(MSG_REFRESH_UI);
            }
            mHandler.sendEmptyMessageDelayed(MSG_REFRESH_UI, REFRESH_UI_TIME);
        }
    }

    /**
     * 更新数据
     * @param list 更新详细列表数据
     */
    private void updateData(List<Music> list) {
        // The adapter is null when the network was down at creation and no delayed refresh has run
        // yet; results arriving then are only logged.
        if (mRadioDetailListViewAdapter != null) {
            mRadioDetailListViewAdapter.updateData(list);
        }
        CoolLog.d(TAG, "list size:" + list.size());
    }

    @Override
    public void initAdapter() {
        initListViewAdapter();
    }

    @Override
    public void initEvents() {

    }

    @Override
    public void setupLayout() {
        /** 设置高斯模糊背景 */
        Bitmap bm = GaussBitmapManager.getInstance().getCurrentbkImage(mActivity);
        if (bm != null)
            mPlaybackBlurImage.setImageBitmap(bm);
    }

    /**
     * 
     * 初始化默认字
     */
    private void initDefaultWord() {

    }

    /**
     * 
     * 初始化适配器
     */
    private void initListViewAdapter() {

        // Each call creates a new adapter over the current mSongList and replaces the one
        // previously set on the list view.
        mRadioDetailListViewAdapter = new RadioDetailListViewAdapter(mActivity, mFragment,mContentView, mSongList);
        mDetailListView.setAdapter(mRadioDetailListViewAdapter);
        mDetailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

            }
        });

        mDetailListView.setOnTopOrBottomListener(new LoadListView.OnScrollTopOrBottomListener() {

            @Override
            public void onScrollTop() {
            }

            @Override
            public void onScrollBottom() {
                CoolLog.d(TAG,"Enter onScrollBottom...");
                // 滚动到底部时,适配器不处于多选模式,可进行上拉加载更多
                if (mRadioDetailListViewAdapter == null || !mRadioDetailListViewAdapter
                        .isSelectedMode()) {
                    // The page number advances before the request, for example from 1 to 2, so the
                    // callback appends instead of replacing.
                    mPageNo++;
                    Bundle args = getArguments();
                    // An empty channelId argument means initData used artistId, so the artist
                    // channel is paged. A missing Bundle falls through to the public channel. Both
                    // branches reuse mID as stored by initData.
                    if (args != null && TextUtils.isEmpty(args.getString("channelId"))) {
                        OnlineManagerEngine.getInstance(mActivity).getRadioManager(mActivity)
                                .getArtistChannelAsync(Long.parseLong(mID), PAGE_SIZE, mPageNo, OnlineRadioDetailActivity.this);
                    } else {
                        OnlineManagerEngine.getInstance(mActivity).getRadioManager(mActivity)
                                .getPublicChannelAsync(Long.parseLong(mID), PAGE_SIZE, mPageNo, OnlineRadioDetailActivity.this);
                    }
                }
            }

        });
    }

    @Override
    public void onFragmentResume() {
        CoolLog.d(TAG,"onFragmentResume...");
        super.onFragmentResume();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        CoolLog.d(TAG,"onFragmentPause...");
    }

    @Override
    public void onDestroy() {
        // Drops a queued delayed load so the handler cannot rebuild views after the fragment is
        // destroyed.
        mHandler.removeMessages(MSG_REFRESH_UI);
        super.onDestroy();
    }

    /**
     * 顶栏按钮的点击事件
     * @param v 顶栏View对象
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // TitleBar部分取消按钮
            case R.id.back:
            case R.id.batch_back:
                doFinish();
                break;
            // 分享
            case R.id.playback_titlebar_share:
            case R.id.playback_titlebar_shareimage:
                doShare();
                break;
            // 搜索按钮
            case R.id.playback_actionbar_search:
                doSearch();
                break;

            default:
                break;
        }
    }

    private void doShare() {
        Toast.makeText(mCtx, "do share", Toast.LENGTH_SHORT).show();
    }

    private void doSearch() {
        CPFragmentManager.getInstance((CPBaseActivity) mActivity).startFragment(SearchActivity.class, null);
    }

    /**
     * 取消按钮的返回操作
     */
    private void doFinish() {
        // In selection mode, back only ends the action mode and keeps the screen open. Otherwise,
        // or with no adapter yet, the fragment finishes.
        if (mRadioDetailListViewAdapter != null) {
            if (mRadioDetailListViewAdapter.isSelectedMode()) {
                CoolLog.d(TAG,"do finishActionMode..");
                mRadioDetailListViewAdapter.finishActionMode();
            } else {
                finish();
            }
        }else {
            finish();
        }
    }

    @Override
    public void onGetRadioList(RadioList radioList) {

    }

    @Override
    public void onGetArtistChannel(Channel mChannel) {
        // A null or empty result changes nothing: the waiting icon stays and IsLoad remains false.
        if (mChannel != null && mChannel.getItems() != null && mChannel.getItems().size() > 0) {
            IsLoad = true;
            mWaitingProgress.setVisibility(View.GONE); 
            // Page 1 replaces the list with the channel's items. Later pages append to the
            // previously sorted list and the whole list is sorted again, so new songs interleave
            // with earlier ones by key.
            if (mPageNo == 1) {
                mSongList = mChannel.getItems();
                // 获取歌曲名称的拼音使用
                mSongList = getSongMusic(mSongList);
                updateData(mSongList);
            } else {
                mSongList.addAll(mChannel.getItems());
                // 获取歌曲名称的拼音使用
                mSongList = getSongMusic(mSongList);
                updateData(mSongList);
            }

        }
    }

    @Override
    public void onGetPublicChannel(Channel mChannel) {
        CoolLog.d(TAG,"Enter onGetPublicChannel...");
        // Handled the same way as onGetArtistChannel, applied to public-channel results.
        if (mChannel != null && mChannel.getItems() != null && mChannel.getItems().size() > 0) {
            IsLoad = true;
            mWaitingProgress.setVisibility(View.GONE); 
            if (mPageNo == 1) {
                mSongList = mChannel.getItems();

                // 获取歌曲名称的拼音使用
                mSongList = getSongMusic(mSongList);
                updateData(mSongList);
            } else {
                CoolLog.d(TAG,"mPageNo:"+mPageNo);
                mSongList.addAll(mChannel.getItems());
                // 获取歌曲名称的拼音使用
                mSongList = getSongMusic(mSongList);
                updateData(mSongList);
            }

        }
    }

    /**
     * 按歌曲名称拼音首字母排序
     * @param musicList 详细列表数据源
     * @return  List<Music> 排序后的详细列表数据源
     */
    private List<Music> getSongMusic(List<Music> musicList) {
        // Overwrites each song's mRank with StringUtil.cn2py of its display name (second argument
        // 1), groups songs by that key, then emits the groups in CHAR_TABLE order, keeping input
        // order within a group. Only keys found in CHAR_TABLE reach the result. Example: with the
        // table starting 'A','B' and keys B, A, B, the output order is A, B, B.
        HashMap<String, Integer> mPos = new HashMap<String, Integer>();
        HashMap<String, ArrayList<Music>> hash = new HashMap<String, ArrayList<Music>>();
        List<Music> mMusicList = new ArrayList<Music>();
        for (int i = 0; i < musicList.size(); i++) {
            Music mMusic = musicList.get(i);
            // The Music objects themselves are mutated, so mRank also changes in the caller's
            // list.
            String alphOrder = StringUtil.cn2py(MusicUtils.getOnlineSongName(mCtx, mMusic.mTitle), 1);
            mMusic.mRank = alphOrder;
            mMusicList.add(mMusic);
        }

        for (int j = 0; j < mMusicList.size(); j++) {
            Music mMusic = mMusicList.get(j);
            if (hash.get(mMusic.mRank) == null) {
                hash.put(mMusic.mRank, new ArrayList<Music>());
            }
            hash.get(mMusic.mRank).add(mMusic);

        }
        // 清空列表重新填充数据
        mMusicList.clear();

        // Running start position of each group in the output, recorded in mPos. In the example
        // above it is 0 for A and 1 for B.
        int sectionIndex = 0;
        for (int k = 0; k < Utils.CHAR_TABLE.length; k++) {

            if (hash.size() != 0) {
                // 取得table中的value：'A','B'.."#"
                String s = Utils.CHAR_TABLE[k];
                if (hash.get(s) != null) {
                    mPos.put(s, sectionIndex);

                    mMusicList.addAll(hash.get(s));
                    sectionIndex = sectionIndex + hash.get(s).size();
                    hash.get(s).clear();

                }
            }

        }
        return mMusicList;
    }

    @Override
    public int getContentRootLayout() {
        return R.layout.mmmusic_radio_detail_layout;
    }

    @Override
    public void setContentRootView(View mContentView) {
        this.mContentView = mContentView;
    }

}
