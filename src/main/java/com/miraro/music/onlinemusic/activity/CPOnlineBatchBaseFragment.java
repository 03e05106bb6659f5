/*
 * Shared base for online song-list screens: it shows a list of Music rows, plays or shuffles the
 * whole list, downloads it or adds it to a playlist, and runs a batch-selection mode. The subclass
 * fills mPlayListSongs and playListId and supplies the content root view. It must also build
 * mSongAdapter and decide when playlist info is ready. Clicks on random play go through mHandler
 * with a delay before play or shuffle reach the playback service in MusicUtils.sService. In batch
 * mode, SelectionModeCallback, the adapter and the key and finish handlers share selectedSet,
 * isBatchMode, mSelectionMode and mLastSelectionModeCallback. A SelectionModeCallback can only be
 * built after setContentRootView has stored the root view, because its constructor looks up the
 * batch bars inside that view.
 */
package com.miraro.music.onlinemusic.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.music.model.Music;
import com.miraro.music.R;
import com.miraro.music.common.view.JumpBar;
import com.miraro.music.common.view.popbar.DefaultMenuCallback;
import com.miraro.music.common.view.popbar.DefaultPopupWindow;
import com.miraro.music.discovery.activity.SearchActivity;
import com.miraro.music.main.baseclass.AbstractCPBaseSlidingBatchFragment;
import com.miraro.music.main.baseclass.CPBaseActivity;
import com.miraro.music.main.utils.CPFragmentManager;
import com.miraro.music.mymusic.adapter.PlaylistInfo;
import com.miraro.music.mymusic.utils.LocalUtil;
import com.miraro.music.onlinemusic.utils.OnlineFunctionUtils;
import com.miraro.music.player.PlayUtils;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.MusicUtils;
import com.miraro.music.utils.StatisticUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

abstract public class CPOnlineBatchBaseFragment extends AbstractCPBaseSlidingBatchFragment {

	 /**
	  * Root view that holds the batch top and bottom bars; it stays null until setContentRootView
	  * is called.
	  */
	 private View mContentView;
	// batch mode
	protected boolean isBatchMode = false;
    protected int lastExpandPosition = -1;
    
	protected Context mContext;
	protected Activity mActivity;
	/**
	 * Songs shown by the screen; play, shuffle, select-all and the whole-list download and add
	 * actions all read this list rather than the adapter's copy.
	 */
	public  List<Music> mPlayListSongs; 
	protected OnlinePlayListSongsAdapter mSongAdapter;
	protected String playListId;
	protected JumpBar jmpBar;
	protected int allMusicNum = 0;
	protected PlaylistInfo mPlayListInfo;
	int id = -1;
	
	@Override
	public void onCreate(Bundle onSavedInstance) {
		super.onCreate(onSavedInstance);
		mActivity = getActivity();
		mContext = getActivity();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	protected boolean isInfoInitialized = false;

	@Override
    public void setContentRootView(View contentRootView) {
    	this.mContentView = contentRootView;
    }

    /**
     * Matching uses contains, so equals on Music decides, and a null or empty selection always
     * answers false.
     */
    protected boolean isItemSelected(Music item) {
    	if (selectedSet == null || selectedSet.size() == 0||
				!selectedSet.contains(item)) {
			return false;
    	}
		return true;
	}
    
    /**
     * Returns the index inside selectedSet, not inside the song list; for example, when the item
     * was the second one selected it returns 1, and -1 when it is absent or nothing is selected.
     */
    protected int getSelectedItemPosition(Music item) {
		int position = -1;
    	if (selectedSet != null && selectedSet.size() != 0) {
    		
    		for (int i = 0; i < selectedSet.size(); i++) {
    			Music m = selectedSet.get(i);
    			if (m.equals(item)) {
    				return i;
    			}
    		}
    	}
		return position;
	}
	
    /**
     * Adapter for the song rows; the three listeners are shared by all rows, which find their row
     * from the position stored as a view tag.
     */
    protected class OnlinePlayListSongsAdapter extends BaseAdapter {
    	private LayoutInflater mInflater;
        private Context mContext;
    	private int mLayerRes;
    	private List<Music> mMusics;
		/**
		 * 列表项点击监听
		 */
		private OnClickListener itemClickListener;
		/**
		 * 列表项长按监听
		 */
		private OnLongClickListener itemLongClickListener;
		/**
		 * 菜单按钮点击监听
		 */
		private OnClickListener menuClickListener;
		public OnlinePlayListSongsAdapter(Context context, int layoutRes, List<Music> musics, 
						OnClickListener cl, OnLongClickListener l, OnClickListener cl2) {
			mContext = context;
			this.mMusics = musics;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mLayerRes = layoutRes;
			this.itemClickListener = cl;
			this.itemLongClickListener = l;
			this.menuClickListener = cl2;
		}
		
		@Override
		public int getCount() {
			// A null list counts as zero rows, so the adapter can be built before the data
			// arrives.
			return mMusics == null ? 0 : mMusics.size();
		}

		@Override
		public Object getItem(int position) {
			return mMusics.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, so ids do not stay with a song when the list
			// changes.
			return position;
		}

		/**
		 * Replaces the list reference and redraws; the outer mPlayListSongs is not changed here.
		 */
		public void changeDataSet(List<Music> items) {
			this.mMusics = items;
			notifyDataSetChanged();
		}

		protected boolean isItemSelected(int position) {
			if (selectedSet == null || selectedSet.size() == 0) {
				return false;
			}
			
			// Looks the song up in the outer mPlayListSongs by position, so that list has to line
			// up with the rows shown.
			Music selectedItem = mPlayListSongs.get(position);
			
			if (selectedSet.contains(selectedItem)) {
				return true;
			} else {
				return false;
			}
		}
		
		private class ViewHolder {
			 TextView songArtist;
			 TextView songTitle;
			 RelativeLayout mItemRoot;
			 LinearLayout menuView;
			 CheckBox mCheckBox;
			 TextView rowIndex;
		}
		
		/**
		 * Inflates with no parent and stores the holder under the tag key tab_songs_item, which
		 * getView later reads back.
		 */
		private View newView() { 
			ViewHolder holder = new ViewHolder();
			View view = mInflater.inflate(mLayerRes, null);
			holder.mItemRoot = (RelativeLayout) view
					.findViewById(R.id.tab_songs_item);
			holder.songArtist = (TextView) view.findViewById(R.id.song_singer);
			holder.songTitle = (TextView) view.findViewById(R.id.song_name);

			holder.mCheckBox = (CheckBox) view.findViewById(R.id.actionMode_checkbox);
			holder.rowIndex = (TextView) view.findViewById(R.id.row_index);
			holder.menuView = (LinearLayout) view.findViewById(R.id.display_menu);
			view.setTag(R.id.tab_songs_item, holder);
			return view;
		}

        /**
         * Binds the position-dependent parts of a row; needAnimation is taken but not read here.
         */
        public void getItemView(ViewHolder holder, int position,boolean needAnimation) {
			// Listeners read this tag to learn which row was tapped, so it must be reset on every
			// bind as recycled views change rows.
			holder.mItemRoot.setTag(position);
			holder.menuView.setTag(position);            
			holder.mItemRoot.setOnClickListener(itemClickListener);
			holder.mItemRoot.setOnLongClickListener(itemLongClickListener);
			holder.menuView.setOnClickListener(menuClickListener);
			// Row numbers are one-based: position 0 shows "1".
			holder.rowIndex.setText(position + 1 + "");

			// 设置选择框选择状态
			if (isBatchMode()) {
				holder.mCheckBox.setVisibility(View.VISIBLE);
				holder.menuView.setVisibility(View.GONE);
				
				if(isItemSelected(position)){
					holder.mCheckBox.setChecked(true);
				}else{
					holder.mCheckBox.setChecked(false);
				}
			} else {
				holder.menuView.setVisibility(View.VISIBLE);
				holder.mCheckBox.setVisibility(View.GONE);
			}
        }
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;
			
			// A fresh view is only inflated when there is no view to recycle.
			if (view == null) {
				view = (View) newView();
			}

			Music md = mMusics.get(position);
			ViewHolder itemView = (ViewHolder) view.getTag(R.id.tab_songs_item);
			itemView.songArtist.setText(md.mArtist);
			itemView.songTitle.setText(md.mTitle);
			boolean needAnimation = false;
			getItemView(itemView, position, needAnimation);
			return view;
		}



		public boolean isBatchMode() {
			return isBatchMode;
		}



		/**
		 * The outer flag changes only when it differs, but the list is redrawn either way so the
		 * rows switch between checkbox and menu.
		 */
		public void setBatchMode(boolean isBatchMode) {
			if (CPOnlineBatchBaseFragment.this.isBatchMode != isBatchMode) {
				CPOnlineBatchBaseFragment.this.isBatchMode = isBatchMode;
			}
			notifyDataSetChanged();
		}
    }
    
    /**
     * 检索按钮点击监听
     * 进入搜索页面
     */
    protected OnClickListener mSearchListener = new OnClickListener() {
    	@Override
		public void onClick(View v) {
    		doSearch();
    	}
	};
	
    /**
     * 添加按钮点击监听：
     * 将该列表内的所有歌曲加入到自己创建的列表中
     */
    protected OnClickListener mAddToPlayListListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
    		// An empty or missing list only shows a toast; nothing is added.
    		if (mPlayListSongs == null || mPlayListSongs.size() == 0) {
    			Toast.makeText(mContext, mContext.getString(R.string.mmusic_online_list_empty), Toast.LENGTH_SHORT).show();
    		} else {
    			// When the playlist info is not ready the click does nothing at all, with no
    			// message.
    			if(isPlayListInfoInitialized()){
    				LocalUtil.addOnlinePlaylistToPlaylist(mContext, mPlayListInfo);
    				Toast.makeText(mContext, mContext.getString(R.string.add_to_playlist_success), Toast.LENGTH_SHORT).show();
        			StatisticUtils.StatisticCount(mActivity, "count_Function_One_Key", "collect", false);
    			}
    		}
		}

  	};
  	
  	/**
     * 下载按钮点击监听：
     * 下载该列表内的所有歌曲
     */
    protected OnClickListener mDownloadListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
    		if (mPlayListSongs == null || mPlayListSongs.size() == 0) {
    			Toast.makeText(mContext, mContext.getString(R.string.mmusic_online_list_empty), Toast.LENGTH_SHORT).show();
    		} else {
        		CoolLog.d("ly_debug_batch_download", "OnlineBatchBaseActivity mDowbloadListener : list size : " + mPlayListSongs);
    			// Hands the whole current list to the downloader in one call.
    			LocalUtil.download(mContext, mPlayListSongs);
    			StatisticUtils.StatisticCount(mActivity, "count_Function_One_Key", "download", false);
    		}
		}

  	}; 
  	
  	 // 添加一个lastTime，不然在模糊的情况下点击会连续响应。
	 protected long lastTime = -1;
	 
	 /**
	  * 随机播放点击监听
	  * 播放此列表内的任意歌曲
	  */
	 
	 protected OnClickListener mPlayRandomListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayListSongs == null || mPlayListSongs.size() == 0) {

					Toast.makeText(mContext, mContext.getString(R.string.mmusic_online_list_empty), Toast.LENGTH_SHORT).show();
				} else {

					// Clicks are ignored while the jump bar's animation is disabled or within 1000
					// ms of the last posted message; for example, a post at time 10000 blocks a
					// click at 10400 but not one at 11000.
					if (jmpBar.isAnimateEnabled()
							&& System.currentTimeMillis() - lastTime >= 1000) {
						// Cleared first, so when a message is still waiting and nothing new is
						// posted, the next click is not held back by the time gap but is still
						// stopped by hasMessages.
						lastTime = -1;
						// 如果消息队列不存在处理播放动作的代码
						if (!mHandler.hasMessages(MSG_DETAIL_PLAY_RANDOM)) {
							Message msg = new Message();
							msg.what = MSG_DETAIL_PLAY_RANDOM;
							msg.obj = playListId;
							// Playback starts half a second later, in handleMessage, and carries
							// the list id in obj.
							mHandler.sendMessageDelayed(msg, 500);
							lastTime = System.currentTimeMillis();
						}
						// Counted for every click that passes the time check, even when no new
						// message was posted.
						StatisticUtils.StatisticCount(mContext, "count_Function_RandomPlay", false);
					}
				}
			}

		};
	 
     protected static final int MSG_DETAIL_PLAY_ALL = 0;
	 protected static final int MSG_DETAIL_PLAY_RANDOM = 1;
	 protected static final int MSG_DETAIL_PLAY = 2;
	 
	/**
	 * Runs on the thread that created the fragment; play-all messages carry the start position in
	 * arg1 and the list id in obj, and shuffle messages carry only the list id.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {  

			case MSG_DETAIL_PLAY_ALL:
				int nPosition = msg.arg1;
				String strListId = (String)msg.obj; 
				Log.d("ly_debug_play_anim", "mHandler : " + System.currentTimeMillis());
				play(nPosition, strListId);
				
				break;
			case MSG_DETAIL_PLAY_RANDOM:
				String shuffleId = (String)msg.obj; 
				shuffle(shuffleId);
				break;
			}
		}
	};

	/**
	 * Does nothing when the id is null or empty, or when the playback service is not bound.
	 */
	protected void play(int pos, String strid) {
		if (strid == null || "".equals(strid)) {
			return;
		}
		if (MusicUtils.sService != null) {
			try {
				String otherId = MusicUtils.sService.getPlayingListID();
				if (otherId != null) {
					// When this list is already the playing list, only the queue position moves;
					// otherwise the list id is set first and the whole of mPlayListSongs is queued
					// starting at pos.
					if(otherId.equals(strid)){
						MusicUtils.sService.setQueuePosition(pos);
					} else {
						MusicUtils.sService.setPlayingListID(strid);
						PlayUtils.playAll(mContext, mPlayListSongs, pos);
					}
					
				} else {
					MusicUtils.sService.setPlayingListID(strid);
					PlayUtils.playAll(mContext, mPlayListSongs, pos);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} 
	}


	/**
	 * Same guards as play: a null or empty id, or an unbound service, returns with nothing done.
	 */
	private void shuffle(String strid) {
		if (strid == null || "".equals(strid)) {
			return;
		} 
		if (MusicUtils.sService != null) {
			try {
				String otherId = MusicUtils.sService.getPlayingListID();
				if (otherId != null) {
					// When this list is already the playing queue, shuffle mode is set and only the queue position moves.
					// Otherwise the queue is replaced with this list, shuffled.
					if(otherId.equals(strid)){
						Random r = new Random();
						int n = mPlayListSongs.size();
						// The random index range is capped: with 150 songs n becomes 99, so pos
						// falls in 0 to 98, while with exactly 100 songs n stays 100.
						if (n > 100) {
							n = 99;
						}
						int pos = r.nextInt(n);
						MusicUtils.sService.setRepeatMode(3);
						MusicUtils.sService.setQueuePosition(pos);
					} else {
						MusicUtils.sService.setPlayingListID(strid);
						PlayUtils.shuffleAll(mContext, mPlayListSongs, true);
					}
					
				} else {
					MusicUtils.sService.setPlayingListID(strid);
					PlayUtils.shuffleAll(mContext, mPlayListSongs, true);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} 
	}


    /**
     * 检索方法
     */
    private void doSearch() {
    	// Opens the search screen through the shared fragment manager, which needs the host
    	// activity to be a CPBaseActivity.
    	CPFragmentManager.getInstance((CPBaseActivity) getActivity()).startFragment(SearchActivity.class, null);
	}


	/**
	 * Subclasses answer whether mPlayListInfo is ready to be added as a playlist.
	 */
	public abstract boolean isPlayListInfoInitialized();

	

    
    /**
     * Drives batch mode: it shows the batch bars, owns the selection actions, and keeps the title
     * and select-all icon in step with selectedSet.
     */
    protected class SelectionModeCallback implements ActionMode.Callback {

		private LinearLayout mAddToBatchBottom;
		private LinearLayout mDownLoadBatchBottom;
		private ImageView batchTopSelectAll ;
        private ImageView batchTopBack;

        private TextView batchTopSelectIndicate;
        private View layerBatchBottom;
        private LinearLayout layerBatchTop;
        
        /**
         * Shows the top and bottom batch bars and starts a new, empty selectedSet, so building a
         * callback drops any earlier selection.
         */
        private void initBatchModeViews() { 
        	layerBatchTop = (LinearLayout) mContentView.findViewById(R.id.layer_action_bar_batch);
			batchTopSelectAll = (ImageView) layerBatchTop.findViewById(R.id.select_all);
			batchTopSelectAll.setVisibility(View.VISIBLE);
        	batchTopBack = (ImageView) layerBatchTop.findViewById(R.id.back);
			batchTopBack.setVisibility(View.VISIBLE);

			batchTopSelectIndicate = (TextView) layerBatchTop.findViewById(R.id.select_text);
			batchTopSelectIndicate.setVisibility(View.VISIBLE);
			layerBatchTop.setVisibility(View.VISIBLE);

        	layerBatchBottom = mContentView.findViewById(R.id.layer_bottom_batch_mode);
        	
            mDownLoadBatchBottom = (LinearLayout) layerBatchBottom.findViewById(R.id.select_download);
            
            mAddToBatchBottom = (LinearLayout) layerBatchBottom.findViewById(R.id.select_add_to);

            layerBatchBottom.setVisibility(View.VISIBLE);

            selectedSet = new ArrayList<Music>();

            initActions();
        }


		private void initActions() {
			batchTopBack.setOnClickListener(exitActionModeListener);
            mAddToBatchBottom.setOnClickListener(batchAddToListener);
			batchTopSelectAll.setOnClickListener(selectAllListener);
			 mDownLoadBatchBottom.setOnClickListener(batchDownLoadListener);
		}


		/**
		 * Finishing the action mode is expected to lead to onDestroyActionMode, which restores the
		 * normal views; the selection is cleared only when a mode is active, and the adapter
		 * always leaves batch mode.
		 */
		protected void finishMode() {

			if (mSelectionMode != null) {
				mSelectionMode.finish();
				// 释放掉选择集合，锁定该集合的变化
				selectedSet.clear();
			}
        	hideBatchViews();
        	
        	mSongAdapter.setBatchMode(false);
		}

	    protected int getAllItemNum() {
	    	return mPlayListSongs == null ? 0 : mPlayListSongs.size();
		}


		/**
		 * Order matters: the subclass views are hidden before the batch bars are shown and wired.
		 */
		protected SelectionModeCallback() {
        	hideViews();
        	initBatchModeViews();
        }
        
        
        public void initData() {
			
		}

		/**
		 * Only the batch bars are hidden here; restoring the normal views happens in
		 * finishBatchModeView.
		 */
		protected void hideBatchViews() {
            // command which will make it invisible		
        	layerBatchTop.setVisibility(View.GONE);
            layerBatchBottom.setVisibility(View.GONE); 
		}
      	
		protected OnClickListener exitActionModeListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				finishMode();
			}
        	
        }; 
        	
        protected OnClickListener batchDownLoadListener = new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// With nothing selected, only a toast is shown and batch mode stays on.
        		if (selectedSet == null || selectedSet.size() == 0) {
        			Toast.makeText(mContext, mContext.getString(R.string.selected_empty), Toast.LENGTH_SHORT).show();
                } else {
                	// The downloader receives this separate copy, so clearing selectedSet in
                	// finishMode does not empty the list handed over.
                	List<Music> toBeDownload = new ArrayList<Music>();
                	for (int i = 0; i < selectedSet.size(); i++) {
	        			Music m = selectedSet.get(i);

	        			toBeDownload.add(m);
                	}
        			LocalUtil.download(mContext, toBeDownload);
        			
					finishMode();
					// Dropping the stored callback lets the back key and finish act normally
					// again.
					mLastSelectionModeCallback = null;
					StatisticUtils.StatisticCount(mActivity, "count_Function_Batch", "download", false);
                }
        	}
        };
         
    	/**
    	 * 添加至功能的实现函数
    	 */
    	protected OnClickListener batchAddToListener = new OnClickListener() {
    		@Override
    		public void onClick(View v) { 
    			if (selectedSet ==null || selectedSet.size() == 0) {
    				Toast.makeText(mContext, R.string.selected_empty, Toast.LENGTH_SHORT).show();
                } else {
                	// A copy again, so the dialog's list is not emptied when finishMode clears the
                	// selection.
                	List<Music> set = new ArrayList<Music>();
                	set.addAll(selectedSet);
                	OnlineFunctionUtils.addOnlineSongstoPlaylistDialogBD(mContext, set);
        			finishMode();
        			mLastSelectionModeCallback = null;
        			StatisticUtils.StatisticCount(mActivity, "count_Function_Batch", "add", false);
    			} 
    		}
        };
        
      
		// Called when the action mode is created; startActionMode() was
		// called
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Kept so the select-all listener can call invalidate and finishMode can end the mode.
			mSelectionMode = mode;
			return true;
		}

		// Called each time the action mode is shown. Always called after
		// onCreateActionMode, but
		// may be called multiple times if the mode is invalidated.
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

			// Called again after every invalidate, so the count text and icon follow each change
			// to the selection.
			int num_selectted = selectedSet.size();
			int num_all = getAllItemNum();

			batchTopSelectIndicate.setText(getResources().getQuantityString(R.plurals.music_item_selected_count,
					num_selectted,num_selectted));

			// The icon offers cancel-all only when every song is selected; with an empty list, 0
			// equals 0, so cancel-all is shown.
			if (selectedSet.size() != num_all) {
				batchTopSelectAll.setImageResource(R.drawable.mmmusic_select_all);
            } else {
                batchTopSelectAll.setImageResource(R.drawable.mmmusic_cancel_all);
			}
			return true; // Return false if nothing is done
		}

		// Called when the user selects a contextual menu item
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// The mode's menu items are not used; all actions come from the custom bars.
			return false;
		}

		protected OnClickListener selectAllListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				int all_size = getAllItemNum();
        		// Toggles: when all are selected the selection is emptied, otherwise only the
        		// missing songs are added; for example, with 5 songs and 3 selected, 2 are added
        		// and the size becomes 5.
        		if (selectedSet.size() == all_size) {
        			selectedSet.clear();
        			mSelectionMode.invalidate();
        			mSongAdapter.notifyDataSetChanged();
				} else {

					for (int i = 0; i < all_size; i++) {
						Music m = mPlayListSongs.get(i);
	    				// The contains check keeps a song from being listed twice in selectedSet.
	    				if(!selectedSet.contains(m)){
	    					selectedSet.add(m);
						}
	    			}
					mSelectionMode.invalidate();
					mSongAdapter.notifyDataSetChanged();
				}
			}
        	
        }; 
        
    	protected void finishBatchModeView() {
         	hideBatchViews();
         	
            showViews();
		}


		// Called when the user exits the action mode
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Cleared first so a later finishMode does not call finish on a mode that has already
			// ended.
			mSelectionMode = null;
			finishBatchModeView();
		}
    }

    
	protected ActionMode mSelectionMode; 
	
	protected SelectionModeCallback mLastSelectionModeCallback;
	
	public  abstract  void hideViews ();
	 
	public  abstract  void showViews ();
	
	/**
	 * Selected songs in the order they were picked; it is a list, so uniqueness is kept by the
	 * contains checks, not by the type.
	 */
	public List<Music> selectedSet;

	/**
     * 返回监听事件
     * 退出上一层的Fragment
     **/
	@Override
	public boolean onFragmentKeyDown(int keyCode,KeyEvent event) {
		Log.d("ly_debug_back_key", "Key event action has been pressed .");
		boolean blnProcess = false;
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			
			//当进入批量模式后，返回键实现退出批量模式
			if(mLastSelectionModeCallback != null){
				Log.d("ly_debug_back_key", "Key event action has been pressed will call the finish batch mode view .");
				mLastSelectionModeCallback.finishMode();
				mLastSelectionModeCallback = null;
				blnProcess = true;
			}
			break;
		}
		if (!blnProcess) {
			blnProcess = super.onFragmentKeyDown(keyCode, event);
		}
		return blnProcess;
	}

	@Override
	public void finish() {
		if(mLastSelectionModeCallback != null){
			mLastSelectionModeCallback.finishMode();
			mLastSelectionModeCallback = null;
		} else {
			super.finish();
		}
	}
    
	DefaultPopupWindow mDefaultPopupWindow;
	
	/**
	 * Builds a popup with three actions, share, download and add to playlist; each one casts the
	 * row's data to Music, dismisses the popup and records a statistic.
	 */
	void moreMenu(Context popContext) {
		final Context context = popContext;
		View mView   = LayoutInflater.from(context).inflate(R.layout.mmmusic_default_popup, null);
	    // A new popup is built on every call and replaces the field, which the item callbacks use
	    // to dismiss it.
	    mDefaultPopupWindow = new DefaultPopupWindow(context, mView);
	    mDefaultPopupWindow.addCenterImageWithTitle(R.drawable.mmmusic_more_share,
	            R.drawable.mmmusic_more_share_pressed,
	    		R.string.mmmusic_more_share, new DefaultMenuCallback(){

			@Override
			public void iCMenuItemClick(View v, Object data, int position) {
				Log.v("hh","enter iCMenuItemClick,pos:"+1);
				Music mMusic = (Music)data;
				OnlineFunctionUtils.doShareBD(context, mMusic);
					
				mDefaultPopupWindow.dismiss();
				StatisticUtils.StatisticCount(getActivity(), "count_Function_PopupWindow", "share", false);
			}
	    	
		});
	   	mDefaultPopupWindow.addCenterImageWithTitle(R.drawable.mmmusic_more_download,
	    			R.drawable.mmmusic_more_download_pressed,
	                R.string.mmmusic_more_download ,new DefaultMenuCallback(){

				@Override
				public void iCMenuItemClick(View v, Object data, int position) {
					Music mMusic = (Music)data;
	                Log.d("ly_debug_download_music", "Now will be downloaded music is : mId :" + mMusic.mId + "<-- -->" + mMusic.mTitle);
					// Downloads just this one song, unlike the batch and whole-list downloads,
					// which pass lists.
					LocalUtil.download(context,mMusic);
					mDefaultPopupWindow.dismiss();
					StatisticUtils.StatisticCount(getActivity(), "count_Function_PopupWindow", "download", false);
				}
		    	 
		    });
	   	mDefaultPopupWindow.addCenterImageWithTitle(R.drawable.mmmusic_more_add,
	   			R.drawable.mmmusic_more_add_pressed,
	   			R.string.mmmusic_more_add,new DefaultMenuCallback(){

				@Override
				public void iCMenuItemClick(View v, Object data, int position) {
					// The single song is put in a list because the add dialog takes a list of
					// songs.
					List<Music> musicList = new ArrayList<Music>(); 
					Music music = (Music)data;
					
					musicList.add(music);
					Log.d("ly_debug_online_add_menu", "OnlineBatchBaseActivity iCMenuItemClick music <--" + music.mId + " -- " + music.mTitle);
					OnlineFunctionUtils.addOnlineSongstoPlaylistDialogBD(context,musicList);

					mDefaultPopupWindow.dismiss();
					StatisticUtils.StatisticCount(getActivity(), "count_Function_PopupWindow", "add", false);
				}
		    });
	}

}
