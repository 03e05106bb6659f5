/*
 * Shows the device's local songs as a list that is always in multi-select mode, so the user can
 * pick songs and add them to the playlist whose id arrives in the intent extra "id". onStart
 * builds the views, enters selection mode and starts a CursorLoader; onLoadFinished turns the
 * cursor into SongInfo rows plus a title-key index and hands both to the adapter. Selected rows
 * are held as cursor positions in mSelecttedSet, which the adapter, the row listeners and
 * SelectionModeCallback share. BatchMode is a local ActionMode whose invalidate and finish only
 * forward to that callback. A letter sidebar with a floating overlay window jumps the list to the
 * first song of a letter.
 */
package com.miraro.music.mymusic.activity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Audio.AudioColumns;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.ActionMode;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.miraro.music.R;
import com.miraro.music.common.YLMusic;
import com.miraro.music.common.view.popbar.DefaultPopupWindow;
import com.miraro.music.database.Constants;
import com.miraro.music.database.DatabaseUtils;
import com.miraro.music.main.application.MediaApplication;
import com.miraro.music.main.baseclass.AbstractBaseSlidingActivity;
import com.miraro.music.mymusic.adapter.SongInfo;
import com.miraro.music.mymusic.adapter.SongsAdapter;
import com.miraro.music.mymusic.fragment.LetterView;
import com.miraro.music.mymusic.fragment.LetterView.OnLetterChangeListener;
import com.miraro.music.mymusic.gjson.MyDatabaseUtils;
import com.miraro.music.mymusic.utils.LocalUtil;
import com.miraro.music.onlinemusic.logic.gaussBitmapManager.GaussBitmapManager;
import com.miraro.music.utils.MusicUtils;
import com.miraro.music.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class SongsSelectLoaderActivity extends AbstractBaseSlidingActivity implements OnClickListener{

	private View bottom_layout; //底层视图

	private View select_bottom_a; //底层视图
	private LetterView letterView;
	private Activity mActivity;
	private View mContentView;
	private TextView select_text;
	private ImageView select_all;
	/**
	 * Maps each title key to the cursor position of its first song; rebuilt in getSongInfos and
	 * read by the letter sidebar.
	 */
	HashMap<String, Integer> indexer = new HashMap<String, Integer>();
	//上一次被点击所在组位置
	private int lastExpandPosition = -1;
	private Cursor cursor;
	private android.view.WindowManager.LayoutParams params;
	private CursorLoaderCallBack mCursorLoaderCallBack;
	private ListView mExpandableListView;
	private SongsAdapter mMySongsAdapter;
	private BatchMode mSelectionMode;
	private SelectionModeCallback mLastSelectionModeCallback; 
    private View select_delete;
    private View select_share;
    private View select_add_to;
    DefaultPopupWindow mDefaultPopupWindow;
    private View select_title;
	/**
	 * Holds cursor positions, not song ids; getSelectAudioID converts them to ids through the
	 * current cursor, so it is cleared on every reload.
	 */
	private final HashSet<Integer> mSelecttedSet = new HashSet<Integer>();
	
	/**
	 * Target playlist id read from the intent in onCreate and passed to
	 * LocalUtil.addLocalListSongToPlaylist.
	 */
	private String playlistid = "";

    /**
     * Passed to LocalUtil.deleteDialog; any message restarts the loader, which reloads the list
     * and, through onLoadFinished, clears the selection.
     */
    Handler mHandler = new Handler(){
    	
    	@Override
    	public void handleMessage(Message msg) {
    		
    		getSupportLoaderManager().restartLoader(R.layout.mmmusic_local_songs_select_layout, null , mCursorLoaderCallBack);
    	};
    };
    
	private OnLongClickListener itemLongClickListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// The row's tag carries its list position, which equals the cursor position because
			// the adapter's list is built in cursor order.
			int groupPosition = (Integer) v.getTag();
			// With no active mode, a long press starts one with this row already selected;
			// startActionMode then runs onPrepareActionMode, so the label reads 1.
			if (mSelectionMode == null) {
				mLastSelectionModeCallback = new SelectionModeCallback();
				if (mMySongsAdapter != null) {
					mMySongsAdapter.setSelectedMode(true);
				}
				if (lastExpandPosition > -1) {
				}


				CheckBox mCheckBox = (CheckBox) v
						.findViewById(R.id.actionMode_checkbox);
				mSelecttedSet.add(groupPosition);
				mCheckBox.setChecked(true);
				startActionMode(mLastSelectionModeCallback);

			} else {
				CheckBox mCheckBox = (CheckBox) v
						.findViewById(R.id.actionMode_checkbox);
				if (isItemSelected(groupPosition)) {
					mSelecttedSet.remove(groupPosition);
					mCheckBox.setChecked(false);
				} else {
					mSelecttedSet.add(groupPosition);
					mCheckBox.setChecked(true);
				}
				// Refreshes the selected-count label and the select-all icon through
				// onPrepareActionMode.
				mSelectionMode.invalidate();
			}

			return true;
		}
	};

	private OnClickListener itemOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			final int groupPosition = (Integer) v.getTag();
			// Plain taps only toggle selection while a mode is active; outside it they do nothing.
			if (mSelectionMode != null) {
				CheckBox mCheckBox = (CheckBox) v
						.findViewById(R.id.actionMode_checkbox);
				if (isItemSelected(groupPosition)) {
					mSelecttedSet.remove(groupPosition);
					mCheckBox.setChecked(false);
				} else {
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
			int groupPosition = (Integer) v.getTag();
			//定位到当前点击的音乐
			cursor.moveToFirst();
			cursor.moveToPosition(groupPosition);
			// Column 1 is "_id" in the loader's projection, so this is the song's row id used for
			// the lookup.
			String id = cursor.getInt(1)+"";
			
			MyDatabaseUtils mMyDatabaseUtils = new MyDatabaseUtils(mActivity.getBaseContext());
			YLMusic ylMusic = mMyDatabaseUtils.getYLmusicSong(id);
			mDefaultPopupWindow.showMenu(v,ylMusic,groupPosition);
		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		boolean bHasTopStatus = false;
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	        Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			bHasTopStatus = true;
			
	    }else{
	    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    }
		// requestWindowFeature must run before super.onCreate, which sets the content view.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mActivity = this;
		if(bHasTopStatus){
			// The top_status view is a spacer sized to the status bar, since the translucent flag
			// lets content draw beneath it.
			int height = ScreenUtils.getStatusBarHeight(getBaseContext());
			    // mContentView is only assigned in setContentRootView, so that must have run
			    // before these lookups.
			    LinearLayout top_ui_layout1 = (LinearLayout) mContentView.findViewById(R.id.top_status);
				ViewGroup.LayoutParams top_mLayoutParams1 = top_ui_layout1.getLayoutParams();
				top_mLayoutParams1.height = height;

		}
		ImageView mBlurView = (ImageView) mContentView.findViewById(R.id.background);
		Bitmap map = GaussBitmapManager.getInstance().getCurrentbkImage(mActivity);
        if(mBlurView!=null && map!=null ){
       	   mBlurView.setImageBitmap(map);
   }
        
        getRootPager().setCanScroll(false);
        
        playlistid = getIntent().getStringExtra("id");
        
        
        select_all = (ImageView) mContentView.findViewById(R.id.select_all);
        select_text  = (TextView) mContentView.findViewById(R.id.select_text);
        // Starts the label at a count of zero; onPrepareActionMode rewrites it on every selection
        // change.
        select_text.setText(getResources().getQuantityString(R.plurals.music_item_selected_count, 0, 0 ));
        select_all.setImageResource(R.drawable.mmmusic_select_all);
        mContentView.findViewById(R.id.select_title).setVisibility(View.VISIBLE);

	}

	private void initViews() {
		
		bottom_layout = mContentView.findViewById(R.id.bottom_layout_songs_second);
		select_bottom_a = bottom_layout.findViewById(R.id.select_bottom_a);
        select_delete = select_bottom_a.findViewById(R.id.select_delete);
        select_share = select_bottom_a.findViewById(R.id.select_share);
        select_title = mContentView.findViewById(R.id.select_title);
        eixt = (ImageView) mContentView.findViewById(R.id.back);
        select_add_to = select_bottom_a.findViewById(R.id.select_add_to);
		letterView = (LetterView) mContentView
				.findViewById(R.id.letterView);
		mExpandableListView = (ListView) mContentView
				.findViewById(R.id.local_list_view);
		
		
		letterView.setOnLetterChangeListener(letterChangeListener);
		mExpandableListView.setOnScrollListener(scrollListener);
		
		letterView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 显示toast
					getFloatLetterView().setVisibility(View.VISIBLE);
					updateLocation(v, event);

					break;
				case MotionEvent.ACTION_MOVE:
					updateLocation(v, event);
					break;
				case MotionEvent.ACTION_UP:
					getFloatLetterView().setVisibility(View.INVISIBLE);
					break;
				}
				return false;
			}
		});

		mMySongsAdapter = new SongsAdapter(mActivity,
				R.layout.mmmusic_local_recent_item, itemOnClickListener,
				itemLongClickListener, menuClickListener,mSongInfos,indexer);
		mExpandableListView.setAdapter(mMySongsAdapter);
		
        // Enters selection mode as soon as the views exist, so the screen opens ready for picking
        // without a long press.
        mLastSelectionModeCallback = new SelectionModeCallback();
		if (mMySongsAdapter != null) {
			mMySongsAdapter.setSelectedMode(true);
		}
		startActionMode(mLastSelectionModeCallback);

	}
	
	
    /**
     * 首字母与信息内容的联动监听
     */
	private int itemsCount=0;
	private OnLetterChangeListener letterChangeListener = new OnLetterChangeListener() {

		@Override
		public void onLetterChange(int selectedIndex) {
			// The sidebar index is a position in MediaApplication.alphabet; the letter found there
			// is the key looked up in indexer.
			String str = ""
					+ MediaApplication.alphabet.charAt(selectedIndex);
			String show;
			// The "~" bucket is shown to the user as "*" in the overlay, while "~" is still the
			// key used for the lookup.
			if(str.equals("~")){
				show = "*";
				getFloatLetterView().setText(show);
			}else{
				getFloatLetterView().setText(str);
			}
			Integer position = indexer.get(str);
			// Letters with no songs have no indexer entry, so the list stays where it is.
			if (position != null) {
				mExpandableListView.setSelection(position);
			}
		}
	};

	private OnScrollListener scrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) 
		{
				// Highlights the sidebar letter of the first visible row; indexOf gives -1 when
				// that row's title key is not in the alphabet.
				if (mSongInfos.size() > 0) {
					letterView.setSelectedIndex(MediaApplication.alphabet.indexOf(mSongInfos.get(firstVisibleItem)
						.getmTitleKey()));
				}
		};
	};
	
	
    private TextView overLay;//弹出的窗口
    private ImageView eixt;
    /**
     * 移动对应的坐标
     * @param mView
     * @param event
     */
    private void updateLocation(View mView,MotionEvent event) {

		Display wm_display =    mActivity.getWindowManager().getDefaultDisplay();

		// Places the overlay left of the sidebar with a 40dp gap; for example a 1080px display, a
		// 60px sidebar, a 210px overlay and a 120px gap give x = 690.
		params.x = wm_display.getWidth()
				- mView.getWidth() 
				- params.width
				- ScreenUtils.dip2px(SongsSelectLoaderActivity.this, 40.0f); // 设置字母的坐标
		// Puts the overlay's bottom edge at the finger's raw screen y.
		params.y = (int) (event.getRawY() - params.height);
    	mActivity.getWindowManager().updateViewLayout(overLay, params);
	}
    
    /**
     * Rounds to the nearest pixel: 70 dip at density 2.625 is 183.75, plus 0.5 is 184.25, cast to
     * 184.
     */
    public static int dip2px(Context context, int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}

    /**
     * Creates the overlay window lazily on the first touch of the sidebar.
     */
    private TextView getFloatLetterView() {
		if (overLay == null) {
			inittoast();
		}
		return overLay;
	}
    
    void inittoast() {
    	overLay = (TextView) mActivity.getLayoutInflater().inflate(
				R.layout.mmmusic_local_letter_toast, null);
		params = new WindowManager.LayoutParams();
		// The overlay is its own window, not touch-modal and not focusable, so touches and key
		// presses still reach the activity beneath it.
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.format = PixelFormat.TRANSLUCENT;
		params.width = SongsSelectLoaderActivity.dip2px(mActivity, 70);;
		params.height = SongsSelectLoaderActivity.dip2px(mActivity, 70);;
		params.alpha = 1.0f;
		params.gravity = Gravity.TOP | Gravity.LEFT;

		params.x = 0;
		params.y = 0;
		// A failed addView is only logged, leaving overLay set but not attached to the window
		// manager.
		try{
			mActivity.getWindowManager().addView(overLay, params);
		}catch(Exception e){
			 e.printStackTrace();
		}
	}
    
	public void onLoadData() {

	}
    
    @Override
    protected void onStart() {
    	super.onStart();
        // initViews must run before the loader starts because onLoadFinished uses mMySongsAdapter,
        // which it creates.
        initViews();
		mCursorLoaderCallBack = new CursorLoaderCallBack();
		// The layout resource id doubles as the loader id; initLoader reuses an existing loader
		// with this id instead of creating a new one.
		getSupportLoaderManager().initLoader(R.layout.mmmusic_local_songs_select_layout, null, mCursorLoaderCallBack);
	

    }
    

    
    @Override
    public void onStop() {
    	// Finishing the mode runs onDestroyActionMode, which clears the selection and removes the
    	// overlay.
    	if (mSelectionMode != null) {
    		mSelectionMode.finish();
			mSelecttedSet.clear();
		}
    	super.onStop();
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	if(overLay!=null){
    		// Detaches the overlay if selection mode did not already remove it, then drops the
    		// loader with the same id used in onStart.
    		mActivity.getWindowManager().removeView(overLay);
    		overLay = null;
    	}
    	getSupportLoaderManager().destroyLoader(R.layout.mmmusic_local_songs_select_layout);
    }

    /**
     * Returns the row ids of the selected positions in HashSet iteration order, not list order;
     * returns null when no selection mode is active.
     */
    private long[] getSelectAudioID(){
		int size = mSelecttedSet.size();
		long[] list = new long [size];
	    if (mSelectionMode != null) {
			int k = 0;
			for (Integer item : mSelecttedSet) {
				cursor.moveToFirst();
				cursor.moveToPosition(item);
				
				// Reads _ID by column name, which is the "_id" column in the loader's projection.
				list[k]=  cursor.getLong(cursor.getColumnIndex(AudioColumns._ID));
                k++;
			}
		}else{
			list = null;
		}
	    
	    return list;
	    
    }
    
    
	/**
	 * Owns the bottom bar buttons and translates the selection set into the count label, icon and
	 * actions.
	 */
	private class SelectionModeCallback implements ActionMode.Callback {
		

		View.OnClickListener myClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.select_add_to:
					// Each action first rejects an empty selection with a toast; after acting it
					// finishes the mode and clears the set.
					if (mSelecttedSet.isEmpty() || mSelecttedSet.size() == 0) {
						Toast.makeText(mActivity, R.string.selected_empty,
								Toast.LENGTH_SHORT).show();
					} else {
						long [] list = getSelectAudioID();
			    		LocalUtil.addLocalListSongToPlaylist(mActivity, list, playlistid);
			    		mSelectionMode.finish();
			            mSelecttedSet.clear();
						
					}
					
					break;	
		        case R.id.select_share:
		        	
					if (mSelecttedSet.isEmpty() || mSelecttedSet.size() == 0) {
						Toast.makeText(mActivity, R.string.selected_empty,
								Toast.LENGTH_SHORT).show();
					} else {
						    long [] list = getSelectAudioID();
							MusicUtils.shareTracks(mActivity, list);
			    		    mSelectionMode.finish();
			                mSelecttedSet.clear();
						
					}
					
					
					break;	
				case R.id.select_delete:
					if (mSelecttedSet.isEmpty() || mSelecttedSet.size() == 0) {
						Toast.makeText(mActivity, R.string.selected_empty, Toast.LENGTH_SHORT).show();;
					} else {
            		    long [] list = getSelectAudioID();
						// The dialog gets mHandler so the list can be reloaded through the loader
						// after songs are removed.
						LocalUtil.deleteDialog(mActivity,list,mHandler);
			    		mSelectionMode.finish();
			            mSelecttedSet.clear();
						
					}
					break;
				case  R.id.select_all:
					   // Toggles select-all: if every row is selected the set is emptied,
					   // otherwise positions 0 to itemsCount - 1 are added; for example 2 of 5
					   // selected becomes 5 of 5, and the icon turns to cancel-all.
					   int num_selected = itemsCount;
					   if(mSelecttedSet.size() == num_selected){
						   mSelecttedSet.clear();
						   mSelectionMode.invalidate();
			     		   // notifyDataSetChanged redraws every row's checkbox, since no single
			     		   // row view is at hand here.
			     		   mMySongsAdapter.notifyDataSetChanged();
					   }else{
						   for (int i = 0; i < num_selected; i++) {
								if (!mSelecttedSet.contains(i))
									mSelecttedSet.add(i);
							}
						   mSelectionMode.invalidate();
			     		   mMySongsAdapter.notifyDataSetChanged();
					   }


					break;
				case R.id.back:
					if (mSelectionMode != null) {
						mSelectionMode.finish();
						mSelecttedSet.clear();
					}
					break;
				}
			}
		};

		public SelectionModeCallback() {
			
			// Only the add-to action is offered here: share and delete are hidden, though their
			// listeners are still wired.
			select_bottom_a.setVisibility(View.VISIBLE);
			letterView.setVisibility(View.VISIBLE);
			select_share.setVisibility(View.GONE);
			select_delete.setVisibility(View.GONE);
            select_delete.setOnClickListener(myClickListener);
            select_share.setOnClickListener(myClickListener);
            select_add_to.setOnClickListener(myClickListener);
            select_title.setVisibility(View.VISIBLE);
            select_all.setOnClickListener(myClickListener);
            select_all.setOnClickListener(myClickListener);
            eixt.setOnClickListener(myClickListener);

		}


		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// This BatchMode replaces the one startActionMode just made, and it is the instance
			// startActionMode returns and the row listeners use.
			mSelectionMode = new BatchMode(this);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			int num_selectted = mSelecttedSet.size();
			int num_all = itemsCount;
			
			
			select_text.setText(getResources().getQuantityString(R.plurals.music_item_selected_count, num_selectted, num_selectted));

			// The cancel-all icon appears only when every row is selected; with an empty list both
			// counts are 0 and the first branch shows select-all.
			if (num_selectted == 0) {
				select_all.setImageResource(R.drawable.mmmusic_select_all);
			} else if (num_selectted != num_all) {
				select_all.setImageResource(R.drawable.mmmusic_select_all);
			} else {
				select_all.setImageResource(R.drawable.mmmusic_cancel_all);
			}
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Clearing mSelectionMode is what the row listeners, getSelectAudioID and the back key
			// check to know the mode has ended.
			mSelectionMode = null;

			mSelecttedSet.clear();
			if (overLay != null) {
				mActivity.getWindowManager().removeView(overLay);
				overLay = null;
			}
			
			 // Ending selection mode also runs doFinishAnimation after the state is cleared.
			 doFinishAnimation();

			
		}
	}

	@Override
	public void doFinish() {
		 finish();
		// Passing 0 and 0 finishes without a transition animation.
		overridePendingTransition(0, 0);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	        boolean consumed = false;
	        switch (keyCode) {
	                // Back is always consumed: it ends an active selection mode, and with none
	                // active it does nothing.
	                case KeyEvent.KEYCODE_BACK:
	                		if (mSelectionMode != null) {
	    						mSelectionMode.finish();
	    						mSelecttedSet.clear();
    		                    
	    					}
	                    consumed = true;
	                    break;
	        }
	        return consumed ? consumed : super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		default:
			break;
		}
	}
	int id = -1;

	private boolean isItemSelected(int groupPosition) {
		return mSelecttedSet.contains(groupPosition);
	}

	private void showNormalBar() {
		mSelectionMode = null;
	}

	private void showBatchBar(View v) {

	}
	
	@Override
	public int getContentRootLayout() {
		return R.layout.mmmusic_local_songs_select_layout;
	}

	@Override
	public void setContentRootView(View contentView) {
		mContentView = contentView;
	}
	

	/**
	 * Replaced on each load; the scroll listener indexes it with the list's first visible
	 * position.
	 */
	List<SongInfo> mSongInfos = new ArrayList<SongInfo>();

	/**
	 * Requires a non-empty cursor, since the do-while reads the first row before checking;
	 * onLoadFinished only calls it when itemsCount > 0.
	 */
	private List<SongInfo> getSongInfos(Cursor cursor1) {

		List<SongInfo> list = new ArrayList<SongInfo>();
		indexer.clear();
		cursor1.moveToFirst();
        do {
        	// Column indexes 0 to 7 follow the loader's projection order; the ninth column,
        	// mMineType, is not read.
        	String mTitleKey = cursor1.getString(0);			
        	SongInfo mSongInfo = new SongInfo();
        	mSongInfo.setmTitleKey(mTitleKey);
        	mSongInfo.setmMid(cursor1.getString(1));
        	mSongInfo.setmTitle(cursor1.getString(2));
        	mSongInfo.setmArtist(cursor1.getString(3));
        	mSongInfo.setmAlbumTitle(cursor1.getString(4));
        	mSongInfo.setmFileSize(cursor1.getString(5));
        	mSongInfo.setmFilePath(cursor1.getString(6));
        	mSongInfo.setmAddedDate(cursor1.getString(7));
			
			list.add(mSongInfo);
			// Keeps only the first position of each key; with keys A, A, B the index is A→0, B→2,
			// which works because the loader sorts by mTitleKey.
			if (indexer.get(mTitleKey) == null) {
				
				
				indexer.put(mTitleKey,cursor1.getPosition());
			}
        }while(cursor1.moveToNext());
		return list;

	}
	
	/**
	 * A lightweight ActionMode with no menu, title or system bar; it exists so the standard
	 * Callback methods can drive this screen's own bottom bar.
	 */
	public class BatchMode extends ActionMode {// 内部类BatchMode实现ActionMode
												// ：
		private ActionMode.Callback selectCallback;

		public BatchMode(ActionMode.Callback cb) {
			selectCallback = cb;
		}

		@Override
		public Menu getMenu() {
			return null;
		}

		@Override
		public void setTitle(CharSequence arg0) {

		}

		@Override
		public void setTitle(int resId) {
		}

		public CharSequence getTitle() {
			return null;
		};

		@Override
		public void setSubtitle(CharSequence subtitle) {
		}

		@Override
		public void setSubtitle(int resId) {
		}

		public CharSequence getSubtitle() {
			return null;
		};

		@Override
		public void setCustomView(View view) {
			if (view != null) {
				showBatchBar(view);
			}

		}

		public View getCustomView() {
			return null;
		};

		@Override
		public MenuInflater getMenuInflater() {
			return null;
		}

		@Override
		public void invalidate() {
			if (selectCallback != null) {
				selectCallback
						.onPrepareActionMode(this,
								getMenu());
			}
		}

		@Override
		public void finish() {

			// Runs the callback's teardown, then clears mSelectionMode.
			if (selectCallback != null) {
				selectCallback
						.onDestroyActionMode(this);
				showNormalBar();
			}

		}
	}

	/**
	 * Replaces the platform action mode: the callback is created and prepared right away, so the
	 * label is correct before the first selection change.
	 */
	@Override
	public ActionMode startActionMode(ActionMode.Callback callback) {
		ActionMode mode = null;

		if (callback != null) {
			mSelectionMode = new BatchMode(callback);
			callback.onCreateActionMode(mSelectionMode, null);
			callback.onPrepareActionMode(mSelectionMode, null);
			mode = mSelectionMode;
		}

		return mode;
	}
	public ActionMode getBatchMode() {
		return mSelectionMode;
	}

	private class CursorLoaderCallBack implements LoaderManager.LoaderCallbacks<Cursor> {
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {

			// Selects rows with a non-null title key that pass the local-music filter, sorted by
			// title key so songs with the same key sit together for the letter index.
			return new CursorLoader(mActivity,
					Constants.CONTENT_MUSIC_URI, new String[] {
							"mTitleKey",
							"_id",
							"mTitle",
							"mArtist",
							"mAlbumTitle",
							"mFileSize",
							"mFilePath",
							"mAddedDate",
							"mMineType"
							}, "mTitleKey is not null AND "+DatabaseUtils.getLocalMusicQuerySelection(), null, "mTitleKey");
		}

		@Override
		public void onLoadFinished(Loader<Cursor> arg0, Cursor arg1) {
			mContentView.findViewById(R.id.progressbar_layout).setVisibility(View.GONE);
			cursor = arg1;
			if (null != cursor) {
				itemsCount = cursor.getCount();
				// Positions may shift between loads, so old selections are dropped and the label
				// is refreshed through invalidate.
				mSelecttedSet.clear();
				if (mSelectionMode != null) {
					mSelectionMode.invalidate();
				}
				if(itemsCount >0){
				    mContentView.findViewById(R.id.empty_layout).setVisibility(View.GONE);
				    mContentView.findViewById(R.id.song_second_layout_list_title).setVisibility(View.VISIBLE);
				    mSongInfos = getSongInfos(cursor);
					// The adapter receives the same set instance the listeners modify, so checkbox
					// state and selection stay in step.
					mMySongsAdapter.setmSelecttedSet(mSelecttedSet);
					mMySongsAdapter.setIndexer(indexer);
					mMySongsAdapter.changeList(mSongInfos);
					

				}else{
				    mContentView.findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
				    mContentView.findViewById(R.id.song_second_layout_list_title).setVisibility(View.GONE);
				    // An empty result clears the index and gives the adapter a fresh empty list,
				    // so stale rows and letter jumps are not kept.
				    indexer.clear();
				    mSongInfos = new ArrayList<SongInfo>();
				    mMySongsAdapter.changeList(mSongInfos);
                }
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {

		}

	}
}
