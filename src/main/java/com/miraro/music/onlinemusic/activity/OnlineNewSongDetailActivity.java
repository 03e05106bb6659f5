/*
 * Shows a list of fresh songs fetched from the online music engine, together with controls to
 * shuffle, add to a playlist, download, share and go back. onCreateView finds the views inside
 * mContentView, which setContentRootView must set before this runs, and then checks the network
 * banner to decide whether to build the adapter now. onLoadData and the delayed reload both call
 * initData, which asks the engine for songs and names this fragment as the listener, so results
 * arrive in onGetFreshMusic. onGetFreshMusic fills mSongList, pushes it to the adapter and updates
 * the count label and header image. Every toolbar action works on that same mSongList.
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

import com.baidu.music.model.Music;
import com.baidu.music.model.MusicList;
import com.baidu.music.onlinedata.FreshMusicManager;
import com.baidu.music.onlinedata.OnlineManagerEngine;
import com.miraro.music.R;
import com.miraro.music.common.view.LoadListView;
import com.miraro.music.common.view.NetworkDisableView;
import com.miraro.music.common.view.progressbar.CircularProgressBar;
import com.miraro.music.discovery.view.PlaybackImageView;
import com.miraro.music.main.baseclass.AbstractCPBaseSlidingBatchFragment;
import com.miraro.music.mymusic.adapter.PlaylistInfo;
import com.miraro.music.mymusic.utils.LocalUtil;
import com.miraro.music.onlinemusic.adapter.NewSongDetailListViewAdapter;
import com.miraro.music.onlinemusic.layout.AbstractLayout;
import com.miraro.music.onlinemusic.logic.gaussBitmapManager.GaussBitmapManager;
import com.miraro.music.onlinemusic.utils.BottomImageUrlFetch;
import com.miraro.music.player.PlayUtils;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class OnlineNewSongDetailActivity extends AbstractCPBaseSlidingBatchFragment implements
        AbstractLayout, View.OnClickListener, FreshMusicManager.FreshMusicListener {
    private static final String TAG = LogHelper.__FILE__();
    private View mShareButton;
    private View mShareView;
    private TextView mSongTitleView;
    private TextView mSongSubTitleView;
    private View mWaitingProgress;
    private CircularProgressBar mCommonProgressbar;
    private ImageView mPlaybackBlurImage;
    private PlaybackImageView mTopImageView;
    private ImageView mBackView;
    private ImageView mBatchBackView;

    private RelativeLayout mRandomPlayLayout;
    private LoadListView mNewSongDetailListView;
    private NewSongDetailListViewAdapter mNewSongDetailListViewAdapter;
    /**
     * Holds the songs on screen. The first page replaces it with the returned list object, later
     * pages append to it, and shuffle, add-to-playlist and download all read it.
     */
    private List<Music> mSongList = new ArrayList<Music>();

    private DisplayImageOptions options;
    private int mRecommendType;
    private static int PAGE_SIZE = 20;
    /**
     * Starts at 1. Any value other than 1 makes the next result append to mSongList instead of
     * replacing it.
     */
    private int mPageNo = 1;
    private String mArtistId;
    private String mAlbumId;
    private String mTopicId;
    private String mTitle;
    private String mDescription;
    private Activity mActivity;
    private LayoutInflater mInflater;
    private Fragment mFragment;

    private ImageView mOnlineMusicDownloadImageView;
    private ImageView mOnlineMusicAddImageView;
    private View mContentView;
    private Context mCtx;
    /**
     * Set by findView as the inverse of whether the network-disabled banner is showing after
     * show() is called.
     */
    private boolean isNetworkEnable;
    private NetworkDisableView mNetworkDisableView;

    private static final int MSG_REFRESH_UI = 1000;
    /**
     * Delay in milliseconds before the queued reload message is handled.
     */
    private static final int REFRESH_UI_TIME = 2000;// 2s
    private TextView mRandomNumber;
    private String mUrl;
    /**
     * Becomes true only after a non-empty result arrives. From then on refreshViews stops
     * scheduling reloads.
     */
    private boolean IsLoad = false;

    /**
     * Handles the delayed reload that refreshViews posts: it builds a fresh adapter and then
     * issues a new fetch.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch(msg.what) {
                case MSG_REFRESH_UI:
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
        // mCtx and mActivity both keep the host activity for the later click handlers, the
        // callback and the adapter.
        mCtx = mActivity = getActivity();
        mFragment=this;
        // initViews must run before setupLayout, because findView is what assigns
        // mPlaybackBlurImage.
        initViews();
        setupLayout();
        initDefaultWord();
        return v;
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        initData();
    }

    @Override
    public void initViews() {
        initImageCache();
        findView();

        // When offline, the shuffle, download and add controls are hidden and no adapter is
        // created. refreshViews later shows download and add again and schedules the adapter
        // build.
        if(!isNetworkEnable) {
            mRandomPlayLayout.setVisibility(View.GONE);
            mOnlineMusicDownloadImageView.setVisibility(View.GONE);
            mOnlineMusicAddImageView.setVisibility(View.GONE);
        } else {
            initView();
        }
    }

    @Override
    public void findView() {
        mBackView = (ImageView)mContentView.findViewById(R.id.back);
        mBackView.setOnClickListener(this);

        mBatchBackView = (ImageView)mContentView.findViewById(R.id.batch_back);
        mBatchBackView.setOnClickListener(this);

        mShareButton = mContentView.findViewById(R.id.playback_titlebar_shareimage);
        mShareView = mContentView.findViewById(R.id.playback_titlebar_share);
        mSongTitleView = (TextView)mContentView.findViewById(R.id.playback_titlebar_songtitle);
        mWaitingProgress = mContentView.findViewById(R.id.layer_waiting_load);
        mCommonProgressbar = (CircularProgressBar)mContentView.findViewById(R.id.common_progress);

        mPlaybackBlurImage = (ImageView)mContentView.findViewById(R.id.common_blur_image);
        mTopImageView = (PlaybackImageView)mContentView.findViewById(R.id.topic_detail_pic);
        mRandomPlayLayout = (RelativeLayout)mContentView.findViewById(R.id.random_play_layout_outer);
        mRandomPlayLayout.setOnClickListener(this);
        mRandomNumber = (TextView)mContentView.findViewById(R.id.random_num);

        mNewSongDetailListView  = (LoadListView)mContentView.findViewById(R.id.radio_play_list_view);
        mOnlineMusicDownloadImageView = (ImageView)mContentView.findViewById(R.id.online_playlist_download);
        mOnlineMusicDownloadImageView.setOnClickListener(this);

        mOnlineMusicAddImageView= (ImageView)mContentView.findViewById(R.id.online_playlist_add);
        mOnlineMusicAddImageView.setOnClickListener(this);

        mNetworkDisableView = (NetworkDisableView) mContentView.findViewById(R.id.network_disable_layout);

        // show() is called first so that isNetWorkDisableUIShow reports the current state when it
        // is queried.
        mNetworkDisableView.show();

        if (!mNetworkDisableView.isNetWorkDisableUIShow()) {
            isNetworkEnable = true;
        } else {
            isNetworkEnable = false;
        }
    }

    @Override
    public void initView() {

        initAdapter();
    }

    private void initImageCache() {
        options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.mmmusic_playlist_image_default)
        .showImageOnFail(R.drawable.mmmusic_playlist_image_default).cacheInMemory(true)
        .cacheOnDisk(true).considerExifParams(true)
        .build();
    }

    @Override
    public void initData() {
        // The call is asynchronous. Results come back through onGetFreshMusic because this
        // fragment is passed as the listener.
        OnlineManagerEngine.getInstance(mActivity)
        .getFreshMusicManager(mActivity)
        .getFreshMusicListAsync(mActivity, 100, this);
    }

    @Override
    protected void refreshViews() {
        mNetworkDisableView.show();

        if (!mNetworkDisableView.isNetWorkDisableUIShow()) {
            // Runs only before the first successful load: it shows the waiting spinner and the
            // download and add buttons, then queues a single reload.
            if(!IsLoad) {
                mWaitingProgress.setVisibility(View.VISIBLE);
                mOnlineMusicDownloadImageView.setVisibility(View.VISIBLE);
                mOnlineMusicAddImageView.setVisibility(View.VISIBLE);

                // Dropping any pending message keeps exactly one reload queued. For example,
                // refreshes at 0s and 1s produce a single reload at 3s, not two reloads.
                if (mHandler.hasMessages(MSG_REFRESH_UI)) {
                    mHandler.removeMessages(MSG_REFRESH_UI);
                }
                mHandler.sendEmptyMessageDelayed(MSG_REFRESH_UI, REFRESH_UI_TIME);
            }
        }
    }

    /**
     * Logs the size even when there is no adapter, so list must not be null.
     */
    private void updateData(List<Music> list) {
        if(null != mNewSongDetailListViewAdapter){
            mNewSongDetailListViewAdapter.updateData(list);
        }
        CoolLog.d(TAG,"list size:"+list.size());
    }

    private void setTitle(String title){
        if(null != mNewSongDetailListViewAdapter){
            mNewSongDetailListViewAdapter.setTitle(title);
        }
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

        // Uses the blurred background bitmap from GaussBitmapManager. If none is available, the
        // layout's default image is left in place.
        Bitmap bm = GaussBitmapManager.getInstance().getCurrentbkImage(mActivity);
        if(bm!=null)
            mPlaybackBlurImage.setImageBitmap(bm);

    }

    private void initDefaultWord(){
    }

    private void initListViewAdapter(){
        // The adapter receives the mSongList reference that exists at this moment. onGetFreshMusic
        // can later swap mSongList for a new list, which is why data is pushed with updateData
        // rather than relying on the shared reference.
        mNewSongDetailListViewAdapter = new NewSongDetailListViewAdapter(mActivity,mFragment,mSongList);
        mNewSongDetailListView.setAdapter(mNewSongDetailListViewAdapter);

        mNewSongDetailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
            }
        });

        mNewSongDetailListView.setOnTopOrBottomListener(new LoadListView.OnScrollTopOrBottomListener() {

            @Override
            public void onScrollTop() {
            }

            @Override
            public void onScrollBottom() {

                CoolLog.d(TAG, "Enter onScrollBottom...");

                // The page only advances outside selection mode, so scrolling while
                // batch-selecting does not switch later results to appending.
                if (!mNewSongDetailListViewAdapter.isSelectedMode()) {
                    mPageNo++;
                }
            }

        });
    }

    @Override
    public void onFragmentResume() {
        CoolLog.d(TAG,"onFragmentResume");
        super.onFragmentResume();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        CoolLog.d(TAG,"onPause");
    }
    @Override
    public void onDestroy() {
        // Clears the pending reload so that initView and initData do not run after the fragment is
        // destroyed.
        mHandler.removeMessages(MSG_REFRESH_UI);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {

        // Paired view ids share a handler: both share views go to doShare, and both back buttons
        // go to doFinish.
        switch(view.getId()){
            case R.id.playback_titlebar_shareimage:
            case R.id.playback_titlebar_share:
                doShare();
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
                
            case R.id.online_playlist_download:
                doPlayListDownload();
                break;
            default:
                break;
        }
    }

    private void doShare(){

        Toast.makeText(mCtx, "do share", Toast.LENGTH_SHORT).show();

    }
    private void doRandomPlay() {
        // Shuffle-plays the whole current list, and does nothing when the list is empty.
        if (null != mSongList && mSongList.size() > 0) {
            PlayUtils.shuffleAll(mActivity, mSongList, true);
        }
    }

    private void doPlaylistAdd() {
        if(null == mSongList || mSongList.size() == 0) {
            return;
        }

        // mUrl is the first song's small picture URL, set in onGetFreshMusic. The empty check
        // above ensures it was assigned before it is used as both the picture path and the source.
        PlaylistInfo mPlayListInfo = new PlaylistInfo();
        mPlayListInfo.setName(mActivity.getResources().getString(R.string.mmmusic_new_song_title));
        mPlayListInfo.setDetails(mDescription);
        mPlayListInfo.setMusicList(mSongList);
        mPlayListInfo.setPicpath(mUrl);
        mPlayListInfo.setComefrom(mUrl);

        LocalUtil.addOnlinePlaylistToPlaylist(mActivity, mPlayListInfo);
        Toast.makeText(mActivity, mActivity.getString(R.string.add_to_playlist_success), Toast.LENGTH_SHORT).show();
    }

    private void doPlayListDownload() {
        if(null == mSongList || mSongList.size() == 0) {
            return;
        }
        // Hands every song in the current list to LocalUtil for download in one call.
        LocalUtil.download(mActivity, mSongList);
    }

    private void doFinish(){
        // In selection mode, back only leaves that mode. A second back then finishes the screen.
        if(null != mNewSongDetailListViewAdapter) {
            if(mNewSongDetailListViewAdapter.isSelectedMode()) {
                mNewSongDetailListViewAdapter.finishActionMode();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public int getContentRootLayout() {
        return R.layout.mmmusic_new_song_detail_layout;
    }

    @Override
    public void setContentRootView(View mContentView) {
        // This root view must be stored before findView runs, because every view lookup goes
        // through it.
        this.mContentView = mContentView;

    }

    @Override
    public void onGetFreshMusic(MusicList musicList) {
        CoolLog.d(TAG, "Enter onGetTopList...");
        // The title is set on every callback, including empty or failed results.
        mSongTitleView.setText(R.string.mmmusic_new_song_title);
        setTitle(mActivity.getResources().getString(R.string.mmmusic_new_song_title));
        // A null or empty result leaves mSongList and IsLoad unchanged, so refreshViews keeps
        // scheduling reloads.
        if ((musicList != null) && (musicList.getItems() != null)
                && (musicList.getItems().size() > 0)) {
            IsLoad = true;
            mWaitingProgress.setVisibility(View.GONE);
            // The adapter is still missing if the fragment was created while offline, so it is
            // built here before data is pushed.
            if (null == mNewSongDetailListViewAdapter) {
                initView();
            }
            // On page 1, mSongList becomes the returned list object itself. Later pages call
            // addAll on that same object.
            if(mPageNo == 1) {
                mSongList = musicList.getItems();
                updateData(mSongList);
            } else {
                mSongList.addAll(musicList.getItems());
                updateData(mSongList);
            }
        }
        
        // The count comes from mSongList, so it covers earlier data even when this result was
        // empty. For example, 20 songs produce the plural string for 20, and the first song
        // supplies the header image and mUrl.
        final int count=mSongList.size();
        if (count!=0) {
            
            String strCount = mActivity.getResources().getQuantityString(R.plurals.music_random_all_count,count,count);
            mRandomNumber.setText(strCount);
            
            mUrl=mSongList.get(0).mPicSmall;
            mTopImageView.setDefaultImage(R.drawable.albumart_mp_unknown);
            mTopImageView.setImageFetcher(new BottomImageUrlFetch(mActivity));
            mTopImageView.setSettingAutoDownloadPic(true);
            mTopImageView.setImageMusic(mSongList.get(0));
        }
    }

}
