/*
 * Shows the user's recently played songs and lets them play, clear or batch-edit that history. On
 * view creation it registers a history broadcast receiver, builds the list adapter and starts a
 * LoaderManager loader; onLoadFinished then sets the loader's cursor aside and reads the history
 * rows through MyDatabaseUtils instead, turning them into YLMusic objects for the adapter. Taps
 * are debounced through mHandler before playback starts at the tapped row, while long presses open
 * an ActionMode in which mSelecttedSet holds row positions. Those positions index both mSongInfos
 * and the history cursor, because the list is built from the cursor in row order. Handler message
 * 0 restarts the loader, and both the clear button and history broadcasts post it, so those
 * history changes reload the list.
 */
package com.miraro.music.mymusic.activity;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.music.model.Music;
import com.miraro.music.R;
import com.miraro.music.common.YLMusic;
import com.miraro.music.common.view.popbar.DefaultMenuCallback;
import com.miraro.music.common.view.popbar.DefaultPopupWindow;
import com.miraro.music.database.Constants;
import com.miraro.music.discovery.utils.PlaybackUtils;
import com.miraro.music.main.application.MediaApplication;
import com.miraro.music.main.baseclass.AbstractCPBaseSlidingBatchFragment;
import com.miraro.music.mymusic.adapter.PlaylistSongsAdapter;
import com.miraro.music.mymusic.gjson.MyDatabaseUtils;
import com.miraro.music.mymusic.utils.LocalUtil;
import com.miraro.music.player.PlayUtils;
import com.miraro.music.utils.MusicUtils;
import com.miraro.music.utils.StatisticUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class RecentActivityLoader extends AbstractCPBaseSlidingBatchFragment implements OnClickListener, LoaderManager.LoaderCallbacks<Cursor>{
	//select
	private final HashSet<Integer> mSelecttedSet=new HashSet<Integer>();
	/**
	 * Non-null only while selection mode is active (set in onCreateActionMode, cleared in
	 * onDestroyActionMode); the item listeners branch on it to choose between play and toggle.
	 */
	private ActionMode mSelectionMode;
	DefaultPopupWindow mDefaultPopupWindow;
	private SelectionModeCallback mLastSelectionModeCallback;
	
	/**
	 * Time of the last row tap in milliseconds, used to debounce taps; 0 means no tap has happened
	 * yet.
	 */
	protected long time;
	private Context mContext;
	private View mContentView;
	private Activity mActivity;
	private TextView random_num;
	private PlaylistSongsAdapter mPlaylistSongsAdapter;
	private ListView mExpandableListView;
	private List<YLMusic> mSongInfos = new ArrayList<YLMusic>();
	/**
	 * History cursor from MyDatabaseUtils, not the loader's cursor; this fragment closes it before
	 * replacing it and again in onDestroy.
	 */
	private Cursor cursor;
	/**
	 * Read from the "num" argument; true shows the progress bar until the first load finishes,
	 * false shows the empty layout at once.
	 */
	private boolean num=false;
	/**
	 * Scroll position saved when scrolling stops and restored after each reload, so a reload does
	 * not jump back to the top.
	 */
	int mFirstItem = 0;
	int mFirstItemTop = 0;
	/**
	 * Message codes: 0 reloads the history, 1 rebuilds the views and starts the loader, 4 starts
	 * playback at the row in arg1.
	 */
	private Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				// restartLoader drops any earlier load and runs onCreateLoader and onLoadFinished
				// again, so the history is read afresh.
				getActivity().getLoaderManager().restartLoader(R.layout.mmmusic_local_recent_layout, null, RecentActivityLoader.this);
				break;
			case 1:
				initViews();
				// The layout id doubles as the loader id; initLoader reuses an existing loader
				// with that id instead of creating a new one.
				mActivity.getLoaderManager().initLoader(R.layout.mmmusic_local_recent_layout, null, RecentActivityLoader.this);
				break;
			case 4:
				// Plays the whole history cursor starting at row arg1, which matches the tapped
				// list position because mSongInfos is built from this cursor in order.
				PlayUtils.playAll(getActivity(), cursor, msg.arg1);
				break;
			default:
				break;
			}
		}
		
	};
	
	private OnLongClickListener itemLongClickListener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {		
			// The row view's tag is read as its list position.
			int groupPosition = (Integer) v.getTag();
			// On the first long press the callback is built before startActionMode, because its
			// constructor looks up select_text and select_all, which onPrepareActionMode writes to
			// as soon as the mode starts.
			if( mSelectionMode == null){
				
				mLastSelectionModeCallback=new SelectionModeCallback();
				if(mPlaylistSongsAdapter!=null){
					mPlaylistSongsAdapter.setSelectedMode(true);
				}
				CheckBox mCheckBox = (CheckBox) v.findViewById(R.id.actionMode_checkbox);
				mSelecttedSet.add(groupPosition);
				mCheckBox.setChecked(true);
				startActionMode(mLastSelectionModeCallback);
			}else {
				CheckBox mCheckBox = (CheckBox) v.findViewById(R.id.actionMode_checkbox);
				if(isItemSelected(groupPosition)){
					mSelecttedSet.remove(groupPosition);
					mCheckBox.setChecked(false);
				}else{
					mSelecttedSet.add(groupPosition);
					mCheckBox.setChecked(true);
				}
				// invalidate re-runs onPrepareActionMode so the count label and the select-all
				// icon follow the new selection.
				mSelectionMode.invalidate();
			}
			return true;
		}
	};
	
	private OnClickListener itemOnClickListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			int groupPosition = (Integer) v.getTag(); 
			if( mSelectionMode == null){
				Message mMsg = new Message();
	            mMsg.what = 4;
	            mMsg.arg1= groupPosition;
				// Debounce: a tap within MediaApplication.time of the previous one cancels the
				// pending play and posts a new one, so only the last tap in a quick burst plays.
				// With a 500 ms window, taps at 0 and 300 ms post a play for 500 ms, then replace
				// it with one for 800 ms that plays the second row.
				if (time != 0 && (System.currentTimeMillis() - time) < MediaApplication.time) {
					
					if (mHandler.hasMessages(mMsg.what)) {
						mHandler.removeMessages(mMsg.what);
					}
					mHandler.sendMessageDelayed(mMsg, MediaApplication.time);
				} else {
					mHandler.sendMessageDelayed(mMsg, MediaApplication.time);
				}
				time = System.currentTimeMillis();
				
				
			}else {
				// In selection mode a tap only toggles the row's checkbox and its entry in the
				// set.
				CheckBox mCheckBox=(CheckBox)v.findViewById(R.id.actionMode_checkbox);
				if(isItemSelected(groupPosition)){
					mSelecttedSet.remove(groupPosition);
					mCheckBox.setChecked(false);
				}else{
					mSelecttedSet.add(groupPosition);
					mCheckBox.setChecked(true);
				}
				mSelectionMode.invalidate();
			}
		}
	};
	
	private OnClickListener menuClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The menu button's tag holds the same row position, which picks the matching entry
			// from mSongInfos.
			int groupPosition = (Integer) v.getTag();
			
			doMore(mContext, v, mSongInfos.get(groupPosition));
		}
	};
	
	/**
	 * Row count of the latest history cursor; select-all and onPrepareActionMode compare the
	 * selection size against it.
	 */
	private int itemsCount=0;//item count
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// mContentView is read right after this call, so it must already have been set through
		// setContentRootView.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		mContext=getActivity();
		mActivity = getActivity();
		((TextView)mContentView.findViewById(R.id.title_text)).setText(getString(R.string.local_recent));
		
		registerBoradcastReceiver();
		// getBoolean returns false when the key is absent, which leads to the empty-layout branch.
		num=getArguments().getBoolean("num");
		if(num){
			mContentView.findViewById(R.id.progressbar_layout).setVisibility(View.VISIBLE);
			
		}else{
			mContentView.findViewById(R.id.progressbar_layout).setVisibility(View.GONE);
			mContentView.findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
			mContentView.findViewById(R.id.recent_list_layout).setVisibility(View.GONE);
		}
		// initViews has to run before the loader starts, because onLoadFinished writes to
		// random_num, the adapter and the list view.
		initViews();
		
		mActivity.getLoaderManager().initLoader(R.layout.mmmusic_local_recent_layout, null, this);
		// Records one visit to the recent-play screen for statistics.
		StatisticUtils.StatisticCount(mContext, "count_local_MyMusic", "recent play", false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
		
	@Override
	public void onLoadData() {
		super.onLoadData();
	}

	/**
	 * Wires the header buttons to this fragment's onClick and builds the adapter over mSongInfos
	 * with the three row listeners.
	 */
	private void initViews() {
		mContentView.findViewById(R.id.back_a).setOnClickListener(this);
		mContentView.findViewById(R.id.random).setOnClickListener(this);
		mContentView.findViewById(R.id.clear).setOnClickListener(this);

		random_num = (TextView) mContentView.findViewById(R.id.random_num);
		mExpandableListView = (ListView) mContentView.findViewById(R.id.local_recent_list_view);
		
		mPlaylistSongsAdapter = new PlaylistSongsAdapter(mContext, R.layout.mmmusic_local_playlist_second_item, 
				itemOnClickListener,itemLongClickListener, menuClickListener, mSongInfos);
		mExpandableListView.setAdapter(mPlaylistSongsAdapter);
		
		mPlaylistSongsAdapter.setmSelecttedSet(mSelecttedSet);
		
		mExpandableListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Saves the position only when scrolling settles; the top offset is the pixel
				// offset of the first visible child, so the exact scroll point can be restored.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					mFirstItem = view.getFirstVisiblePosition();
					if (view.getChildAt(0) != null) {
						mFirstItemTop = view.getChildAt(0).getTop();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

		});
	}

	/**
	 * Converts dip to pixels by scaling with the screen density and adding 0.5 before truncating,
	 * which rounds to the nearest pixel: 3 dip at density 1.5 gives 4.5 + 0.5 = 5 px.
	 */
	public static int dip2px(Context context, int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}
	
	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		
	}

	@Override
	public void onStop() {
		super.onStop();
		
		// Leaving the screen ends selection mode; finish also triggers onDestroyActionMode, which
		// resets the views and the adapter.
		if(mSelectionMode!=null){
			mSelectionMode.finish();
			mSelecttedSet.clear();
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending delayed plays and reloads so none of them runs after the fragment is gone.
		mHandler.removeCallbacksAndMessages(null);
		mActivity.getLoaderManager().destroyLoader( R.layout.mmmusic_local_recent_layout);
		unregisterBoradcastReceiver();
		if(cursor!=null){
			cursor.close();
		}
		
	}

//get id
	private long[] getSelectAudioID(){
		int size=mSelecttedSet.size();
		long[] list = new long[size];
		if(mSelectionMode!=null){
			int k = 0;
			for(Integer value:mSelecttedSet){
				cursor.moveToFirst();
				cursor.moveToPosition(value);
				list[k++] = cursor.getLong(cursor.getColumnIndex("_id"));
			}
		}else {
			list = null;
		}
		return list;
	}
	
	/**
	 * Collects column 2 for selected rows where it is not -1 and column 3 is null or does not
	 * start with "/". A row with column 2 = 7 and column 3 "/a.mp3" is skipped, while one with
	 * column 3 null gives 7.
	 */
	private long[] getSelectOnlineID(){
		int size=mSelecttedSet.size();
		// Sized to the whole selection, then trimmed to the qualifying ids. For
		// example, 3 selected with 1 qualifying gives {id}.
		long[] list = new long[size];
		if(mSelectionMode!=null){
			int k = 0;
			for(Integer value:mSelecttedSet){
				cursor.moveToFirst();
				cursor.moveToPosition(value);
				if(cursor.getLong(2) != -1){
					String muri=cursor.getString(3);
					if (muri!= null) {
						if(!muri.startsWith("/")){
							list[k++] = cursor.getLong(2);
						}
					}else {
						list[k++] = cursor.getLong(2);
					}
				}
			}
			if(k < size){
				list = Arrays.copyOf(list, k);
			}
		}else {
			list = null;
		}	
		return list;
	}
	
	private boolean isItemSelected(int position){
		return mSelecttedSet.contains(position);		
	}
	
	
	/* (non-Javadoc)
	 * @see android.app.LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
		final String[] projection = null;
		final String where =  "mFilePathKey is not null";
		final String[] whereArgs = null;
		final String sortOrder = "mFilePathKey"; 
		Uri mUri = Constants.CONTENT_FILE_URI;
		return new CursorLoader(mActivity, mUri, projection, where, whereArgs, sortOrder);
	}

	/* (non-Javadoc)
	 * @see android.app.LoaderManager.LoaderCallbacks#onLoadFinished(android.content.Loader, java.lang.Object)
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> arg0, Cursor arg1) {
		// Closes the previous history cursor before replacing it, then reads history with or
		// without online entries depending on the application flag.
		boolean isNeedOnlineModule = MediaApplication.getApplication().isNeedOnlineModule();
		if(cursor!=null){
			cursor.close();
		}
		cursor = new MyDatabaseUtils(mContext).getHistoryDatas(isNeedOnlineModule);
        mContentView.findViewById(R.id.progressbar_layout).setVisibility(View.GONE);
		if (cursor != null) {
			itemsCount=cursor.getCount();
			// The zero check keeps empty results away from getSongInfos, whose do-while reads the
			// first row before testing whether there is one.
			if(itemsCount==0){
				mContentView.findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
				mContentView.findViewById(R.id.recent_list_layout).setVisibility(View.GONE);
			}else {
				mContentView.findViewById(R.id.empty_layout).setVisibility(View.GONE);
				mContentView.findViewById(R.id.recent_list_layout).setVisibility(View.VISIBLE);
				// mSongInfos is swapped for a new list, which is handed to the adapter, so
				// menuClickListener indexes the same list the user sees.
				mSongInfos = getSongInfos(cursor);
				if(mSongInfos != null){
					// Header count text, e.g. 12 rows give "(12" followed by the unit string and
					// ")".
					random_num.setText("(" + mSongInfos.size() + getString(R.string.mmmusic_local_shou) + ")");
					mPlaylistSongsAdapter.changeList(mSongInfos);
				}			
				// Restores the scroll position saved by the scroll listener.
				mExpandableListView.setSelectionFromTop(mFirstItem, mFirstItemTop);
			}
		}else {
			mContentView.findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
			mContentView.findViewById(R.id.recent_list_layout).setVisibility(View.GONE);
		}	
	}

	/* (non-Javadoc)
	 * @see android.app.LoaderManager.LoaderCallbacks#onLoaderReset(android.content.Loader)
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
		// Empties the shown list when the loader is reset.
		mSongInfos.clear();
		mPlaylistSongsAdapter.changeList(mSongInfos);		
	}
	
	@Override
	public int getContentRootLayout() {
		return R.layout.mmmusic_local_recent_layout;
	}

	@Override
	public void setContentRootView(View mContentView) {
		this.mContentView = mContentView;
		
	}

	/**
	 * Converts every row of a non-empty cursor into a YLMusic; mOid, _id and mAddedDate are stored
	 * as strings and parsed with Long.parseLong, which throws NumberFormatException on null or
	 * non-numeric text. For example, mOid "123" gives id_online 123 and mId "123".
	 */
	private List<YLMusic> getSongInfos(Cursor mCursor) {
		List<YLMusic> mYLMusics = new ArrayList<YLMusic>();
		mCursor.moveToFirst();
		do {
			YLMusic ylMusic = new YLMusic();
			ylMusic.id_online = Long.parseLong(mCursor.getString(mCursor.getColumnIndex("mOid")));
			ylMusic.mId=""+ylMusic.id_online;
			ylMusic.ID = Long.parseLong(mCursor.getString(mCursor.getColumnIndex("_id")));
			ylMusic.mFileUrl = mCursor.getString(mCursor.getColumnIndex("mFileUrl"));
			ylMusic.mTitle = mCursor.getString(mCursor.getColumnIndex("mTitle"));
			ylMusic.mArtist = mCursor.getString(mCursor.getColumnIndex("mArtist"));
			ylMusic.mAlbumTitle = mCursor.getString(mCursor.getColumnIndex("mAlbumTitle"));
			ylMusic.mDateModify = Long.parseLong(mCursor.getString(mCursor.getColumnIndex("mAddedDate")));
			ylMusic.mMineType = mCursor.getString(mCursor.getColumnIndex("mMineType"));
			ylMusic.mFileDuration = mCursor.getString(mCursor.getColumnIndex("mFileDuration"));
			Log.d("ly_debug_play_engine","PlayUtils bd2YlMusic() music title : "+ylMusic.mTitle);
			mYLMusics.add(ylMusic);
		} while (mCursor.moveToNext()) ;
		return mYLMusics;
	}

	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		case R.id.back_a:
			finish();
			break;
		case R.id.random:		
			// Random play uses the current history cursor.
			LocalUtil.PlayRandom(mContext, cursor);
			StatisticUtils.StatisticCount(mContext, "count_Function_RandomPlay", false);
			break;
		case R.id.clear:
			// After history is cleared, message 0 reloads the list so the empty layout appears.
			LocalUtil.clearHistoryDatas(getActivity());
			mHandler.sendEmptyMessage(0);
			break;
		default:
			break;
		
		}
		
	}

	
	//select mode
	private class SelectionModeCallback implements ActionMode.Callback{
		
		/**
		 * These field initializers run before the constructor body and read mContentView, so the
		 * content view must already be set when selection mode starts.
		 */
		private View local_title=mContentView.findViewById(R.id.title);
		private View random=mContentView.findViewById(R.id.random);
		private View bottom_layout;
		private View select_bottom_d;
		private View select_delete;
		private View select_share;
		private View select_add_to;
		private View select_download;
		
		private View select_title;
		private View eixt;
		private ImageView select_all;
		private TextView select_text;
		
		/**
		 * Handles the selection title and bottom bar. Ids are fetched up front for delete and
		 * add-to; each batch action shows a toast on an empty selection, otherwise runs, then ends
		 * selection mode and clears the set.
		 */
		OnClickListener myClickListener=new OnClickListener() {
			@Override
			public void onClick(View v) {
				long[] list = getSelectAudioID();
				switch(v.getId()){
				case R.id.back:
					mSelectionMode.finish();
					mSelecttedSet.clear();					
					break;
				case R.id.select_delete:
		            if(mSelecttedSet.isEmpty()||mSelecttedSet.size()==0){
		            	Toast.makeText(mContext, R.string.selected_empty, Toast.LENGTH_SHORT).show();
		            }else {
		            	LocalUtil.deleteHistoryDialog(mActivity, list, mHandler, true);
						mSelectionMode.finish();
						mSelecttedSet.clear();
					}
					break;
					case R.id.select_share:
			            if(mSelecttedSet.isEmpty()||mSelecttedSet.size()==0){
			            	Toast.makeText(mContext, R.string.selected_empty, Toast.LENGTH_SHORT).show();
			            }else {
			            	long[] select_list = getSelectAudioID();
							MusicUtils.shareTracks(mContext, select_list);
							mSelectionMode.finish();
							mSelecttedSet.clear();
							StatisticUtils.StatisticCount(mActivity, "count_Function_Batch", "share", false);
						}
			            
						break;
					case R.id.select_add_to:
			            if(mSelecttedSet.isEmpty()||mSelecttedSet.size()==0){
			            	Toast.makeText(mContext, R.string.selected_empty, Toast.LENGTH_SHORT).show();
			            }else {
			            	LocalUtil.addtoPlaylistDialog(mContext, list, new Handler());
							mSelectionMode.finish();
							mSelecttedSet.clear();
							StatisticUtils.StatisticCount(mActivity, "count_Function_Batch", "add", false);
						}
			            
						break;
					case R.id.select_download:
			            if(mSelecttedSet.isEmpty()||mSelecttedSet.size()==0){
			            	Toast.makeText(mContext, R.string.selected_empty, Toast.LENGTH_SHORT).show();
			            }else {
			            	
							// Only selected rows that pass getSelectOnlineID are downloaded; if
							// none pass, a toast is shown instead.
							long[] onlist = getSelectOnlineID();
							if(onlist.length==0){
								Toast.makeText(mContext, R.string.songs_already_download, Toast.LENGTH_SHORT).show();
								
							}else {
								LocalUtil.download(getActivity(), onlist);
							}
							mSelectionMode.finish();
							mSelecttedSet.clear();
							StatisticUtils.StatisticCount(mActivity, "count_Function_Batch", "download", false);
						}
						break;
					
					case R.id.select_all:
						int num_selected=itemsCount;
						
						   //select all or cancel all
						if(mSelecttedSet.size()==num_selected){
							mSelecttedSet.clear();
							mSelectionMode.invalidate();
						    mPlaylistSongsAdapter.notifyDataSetChanged();
				        }else {
				        	//select all
				        	for(int i=0;i<num_selected;i++){
				        		if(!mSelecttedSet.contains(i)){
				            	mSelecttedSet.add(i);
				        	}
				           
				          }
				        	mPlaylistSongsAdapter.setmSelecttedSet(mSelecttedSet);
							mSelectionMode.invalidate();
					        mPlaylistSongsAdapter.notifyDataSetChanged();
						}
						
						break;
				}
				
			}
		};
		
		//select mode
		public SelectionModeCallback() {
			
			// Swaps the normal title bar and random button for the selection title and bottom bar,
			// and wires every selection button to myClickListener.
			local_title.setVisibility(View.GONE);
			random.setVisibility(View.GONE);
			
			bottom_layout=mContentView.findViewById(R.id.bottom_layout_recent);
			
			select_bottom_d=bottom_layout.findViewById(R.id.select_bottom_d);
			select_bottom_d.setVisibility(View.VISIBLE);
			select_delete=select_bottom_d.findViewById(R.id.select_delete);
			select_share=select_bottom_d.findViewById(R.id.select_share);
			select_add_to=select_bottom_d.findViewById(R.id.select_add_to);
			select_download=select_bottom_d.findViewById(R.id.select_download);
			
			select_delete.setOnClickListener(myClickListener);
			select_share.setOnClickListener(myClickListener);
		    select_add_to.setOnClickListener(myClickListener);
		    select_download.setOnClickListener(myClickListener);
		    
			select_title=mContentView.findViewById(R.id.select_title);
			select_title.setVisibility(View.VISIBLE);
			eixt=select_title.findViewById(R.id.back);
			select_all=(ImageView)select_title.findViewById(R.id.select_all);
			select_all.setOnClickListener(myClickListener);
			select_text=(TextView)select_title.findViewById(R.id.select_text);
			select_all.setOnClickListener(myClickListener);
			eixt.setOnClickListener(myClickListener);
		}
		//implement interface
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Storing the mode here is what switches the item listeners into toggle behaviour;
			// returning true lets the mode start.
			mSelectionMode = mode;
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			int num_selectted=mSelecttedSet.size();
			int num_all=itemsCount;
			// Uses the plural resource with the selected count as both quantity and format
			// argument.
			select_text.setText(getResources().getQuantityString(R.plurals.music_item_selected_count, num_selectted, num_selectted));
			if(mSelecttedSet.size()!=num_all){
				select_all.setImageResource(R.drawable.mmmusic_select_all);
			}else {
				select_all.setImageResource(R.drawable.mmmusic_cancel_all);
			}
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// The mode adds no menu items, since all actions come from the custom bottom bar.
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Restores the normal title and random button, hides the selection bars, and resets
			// the selection state so the next long press starts a fresh mode.
			local_title.setVisibility(View.VISIBLE);
			random.setVisibility(View.VISIBLE);
			select_title.setVisibility(View.GONE);
			select_bottom_d.setVisibility(View.GONE);
			
			
			mSelectionMode = null;
			mSelecttedSet.clear();
			mPlaylistSongsAdapter.setSelectedMode(false);
		}
		
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// Any broadcast with the history action reloads the list through message 0.
			if (action.equals(MediaApplication.history_action)) {
				mHandler.sendEmptyMessage(0);
				
			}	
		}
	};
	
	/**
	 * Registered on the host activity in onCreateView and removed in onDestroy.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(MediaApplication.history_action);
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	
	public void unregisterBoradcastReceiver() {
		// The field is nulled after unregistering, so a second call does nothing.
		if (mBroadcastReceiver != null) {
			getActivity().unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
	}
	
	 /**
	  * Builds a per-song popup. Ringtone and details entries appear only for native songs and
	  * download only for other songs, while share, delete and add-to are always added. Each
	  * callback checks the object it receives before acting.
	  */
	 public void doMore(final Context mContext,View arg0,
				final Music music) {
	        View mView = LayoutInflater.from(mContext).inflate(
					R.layout.mmmusic_default_popup, null);
			
			
			final DefaultPopupWindow mDefaultPopupWindow = new DefaultPopupWindow(mContext,mView );
			
			// The ringtone callback checks again that the object is a native Music before reading
			// its file URL.
			if(PlaybackUtils.isNativeSong(music)){
				mDefaultPopupWindow.addCenterImageWithTitle(
						R.drawable.mmmusic_more__bell,
						R.drawable.mmmusic_more__bell_pressed,
						R.string.mmmusic_more_bell, new DefaultMenuCallback() {
							@Override
							public void iCMenuItemClick(View v, Object object,int showPosition) {
								
								if (null != object
										&& (object instanceof Music)) {
									if(!PlaybackUtils.isNativeSong((Music)object)){
										PlaybackUtils.showTextToast(mContext,
												mContext.getString(R.string.can_not_set_online_music));
									}else{
										if (null!=mDefaultPopupWindow) {
											mDefaultPopupWindow.dismiss();
										}
										YLMusic m = (YLMusic) object;
										LocalUtil.setRindDialog(mContext,m.mFileUrl,null);
									}
								} else {
									PlaybackUtils.showTextToast(mContext,
											mContext.getString(R.string.can_not_set_ringtone));
								}
								
							}
		
						});
			}
			
			mDefaultPopupWindow.addCenterImageWithTitle(
					R.drawable.mmmusic_more_share,
					R.drawable.mmmusic_more_share_pressed,
					R.string.mmmusic_more_share, new DefaultMenuCallback() {
						@Override
						public void iCMenuItemClick(View v, Object object,int showPosition) {
							
							if (null != object
									&& (object instanceof Music)) {
								if (null!=mDefaultPopupWindow) {
									mDefaultPopupWindow.dismiss();
								}
								Music m = (Music) object;
								LocalUtil.doShare(mContext, m);
							} else {
								PlaybackUtils.showTextToast(mContext,
										mContext.getString(R.string.can_not_show_menu));
							}
						}
	
					});

			mDefaultPopupWindow.addCenterImageWithTitle(
					R.drawable.mmmusic_more_delete,
					R.drawable.mmmusic_more_delete_pressed,
					R.string.mmmusic_more_delete, new DefaultMenuCallback() {
						@Override
						public void iCMenuItemClick(View v, Object object,int showPosition) {
							
							// The last argument passed on is true only when the song's file URL
							// starts with "/", and false when the URL is null.
							YLMusic mYLMusic = (YLMusic)(YLMusic) object;
							if (mYLMusic != null) {
								if (mYLMusic.mFileUrl != null) {
									LocalUtil.deleteHistoryDialog(mActivity,new long[] { mYLMusic.getID() },
											mHandler,mYLMusic.mFileUrl.startsWith("/"));
								} else {
									LocalUtil.deleteHistoryDialog(mActivity,new long[] { mYLMusic.getID() },
											mHandler,false);
								}
							}
							mDefaultPopupWindow.dismiss();
						}
	
					});

			
			// The download entry shows only for songs that are not native, and its callback
			// refuses native ones with a toast.
			if(!PlaybackUtils.isNativeSong(music)){
				
				mDefaultPopupWindow.addCenterImageWithTitle(
						R.drawable.mmmusic_more_download,
						R.drawable.mmmusic_more_download_pressed,
						R.string.mmmusic_more_download, new DefaultMenuCallback() {
							@Override
							public void iCMenuItemClick(View v, Object object,int showPosition) {
								
								if (null != object
										&& (object instanceof Music)) {
									if(PlaybackUtils.isNativeSong((Music)object)){
										PlaybackUtils.showTextToast(mContext,
												mContext.getString(R.string.can_not_download_local));
									}else{
										if (null!=mDefaultPopupWindow) {
											mDefaultPopupWindow.dismiss();
										}
										Music m = (Music) object;
										LocalUtil.download(mContext, m);
									}	
								} else {
									PlaybackUtils.showTextToast(mContext,
											mContext.getString(R.string.can_not_download));
								}
							}
		
						});

}
			mDefaultPopupWindow.addCenterImageWithTitle(
					R.drawable.mmmusic_more_add,
					R.drawable.mmmusic_more_add_pressed,
					R.string.mmmusic_more_add, new DefaultMenuCallback() {
						@Override
						public void iCMenuItemClick(View v, Object object,int showPosition) {
							
							if (null != object
									&& (object instanceof Music)) {
								if (null!=mDefaultPopupWindow) {
									mDefaultPopupWindow.dismiss();
								}
								Music m = (Music) object;
								LocalUtil.addtoPlaylistDialog(mContext, m);
							} else {
								PlaybackUtils.showTextToast(mContext,
										mContext.getString(R.string.can_not_add));
							}
						}
	
					});
			// Details are offered for native songs only.
			if(PlaybackUtils.isNativeSong(music)){
				mDefaultPopupWindow.addCenterImageWithTitle(
						R.drawable.mmmusic_more_details,
						R.drawable.mmmusic_more_details_pressed,
						R.string.mmmusic_more_details, new DefaultMenuCallback() {
							@Override
							public void iCMenuItemClick(View v, Object object,int showPosition) {
								
								if (null != object
										&& (object instanceof Music)) {
									if (null!=mDefaultPopupWindow) {
										mDefaultPopupWindow.dismiss();
									}
									Music m = (Music) object;
									LocalUtil.detailDialog(mContext, m);
								} else {
									PlaybackUtils.showTextToast(mContext,
											mContext.getString(R.string.can_not_show_details));
								}
							}
		
						});
			}
			// Shows the popup anchored at the tapped menu view, with the song as the object passed
			// to the entries.
			mDefaultPopupWindow.showMenu(arg0, music, 0);
		}
	 
	}
