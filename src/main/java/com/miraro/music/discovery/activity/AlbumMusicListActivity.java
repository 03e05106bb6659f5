/*
 * Shows one album's song list: it resolves the album id from the fragment arguments, either
 * directly or by looking up a song, then asks the album manager for the album asynchronously. When
 * onGetAlbum arrives, the result is posted through mHandler so refresh rebuilds the list on the
 * handler's thread. A normal tap plays the whole album from that song, debounced through a delayed
 * MSG_PLAY message. A long press enters multi-select mode, where mItemStatus holds a 0/1 flag per
 * row that the adapter, the select-all button and the batch download and add actions all read.
 * initNetworkView gates every load, and refreshViews schedules a later initData call while the
 * first page is still missing.
 */
package com.miraro.music.discovery.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.music.model.Album;
import com.baidu.music.model.AlbumList;
import com.baidu.music.model.Music;
import com.baidu.music.onlinedata.AlbumManager;
import com.baidu.music.onlinedata.OnlineManagerEngine;
import com.baidu.utils.CollectionUtil;
import com.baidu.utils.LogUtil;
import com.miraro.music.R;
import com.miraro.music.common.view.JumpBar;
import com.miraro.music.common.view.NetworkDisableView;
import com.miraro.music.common.view.RoundedImageView;
import com.miraro.music.common.view.popbar.DefaultMenuCallback;
import com.miraro.music.common.view.popbar.DefaultPopupWindow;
import com.miraro.music.discovery.net.QueryLogic;
import com.miraro.music.discovery.utils.PlaybackUtils;
import com.miraro.music.main.application.MediaApplication;
import com.miraro.music.main.baseclass.AbstractCPBaseSlidingBatchFragment;
import com.miraro.music.main.baseclass.CPBaseFragmentActivity;
import com.miraro.music.main.logic.ImageManager.BasicImageManager;
import com.miraro.music.mymusic.adapter.PlaylistInfo;
import com.miraro.music.mymusic.utils.LocalUtil;
import com.miraro.music.onlinemusic.utils.OnlineFunctionUtils;
import com.miraro.music.player.PlayUtils;
import com.miraro.music.utils.DownloadUtils;
import com.miraro.music.utils.MusicUtils;
import com.miraro.music.utils.ScreenUtils;
import com.miraro.music.utils.StatisticUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Implements AlbumListener so the album manager can deliver results to onGetAlbum. onCreateView
 * reads mContentView right after super.onCreateView, so the view given to setContentRootView must
 * already be in place by then.
 */
public class AlbumMusicListActivity extends AbstractCPBaseSlidingBatchFragment implements
        AlbumManager.AlbumListener {

    /**
     * Argument key whose value is parsed with Long.parseLong, so it must hold a decimal number or
     * initData throws NumberFormatException.
     */
    public static final String ALBUM_ID = "albumId";
    /**
     * What codes for mHandler; code 1000 is posted separately by refreshViews.
     */
    private static final int MSG_REFRESH = 1;
    private static final int MSG_PLAY = 2;
    /**
     * Menu item ids matched in onContextItemSelected.
     */
    private static final int DOWNLOAD = 0;
    private static final int SHARE = 1;
    private RelativeLayout mLinearDestcripter;
    private LinearLayout mLinearRandomTitle;
    /**
     * True while multi-select is active; it switches the adapter to checkboxes, turns item taps
     * into toggles and makes back leave the mode instead of the screen.
     */
    private boolean mMutipulMode;
    private LinearLayout mLinearIncludeListview;
    private ImageView mAddPlayList;
    private ImageView mDownloadPlayList;
    private View mBottomLayout;
    private String actionBarTitle;
    private ImageView mBtnBack;
    private ImageView mSearchIv;
    private TextView mSingerTitle;

    ListView mListView;
    private View mFootViewForMore;
    private ProgressBar mMoreCircular;
    private TextView mMoreTextView;
    private View mWaitingProgress;
    private RelativeLayout mRandomPlay;
    private RoundedImageView mRoundView;

    private int mMusicListClickPosition;
    private RelativeLayout mTopLayoutStatus;
    private RelativeLayout mBottomLayoutStatus;
    private Activity mActivity;
    String mQuery;
    int mType;
    /**
     * Read by refresh and updateFootview: on page 1 a response replaces the list, on any other
     * page it is appended.
     */
    int mPageNo = 1;
    DefaultPopupWindow mDefaultPopupWindow;

    private static int PAGE_SIZE = 30; // 规定每页的条数
    /**
     * Time of the last normal-mode tap, or 0 before the first one; used to debounce playback in
     * handleItemClick.
     */
    private long mDelayed = 0;
    private RelativeLayout mDataEmptyLayout;

    /**
     * Set from album.mItems on every non-empty response; playback, random play and whole-album add
     * read this list, while download and the row menus read mItems.
     */
    protected List<Music> mMusics;
    BaseAdapter mAdapter;
    List<Music> mItems;

    /** 
   	 * 记录item的状态 
   	 */
   	protected ArrayList<Integer> mItemStatus;
   	
   	/**
   	 * Cover URL chosen in refresh; it is also stored in the playlist built by handleAdd.
   	 */
   	private String mPicUrl;


    private TextView mRandomNumTv;

    private long mBegin;
    private long mEnd;
    private int mSelectedPosition;

    /**
     * Set only by initNetworkView; every album request checks it first.
     */
    private boolean isNetworkEnable; //网络开关

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                    Album album = (Album) msg.obj;
                    if (album.mItems != null && !CollectionUtil.isEmpty(album.mItems)) {
                        // deal with the MUID=0 of the songs of the album
                        DownloadUtils.avoidNullSongId(album.mItems);
                        mMusics = album.mItems;
                        int count = album.mItems.size();
                        // The count is passed twice, so it selects the plural form and fills the
                        // number, e.g. 12 songs gives the "many" form showing 12.
                        mRandomNumTv.setText(mActivity.getResources().getQuantityString(
                                R.plurals.music_random_all_count, count, count));
                    }

                    // Runs even for an empty album, because refresh is what shows the empty layout
                    // on page 1.
                    refresh(album);
                    break;
                case MSG_PLAY:
                    // Drops any other queued play request so that only this one starts playback.
                    if (mHandler.hasMessages(MSG_PLAY)) {
                        mHandler.removeMessages(MSG_PLAY);
                    }
                    int position = msg.arg1;
                    if (mMusics != null && mMusics.size() > 0)
                        PlayUtils.playAll(mActivity, mMusics, position);
                    break;
                // Posted by refreshViews; the flag makes initDataAndView issue the album request
                // itself once mID is known.
                case 1000:
                    mRequestOnInit = true;
                    initData();
                    break;
                default:
                    break;
            }
        };
    };
    /**
     * True means the next tap on the select button selects every row; false means it clears them.
     */
    protected boolean mMutipulSelectedAll = true;
    private long mID;

    // Set by the reload so the album is fetched once its id is known.
    private boolean mRequestOnInit = false;
    private NetworkDisableView mNetworkDisableView;
    /**
     * Height of the system status bar, applied to the top strip when the host activity has one.
     */
    private int mTopStatusHeight = 0;
    
    private ActionMode.Callback callback = null;
    /**
     * Set once refresh has handled page 1, with or without songs, so refreshViews stops scheduling
     * reloads.
     */
    private boolean IsLoad = false;
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		mActivity = getActivity();
		// The cast requires the host to be a CPBaseFragmentActivity; the strip is sized to the
		// status bar height so the content starts below it.
		if (((CPBaseFragmentActivity)mActivity).getHasTopStatus()) {
            LinearLayout topStatus = (LinearLayout) mContentView.findViewById(R.id.top_status);
            ViewGroup.LayoutParams topParams = topStatus.getLayoutParams();
            mTopStatusHeight = ScreenUtils.getStatusBarHeight(mActivity);
            topParams.height = mTopStatusHeight;
            topStatus.setLayoutParams(topParams);
        }

		// Must run before the check further down, because it sets isNetworkEnable.
		initNetworkView();

		// The "label" argument is the title shown here and is restored when multi-select ends.
		actionBarTitle = getArguments().getString("label");
		mSingerTitle = (TextView) mContentView.findViewById(R.id.singer_titlebar_title);
		mSingerTitle.setText(actionBarTitle);

		mBtnBack = (ImageView) mContentView.findViewById(R.id.back);
		RelativeLayout backLayout = (RelativeLayout) mContentView.findViewById(R.id.titlebar_back);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Back first leaves multi-select mode, and only closes the screen when already in
				// normal mode.
				if(mMutipulMode){
					setMutipulMode(false);
					ActionMode mActionMode = getBatchMode();
					if (mActionMode != null) {
						mActionMode.finish();
					}
				}else{
					finish();
				}
			}
		});

		// With no network nothing loads here; refreshViews starts the load later.
		if(isNetworkEnable)
			initData();
		return v;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting mActivity here as well makes it available before onCreateView runs.
        mActivity = getActivity();
    }
	
	/**
	 * Two id sources: a "hasnoid" argument carries a song id whose album id is looked up
	 * asynchronously, otherwise ALBUM_ID holds the album id. If the lookup returns null,
	 * initDataAndView is never called and no album is requested.
	 */
	private void initData(){
		if (getArguments().containsKey("hasnoid")) {
			String id = getArguments().getString("hasnoid");
			long musicid = Long.parseLong(id);
			QueryLogic.getMusicInfoAsync(mActivity.getBaseContext(), musicid, new QueryLogic.CMusicInfoListener() {

				@Override
				public void onGetMusic(Music music) {
					if (music != null) {
						String albumid = music.mAlbumId;
						mID = Long.parseLong(albumid);
						initDataAndView();
					}
				}
			});

		} else {
			mID = Long.parseLong(getArguments().getString(ALBUM_ID));
			initDataAndView();
		}
	}
	
	@Override
	public void onLoadData() {
		super.onLoadData();
		
		if(isNetworkEnable)
		OnlineManagerEngine.getInstance(mActivity.getApplicationContext())
		.getAlbumManager(mActivity).getAlbumAsync(mActivity, mID, this);
	}

	/**
	 * Shows the network view and then asks whether its disabled UI is visible; the network counts
	 * as enabled exactly when it is not.
	 */
	private void initNetworkView() {
        mNetworkDisableView = (NetworkDisableView) mContentView.findViewById(R.id.network_disable_layout);
        mNetworkDisableView.show();
        if(!mNetworkDisableView.isNetWorkDisableUIShow()){        	
        	isNetworkEnable = true;
        }else{        	
        	isNetworkEnable = false;
        }
	}

	/**
	 * Adds the whole album as one playlist with its title, cover URL and song count; when the list
	 * is null or empty it does nothing and shows no message.
	 */
	protected void handleAdd() {
        if (mMusics != null && mMusics.size() > 0) {
            PlaylistInfo playInfo = new PlaylistInfo();
            playInfo.setName(actionBarTitle);
            playInfo.setComefrom("baidu");
            playInfo.setPicurl(mPicUrl);
            // The count is stored as text, e.g. "12" for twelve songs.
            playInfo.setNum(""+mMusics.size());
            playInfo.setMusicList(mMusics);
            LocalUtil.addOnlinePlaylistToPlaylist(mActivity, playInfo);
            Toast.makeText(mActivity, mActivity.getString(R.string.add_to_playlist_success), Toast.LENGTH_SHORT).show();
        }
    }
	
	/**
	 * Collects the songs whose flag is 1, skipping indexes past the end of mMusics; e.g. flags
	 * [1,0,1] pick songs 0 and 2. With no selection it shows a toast and stays in multi-select;
	 * otherwise it opens the add dialog and leaves the mode.
	 */
	protected void handleAddBySelected() {
        if (mMusics != null && mMusics.size() > 0) {
            List<Music> musicList = new ArrayList<Music>();
            for (int i = 0; i < mItemStatus.size(); i++) {
                // 选中状态
                if (mItemStatus.get(i) == 1 && i < mMusics.size()) {
                    musicList.add(mMusics.get(i));
                }
            }
            if(musicList==null||musicList.size()==0)
            {
            	Toast.makeText(mActivity,  R.string.selected_empty, Toast.LENGTH_SHORT).show();
            	return;
            }else
            	OnlineFunctionUtils.addOnlineSongstoPlaylistDialogBD(mActivity, musicList);
        }
        setMutipulMode(false);
    }

	/**
	 * Downloads the rows of mItems whose flag is 1, or shows a toast when none are; it never
	 * changes the mode, so callers decide whether to leave multi-select.
	 */
	protected void handleDownload() {
        if (mItems != null && mItems.size() > 0)
        {
            List<Music> lists = new ArrayList<Music>();
            for (int i = 0; i < mItemStatus.size(); i++) {
                // 选中状态
                if (mItemStatus.get(i) == 1 && i < mItems.size()) {
                    lists.add(mItems.get(i));
                }
            }
            if(lists==null||lists.size()==0)
            {
            	Toast.makeText(mActivity,  R.string.selected_empty, Toast.LENGTH_SHORT).show();
            	return;
            }else if (lists != null && lists.size() > 0) {
                LocalUtil.download(mActivity, lists);
            }
        }
    }

	/**
	 * Binds the album screen's views, wires every button and list listener, builds the row popup
	 * menu and records mBegin for the load-time log. When reached through message 1000, it also
	 * sends the album request.
	 */
	private void initDataAndView() {

		Log.d("AlbumMusicListActivity", "actionBarTitle:  "+ actionBarTitle);

		mRoundView = (RoundedImageView)mContentView.findViewById(R.id.art_detail_pic);		
		mListView = (ListView) mContentView.findViewById(R.id.song_list);
		mWaitingProgress = mContentView.findViewById(R.id.layer_waiting_load);
		// Stays visible until refresh hides it on page 1.
		mWaitingProgress.setVisibility(View.VISIBLE);
		mRandomNumTv = (TextView) mContentView.findViewById(R.id.random_num);
		mSearchIv = (ImageView) mContentView.findViewById(R.id.singer_titlebar_searchimage);

		mRandomPlay = (RelativeLayout) mContentView.findViewById(R.id.random_title);
		// Hidden until refresh shows it once songs exist.
		mRandomPlay.setVisibility(RelativeLayout.INVISIBLE);
		mJumpBar = (JumpBar) mContentView.findViewById(R.id.music_melody);
		mLinearIncludeListview = (LinearLayout) mContentView.findViewById(R.id.linear_include_listview);
		mDownloadPlayList = (ImageView)mContentView.findViewById(R.id.local_playlist_download);
		mAddPlayList = (ImageView)mContentView.findViewById(R.id.online_playlist_add);

		mDownloadPlayList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Before the album arrives mItemStatus is null and the tap does nothing. Otherwise
				// it marks every row, lets handleDownload take the whole list, then clears the
				// flags so no selection is left behind.
				if(mItemStatus!=null){
					for(int i=0;i<mItemStatus.size();i++){					
						mItemStatus.set(i, 1);

					}		
					handleDownload();
					for(int i=0;i<mItemStatus.size();i++){
						mItemStatus.set(i, 0);
					}
					StatisticUtils.StatisticCount(mActivity ,"count_Function_One_Key","download",false);
				}
			}
		});
		// Collects the whole album through handleAdd, which ignores row selection.
		mAddPlayList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				handleAdd();
				StatisticUtils.StatisticCount(mActivity ,"count_Function_One_Key","collect",false);
			}
		});

		mSearchIv = (ImageView)mContentView.findViewById(R.id.singer_titlebar_searchimage);
		// Acts only in multi-select mode: it selects or clears all rows, sets the counter to the
		// list size or 0, and swaps the icon to offer the opposite action.
		mSearchIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(mMutipulMode && mMutipulSelectedAll){  // 当前执行的是全选
					mSearchIv.setBackgroundResource(R.drawable.mmmusic_cancel_all);
					mMutipulSelectedAll = false;
					for(int i=0;i<mItemStatus.size();i++){
						mItemStatus.set(i, 1); // 全选
						
					}
					mMutipulSelectedNum = mItemStatus.size();
					mSingerTitle.setText(getResources().getQuantityString(R.plurals.music_item_selected_count, mMutipulSelectedNum, mMutipulSelectedNum));
				}else if(mMutipulMode && !mMutipulSelectedAll){
					mSearchIv.setBackgroundResource(R.drawable.mmmusic_select_all);
					mMutipulSelectedAll = true;
					for(int i=0;i<mItemStatus.size();i++){
						mItemStatus.set(i, 0);
					}	
					mMutipulSelectedNum = 0;
					mSingerTitle.setText(getResources().getQuantityString(R.plurals.music_item_selected_count, 0, 0));
				}

				if(mAdapter!=null){
					mAdapter.notifyDataSetChanged();
				}
			}
		});

		// Picks a uniform index in [0, size), e.g. 0 to 19 for 20 songs, starts the whole list
		// there and then changes the play mode through PlaybackUtils.
		mRandomPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mMusics == null || mMusics.size() <= 0)
					return;

				View view = (View) arg0.getParent();
                // The JumpBar animation starts from the top of the tapped view's parent.
                mJumpBar.startAnimation(view.getTop());
                Random random = new Random();
                int randomPosition = random.nextInt(mMusics.size());
                PlayUtils.playAll(mActivity, mMusics,
						randomPosition);
                PlaybackUtils.getInstance(mActivity,mHandler).setPlayMode(3);
                StatisticUtils.StatisticCount(mActivity ,"count_Function_RandomPlay",false);
			}
		});

		mBottomLayout = mContentView.findViewById(R.id.radio_detail_batch_bottom_layout);
		LinearLayout linearDownload = (LinearLayout)mContentView.findViewById(R.id.linear_detail_ui_download);
		LinearLayout linearAdd = (LinearLayout)mContentView.findViewById(R.id.linear_detail_ui_add);

		// Leaves multi-select even when nothing was selected, because handleDownload only shows a
		// toast in that case.
		linearDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				handleDownload();
				setMutipulMode(false);
				StatisticUtils.StatisticCount(mActivity ,"count_Function_Batch","download",false);
			}
		});
		linearAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Checked against the counter first; handleAddBySelected then gathers the actual
				// flagged rows.
				if (mMutipulSelectedNum <= 0) {
					Toast.makeText(mActivity, R.string.selected_empty, Toast.LENGTH_SHORT).show();
				}else{

					handleAddBySelected();
					StatisticUtils.StatisticCount(mActivity ,"count_Function_Batch","add",false);
				}
			}
		});


		// Must run before any row menu button is tapped, since the adapter shows
		// mDefaultPopupWindow.
		moreMenu(mActivity);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				handleItemClick(position,arg1);
				mItems.size();
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The first long press flags its row and enters multi-select, where the counter
				// starts at 1 for that row; in multi-select a long press does nothing. Returning
				// true consumes the event.
				if (!mMutipulMode ){
					mItemStatus.set(arg2, 1);
					setMutipulMode(true);
				}
				return true;
			}
		});


		// Inflated once here but attached to the list only by showFooterView.
		mFootViewForMore = LayoutInflater.from(mActivity).inflate(
				R.layout.mmmusic_discovery_tingplaza_more_foot, null);
		mMoreCircular = (ProgressBar) mFootViewForMore
				.findViewById(R.id.tingplaza_foot_circular);
		mMoreTextView = (TextView) mFootViewForMore
				.findViewById(R.id.tingplaza_foot_text);
		mMoreTextView.setText(R.string.str_online_more_music);

		mLinearDestcripter = (RelativeLayout) mContentView.findViewById(R.id.singer_destcripter);
		mLinearRandomTitle = (LinearLayout) mContentView.findViewById(R.id.local_songs_title);
		mLinearRandomTitle.setVisibility(LinearLayout.VISIBLE);

		mTopLayoutStatus = (RelativeLayout) mContentView.findViewById(R.id.top_layout_status);
		mBottomLayoutStatus = (RelativeLayout) mContentView.findViewById(R.id.bottom_layout_status);
		mBottomLayoutStatus.setVisibility(RelativeLayout.VISIBLE);

		// Start time; onGetAlbum logs the difference as the album load time.
		mBegin = System.currentTimeMillis();     

		mDataEmptyLayout = (RelativeLayout) mContentView.findViewById(
				R.id.empty_layout);	

		// Passed to startActionMode when multi-select begins; every callback does nothing and
		// returns false.
		callback = new ActionMode.Callback() {
			@Override
			public boolean onPrepareActionMode(ActionMode arg0, Menu arg1) {
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode arg0) {
			}

			@Override
			public boolean onCreateActionMode(ActionMode arg0, Menu arg1) {
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode arg0, MenuItem arg1) {
				return false;
			}
		};
		// Cleared before the request so that a later call to initDataAndView does not request the
		// album again.
		if (mRequestOnInit) {
			mRequestOnInit = false;
			OnlineManagerEngine
			.getInstance(mActivity.getApplicationContext())
			.getAlbumManager(mActivity)
			.getAlbumAsync(mActivity, mID, AlbumMusicListActivity.this);
		}
	}

	@Override
	protected void refreshViews() {
		initNetworkView();		
		if (isNetworkEnable && !IsLoad) { //网络可用，数据未被加载过
			mWaitingProgress = mContentView.findViewById(R.id.layer_waiting_load);
			mWaitingProgress.setVisibility(View.VISIBLE);
			if (mHandler.hasMessages(1000)) {
				mHandler.removeMessages(1000);
			}
			mHandler.sendEmptyMessageDelayed(1000, 2000);
		}
	}

	@Override
	public void finish() {
		super.finish();
		ActionMode mActionMode = getBatchMode();
		if (mActionMode != null) {
			mActionMode.finish();
		}
	}
	/**
	 * Only the footer text differs between the two cases; the spinner is hidden either way.
	 */
	private void showMoreLoading(boolean isMore) {
		if (isMore) {
			if (mMoreCircular != null) {
				mMoreCircular.setIndeterminate(false);
				mMoreCircular.setVisibility(View.GONE);
				mMoreTextView.setText(R.string.loading_wait);

			}
		} else {
			if (mMoreCircular != null) {
				mMoreCircular.setIndeterminate(false);
				mMoreCircular.setVisibility(View.GONE);
				mMoreTextView.setText(R.string.str_online_more_music);

			}

		}
	}

	/**
	 * In multi-select, a tap toggles the row flag and the counter; e.g. with 5 rows and 4
	 * selected, selecting the last makes the counter equal the size, so the icon switches to
	 * cancel-all. In normal mode it queues MSG_PLAY delayed by MediaApplication.time.
	 */
	protected void handleItemClick(int position, View arg1) {

		mMusicListClickPosition = position;
		if (mMutipulMode) {
			if (mItemStatus.get(position) == 0) {
				mItemStatus.set(position, 1);
				++mMutipulSelectedNum;
				mSingerTitle.setText(getResources().getQuantityString(R.plurals.music_item_selected_count, mMutipulSelectedNum, mMutipulSelectedNum));
			} else {
				mItemStatus.set(position, 0); 
				--mMutipulSelectedNum;
				mSingerTitle.setText(getResources().getQuantityString(R.plurals.music_item_selected_count, mMutipulSelectedNum, mMutipulSelectedNum));

			}
			if(mMutipulSelectedNum ==mItemStatus.size()){
				mSearchIv.setBackgroundResource(R.drawable.mmmusic_cancel_all);
				mMutipulSelectedAll = false;
			}else{
				mSearchIv.setBackgroundResource(R.drawable.mmmusic_select_all);
				mMutipulSelectedAll = true;
			}

			if(mAdapter!=null){
				mAdapter.notifyDataSetChanged();
			}
		} else {
			// delay some time
			Message mMsg = mHandler.obtainMessage();
			mMsg.what = MSG_PLAY;
			mMsg.arg1 = position;
			// A tap within MediaApplication.time of the previous one removes the pending play, so
			// only the last of several quick taps starts playback.
			if (mDelayed != 0
					&& (System.currentTimeMillis() - mDelayed < MediaApplication.time)) {
				if (mHandler.hasMessages(mMsg.what)) {
					mHandler.removeMessages(mMsg.what);
				}
				mHandler.sendMessageDelayed(mMsg, MediaApplication.time);
			} else {
				mHandler.sendMessageDelayed(mMsg, MediaApplication.time);
			}
			mDelayed = System.currentTimeMillis();
		}
	}

	/**
	 * Entering assumes the triggering row is already flagged, so the counter starts at 1; the back
	 * icon grows to 34 dp with a 6 dp margin and the list's top margin drops to 66 dp because the
	 * header is hidden. Leaving restores the label, the 24 dp back icon with a 12 dp margin, the
	 * 300 dp top margin, and clears every flag.
	 */
	private void setMutipulMode(boolean isMutipulMode) {
		if (isMutipulMode) {
			startActionMode(callback); 
			mMutipulMode = true;
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			mMutipulSelectedNum = 1;
			mSingerTitle.setText(mActivity.getResources().getQuantityString(R.plurals.music_item_selected_count, mMutipulSelectedNum, mMutipulSelectedNum));
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBtnBack.getLayoutParams();
			params.width = MusicUtils.dip2px(mActivity, 34);
			params.height = MusicUtils.dip2px(mActivity, 34);
			params.leftMargin = MusicUtils.dip2px(mActivity, 6);
			mBtnBack.setImageResource(R.drawable.mmmusic_search_clear_button_selector);

			mSearchIv.setVisibility(View.VISIBLE);
			// With a single song, the one flagged row is the whole list, so the button starts as
			// cancel-all.
			if(mMusics!=null&&mMusics.size()==1){
				mSearchIv.setBackgroundResource(R.drawable.mmmusic_cancel_all);
				mMutipulSelectedAll = false;
			}else{
				mSearchIv.setBackgroundResource(R.drawable.mmmusic_select_all);
				mMutipulSelectedAll = true;
			}
			mLinearDestcripter.setVisibility(View.GONE);
			mLinearRandomTitle.setVisibility(View.GONE);
			mBottomLayout.setVisibility(View.VISIBLE);
			 RelativeLayout.LayoutParams params1= new  RelativeLayout.LayoutParams(
					 RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			 params1.topMargin = MusicUtils.dip2px(mActivity, 66);
			 mLinearIncludeListview.setLayoutParams(params1);
			mTopLayoutStatus.setBackgroundResource(R.color.Transparent);
		} else  {

			ActionMode mActionMode = getBatchMode();
			if (mActionMode != null) {
				mActionMode.finish();
			}
			mMutipulMode = false;

			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}

			mSingerTitle.setText(getArguments().getString("label"));
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBtnBack.getLayoutParams();
			params.width = MusicUtils.dip2px(mActivity, 24);
			params.height = MusicUtils.dip2px(mActivity, 24);
			params.leftMargin = MusicUtils.dip2px(mActivity, 12);
			mBtnBack.setImageResource(R.drawable.mmmusic_back);
			mSearchIv.setBackgroundResource(R.drawable.mmmusic_discovery_singer_selector);
			mLinearDestcripter.setVisibility(View.VISIBLE);
			mLinearRandomTitle.setVisibility(View.VISIBLE);
			mBottomLayout.setVisibility(View.GONE);
			mSearchIv.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params1= new  RelativeLayout.LayoutParams(
            		 RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params1.topMargin = MusicUtils.dip2px(mActivity, 300);
            mLinearIncludeListview.setLayoutParams(params1);
            mTopLayoutStatus.setBackgroundResource(R.drawable.mmmusic_top_status_bg);
            mMutipulSelectedNum =0;          
    		// Clears every flag so the next multi-select session starts empty; mItemStatus must
    		// already exist here.
    		for(int i=0;i<mItemStatus.size();i++){					
    			mItemStatus.set(i, 0);	
    		}

		}
	if(mAdapter!=null){
        mAdapter.notifyDataSetChanged();
    }
	}


	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case DOWNLOAD:

			DownloadUtils.downloadMusic(mActivity.getApplicationContext(), mItems.get(mSelectedPosition));			
			return true;
		case SHARE:
			MusicUtils.shareOnlineSongs(mActivity, mItems.get(mSelectedPosition));			
			return true;

		default:
			return super.onContextItemSelected(item);
		}

	}

	@Override
	public boolean onFragmentKeyDown(int keyCode, KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			if (mMutipulMode) {
				setMutipulMode(false);
			}else
				finish();
			return true;
		default:
			return super.onFragmentKeyDown(keyCode, event);
		}
	}

	private void showFooterView() {
		// Checking the footer count keeps the footer from being added twice.
		if (mListView.getFooterViewsCount() == 0)
			mListView.addFooterView(mFootViewForMore);
		if (mMoreCircular != null) {
			mMoreCircular.setIndeterminate(false);
			mMoreCircular.setVisibility(View.GONE);
		}
	}

	private void unShowFooterView() {
		if (mMoreCircular != null) {
			mMoreCircular.setIndeterminate(false);
			mMoreCircular.setVisibility(View.INVISIBLE);
		}
		// Removes the footer only when one is attached.
		if (mFootViewForMore != null && mListView.getFooterViewsCount() != 0) {
			mListView.removeFooterView(mFootViewForMore);

		}
	}


	private void updateFootview() {
		// On page 1 the footer appears only for a full page, e.g. 30 songs show it and 29 hide it.
		// On later pages it hides below mPageNo*PAGE_SIZE+PAGE_SIZE items, e.g. fewer than 90 on
		// page 2.
		int page = mPageNo;
		int countInPageNo = mItems.size();
		if (page == 1) {
			// 没加载到数据时不显示footview
			if (countInPageNo > 0
					&& countInPageNo >= PAGE_SIZE) {
				showFooterView();
				mMoreTextView.setText(R.string.str_online_more_music);
			} else {
				unShowFooterView();
			}
		} else {
			int count = mPageNo * PAGE_SIZE + PAGE_SIZE;
			if (countInPageNo < count) {
				unShowFooterView();
			} else {
				mMoreTextView.setText(R.string.str_online_more_music);
			}
		}
	}


	@Override
	public void onGetAlbumList(AlbumList albumlist) {

	}

	@Override
	public void onGetAlbum(Album album) {
		mEnd = System.currentTimeMillis();
		LogUtil.d("LoadTime", "load time of album song list : " + (mEnd - mBegin));
		mHandler.sendMessage(mHandler.obtainMessage(MSG_REFRESH, album));
	}

	/**
	 * Non-empty response: loads the cover, then on page 1 replaces the list, flags and adapter,
	 * otherwise appends. An empty page 1 shows the empty layout and still sets IsLoad, so no
	 * further reload is scheduled; an empty later page changes nothing.
	 */
	private void refresh(Album album) {
		if (album != null && album.mItems != null && album.mItems.size() > 0) {

			Log.d("AlbumMusicListActivity", "execute refresh() ");

			// Prefers mPic1000 and falls back to mPicBig when it is null.
			mPicUrl = (album.mPic1000!=null)? album.mPic1000:album.mPicBig;
			if (mPicUrl != null) {
				
				// Uses the same placeholder while loading, for an empty URI and on failure, and
				// caches in memory and on disk; RGB_565 uses 2 bytes per pixel instead of 4.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.mmmusic_album_unknow)
				.showImageForEmptyUri(R.drawable.mmmusic_album_unknow)
				.showImageOnFail(R.drawable.mmmusic_album_unknow)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
				
				BasicImageManager.getInstance().displayImage(mPicUrl, mRoundView, options);
			}

			if (mPageNo == 1) {
				// mItems and mMusics now both refer to album.mItems, so appending to mItems on
				// later pages also grows mMusics.
				mItems = album.mItems;
				// One 0 per row, so index i of mItemStatus matches row i of the list.
				mItemStatus = new ArrayList<Integer>();				
				for(int i=0;i<mItems.size();i++){
					mItemStatus.add(0);
				}
				mAdapter = new RadioSongListAdapter(mActivity,
						R.layout.mmmusic_discovery_list_item_4, 0, mItems);

				LogUtil.d("onGetAlbum","album : " +album.toString());

				mListView.setAdapter(mAdapter);
				IsLoad = true;
				mWaitingProgress.setVisibility(View.GONE);
				mRandomPlay.setVisibility(RelativeLayout.VISIBLE);
			} else {
				mItems.addAll(album.mItems);
				mAdapter.notifyDataSetChanged();
			}
		} else if (mPageNo == 1) {
			mDataEmptyLayout.setVisibility(View.VISIBLE);
			mWaitingProgress.setVisibility(View.GONE);
			IsLoad = true;
		}
	}

	/**
	 * Renders rows from the list it was given, reusing row views through ViewHolder2; each row
	 * shows a checkbox in multi-select and a menu button otherwise.
	 */
	private class RadioSongListAdapter extends ArrayAdapter<Music> {
		private Context mContext;
		int mLayoutID;
		private List<Music> baiduMp3MusicFiles;
		LayoutInflater inflater;
		

		public RadioSongListAdapter(Context context, int resource,
								int textViewResourceId, List<Music> objects) {
			super(context, resource, textViewResourceId, objects);

			mContext = context;
			mLayoutID = resource;
			baiduMp3MusicFiles = objects;

			inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View rowView = convertView;
			final ViewHolder2 holder;
			// Only newly inflated rows look up their child views; recycled rows take them from the
			// tag.
			if (rowView == null) {
				rowView = inflater.inflate(mLayoutID,null);

				holder = new ViewHolder2();
				holder.playback_context_click = (ImageView)rowView.findViewById(R.id.playlist_context_click);
				holder.mLine1Text = (TextView) rowView.findViewById(R.id.tp_listitem_4_title);
				holder.mLine2Text1 = (TextView) rowView.findViewById(R.id.tp_listitem_4_tips1);
				holder.mLine2Text2 = (TextView) rowView.findViewById(R.id.tp_listitem_4_tips2);
				holder.mLine2Sep = (TextView) rowView.findViewById(R.id.tp_listitem_4_sep);
				holder.mCheckBox = (CheckBox) rowView.findViewById(R.id.checkbox);
				rowView.setTag(holder);

			} else {
				holder = (ViewHolder2) rowView.getTag();
			}
			// recycled rows must point the menu button at the current position
			holder.playback_context_click.setTag(position);
			// In multi-select the checkbox ends up checked exactly when this position's flag is 1.
			if (mMutipulMode) {
				holder.mCheckBox.setVisibility(View.VISIBLE);
				holder.playback_context_click.setVisibility(View.GONE);
				for (int i = 0; i < baiduMp3MusicFiles.size(); i++) {
					if(mItemStatus.get(position) == 1)
					   holder.mCheckBox.setChecked(true);
					else if(mItemStatus.get(position) == 0) 
					   holder.mCheckBox.setChecked(false);		
				}
			}else{
				holder.mCheckBox.setVisibility(View.GONE);
				holder.playback_context_click.setVisibility(View.VISIBLE);
			}

			if (position >= 0 && position < baiduMp3MusicFiles.size() ) {
				Music item = baiduMp3MusicFiles.get(position);

				if (item != null) {

					// Null fields are replaced with "" on the shared Music objects themselves, so
					// later readers of the same list see empty strings.
					if (item.mTitle == null) {
						item.mTitle = "";
					}
					if (item.mArtist == null) {
						item.mArtist = "";
					}
					if (item.mAlbumTitle == null) {
						item.mAlbumTitle = "";
					}

					SpannableString trackTitle = new SpannableString(item.mTitle);
					SpannableString artistName = new SpannableString(item.mArtist);
					SpannableString albumName = new SpannableString("");

					// An empty title falls back to the unknown-track string.
					if (TextUtils.isEmpty(trackTitle.toString())) {
						holder.mLine1Text.setText(R.string.unknown_track_name);
					} else {
						holder.mLine1Text.setText(trackTitle);
					}

					// With albumName empty, the second line shows only the artist and the
					// separator stays hidden.
					if (TextUtils.isEmpty(albumName.toString())) {
						holder.mLine2Text1.setText("");
						holder.mLine2Sep.setVisibility(View.GONE);

						if (!TextUtils.isEmpty(artistName.toString())) {
							holder.mLine2Text2.setVisibility(View.VISIBLE);
							holder.mLine2Text2.setText(artistName);
						} else {
							holder.mLine2Text2.setText("");
						}
					} else {
						holder.mLine2Text1.setText(albumName);
						holder.mLine2Text1.setVisibility(View.VISIBLE);
						if (TextUtils.isEmpty(artistName.toString())) {
							holder.mLine2Sep.setVisibility(View.GONE);
							holder.mLine2Text2.setText("");
						} else {
							holder.mLine2Sep.setVisibility(View.VISIBLE);
							holder.mLine2Text2.setText(artistName);
							holder.mLine2Text2.setVisibility(View.VISIBLE);
						}
					}
					
					

					ImageView playback_context = holder.playback_context_click;
					// Re-attached on every bind; it reads the row from the view's tag rather than
					// the captured position, so recycled rows open the menu for the right song.
					playback_context.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							
							int groupPosition = (Integer)arg0.getTag();
							Music music = mItems.get(groupPosition);
							mDefaultPopupWindow.showMenu(arg0, music,groupPosition);
						}
					});
				}
			}

			return rowView;
		}
		
		/**
		 * Caches one row's child views and is stored as that row's tag.
		 */
		private class ViewHolder2 {

	        public TextView mLine1Text;

	        public TextView mLine2Text1;

	        public TextView mLine2Text2;

	        public TextView mLine2Sep;
	        
			public CheckBox mCheckBox;
			
			public ImageView playback_context_click;

	    }
		}

	@Override
	public void onGetNewAlbumList(AlbumList list) {
		
	}

	/**
	 * Builds the row popup with share, download and add entries; each callback receives the Music
	 * passed to showMenu, acts on it, dismisses the popup and records a statistics count.
	 */
	void moreMenu(Context mContext) {
		final Context popContext = mContext;
		View mView = LayoutInflater.from(mContext).inflate(
				R.layout.mmmusic_default_popup, null);

		//popup menu
		mDefaultPopupWindow = new DefaultPopupWindow(mContext, mView);

		//share
		mDefaultPopupWindow.addCenterImageWithTitle(R.drawable.mmmusic_more_share,
				R.drawable.mmmusic_more_share_pressed,
				R.string.mmmusic_more_share, new DefaultMenuCallback() {

					@Override
					public void iCMenuItemClick(View v, Object obj, int pos) {
						Music mMusic = (Music) obj;
						OnlineFunctionUtils.doShareBD(popContext, mMusic);
						mDefaultPopupWindow.dismiss();
						StatisticUtils.StatisticCount(mActivity ,"count_Function_PopupWindow","share",false);
					}

				});
		//download
		mDefaultPopupWindow.addCenterImageWithTitle(R.drawable.mmmusic_more_download,
				R.drawable.mmmusic_more_download_pressed,
				R.string.mmmusic_more_download, new DefaultMenuCallback() {

					@Override
					public void iCMenuItemClick(View v, Object obj, int pos) {
						Music mMusic = (Music) obj;
						Log.d("ly_debug_download_music", "Now will be downloaded music is : mId :" + mMusic.mId + "<-- -->" +mMusic.mTitle );

						LocalUtil.download(popContext, mMusic);

						mDefaultPopupWindow.dismiss();
						StatisticUtils.StatisticCount(mActivity ,"count_Function_PopupWindow","download",false);
					}

				});
		
		//add
		mDefaultPopupWindow.addCenterImageWithTitle(R.drawable.mmmusic_more_add,
				R.drawable.mmmusic_more_add_pressed,
				R.string.mmmusic_more_add, new DefaultMenuCallback() {

					@Override
					public void iCMenuItemClick(View v, Object obj, int pos) {
						// Wraps the single song in a list so it can reuse the multi-song
						// add-to-playlist dialog.
						List<Music> musicList = new ArrayList<Music>();
						Music music = (Music) obj;
						musicList.add(music);

						Log.d("ly_debug_online_add_menu", "OnlineBatchBaseActivity iCMenuItemClick music <--"+ music.mId +" -- "+music.mTitle);

						OnlineFunctionUtils.addOnlineSongstoPlaylistDialogBD(popContext, musicList);
						mDefaultPopupWindow.dismiss();
						StatisticUtils.StatisticCount(mActivity ,"count_Function_PopupWindow","add",false);
						return;
					}

				});
	}

	@Override
	public int getContentRootLayout() {
		return R.layout.mmmusic_albumdetail;
	}
	
	/**
	 * Root view given by setContentRootView; every view lookup in this class goes through it.
	 */
	private View mContentView;
	/**
	 * Number of rows whose flag is 1, kept in step by item taps, select-all and mode changes.
	 */
	private int mMutipulSelectedNum;
	private JumpBar mJumpBar;
	@Override
	public void setContentRootView(View mContentView) {
		this.mContentView = mContentView;
		
	}
}
