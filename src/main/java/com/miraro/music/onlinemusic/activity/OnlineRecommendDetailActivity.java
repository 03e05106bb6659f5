/*
 * Shows the songs of one online album or topic in a list with shuffle-play, download and
 * add-to-playlist actions. onCreateView finds the views and checks the network through
 * NetworkDisableView, building the list adapter only when online, and onLoadData calls initData,
 * which reads the fragment arguments and starts an async album or topic request with this fragment
 * as listener. onGetAlbum and onGetTopic replace mSongList, fill the title and song count, and set
 * IsLoad. While nothing has loaded, refreshViews queues a delayed MSG_REFRESH_UI on mHandler,
 * which rebuilds the adapter and runs initData again. The button handlers all act on whatever
 * mSongList holds at that moment.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.music.model.Album;
import com.baidu.music.model.AlbumList;
import com.baidu.music.model.Music;
import com.baidu.music.model.Topic;
import com.baidu.music.model.TopicList;
import com.baidu.music.onlinedata.AlbumManager;
import com.baidu.music.onlinedata.OnlineManagerEngine;
import com.baidu.music.onlinedata.TopicManager;
import com.miraro.music.R;
import com.miraro.music.common.view.LoadListView;
import com.miraro.music.common.view.NetworkDisableView;
import com.miraro.music.common.view.progressbar.CircularProgressBar;
import com.miraro.music.main.baseclass.AbstractCPBaseSlidingBatchFragment;
import com.miraro.music.main.logic.ImageManager.BasicImageManager;
import com.miraro.music.mymusic.adapter.PlaylistInfo;
import com.miraro.music.mymusic.utils.LocalUtil;
import com.miraro.music.onlinemusic.adapter.RecommendDetailListViewAdapter;
import com.miraro.music.onlinemusic.layout.AbstractLayout;
import com.miraro.music.onlinemusic.logic.gaussBitmapManager.GaussBitmapManager;
import com.miraro.music.player.PlayUtils;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;
import com.miraro.music.utils.MusicUtils;
import com.miraro.music.utils.StatisticUtils;
import com.miraro.music.utils.StringUtil;
import com.miraro.music.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OnlineRecommendDetailActivity extends AbstractCPBaseSlidingBatchFragment implements AbstractLayout,
		View.OnClickListener, AlbumManager.AlbumListener, TopicManager.TopicListener{

	private final static String TAG = LogHelper.__FILE__();	
	private Activity mActivity;
	private Context mCtx;
	private Fragment mFragment;
	private View mContentView;
	private String mUrl;
	private String mArtistId;
	private String mAlbumId;
	private String mTopicId;
	private DisplayImageOptions options;
	
	private ImageView mBackView;
	private ImageView mBatchBackView;
	private View mShareButton;
	private View mShareView;
	private TextView mSongTitleView;
	private TextView mSongSubTitleView;
	private View mWaitingProgress;
	private CircularProgressBar mCommonProgressbar;
	private ImageView mPlaybackBlurImage;
	private ImageView mTopImageView;
	private RelativeLayout mRandomPlayLayout;
	private TextView mRandomNumber;
	private LoadListView mRecommendDetailListView;
	private ImageView mOnlineMusicDownloadImageView;
	private ImageView mOnlineMusicAddImageView;
	private LayoutInflater mInflater;
	private RecommendDetailListViewAdapter mRecommendDetailListViewAdapter; 
	/**
	 * Read from the "recommendType" argument; initData uses it to pick which id argument to read:
	 * 1 artist, 2 album, 3 topic.
	 */
	private int mRecommendType;
	/**
	 * Set by findView from whether NetworkDisableView is showing its offline UI; initViews uses it
	 * to decide whether to build the adapter or hide the action controls.
	 */
	private boolean isNetworkEnable;
	private NetworkDisableView mNetworkDisableView;
	private String mTitle;
	private String mDescription;
	
	private static final int MSG_REFRESH_UI = 1000;
	
	/**
	 * Starts empty and is handed to the adapter at construction; the album and topic callbacks
	 * replace this reference instead of filling it, so new songs reach the adapter only through
	 * updateData.
	 */
	private List<Music> mSongList = new ArrayList<Music>();
	private static int PAGE_SIZE = 20;
	/**
	 * Starts at page 1 and is incremented by each onScrollBottom callback of the list.
	 */
	private int mPageNo = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container,
				savedInstanceState);
		
		CoolLog.d(TAG, "Enter OnlineRadioDetailActivity onCreateView ");
		
		// Both context fields point at the host activity; setupLayout and the later button
		// handlers read them, so they must be assigned before the init calls below.
		mCtx = mActivity = this.getActivity();
		mFragment = this;
		initViews();
		setupLayout();
		initDefaultWord();
		StatisticUtils.StatisticCount(mActivity,
				"count_online_banner", true);
		return v;
	}
	
	@Override
	public void onLoadData(){
		super.onLoadData();
		initData();
	}

	@Override
	public void initViews() {
		// The image options must exist before initData passes them to displayImage.
		initImageCache();
		
		this.findView();
		// Offline, the adapter is not built and the three action controls are hidden; refreshViews
		// shows download and add again, and the MSG_REFRESH_UI handler builds the adapter and
		// shows random play.
		if (!isNetworkEnable) {
			mRandomPlayLayout.setVisibility(View.GONE);
			mOnlineMusicDownloadImageView.setVisibility(View.GONE);
			mOnlineMusicAddImageView.setVisibility(View.GONE);
		} else {
			this.initView();
		}
		
	}

	@Override
	public void findView() {
		//title bar
		mBackView = (ImageView)mContentView.findViewById(R.id.back);
		// Both back views route to onClick and then doFinish.
		mBackView.setOnClickListener(this);
		
		mBatchBackView = (ImageView)mContentView.findViewById(R.id.batch_back);
		mBatchBackView.setOnClickListener(this);
		
		mShareButton = mContentView.findViewById(R.id.playback_titlebar_shareimage);
		mShareView = mContentView.findViewById(R.id.playback_titlebar_share);
		mSongTitleView = (TextView)mContentView.findViewById(R.id.playback_titlebar_songtitle);
		//middle view
		mWaitingProgress = mContentView.findViewById(R.id.layer_waiting_load);
		mCommonProgressbar = (CircularProgressBar)mContentView.findViewById(R.id.common_progress);
		
		mPlaybackBlurImage = (ImageView)mContentView.findViewById(R.id.common_blur_image);
		mTopImageView = (ImageView)mContentView.findViewById(R.id.topic_detail_pic);
	
		mRandomPlayLayout = (RelativeLayout)mContentView.findViewById(R.id.random_play_layout_outer);
		mRandomPlayLayout.setOnClickListener(this);
		mRandomNumber = (TextView)mContentView.findViewById(R.id.random_num);
		mRecommendDetailListView = (LoadListView)mContentView.findViewById(R.id.radio_play_list_view);
		
		//bottom
		mOnlineMusicDownloadImageView = (ImageView)mContentView.findViewById(R.id.online_playlist_download);
		mOnlineMusicDownloadImageView.setOnClickListener(this);
		mOnlineMusicAddImageView  = (ImageView)mContentView.findViewById(R.id.online_playlist_add);
		mOnlineMusicAddImageView.setOnClickListener(this);
		
		//network util view
		mNetworkDisableView = (NetworkDisableView) mContentView
				.findViewById(R.id.network_disable_layout);
		// show() runs first so isNetWorkDisableUIShow reflects the current network state; the
		// result becomes isNetworkEnable.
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
	
	@Override
	public void initAdapter() {
		initListViewAdapter();
	}

	@Override
	public void initEvents() {
	}

	@Override
	public void setupLayout() {
		// Uses the shared blurred background bitmap; when none is available the layout's own image
		// stays.
		Bitmap bm = GaussBitmapManager.getInstance().getCurrentbkImage(mActivity);
		
		if (bm != null) {
			mPlaybackBlurImage.setImageBitmap(bm);
		}
		
	}

	private void initDefaultWord(){
	}

	private void initImageCache(){
		// Empty URIs and failed loads both show the default playlist image; results are cached in
		// memory and on disk, and EXIF orientation is applied.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.mmmusic_playlist_image_default)
		.showImageOnFail(R.drawable.mmmusic_playlist_image_default).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.build();
	}

    @Override
    public void initData(){
    	
    	// With no arguments nothing is fetched and mUrl keeps its previous value, initially null.
    	// Each MSG_REFRESH_UI reload reads the arguments again.
    	Bundle data = getArguments();
    	if (data != null) {
    		mRecommendType = data.getInt("recommendType");
    		mUrl = data.getString("url");
    		CoolLog.d(TAG, "mRecommendType:" + mRecommendType);
    		switch(mRecommendType){
    		case 1: // artist
    			mArtistId = data.getString("artistId");
    			break;
    		case 2: // album
    			CoolLog.d(TAG, "Album>>>");
    			mAlbumId = data.getString("albumId");
    			// The album id must be numeric text, because Long.parseLong throws
    			// NumberFormatException otherwise; a null or empty id starts no request.
    			if(mAlbumId!=null&!TextUtils.isEmpty(mAlbumId)){
    				CoolLog.d(TAG, "Album>>>Engine");
    				OnlineManagerEngine.getInstance(mActivity).getAlbumManager(mActivity).getAlbumAsync(mActivity, Long.parseLong(mAlbumId), this);
    			}	
    			break;
    		case 3: // topic
    			CoolLog.d(TAG, "Topic>>>");
    			mTopicId = data.getString("topicId");
    			if(mTopicId!=null&!TextUtils.isEmpty(mTopicId)){
    				CoolLog.d(TAG, "Topic>>>Engine");
    				// Unlike the album id, the topic id is passed to the manager as a string.
    				OnlineManagerEngine.getInstance(mActivity).getTopicManager(mActivity).getTopicAsync(mActivity, mTopicId, this);
    			}
    			
    			break;
    		}
		}
    	// The header image is loaded only for a non-empty URL; otherwise mTopImageView keeps its
    	// layout image.
    	if(mUrl != null && !mUrl.equals("")){
    		CoolLog.d(TAG, "mUrl:" + mUrl);
        	BasicImageManager.getInstance().displayImage(mUrl, mTopImageView, options);
    	}
		
    }
    
    @Override
    protected void refreshViews() { 
		mNetworkDisableView.show();
		// Runs only when the network is now available and no album or topic has been received yet.
		if (!mNetworkDisableView.isNetWorkDisableUIShow() && !IsLoad) {
			// The waiting layer stays visible until onGetAlbum or onGetTopic hides it.
			mWaitingProgress.setVisibility(View.VISIBLE);
			mOnlineMusicDownloadImageView.setVisibility(View.VISIBLE);
			mOnlineMusicAddImageView.setVisibility(View.VISIBLE);
			// Removing any pending message first keeps at most one reload queued, so repeated
			// calls push the reload back. For example, calls at 0 s and 1.5 s give a single reload
			// at 3.5 s.
			if(mHandler.hasMessages(MSG_REFRESH_UI)) {
				mHandler.removeMessages(MSG_REFRESH_UI);
			}
			mHandler.sendEmptyMessageDelayed(MSG_REFRESH_UI, REFRESH_UI_TIME);
		}
    }
    
    private void updateData(List<Music> list){
    	// The adapter is null when the screen opened offline; the songs are then kept only in
    	// mSongList until the handler builds an adapter over it.
    	if(mRecommendDetailListViewAdapter != null)
    		mRecommendDetailListViewAdapter.updateData(list);
    	CoolLog.d(TAG, "list size:" + list.size());
    }
    private void setTitle(String title){
    	if(mRecommendDetailListViewAdapter != null)
    		mRecommendDetailListViewAdapter.setTitle(title);
    }
    
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		// The back and batch-back views share doFinish.
		case R.id.back://fall through
		case R.id.batch_back:
			doFinish();
			break;
		case R.id.playback_titlebar_shareimage://fall through
		case R.id.playback_titlebar_share:
			doShare();
			break;
		case R.id.random_play_layout_outer:
			doRandomPlay();
			StatisticUtils.StatisticCount(mActivity,
					"count_Function_RandomPlay", false);
			break;
		case R.id.online_playlist_download:
			doPlayListDownload();
			break;
		case R.id.online_playlist_add:
			doPlaylistAdd();
			break;
		}
		
	}
	
	private void doShare(){
		Toast.makeText(mCtx, "do share", Toast.LENGTH_SHORT).show();
	}
	
	private void doRandomPlay(){
		// The whole loaded list is shuffled into playback; nothing happens before songs arrive.
		if(null != mSongList && (mSongList.size() > 0)){
			PlayUtils.shuffleAll(mActivity, mSongList,true);
		}
	}
	private void doPlaylistAdd(){
		// With no songs it returns before the success toast, so the toast appears only after a
		// playlist is actually handed to LocalUtil.
		if(mSongList == null || mSongList.size() == 0){
			return;
		}
		PlaylistInfo mPlayListInfo = new PlaylistInfo();
        mPlayListInfo.setName(mTitle);
        mPlayListInfo.setDetails(mDescription);
        mPlayListInfo.setMusicList(mSongList);
        // mUrl serves as both the playlist picture and its origin.
        mPlayListInfo.setPicpath(mUrl);
        mPlayListInfo.setComefrom(mUrl);
        LocalUtil.addOnlinePlaylistToPlaylist(mActivity, mPlayListInfo);
        Toast.makeText(mActivity, mActivity.getString(R.string.add_to_playlist_success), Toast.LENGTH_SHORT).show();
	}
	
	private void doPlayListDownload(){
		if(mSongList == null || mSongList.size() == 0){
			return;
		}
		LocalUtil.download(mActivity, mSongList);
	
	}
	private void doFinish(){
		if(mRecommendDetailListViewAdapter != null){
			// While the adapter is in selection mode, back only leaves that mode; the next back
			// closes the screen.
			if(mRecommendDetailListViewAdapter.isSelectedMode()){
				mRecommendDetailListViewAdapter.finishActionMode();
			}else{
				finish();
			}
		}else{
			finish();
		}
	}

    private void initListViewAdapter() {
    	
    	// Called again by every MSG_REFRESH_UI, each time creating a new adapter over the current
    	// mSongList.
    	mRecommendDetailListViewAdapter = new  RecommendDetailListViewAdapter(mActivity, mFragment, mSongList);
    	mRecommendDetailListView.setAdapter(mRecommendDetailListViewAdapter);
		mRecommendDetailListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		
		});
		
		mRecommendDetailListView.setOnTopOrBottomListener(new LoadListView.OnScrollTopOrBottomListener(){

			@Override
			public void onScrollTop() {
			}

			@Override
			public void onScrollBottom() {
				CoolLog.d(TAG, "Enter onScrollBottom...");
				// Only the page counter changes here.
				mPageNo = mPageNo + 1;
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
		// Drops a reload queued by refreshViews so that initView and initData do not run after the
		// fragment is destroyed.
		mHandler.removeMessages(MSG_REFRESH_UI);
		super.onDestroy();
		
	}
	
	@Override
	public int getContentRootLayout() {
		return R.layout.mmmusic_recommend_detail_layout;
	}

	@Override
	public void setContentRootView(View mContentView) {
		this.mContentView = mContentView;
	}
	
	/**
	 * Stores a key in each song's mRank, computed by StringUtil.cn2py from the online song name,
	 * and groups songs by that key. It then joins the groups in Utils.CHAR_TABLE order. For
	 * example, songs keyed "B", "A", "B" come out as the "A" song, then both "B" songs in input
	 * order. Songs whose key is not in CHAR_TABLE are left out of the result.
	 */
	private List<Music> getSongMusic(List<Music> musicList){
		HashMap<String, Integer>  mPos = new HashMap<String, Integer>();
		HashMap<String, ArrayList<Music>> hash = new HashMap<String, ArrayList<Music>>();
		List<Music> mMusicList = new ArrayList<Music>();
		for(int i = 0; i < musicList.size();i++){
			Music mMusic = musicList.get(i);
			String alphOrder = StringUtil.cn2py(MusicUtils.getOnlineSongName(mCtx,mMusic.mTitle),1);
			mMusic.mRank = alphOrder;
			mMusicList.add(mMusic);
		}
		for(int i = 0; i < mMusicList.size();i++){
			Music mMusic = mMusicList.get(i);
			if(hash.get(mMusic.mRank) == null){
				hash.put(mMusic.mRank, new ArrayList<Music>());
			}
			hash.get(mMusic.mRank).add(mMusic);
		}
		mMusicList.clear();

		for(int j = 0; j < Utils.CHAR_TABLE.length && hash.size() != 0; j++){
			
			String alphOrder = Utils.CHAR_TABLE[j];
			if(hash.get(alphOrder) != null){
				mPos.put(alphOrder,mMusicList.size());
				mMusicList.addAll(hash.get(alphOrder));
				hash.get(alphOrder).clear();
			}
		}
		return mMusicList;
	}

	/**
	 * Delay in milliseconds before the queued reload in refreshViews runs.
	 */
	private static final int REFRESH_UI_TIME = 2000;
	/**
	 * Set to true when onGetAlbum receives a non-null album or onGetTopic receives a topic with
	 * items; it stops refreshViews from
	 * scheduling more reloads.
	 */
	private boolean IsLoad = false;
	
	@Override
	public void onGetAlbum(Album mAlbum) {
		// Any non-null album counts as loaded, even one without items, so refreshViews stops
		// retrying; the list, count and title text for the adapter change only when items exist.
		if(mAlbum ==null){
			CoolLog.d(TAG,"album is null");
		}
		if(mAlbum != null && mAlbum.getItems() == null){
			CoolLog.d(TAG,"mAlbum.getItems() is null");
		}
	   if(mAlbum!=null){
		   mSongTitleView.setText( mAlbum.mTitle);
		   mWaitingProgress.setVisibility(View.GONE);
		   this.IsLoad = true;
	    }
		if(mAlbum!=null&& mAlbum.getItems()!=null&&mAlbum.getItems().size()>0){
			
			// getQuantityString uses the song count both to choose the plural form and as the
			// format argument, e.g. 12 songs picks the "other" form showing 12.
			mRandomNumber.setText(mActivity.getResources().getQuantityString(
					R.plurals.music_random_all_count,
					mAlbum.getItems().size(), mAlbum.getItems().size()));		
			
			CoolLog.d("temp9", "!!!mSongList size:" + mSongList.size());
			mSongList = mAlbum.getItems();
			mDescription = mAlbum.mDescription;
			mTitle = mAlbum.mTitle;
			this.setTitle(mAlbum.mTitle);
			updateData(mSongList);
		}
		
	}

	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH_UI:
				// Rebuilds the adapter, then re-reads the arguments and requests the album or
				// topic again; random play is shown once this retry runs.
				initView();
				initData();
				mRandomPlayLayout.setVisibility(View.VISIBLE);
				break;
			default:
				break;			
		}
	}
	};
	@Override
	public void onGetTopic(Topic mTopic) {
		// A null or empty topic leaves IsLoad false and the waiting layer visible, so later
		// refreshViews calls keep scheduling retries.
		if(mTopic!=null && mTopic.mItems!= null && mTopic.mItems.size()>0){
			CoolLog.d(TAG, "Enter onGetTopic...,size:" + mTopic.mItems.size());
			mWaitingProgress.setVisibility(View.GONE);
			this.IsLoad = true;
			mSongTitleView.setText(mTopic.mName);
			mRandomNumber.setText(mActivity.getResources().getQuantityString(
					R.plurals.music_random_all_count,
					mTopic.mItems.size(), mTopic.mItems.size()));
			mSongList = mTopic.mItems;
			mTitle = mTopic.mName;
			this.setTitle(mTopic.mName);
			mDescription = mTopic.mDescription;
			updateData(mSongList);
		}
	}

	/**
	 * The listener interfaces require these list callbacks; this screen requests only a single
	 * album or topic, so they do nothing.
	 */
	@Override
	public void onGetTopicList(TopicList topicList) {
	}

	@Override
	public void onGetAlbumList(AlbumList albumList) {
	}

	@Override
	public void onGetNewAlbumList(AlbumList albumList) {
	}
}
