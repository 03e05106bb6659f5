/*
 * Fragment that lists online playlists page by page, 15 per page, for a fixed category string.
 * onLoadData and message 640 request with authentication, while scrolling to the bottom bumps
 * mPageNo and requests without it. onGetPlayList replaces the list for page 1 and appends later
 * pages, restoring the scroll position saved in firstPos and topPos. IsLoad stops refreshViews
 * from reloading once the first page is shown.
 */
package com.miraro.music.onlinemusic.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.music.model.Playlist;
import com.baidu.music.model.PlaylistItems;
import com.baidu.music.onlinedata.OnlineManagerEngine;
import com.baidu.music.onlinedata.PlaylistManager;
import com.miraro.music.R;
import com.miraro.music.common.view.LoadListView;
import com.miraro.music.common.view.NetworkDisableView;
import com.miraro.music.discovery.activity.SearchActivity;
import com.miraro.music.main.baseclass.AbstractCPBaseSlidingFragment;
import com.miraro.music.main.baseclass.CPBaseActivity;
import com.miraro.music.main.utils.CPFragmentManager;
import com.miraro.music.onlinemusic.adapter.OnlinePlayListAdapter;
import com.miraro.music.onlinemusic.utils.OnAuthenticationListener;
import com.miraro.music.onlinemusic.utils.OnlineMusicUtils;
import com.miraro.music.utils.StatisticUtils;

import java.util.ArrayList;
import java.util.List;

public class OnlinePlaylistsActivity extends AbstractCPBaseSlidingFragment
		implements PlaylistManager.PlayListInterface.onGetPlayListListener {

	public Activity oContext;
	private View mContentView;
	public List<PlaylistItems> mPlayLists = new ArrayList<PlaylistItems>();
	/**
	 * One-based page index. It is raised before each next-page request and lowered again when that
	 * page returns nothing.
	 */
	int mPageNo = 1;
	private LoadListView mPlayListListView;
	private OnlinePlayListAdapter oListAdapter;
	private ImageView mBack;
	private TextView mListTitle;
	private NetworkDisableView mNetworkDisableView;
	private boolean isNetworkEnable;
	private LinearLayout layerWaiting;
	private LinearLayout layerListView;
	/**
	 * First visible row and its pixel offset, saved before a page request so the list can be put
	 * back after the adapter is reset.
	 */
	int firstPos = 0;
	int topPos = 0;
	private Activity mActivity;
	private boolean IsLoad = false;
	private View mSearchButton;
	/**
	 * 初始化相关views
	 */

	private void initViews() {

		layerWaiting = (LinearLayout) mContentView
				.findViewById(R.id.layer_waiting_load);
		layerListView = (LinearLayout) mContentView
				.findViewById(R.id.layer_list_view);
		mPlayListListView = (LoadListView) mContentView
				.findViewById(R.id.online_play_list_list_view);
		mPlayListListView.setOnTopOrBottomListener(new LoadListView.OnScrollTopOrBottomListener() {

			@Override
			public void onScrollTop() {
			}

			@Override
			public void onScrollBottom() {
				mPageNo++;
				// For example, if row 12 is first and its top is at -40, setSelectionFromTop(12,
				// -40) later brings back the same view. An empty list gives offset 0.
				firstPos = mPlayListListView.getFirstVisiblePosition();
				View firstChild = mPlayListListView.getChildAt(0);
				topPos = (firstChild == null) ? 0 : firstChild.getTop();
				// Later pages skip authentication.
				requestData(false);	

			}
		});
		mSearchButton = mContentView
				.findViewById(R.id.playback_actionbar_search);
		mSearchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				doSearch();
			}
		});
		
		mListTitle = (TextView) mContentView.findViewById(R.id.title_text);
		mListTitle.setText(R.string.online_all_list);
		
		mBack = (ImageView) mContentView.findViewById(R.id.back);
		
		mBack.setOnClickListener(new ImageView.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		oContext = (Activity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		View v = super.onCreateView(inflater, container, savedInstanceState);
		initViews();
		initNetworkView();
		StatisticUtils.StatisticCount(mActivity, "count_online_Playlist_HomePage", true);
		return v;
	}

	/**
	 * The network counts as enabled when the disabled UI is not shown after show().
	 */
	private void initNetworkView() {
		mNetworkDisableView = (NetworkDisableView) mContentView
				.findViewById(R.id.network_disable_layout);
		mNetworkDisableView.show();
		if (!mNetworkDisableView.isNetWorkDisableUIShow()) {
			isNetworkEnable = true;
		} else {
			isNetworkEnable = false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void refreshViews() {
		super.refreshViews();
		initViews();
		initNetworkView();
		if(isNetworkEnable){
			if(!IsLoad){
				requestData(true);
			}
		}
		
	}

	public void BaseHandleMessage(Message msg) {
		switch (msg.what) {
		// Reloads with authentication, using the current mPageNo.
		case 640:
			requestData(true);
			break;
		}
	}

	/**
	 * With authentication, data is fetched only when the listener reports success; a failed check
	 * leaves the list as it is.
	 */
	private void requestData(boolean needAuthen) {
		Log.d("ly_debug_online_list","OnlinePlayListsActivity requestData()");
		if (needAuthen) {
			OnAuthenticationListener listener = new OnAuthenticationListener() {
				@Override
				public void onAuthenticate(boolean result) {
					if (result) {
						Log.d("ly_debug_player_online_net","OnlineFragmentListDataGetter requestData Authenticate Success(int)");
						requestOnlineData();

					}
				}
			};
			OnlineMusicUtils.Authentication(oContext,
					oContext.getApplicationContext(), listener);
		} else {
			Log.d("ly_debug_online_list","OnlinePlayListsActivity requestData() no need to authen");
			requestOnlineData();
		}
	}
	
	@Override
	public void onLoadData() {
		super.onLoadData();
		requestData(true);
	}

	private void requestOnlineData() {
		Log.d("ly_debug_online_list","OnlinePlayListsActivity requestOnlineData() ");
		// The result arrives asynchronously through onGetPlayList on this fragment.
		OnlineManagerEngine.getInstance(oContext).getPlayListManager(oContext)
				.getPlayList(oContext, mPageNo, 15, "全部", this);
	}

	@Override
	public void onGetPlayList(Playlist playList) {
		Log.d("ly_debug_online_list","OnlinePlayListsActivity onGetPlayList() ");
		// A null result is ignored and the current list is kept; a later page that failed is
		// requested again on the next scroll.
		if (playList == null && mPageNo > 1) {
			mPageNo--;
		}
		if (playList != null) {
			// On page 1 an empty result returns early, which leaves the waiting layer visible and
			// IsLoad false.
			if (mPageNo == 1) {
				mPlayLists = playList.getItems();		
				if (mPlayLists == null || mPlayLists.size() == 0) {
					return;
				}
				for(PlaylistItems item:mPlayLists){
					Log.d("ly_debug_online_list", "play list :" + item.getTitle());
				}
				oListAdapter = new OnlinePlayListAdapter(oContext, mPlayLists);	
				Log.d("ly_debug_online_list", "OnlinePlayListsActivity onGetPlayList() update listView ");
				mPlayListListView.setAdapter(oListAdapter);	
				layerWaiting.setVisibility(View.GONE);
				layerListView.setVisibility(View.VISIBLE);	
				IsLoad = true;
			}  else {
				// A later page is appended. Resetting the adapter scrolls to the top, so the saved
				// position is applied afterwards.
				List<PlaylistItems> mms = playList.getItems();
				if (mms != null) {
					mPlayLists.addAll(mms);
					oListAdapter.changeDataSet(mPlayLists);
					mPlayListListView.setAdapter(oListAdapter);
					mPlayListListView.setSelectionFromTop(firstPos, topPos);
				} else {
					mPageNo--;
				}
			}
		}
	}

	@Override
	public int getContentRootLayout() {
		return R.layout.mmmusic_online_playlist_layout;
	}

	@Override
	public void setContentRootView(View mContentView) {
		// Stores the root view that initViews looks up widgets in.
		this.mContentView = mContentView;
	}
	
	private void doSearch() {
		// Assumes the host activity is a CPBaseActivity; any other host makes the cast throw.
		CPBaseActivity activity = (CPBaseActivity) mActivity;
		CPFragmentManager.getInstance(activity).startFragment(SearchActivity.class, null);
	}
}
