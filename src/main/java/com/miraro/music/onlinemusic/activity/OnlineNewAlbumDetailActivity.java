/*
 * Shows one online album's tracks in a list, with actions to shuffle-play, download, add as a
 * playlist, share and close. onCreateView binds views, builds image options, creates the list
 * adapter only when the network-disabled UI is hidden, and paints the blurred background.
 * onLoadData then reads the albumId argument and asks the AlbumManager for the album
 * asynchronously, with this fragment as listener. onGetAlbum fills the title, song count, song
 * list, adapter and cover image and sets IsLoad. Until an album arrives, refreshViews may schedule
 * MSG_REFRESH_UI, which rebuilds the adapter and repeats the request, and the shuffle, download
 * and add actions do nothing.
 */
package com.miraro.music.onlinemusic.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.music.model.Album;
import com.baidu.music.model.AlbumList;
import com.baidu.music.model.Music;
import com.baidu.music.onlinedata.AlbumManager;
import com.baidu.music.onlinedata.OnlineManagerEngine;
import com.miraro.music.R;
import com.miraro.music.common.view.LoadListView;
import com.miraro.music.common.view.NetworkDisableView;
import com.miraro.music.common.view.progressbar.CircularProgressBar;
import com.miraro.music.main.baseclass.AbstractCPBaseSlidingBatchFragment;
import com.miraro.music.main.logic.ImageManager.BasicImageManager;
import com.miraro.music.mymusic.adapter.PlaylistInfo;
import com.miraro.music.mymusic.utils.LocalUtil;
import com.miraro.music.onlinemusic.adapter.NewAlbumDetailListViewAdapter;
import com.miraro.music.onlinemusic.layout.AbstractLayout;
import com.miraro.music.onlinemusic.logic.gaussBitmapManager.GaussBitmapManager;
import com.miraro.music.player.PlayUtils;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;
import com.miraro.music.utils.MusicUtils;
import com.miraro.music.utils.StringUtil;
import com.miraro.music.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OnlineNewAlbumDetailActivity extends AbstractCPBaseSlidingBatchFragment implements AbstractLayout,
        View.OnClickListener, AlbumManager.AlbumListener {
    private static final String TAG = LogHelper.__FILE__();

    /**
     * Message id for the delayed reload; refreshViews removes any earlier one before posting, so
     * at most one is pending, and onDestroy removes it.
     */
    private final static int MSG_REFRESH_UI = 1000;

    private Fragment mFragment;
    private static int PAGE_SIZE = 20;
    private LayoutInflater mInflater;

    private View mContentView;
    private ImageView mTopImageView;
    private ImageView mPlaybackBlurImage;
    private ImageView mBackView, mBatchBackView;
    private View mWaitingProgress;
    private View mShareButton;
    private View mShareView;

    private Activity mActivity;
    private Context mCtx;
    private LoadListView mRecommendDetailListView;
    private NewAlbumDetailListViewAdapter mNewAlbumDetailListViewAdapter;
    private TextView mRandomNumber;
    private RelativeLayout mRandomPlayLayout;
    private ImageView mOnlineMusicDownloadImageView, mOnlineMusicAddImageView;
    private NetworkDisableView mNetworkDisableView;
    private CircularProgressBar mCommonProgressbar;

    private String mTopicId;
    private String mArtistId;
    private String mAlbumId;
    private int mRecommendType;
    private boolean isNetworkEnable;
    /**
     * Starts empty and is replaced by the album's item list in onGetAlbum; doRandomPlay,
     * doPlaylistAdd and doPlayListDownload return early while it is empty.
     */
    private List<Music> mSongList = new ArrayList<Music>();
    private TextView mSongTitleView;
    private TextView mSongSubTitleView;
    private int mPageNo = 1;
    /**
     * Parsed from the albumId argument; it stays 0 when the fragment has no arguments, and
     * initData still sends the request with that value.
     */
    private long mAlbumID;

    private String mTitle;// 标题
    private String mDescription;// 描述
    private String mUrl;

    /**
     * Set true by the first non-null album and never reset here, so once an album arrives
     * refreshViews schedules no more reloads.
     */
    private boolean IsLoad = false;

    private DisplayImageOptions options;
    /**
     * Delay in milliseconds before the handler reloads; a refresh at time t makes the reload run
     * at t + 2000 ms.
     */
    private static final int REFRESH_UI_TIME = 2000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        CoolLog.d(TAG, "Enter OnlineRadioDetailActivity onCreateView ");
        mCtx = mActivity = getActivity();
        mFragment = this;
        // initViews must come before setupLayout, which writes to mPlaybackBlurImage found during
        // initViews.
        initViews();
        setupLayout();
        initDefaultWord();
        return v;
    }

    public void onLoadData() {
        super.onLoadData();
        initData();

    }

    @Override
    public void initViews() {
        initImageCache();
        findView();
        // With the network-disabled UI showing, the shuffle, download and add controls are hidden
        // and no adapter is built, so mNewAlbumDetailListViewAdapter stays null until a
        // MSG_REFRESH_UI reload calls initView.
        if (!isNetworkEnable) {
            mRandomPlayLayout.setVisibility(View.GONE);
            mOnlineMusicDownloadImageView.setVisibility(View.GONE);
            mOnlineMusicAddImageView.setVisibility(View.GONE);
        } else {
            initView();
        }
    }

    @Override
    public void findView() {
        mBackView = (ImageView) mContentView.findViewById(R.id.back);
        mBackView.setOnClickListener(this);
        mBatchBackView = (ImageView) mContentView.findViewById(R.id.batch_back);
        mBatchBackView.setOnClickListener(this);
        mShareButton = mContentView.findViewById(R.id.playback_titlebar_shareimage);
        mShareView = mContentView.findViewById(R.id.playback_titlebar_share);
        mSongTitleView = (TextView) mContentView.findViewById(R.id.playback_titlebar_songtitle);
        mWaitingProgress = mContentView.findViewById(R.id.layer_waiting_load);
        mCommonProgressbar = (CircularProgressBar) mContentView.findViewById(R.id.common_progress);
        mPlaybackBlurImage = (ImageView) mContentView.findViewById(R.id.common_blur_image);
        mTopImageView = (ImageView) mContentView.findViewById(R.id.topic_detail_pic);
        mRandomPlayLayout = (RelativeLayout) mContentView.findViewById(R.id.random_play_layout_outer);
        mRandomPlayLayout.setOnClickListener(this);
        mRandomNumber = (TextView) mContentView.findViewById(R.id.random_num);
        mRecommendDetailListView = (LoadListView) mContentView.findViewById(R.id.radio_play_list_view);
        mOnlineMusicDownloadImageView = (ImageView) mContentView.findViewById(R.id.online_playlist_download);
        mOnlineMusicDownloadImageView.setOnClickListener(this);
        mOnlineMusicAddImageView = (ImageView) mContentView.findViewById(R.id.online_playlist_add);
        mOnlineMusicAddImageView.setOnClickListener(this);

        mNetworkDisableView = (NetworkDisableView) mContentView.findViewById(R.id.network_disable_layout);
        // show() runs before the check, and the result is kept in isNetworkEnable for initViews to
        // branch on.
        mNetworkDisableView.show();
        if (mNetworkDisableView.isNetWorkDisableUIShow()) {
            isNetworkEnable = false;
        } else {
            isNetworkEnable = true;
        }
    }

    @Override
    public void initView() {
        initAdapter();
    }

    private void initImageCache() {
        // Empty or failing image URIs fall back to the default playlist drawable; loaded images
        // are cached both in memory and on disk.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.mmmusic_playlist_image_default)
                .showImageOnFail(R.drawable.mmmusic_playlist_image_default).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).build();
    }

    public void initData() {
        Bundle data = getArguments();
        if (data != null) {
            // Long.parseLong throws NumberFormatException when the albumId entry is missing or not
            // a decimal number: "12345" parses, but "" does not.
            mAlbumID = Long.parseLong(data.getString("albumId"));
            CoolLog.d(TAG, "mAlbumID:" + mAlbumID);
        }

        // This only starts the request; the album arrives later through onGetAlbum on this
        // listener.
        OnlineManagerEngine.getInstance(mActivity).getAlbumManager(mActivity).getAlbumAsync(mActivity, mAlbumID, this);
    }

    @Override
    protected void refreshViews() {
        mNetworkDisableView.show();
        // Reloads are scheduled only while the network-disabled UI is hidden and no album has
        // arrived; download and add are made visible again because initViews may have hidden them.
        if (!mNetworkDisableView.isNetWorkDisableUIShow() && !IsLoad) {
            mWaitingProgress.setVisibility(View.VISIBLE);
            mOnlineMusicDownloadImageView.setVisibility(View.VISIBLE);
            mOnlineMusicAddImageView.setVisibility(View.VISIBLE);
            if (mHandler.hasMessages(MSG_REFRESH_UI)) {
                mHandler.removeMessages(MSG_REFRESH_UI);
            }
            mHandler.sendEmptyMessageDelayed(MSG_REFRESH_UI, REFRESH_UI_TIME);
        }
    }

    private void updateData(List<Music> list) {
        // While no adapter exists the list is not shown; onGetAlbum only calls this with a
        // non-empty item list.
        if (mNewAlbumDetailListViewAdapter != null) {
            mNewAlbumDetailListViewAdapter.updateData(list);
        }
        CoolLog.d(TAG, "list size:" + list.size());
    }

    private void setTitle(String title) {
        if (mNewAlbumDetailListViewAdapter != null) {
            mNewAlbumDetailListViewAdapter.setTitle(title);
        }

    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_REFRESH_UI:
                // Builds a fresh adapter over the current mSongList and attaches it to the list
                // view, then repeats the album request, whose result again lands in onGetAlbum.
                initView();
                initData();
                break;
            }

        }
    };

    public void initAdapter() {
        initListViewAdapter();

    }

    @Override
    public void initEvents() {

    }

    @Override
    public void setupLayout() {

        Bitmap bm = GaussBitmapManager.getInstance().getCurrentbkImage(mActivity);
        if (bm != null) {
            mPlaybackBlurImage.setImageBitmap(bm);
        }
    }

    private void initDefaultWord() {

    }

    private void initListViewAdapter() {

        // The adapter receives the current mSongList reference; onGetAlbum later points mSongList
        // at the album's list and hands it over through updateData.
        mNewAlbumDetailListViewAdapter = new NewAlbumDetailListViewAdapter(mActivity, mFragment, mContentView,
                mSongList);
        mRecommendDetailListView.setAdapter(mNewAlbumDetailListViewAdapter);
        mRecommendDetailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        mRecommendDetailListView.setOnTopOrBottomListener(new LoadListView.OnScrollTopOrBottomListener() {
            @Override
            public void onScrollTop() {
               
            }

            @Override
            public void onScrollBottom() {
                CoolLog.d(TAG, "Enter onScrollBottom...");
                // Advances mPageNo by one for each time the bottom is reached; this listener sends
                // no request itself.
                mPageNo++;
            }
        });
    }

    @Override
    public void onFragmentResume() {
        CoolLog.d(TAG, "onFragmentResume");
        super.onFragmentResume();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        CoolLog.d(TAG, "onPause");
    }

    @Override
    public void onDestroy() {
        // Only MSG_REFRESH_UI is removed, which stops a pending reload from rebuilding the adapter
        // after destruction.
        mHandler.removeMessages(MSG_REFRESH_UI);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        switch (viewId) {
        case R.id.playback_titlebar_share:
        case R.id.playback_titlebar_shareimage:
            doShare();
            break;
        case R.id.online_playlist_download:
            doPlayListDownload();
            break;
        case R.id.back:
        case R.id.batch_back:
            doFinish();
            break;
        case R.id.random_play_layout_outer:
            doRandomPlay();
            break;
        case R.id.online_playlist_add:
            doPlaylistAdd();
            break;
        default:
            break;
        }

    }

    private void doShare() {
        Toast.makeText(mCtx, "do share", Toast.LENGTH_SHORT).show();
    }

    private void doRandomPlay() {
        if (mSongList != null && mSongList.size() > 0) {
            // Needs at least one song; the whole album list is handed to PlayUtils.shuffleAll.
            PlayUtils.shuffleAll(mActivity, mSongList, true);
        }
    }

    /**
     * Returns without any feedback until onGetAlbum has supplied songs.
     */
    private void doPlaylistAdd() {

        if (mSongList == null || mSongList.size() == 0) {
            return;
        }

        // Title and description come from the last album received, and the cover URL serves as
        // both picture path and source.
        PlaylistInfo mPlayListInfo = new PlaylistInfo();
        mPlayListInfo.setName(mTitle);
        mPlayListInfo.setDetails(mDescription);
        mPlayListInfo.setMusicList(mSongList);
        mPlayListInfo.setPicpath(mUrl);
        mPlayListInfo.setComefrom(mUrl);

        LocalUtil.addOnlinePlaylistToPlaylist(mActivity, mPlayListInfo);
        Toast.makeText(mActivity, mActivity.getString(R.string.add_to_playlist_success), Toast.LENGTH_SHORT).show();
    }

    private void doPlayListDownload() {

        if (mSongList == null || mSongList.size() == 0) {
            return;
        }
        LocalUtil.download(mActivity, mSongList);
    }

    /**
     * A back press in selection mode ends that mode and keeps the screen open. Otherwise it closes
     * the fragment, including when no adapter exists because the network was off at creation.
     */
    private void doFinish() {
        if (mNewAlbumDetailListViewAdapter != null) {
            boolean isselected = mNewAlbumDetailListViewAdapter.isSelectedMode();
            if (isselected) {
                mNewAlbumDetailListViewAdapter.finishActionMode();
            } else {
                finish();
            }
        } else {
            finish();
        }

    }

    @Override
    public int getContentRootLayout() {
        return R.layout.mmmusic_recommend_detail_layout;
    }

    @Override
    public void setContentRootView(View contentView) {
        mContentView = contentView;
    }

    @Override
    public void onGetAlbum(Album mAlbum) {
        CoolLog.d(TAG, "Enter onGetAlbum...");
        if (mAlbum != null) {
            IsLoad = true;
            this.mSongTitleView.setText(mAlbum.mTitle);
            mWaitingProgress.setVisibility(View.GONE);
            mUrl = mAlbum.mPicBig;
        }

        if (mAlbum != null && mAlbum.getItems() != null && mAlbum.getItems().size() > 0) {
            // The item count both picks the plural form and fills the format argument: 12 items
            // give the form for 12, with 12 inserted.
            mRandomNumber.setText(mActivity.getResources().getQuantityString(R.plurals.music_random_all_count,
                    mAlbum.getItems().size(), mAlbum.getItems().size()));
            // mSongList now refers to the album's own list, so the shuffle, download and add
            // actions work on exactly what the adapter was given.
            mSongList = mAlbum.getItems();
            mDescription = mAlbum.mDescription;
            mTitle = mAlbum.mTitle;
            setTitle(mAlbum.mTitle);
            updateData(mSongList);
        }
        // An absent or empty cover URL skips loading and leaves mTopImageView as it was.
        if (mUrl != null && !mUrl.equals("")) {
            CoolLog.d(TAG, "mUrl:" + mUrl);
            BasicImageManager.getInstance().displayImage(mUrl, mTopImageView, options);
        }

    }

    @Override
    public void onGetAlbumList(AlbumList mAlbumList) {

    }

    @Override
    public void onGetNewAlbumList(AlbumList mNewAlbumList) {

    }

    /**
     * Orders songs by the key StringUtil.cn2py returns for each song name and writes that key into
     * each Music's mRank, so the input objects are changed. Songs are grouped by key, keeping
     * input order within a group, and the groups are emitted in Utils.CHAR_TABLE order. A song
     * whose key matches no CHAR_TABLE entry is left out. With keys B, A, B and A listed before B,
     * the result is A, B, B.
     */
    private List<Music> getSongMusic(List<Music> listMusic) {
        HashMap<String, Integer> mPos = new HashMap<String, Integer>();
        HashMap<String, ArrayList<Music>> hash = new HashMap<String, ArrayList<Music>>();
        List<Music> mMusicList = new ArrayList<Music>();
        for (int i = 0; i < listMusic.size(); i++) {
            Music m = listMusic.get(i);
            String alphOrder = StringUtil.cn2py(MusicUtils.getOnlineSongName(mCtx, m.mTitle), 1);
            m.mRank = alphOrder;
            mMusicList.add(m);
        }
        for (int i = 0; i < mMusicList.size(); i++) {
            Music music = mMusicList.get(i);
            if (hash.get(music.mRank) == null) {
                hash.put(music.mRank, new ArrayList<Music>());
            }
            hash.get(music.mRank).add(music);
        }
        mMusicList.clear();
        for (int j = 0; j < Utils.CHAR_TABLE.length; j++) {
            // Groups are emptied but their keys are never removed, so this break fires only for
            // empty input.
            if (hash.size() == 0)
                break;
            String chars = Utils.CHAR_TABLE[j];
            if (hash.get(chars) != null) {
                mPos.put(chars, mMusicList.size());
                mMusicList.addAll(hash.get(chars));
                // Emptying the group after copying keeps a repeated CHAR_TABLE entry from adding
                // the same songs twice.
                hash.get(chars).clear();
            }
        }
        return mMusicList;
    }

}
