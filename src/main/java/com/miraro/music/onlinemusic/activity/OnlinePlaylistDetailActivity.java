/*
 * Fragment that shows the songs of one online playlist, chosen through its arguments bundle (id,
 * title, cover URL, tag). onCreateView binds the widgets, checks connectivity and reads the
 * arguments. onLoadData or refreshViews then asks the playlist manager for the songs and loads the
 * cover image. The onGetPlayListInfo callback builds the adapter, the song count, the click
 * actions and a PlaylistInfo record. Taps on a row either post a delayed play message to mHandler
 * or, in batch mode, toggle the row in selectedSet.
 */
package com.miraro.music.onlinemusic.activity;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.music.model.Music;
import com.baidu.music.model.PlaylistMusicList;
import com.baidu.music.onlinedata.OnlineManagerEngine;
import com.baidu.music.onlinedata.PlaylistManager;
import com.miraro.music.R;
import com.miraro.music.common.view.JumpBar;
import com.miraro.music.common.view.NetworkDisableView;
import com.miraro.music.main.application.MediaApplication;
import com.miraro.music.main.logic.ImageManager.BasicImageManager;
import com.miraro.music.mymusic.adapter.PlaylistInfo;
import com.miraro.music.utils.StatisticUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class OnlinePlaylistDetailActivity extends CPOnlineBatchBaseFragment implements
		PlaylistManager.PlayListInterface.onGetPlayListInfoListener {

	private View mContentView;
	private ListView mSongListView;
	private ImageView imgPlayListPic;
	private DisplayImageOptions options;
	private ImageView mDownLoad;
	private ImageView mAddToPlayList;
	private ImageView mBaiduIcon;
	private TextView btnPlayRandom;
	private TextView txtMusicNum;
	private TextView txtMarginListView;
	private RelativeLayout mLayerListImage;
	private RelativeLayout mRelativeRandom;
	private TextView mListTitle;
	private ImageView mBack;
	private String imgUrl;
	private String playListTitle;
	private String playListTag;
	private boolean isNetworkEnable;
	private NetworkDisableView mNetworkDisableView;
	/**
	 * Set only after a non-empty song list arrives; refreshViews checks it to decide between
	 * requesting again and just restoring the loaded views.
	 */
	private boolean IsLoad = false;
	/**
	 * Static, so a hideViews call on one instance is seen by every instance; onGetPlayListInfo
	 * reads it before revealing the online buttons.
	 */
	private static boolean IsHideView = false;
	private LinearLayout mLayerWaiting;
	private LinearLayout mLayerTopBarBar;
	private View mSearch;

	/**
	 * Looks up every widget from mContentView, so setContentRootView must already have run. The
	 * count, spacer and waiting layer start hidden. refreshViews calls this again, which rebinds
	 * all fields.
	 */
	private void initViews() {
		mSongListView = (ListView) mContentView
				.findViewById(R.id.play_list_song_list_view);
		imgPlayListPic = (ImageView) mContentView
				.findViewById(R.id.img_play_list_pic);
		mDownLoad = (ImageView) mContentView
				.findViewById(R.id.local_playlist_download);
		mAddToPlayList = (ImageView) mContentView
				.findViewById(R.id.online_playlist_add);
		mBaiduIcon = (ImageView) mContentView
				.findViewById(R.id.baidu_icon);
		btnPlayRandom = (TextView) mContentView
				.findViewById(R.id.random_play);
		txtMusicNum = (TextView) mContentView
				.findViewById(R.id.random_num);
		txtMusicNum.setVisibility(View.GONE);
		txtMarginListView = (TextView) mContentView
				.findViewById(R.id.txt_space_for_list);
		txtMarginListView.setVisibility(View.GONE);
		mLayerListImage = (RelativeLayout) mContentView
				.findViewById(R.id.layer_img_play_list_pic);
		mListTitle = (TextView) mContentView.findViewById(R.id.title_text);
		mBack = (ImageView) mContentView.findViewById(R.id.back);
		mSearch = mContentView.findViewById(R.id.playback_actionbar_search);
		mLayerWaiting = (LinearLayout) mContentView.findViewById(R.id.layer_waiting_load);
		mLayerWaiting.setVisibility(View.GONE);
		jmpBar = (JumpBar) mContentView.findViewById(R.id.mmmusic_jump_bar);
		mLayerTopBarBar = (LinearLayout) mContentView.findViewById(R.id.layer_action_bar_bar);
		mRelativeRandom = (RelativeLayout) mContentView.findViewById(R.id.random_play_title);
	}

	/**
	 * Collapses the header so only the list shows: the picture, action buttons, title, back button
	 * and top bar are hidden, and txtMarginListView takes the place of the image layer.
	 */
	@Override
	public void hideViews() {
		IsHideView = true;
		imgPlayListPic.setVisibility(View.GONE);
		mDownLoad.setVisibility(View.GONE);	
		mAddToPlayList.setVisibility(View.GONE);
		mBaiduIcon.setVisibility(View.GONE);
		btnPlayRandom.setVisibility(View.GONE);
		txtMusicNum.setVisibility(View.GONE);	
		mListTitle.setVisibility(View.GONE);
		mBack.setVisibility(View.GONE);	
		mLayerTopBarBar.setVisibility(View.GONE);	
		mRelativeRandom.setVisibility(View.GONE);
		
		txtMarginListView.setVisibility(View.VISIBLE);
		mLayerListImage.setVisibility(View.GONE);
	}

	/**
	 * Reverses hideViews, restoring the header and removing the spacer, and clears the shared
	 * IsHideView flag.
	 */
	@Override
	public void showViews() {
		IsHideView = false;
		imgPlayListPic.setVisibility(View.VISIBLE);
		mDownLoad.setVisibility(View.VISIBLE);	
		mBaiduIcon.setVisibility(View.VISIBLE);
		mAddToPlayList.setVisibility(View.VISIBLE);
		btnPlayRandom.setVisibility(View.VISIBLE);
		txtMusicNum.setVisibility(View.VISIBLE);	
		mListTitle.setVisibility(View.VISIBLE);
		mBack.setVisibility(View.VISIBLE);	
		mLayerTopBarBar.setVisibility(View.VISIBLE);	
		mRelativeRandom.setVisibility(View.VISIBLE);
	
		txtMarginListView.setVisibility(View.GONE);
		mLayerListImage.setVisibility(View.VISIBLE);
	}

	/**
	 * Wires the action buttons. It is called only from onGetPlayListInfo after a non-empty list,
	 * so download, add and random play react only once songs exist.
	 */
	public void initActions() {
		mAddToPlayList.setOnClickListener(mAddToPlayListListener);
		mDownLoad.setOnClickListener(mDownloadListener);
		mContentView.findViewById(R.id.random_play_title).setOnClickListener(mPlayRandomListener);
		mSearch.setOnClickListener(mSearchListener);
		mBack.setOnClickListener(new ImageView.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	// 当fragment重新显示到屏幕上时调用
	@Override
	public void onFragmentResume() {
		super.onFragmentResume();	
		moreMenu(mContext);
	}

	// 当fragment被隐藏时调用
	@Override
	public void onFragmentPause() {
		super.onFragmentPause();
	}

	/**
	 * Null-checked because it runs from initData when offline, and each view is guarded on its
	 * own.
	 */
	private void hideOnlineViews(){
		if(mRelativeRandom != null){
			mRelativeRandom.setVisibility(View.GONE);
		}
		if(mDownLoad != null){
			mDownLoad.setVisibility(View.GONE);	
		}
		if(mAddToPlayList != null){
			mAddToPlayList.setVisibility(View.GONE);
		}
	}
	
	private void showOnlineViews(){
		if(mRelativeRandom != null){
			mRelativeRandom.setVisibility(View.VISIBLE);
		}
		if(mDownLoad != null){
			mDownLoad.setVisibility(View.VISIBLE);	
		}
		if(mAddToPlayList != null){
			mAddToPlayList.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Fields stay null when there are no arguments. It writes mListTitle, so initViews must run
	 * first. When offline, the back button is wired here because initActions never runs without
	 * data.
	 */
	private void initData() {
		Bundle data = getArguments();
		if (data != null) {
			imgUrl = data.getString("play_list_url");
			playListTitle = data.getString("play_list_title");
			mListTitle.setText(playListTitle);
			playListId = data.getString("play_list_id");
			playListTag = data.getString("play_list_tag");

			if (!isNetworkEnable) {
				hideOnlineViews();
				mBack.setOnClickListener(new ImageView.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext is set here and used by the later requests. The image options show the default
		// poster for an empty URL or a failed load and cache in memory and on disk.
		mContext = getActivity();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(
						R.drawable.mmmusic_default_poster_big)
				.showImageOnFail(
						R.drawable.mmmusic_default_poster_big)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initViews needs mContentView from setContentRootView, and initData needs the bound title
		// view, so the order here matters.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		initViews();
		initNetworkView();
		initData();
		StatisticUtils.StatisticCount(mContext, "count_online_Playlist_Detail", true);
		return v;
	}

	/**
	 * Shows the network-disabled view and then asks whether its disabled UI is visible. When it is
	 * not, the network counts as enabled and the waiting layer is shown until data arrives.
	 */
	private void initNetworkView() {
		mNetworkDisableView = (NetworkDisableView) mContentView
				.findViewById(R.id.network_disable_layout);
		mNetworkDisableView.show();
		if (!mNetworkDisableView.isNetWorkDisableUIShow()) {
			isNetworkEnable = true;
			mLayerWaiting.setVisibility(View.VISIBLE);
		} else {
			isNetworkEnable = false;
			mLayerWaiting.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLoadData() {
		super.onLoadData();
		if(isNetworkEnable){
			requestPlayListInfo(playListId);
			requestPlayListImg(imgUrl, imgPlayListPic);
			mLayerWaiting.setVisibility(View.VISIBLE);
		} else {
			mLayerWaiting.setVisibility(View.GONE);
		}
	}	

	private void requestPlayListImg(String url, ImageView view) {
		BasicImageManager.getInstance().displayImage(url, view, options);
	}

	/**
	 * Asynchronous: the result comes back through onGetPlayListInfo on this fragment.
	 */
	private void requestPlayListInfo(String id) {
		OnlineManagerEngine.getInstance(mContext.getApplicationContext())
				.getPlayListManager(mContext)
				.getPlayListInfo(mContext, id, this);
	}

	@Override
	public void onGetPlayListInfo(PlaylistMusicList playListMusics) {
		mPlayListSongs = playListMusics.getItems();
		// On an empty result the waiting layer is hidden and no actions are wired. The list is not
		// marked as loaded, so refreshViews will request it again.
		if (mPlayListSongs == null || mPlayListSongs.size() == 0) {
			mLayerWaiting.setVisibility(View.GONE);
			return;
		}
		IsLoad = true;
		mSongAdapter = new OnlinePlayListSongsAdapter(
				mContext,
				R.layout.mmmusic_online_play_list_song_item,
				mPlayListSongs,itemOnClickListener,itemLongClickListener,
				menuClickListener);		
		mSongListView.setAdapter(mSongAdapter);	
		int size = mPlayListSongs.size();
		// Uses the attached activity's resources when possible and the application's otherwise, so
		// the count is still set after a detach. The plural form follows size: 1 selects the
		// singular string and 12 the plural.
		if (isAdded()) {			
			txtMusicNum.setText(mActivity.getResources().getQuantityString(
					R.plurals.music_random_all_count,
					size, size));
		} else {			
			txtMusicNum.setText(MediaApplication.getApplication().getResources().getQuantityString(
					R.plurals.music_random_all_count,
					size, size));
		}
		txtMusicNum.setVisibility(View.VISIBLE);
		initActions();
		mPlayListInfo = new PlaylistInfo();
		mPlayListInfo.setId(playListId);
		mPlayListInfo.setDetails(playListMusics.getTag());
		mPlayListInfo.setMusicList(mPlayListSongs);
		mPlayListInfo.setName(playListMusics.getTitle());
		// Stored as text; for example, 15 songs give "15".
		mPlayListInfo.setNum("" + mPlayListSongs.size());
		mPlayListInfo.setPicurl(imgUrl);
		mPlayListInfo.setComefrom("baidu");
		isInfoInitialized = true;

		mLayerWaiting.setVisibility(View.GONE);
		mSongListView.setVisibility(View.VISIBLE);
		// The online buttons appear only when the header was not collapsed by hideViews.
		if(!IsHideView){
			showOnlineViews();
		}
	}

	@Override
	public int getContentRootLayout() {
		return R.layout.mmmusic_online_playlist_detail_layout;
	}

	@Override
	public void setContentRootView(View mContentView) {
		super.setContentRootView(mContentView);
		this.mContentView = mContentView;
	}

	@Override
	public boolean isPlayListInfoInitialized() {
		return isInfoInitialized;
	}

	@Override
	protected void refreshViews() {
		initViews();
		initNetworkView();
		if (isNetworkEnable) {
			if (!IsLoad) {
				initData();
				requestPlayListInfo(playListId);
				requestPlayListImg(imgUrl, imgPlayListPic);
			} else {
				txtMusicNum.setVisibility(View.VISIBLE);
				mLayerWaiting.setVisibility(View.GONE);
			}
		}
	}

	// ////////////////////// Menu菜单相关代码////////////////////////////
	protected View.OnClickListener menuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The row's tag holds its index in mPlayListSongs; the popup menu opens for that song.
			int groupPosition = (Integer) v.getTag();
			Music music = mPlayListSongs.get(groupPosition);
			mDefaultPopupWindow.showMenu(v, music, groupPosition);
		}

	};

	protected View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// Outside selection mode this enters batch mode, selects the pressed song and starts
			// the action mode. Inside it, the song's selection is toggled and the action mode is
			// invalidated to refresh it.
			int groupPosition = (Integer) v.getTag();
			// created mode
			if (mSelectionMode == null) {
				mLastSelectionModeCallback = new SelectionModeCallback();
				if (mSongAdapter != null) {
					mSongAdapter.setBatchMode(true);
				}
				if (lastExpandPosition > -1) {
				}
				CheckBox mCheckBox = (CheckBox) v
						.findViewById(R.id.actionMode_checkbox);
				selectedSet.add(mPlayListSongs.get(groupPosition));
				mCheckBox.setChecked(true);
				startActionMode(mLastSelectionModeCallback);
			} else {
				CheckBox mCheckBox = (CheckBox) v
						.findViewById(R.id.actionMode_checkbox);
				Music item = mPlayListSongs.get(groupPosition);
				if (isItemSelected(item)) {
					selectedSet.remove(getSelectedItemPosition(item));
					mCheckBox.setChecked(false);
				} else {
					selectedSet.add(mPlayListSongs.get(groupPosition));
					mCheckBox.setChecked(true);
				}
				mSelectionMode.invalidate();
			}
			return true;
		}
	};

	protected View.OnClickListener itemOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the row's index in mPlayListSongs.
			int groupPosition = (Integer) v.getTag();
			Log.v("hh", "groupPosition" + groupPosition);
			int[] pos = new int[2];
			v.getLocationInWindow(pos);
			// create Normal playmode
			if (mSelectionMode == null) {
				// In normal mode any pending message 0 is dropped before a new one is posted 600
				// ms later. For taps closer together than that, only the last one reaches the
				// handler.
				if (mHandler.hasMessages(0)) {
					mHandler.removeMessages(0);
				}
				Message msg = new Message();
				msg.what = 0;
				msg.arg1 = groupPosition;
				msg.obj = playListId;
				mHandler.sendMessageDelayed(msg, 600L);
				lastTime = System.currentTimeMillis();
			} else {
				// In selection mode a tap toggles the song just like a long press does.
				CheckBox mCheckBox = (CheckBox) v
						.findViewById(R.id.actionMode_checkbox);
				Music item = mPlayListSongs.get(groupPosition);
				if (isItemSelected(item)) {
					selectedSet.remove(getSelectedItemPosition(item));
					mCheckBox.setChecked(false);
				} else {
					selectedSet.add(mPlayListSongs.get(groupPosition));
					mCheckBox.setChecked(true);
				}
				mSelectionMode.invalidate();
			}

		}
	};

}
