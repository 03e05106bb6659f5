/*
 * Shows the device's local albums in a list that has a letter sidebar, a multi-select mode and a
 * per-album popup menu. onAttach posts message 1 to mHandler, which builds the views and popup and
 * starts a CursorLoader over the album content URI; updata posts message 0 to restart that loader.
 * When the cursor arrives, its rows become the AlbumInfo list, and the indexer map records where
 * each title key first appears. The sidebar uses that map to jump to a position, and the scroll
 * listener uses it to highlight a letter. mSelecttedSet holds selected list positions and is
 * shared by the click listeners, the action-mode callback and the adapter.
 */
package com.miraro.music.mymusic.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.miraro.music.R;
import com.miraro.music.common.view.popbar.DefaultMenuCallback;
import com.miraro.music.common.view.popbar.DefaultPopupWindow;
import com.miraro.music.database.Constants;
import com.miraro.music.main.application.MediaApplication;
import com.miraro.music.main.baseclass.AbstractCPBaseSlidingBatchFragment;
import com.miraro.music.main.baseclass.CPBaseActivity;
import com.miraro.music.main.baseclass.CPBaseFragmentActivity;
import com.miraro.music.main.utils.CPFragmentManager;
import com.miraro.music.main.view.MyViewPager;
import com.miraro.music.mymusic.activity.LocalBaseFragment;
import com.miraro.music.mymusic.activity.LocalMainActivity;
import com.miraro.music.mymusic.activity.SongsActivityLoader;
import com.miraro.music.mymusic.adapter.AlbumAdapter;
import com.miraro.music.mymusic.adapter.AlbumInfo;
import com.miraro.music.mymusic.gjson.MyDatabaseUtils;
import com.miraro.music.mymusic.utils.LocalUtil;
import com.miraro.music.utils.StatisticUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class LocalAlbumFragmentLoader extends LocalBaseFragment implements View.OnTouchListener{
	private Activity mActivity;
	private ListView mExpandableListView;
	private AlbumAdapter mAlbumAdapter;
	private LetterView letterView;
	/**
	 * Maps each album title key to the list position of the first album with that key.
	 * getAlbumInfos refills it on every load, and the adapter is handed the same map.
	 */
	HashMap<String, Integer> indexer = new HashMap<String, Integer>();
	private ActionMode mSelectionMode;
	private SelectionModeCallback mLastSelectionModeCallback;
	/**
	 * Holds list positions, not database ids, so each entry indexes mAlbumInfos. It is emptied
	 * whenever the selection action mode ends.
	 */
	private final HashSet<Integer> mSelecttedSet = new HashSet<Integer>();
	View fragView;
	Cursor cursor;
	long time=0;
	DefaultPopupWindow mDefaultPopupWindow;
	List<AlbumInfo> mAlbumInfos= new ArrayList<AlbumInfo>();
	/**
	 * Relies on fragView having been inflated by onCreateView. It is run from message 1 of
	 * mHandler rather than directly from onAttach.
	 */
	void initView(){
		mExpandableListView = (ListView) fragView.findViewById(R.id.local_list_view);
		letterView =(LetterView) fragView.findViewById(R.id.letterView);
		
		mExpandableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Item clicks only toggle selection here while an action mode is active; ordinary
				// taps are handled by itemOnClickListener, which the adapter receives.
				if (mSelectionMode != null) {
					CheckBox mCheckBox = (CheckBox) view.findViewById(R.id.actionMode_checkbox);
					if(isItemSelected(position)) {
						mSelecttedSet.remove(position);
						mCheckBox.setChecked(false);
					} else {
						mSelecttedSet.add(position);
						mCheckBox.setChecked(true);
					}
					// invalidate makes the action mode call onPrepareActionMode, which refreshes
					// the selected-count text and the select-all icon.
					mSelectionMode.invalidate();
				}
			}
		});
		
		letterView.setOnLetterChangeListener(new LetterView.OnLetterChangeListener() {  
            @Override  
            public void onLetterChange(int selectedIndex) {  
           
				// selectedIndex indexes MediaApplication.alphabet, and the "~" entry is displayed
				// as "*" in the floating letter.
				String str = "" + MediaApplication.alphabet.charAt(selectedIndex);
				
				if(str.equals("~")) {
					((CPBaseFragmentActivity) getActivity()).getFloatLetterView().setText("*");
				} else {
					((CPBaseFragmentActivity) getActivity()).getFloatLetterView().setText(str);
				}

				// Matches only albums whose title key equals this one-character string; with no
				// entry the list stays where it is.
				Integer position = indexer.get(str);
				if (position != null) {
					mExpandableListView.setSelection(position);
				}  
            }  
        });
		
		mExpandableListView.setOnScrollListener(scrollListener);
		// The pager is locked while a finger is on the sidebar so the drag does not switch pages,
		// and it is unlocked on release. Returning false leaves the event to the LetterView
		// itself.
		letterView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					((CPBaseFragmentActivity) getActivity()).getFloatLetterView().setVisibility(View.VISIBLE);
					((CPBaseFragmentActivity) getActivity()).updateLocation(v, event, 40);
					((MyViewPager) getParentContentView().findViewById(R.id.mViewPager)).setCanScroll(false);
					break;
				case MotionEvent.ACTION_UP:
					((CPBaseFragmentActivity) getActivity()).getFloatLetterView().setVisibility(View.INVISIBLE);
					((MyViewPager) getParentContentView().findViewById(R.id.mViewPager)).setCanScroll(true);
					break;
				case MotionEvent.ACTION_MOVE:
					((CPBaseFragmentActivity) getActivity()).updateLocation(v, event, 40);
					break;
				}
				return false;
			}
		});
		
		// The adapter is given the same list and indexer; later loads swap the data in through
		// changeList and setIndexer.
		mAlbumAdapter = new AlbumAdapter(getActivity(), R.layout.mmmusic_local_album_item, 
				itemOnClickListener, itemLongClickListener, menuClickListener,mAlbumInfos,indexer);
        mExpandableListView.setAdapter(mAlbumAdapter);
		mExpandableListView.setFocusable(false);
	}

	/**
	 * Message 0 restarts the loader after a data change, and message 1 does the one-time setup.
	 * The loader id is the layout resource id, which onDestroy also uses.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				getActivity().getSupportLoaderManager().restartLoader(R.layout.mmmusic_local_album_layout, null, mCursorLoaderCallBack);
				break;
			case 1:
				initView();
				moreMenu(getActivity());
				// Message 0 reuses this callback instance when it restarts the loader.
				mCursorLoaderCallBack = new CursorLoaderCallBack();
				getActivity().getSupportLoaderManager().initLoader(R.layout.mmmusic_local_album_layout, null, mCursorLoaderCallBack);
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		time=System.currentTimeMillis();
		mActivity = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragView = inflater.inflate(R.layout.mmmusic_local_album_layout,container,false);
		return fragView;
	}
	
	@Override
	public void onResumeCallback() {
		super.onResumeCallback();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
	}

	public View getParentContentView() {
		// Requires the parent fragment to be a LocalMainActivity; its content view holds the pager
		// and the title bars that selection mode swaps.
		return ((LocalMainActivity) getParentFragment()).getContentView();
	}
	
	public AbstractCPBaseSlidingBatchFragment getLocalParentFragment() {
		return (AbstractCPBaseSlidingBatchFragment) getParentFragment();
	}
	@Override
	public void onStop() {
		super.onStop();
		// finish() triggers onDestroyActionMode, which restores the bars and re-enables paging
		// before the fragment stops.
		if (mSelectionMode != null) {
			mSelectionMode.finish();
			mSelecttedSet.clear();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Uses the same id that initLoader and restartLoader were given.
		getActivity().getSupportLoaderManager().destroyLoader(R.layout.mmmusic_local_album_layout);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Setup is queued on mHandler so it runs after this lifecycle callback returns instead of
		// inside it.
		mHandler.sendEmptyMessage(1);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onPauseCallback() {
		super.onPauseCallback();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	// 加载数据
	CursorLoaderCallBack mCursorLoaderCallBack ;

	private class CursorLoaderCallBack implements LoaderManager.LoaderCallbacks<Cursor>{

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// The column order matters because getAlbumInfos reads these columns by index 0 to 4.
			String[] projection = { "mAlbumTitleKey", "mAlbumTitle",
					"mArtist", "mSongCount",
					"mAlbumArt" };
			
			// Rows without a title key are left out. Sorting by the key keeps equal keys
			// contiguous, so the first position recorded in indexer is the start of each group.
			String selection = "mAlbumTitleKey is not null";
			String[] selectionArgs = null;
			String sortOrder = "mAlbumTitleKey";
			Uri mUri = Constants.CONTENT_ALBUM_URI;

			return new CursorLoader(mActivity, mUri, projection, selection,
					selectionArgs, sortOrder);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			cursor = data;
			
			// When the cursor is null, the list is empty.
			if (cursor != null) 
				itemsCount = cursor.getCount();
			else
				itemsCount = 0;

			if(itemsCount == 0){
				fragView.findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
				fragView.findViewById(R.id.local_album_layout).setVisibility(View.GONE);
			}else{
				fragView.findViewById(R.id.empty_layout).setVisibility(View.GONE);
				fragView.findViewById(R.id.local_album_layout).setVisibility(View.VISIBLE);
				
				// getAlbumInfos moves the cursor and needs at least one row, which this branch
				// guarantees.
				mAlbumInfos = getAlbumInfos(cursor);
				mAlbumAdapter.changeList(mAlbumInfos);
				mAlbumAdapter.setIndexer(indexer);
				mAlbumAdapter.setmSelecttedSet(mSelecttedSet);
				// Restores the position that scrollListener saved the last time scrolling went
				// idle.
				mExpandableListView.setSelectionFromTop(mFirstItem, mFirstItemTop);
			}
		}//end onloadfinished
 
		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			// Clears the list in place and hands it back to the adapter, so the adapter shows
			// nothing.
			mAlbumInfos.clear();
			mAlbumAdapter.changeList(mAlbumInfos);
		}
		
	}
	
	private class SelectionModeCallback implements ActionMode.Callback {
		/**
		 * This field initializer runs before the constructor body, so the parent content view must
		 * already exist when the callback is built.
		 */
		private View local_title = getParentContentView().findViewById(R.id.local_title);
		private View shortcurBar;
		private View bottom_layout;
		private View select_bottom_b;
		private View select_delete;
		private View select_creatplaylist;
		private View select_title;
		private View eixt;
		private ImageView select_all;
		private TextView select_text;

		/**
		 * Built just before startActionMode. It hides the normal title and tab bar, shows the
		 * selection title and bottom bar, and routes their buttons to myClickListener.
		 */
		public SelectionModeCallback() {
			local_title.setVisibility(View.GONE);
			shortcurBar = getParentContentView().findViewById(R.id.tab_bar_head);
			shortcurBar.setVisibility(View.GONE);
			bottom_layout = getView().findViewById(R.id.bottom_layout_album);
			select_bottom_b = bottom_layout.findViewById(R.id.select_bottom_b);
			select_bottom_b.setVisibility(View.VISIBLE);
			select_delete = (View) select_bottom_b
					.findViewById(R.id.select_delete);
			select_creatplaylist = (View) select_bottom_b
					.findViewById(R.id.select_creatplaylist);
			select_delete.setOnClickListener(myClickListener);
			select_creatplaylist.setOnClickListener(myClickListener);

			select_title = getParentContentView().findViewById(R.id.select_title);
			select_title.setVisibility(View.VISIBLE);
			eixt = select_title.findViewById(R.id.back);
			select_all = (ImageView) select_title.findViewById(R.id.select_all);
			select_all.setOnClickListener(myClickListener);
			select_text = (TextView) select_title.findViewById(R.id.select_text);
			select_all.setOnClickListener(myClickListener);
			eixt.setOnClickListener(myClickListener);
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// A non-null mSelectionMode is the flag that every listener checks to tell whether
			// selection mode is on.
			mSelectionMode = mode;
			return true;
		}

		/**
		 * When items are selected/deselected the selectionMode title needs to
		 * be invalidate.
		 */
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// For example, with 3 of 10 albums selected the text shows the plural count for 3 and
			// the select-all icon; with 10 of 10 it shows the cancel-all icon.
			final int num_selectted = mSelecttedSet.size();
			final int num_all = itemsCount;
			select_text.setText(getResources().getQuantityString(
					R.plurals.music_item_selected_count, num_selectted,
					num_selectted));
			if (mSelecttedSet.size() != num_all) {
				select_all.setImageResource(R.drawable.mmmusic_select_all);
			} else {
				select_all.setImageResource(R.drawable.mmmusic_cancel_all);
			}
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// No menu items are used; the buttons are wired directly in the constructor.
			return false;
		}

		/**
		 * ActionMode finished restores the title bars and clears the selected
		 * set.
		 */
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			local_title.setVisibility(View.VISIBLE);
			shortcurBar.setVisibility(View.VISIBLE);
			select_title.setVisibility(View.GONE);
			select_bottom_b.setVisibility(View.GONE);
			letterView.setVisibility(View.VISIBLE);
			// Clearing the mode sends later taps back to normal behaviour, such as opening an
			// album.
			mSelectionMode = null;
			mSelecttedSet.clear();
			mAlbumAdapter.setSelectedMode(false);
			((MyViewPager) getParentContentView().findViewById(R.id.mViewPager))
					.setCanScroll(true);
		}

		View.OnClickListener myClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// Selected positions are turned into album titles before the switch.
					String[] list = getSelectAudioID();
					switch (v.getId()) {
					case R.id.back:
						if (mSelectionMode != null) {
							mSelectionMode.finish();
							mSelecttedSet.clear();
						}
						break;
					case R.id.select_delete:
						if (mSelecttedSet.isEmpty()||mSelecttedSet.size() == 0) {
							Toast.makeText(mActivity, R.string.selected_empty, 0).show();
						} else {
							List<String> sqls = new ArrayList<String>();
							for (int i = 0; i < list.length; i++) {
								// quotes in the title are doubled so the SQL literal stays intact
								String sql = "delete from ylmusic where mAlbumTitle = '"
										+ String.valueOf(list[i]).replace("'", "''") + "'";
								sqls.add(sql);
							}
							
							new MyDatabaseUtils(getActivity()).execSqlBatch(sqls);
							
							// A MediaApplication.scan_action broadcast follows the deletion, as it
							// does for the popup's delete entry.
							getActivity().sendBroadcast(new Intent(MediaApplication.scan_action));
							
							mSelectionMode.finish();
							mSelecttedSet.clear();
						}
						break;
					case R.id.select_creatplaylist:
						// The create-playlist button only ends selection mode here.
						mSelectionMode.finish();
						mSelecttedSet.clear();
						break;
					case R.id.select_all:
						// Toggles between all and none. With 10 items and 3 selected, positions 0
						// to 9 are filled in by adding the missing 7; with all 10 selected, the
						// set is emptied.
						int num_selected = itemsCount;
						if (mSelecttedSet.size() == num_selected) {
							mSelecttedSet.clear();
						} else {
							for (int i = 0; i < num_selected; i++) {
								if (!mSelecttedSet.contains(i)) {
									mSelecttedSet.add(i);
								}
							}
						}
						mSelectionMode.invalidate();
						// The adapter holds the same set, so redrawing it updates every checkbox.
						mAlbumAdapter.notifyDataSetChanged();
						break;
					}	
			}
		};
	}
	
	private boolean isItemSelected(int position) {
		return mSelecttedSet.contains(position);
	}
	
	/**
	 * Returns album titles in the HashSet's iteration order, or null when nothing is selected.
	 * Positions must still be valid indexes into mAlbumInfos.
	 */
	private String[] getSelectAudioID() {
		int size = mSelecttedSet.size();
		String[] list = null;
		if (size != 0) {
			list = new String[size];
			int k = 0;
			if (mSelectionMode != null) {
				Iterator<Integer> iter = mSelecttedSet.iterator();
				while (iter.hasNext()) {
					int i = (Integer) iter.next();
					list[k++] = mAlbumInfos.get(i).getmAlbumTitle();
				}
			}
		}
		return list;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch(event.getAction()) {
			case MotionEvent.ACTION_UP:
				((CPBaseFragmentActivity) getActivity()).getFloatLetterView().setVisibility(View.GONE);
				if (mSelectionMode == null) {
				}
				break;
			default:
				break;
		}
		return false;
	}
	
	/**
	 * Rounds to the nearest pixel: 3 dip at density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5.
	 */
	public static int dip2px(Context context, int dip) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}
	
	private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// The adapter stores the item's list position in the view's tag.
			int groupPosition = (Integer) v.getTag();
			// The first long press creates the callback (which rearranges the bars), locks the
			// pager, puts the adapter in checkbox mode, selects the pressed album and starts the
			// action mode through the parent fragment.
			if (mSelectionMode == null) {
				mLastSelectionModeCallback = new SelectionModeCallback();
				((MyViewPager) getParentContentView().findViewById(R.id.mViewPager)).setCanScroll(false);
				if (mAlbumAdapter != null) {
					mAlbumAdapter.setSelectedMode(true);
				}
				CheckBox mCheckBox = (CheckBox) v.findViewById(R.id.actionMode_checkbox);
				mSelecttedSet.add(groupPosition);
				mCheckBox.setChecked(true);
				getLocalParentFragment().startActionMode(mLastSelectionModeCallback);
			} else {
				CheckBox mCheckBox = (CheckBox) v.findViewById(R.id.actionMode_checkbox);
				if (isItemSelected(groupPosition)) {
					mSelecttedSet.remove(groupPosition);
					mCheckBox.setChecked(false);
				} else {
					mSelecttedSet.add(groupPosition);
					mCheckBox.setChecked(true);
				}
				mSelectionMode.invalidate();
			}
			// Returning true consumes the press so no click follows it.
			return true;
		}
	};
	
	private View.OnClickListener itemOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int groupPosition = (Integer) v.getTag();
			// Outside selection mode, a tap opens SongsActivityLoader with style "album" and the
			// album's title.
			if (mSelectionMode == null) {
				if (mAlbumInfos != null) {
					Bundle bundle =new Bundle();
					bundle.putString("style", "album");
					bundle.putString("title",mAlbumInfos.get(groupPosition).getmAlbumTitle());
					CPFragmentManager.getInstance((CPBaseActivity) getActivity()).startFragment(SongsActivityLoader.class,bundle); 
				}
			} else {
				CheckBox mCheckBox = (CheckBox) v.findViewById(R.id.actionMode_checkbox);
				if(isItemSelected(groupPosition)) {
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
	
	private View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int groupPosition = (Integer) v.getTag();
			// The position is passed on as the pos argument of whichever DefaultMenuCallback the
			// user picks.
			mDefaultPopupWindow.showMenu(v,null,groupPosition);
		}
	};
	
	/**
	 * Adds three popup entries (play, delete, add to playlist), each of which looks up the album
	 * by pos in mAlbumInfos.
	 */
	void moreMenu(Context mContext){
		View mView = LayoutInflater.from(mContext).inflate(R.layout.mmmusic_default_popup, null);
		mDefaultPopupWindow = new DefaultPopupWindow(mContext, mView);
		
		mDefaultPopupWindow.addCenterImageWithTitle(
				R.drawable.mmmusic_more_play,
				R.drawable.mmmusic_more_play_pressed, R.string.mmmusic_more_play,
				new DefaultMenuCallback() {
					
					@Override
					public void iCMenuItemClick(View v, Object object, int pos) {
						LocalUtil.PlayPlaylist(getActivity(), "album", mAlbumInfos.get(pos).getmAlbumTitle());
						mDefaultPopupWindow.dismiss();
						StatisticUtils.StatisticCount(mActivity, "count_Function_PopupWindow",
								"play", false);
				}
		});
		
		mDefaultPopupWindow.addCenterImageWithTitle(
				R.drawable.mmmusic_more_delete,
				R.drawable.mmmusic_more_delete_pressed,
				R.string.mmmusic_more_delete, new DefaultMenuCallback() {
					
					@Override
					public void iCMenuItemClick(View v, Object object, int pos) {					  
					  // Deletes the album's songs through the content resolver using a bound
					  // selection argument, then broadcasts scan_action.
					  mActivity.getContentResolver().delete(Constants.CONTENT_MUSIC_URI, " mAlbumTitle = ?", 
								new String[]{ mAlbumInfos.get(pos).getmAlbumTitle() });
					  
						getActivity().sendBroadcast(new Intent(MediaApplication.scan_action));
						mDefaultPopupWindow.dismiss();
					}
				});
		
		mDefaultPopupWindow.addCenterImageWithTitle(
				R.drawable.mmmusic_more_add,
				R.drawable.mmmusic_more_add_pressed, R.string.mmmusic_more_add,
				new DefaultMenuCallback() {
					
					@Override
					public void iCMenuItemClick(View v, Object object, int pos) {
						String title = mAlbumInfos.get(pos).getmAlbumTitle();
						// getAlbum's rows supply the _id column that is collected below. A null or
						// empty cursor just closes the popup.
						Cursor mcursor = new MyDatabaseUtils(getActivity()).getAlbum(title);
			        	if((mcursor == null) || (mcursor.getCount() == 0)){ 
			        		mDefaultPopupWindow.dismiss();
			        		if(mcursor != null)
			        		mcursor.close();
			        	} else {
				        	// Collects one id per row; for example, an album of 3 songs yields a
				        	// 3-element array for the playlist dialog.
				        	long[] list = new long[mcursor.getCount()];
			    			mcursor.moveToFirst();
			    	        for (int i = 0; i < mcursor.getCount(); i++) {
			    	            list[i] = mcursor.getLong(mcursor.getColumnIndex("_id"));
			    	            mcursor.moveToNext();
			    	        }
			    			if (mcursor != null) {
			    				mcursor.close();
			    			}
			    			
			    			LocalUtil.addtoPlaylistDialog(getActivity(), list, new Handler());
			    			mDefaultPopupWindow.dismiss();
			    			StatisticUtils.StatisticCount(mActivity, "count_Function_PopupWindow",
			    					"add", false);
			        	}
				}
		});
	}
	
	/**
	 * The row count of the latest cursor, or 0 when the cursor was null.
	 */
	private int itemsCount = 0;
	int id=-1;
	/**
	 * Scroll position saved at idle and restored after each load.
	 */
	int mFirstItem = 0;
    int mFirstItemTop = 0;
    
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        	if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
        		// Saved only when scrolling stops, together with the top offset of the first
        		// visible child.
        		mFirstItem = view.getFirstVisiblePosition(); 
        		if (view.getChildAt(0) != null) {
    				mFirstItemTop = view.getChildAt(0).getTop();
    			}
			}
        }
        
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (mAlbumInfos.size() > 0) {
				// Highlights the sidebar letter matching the first visible album's title key.
				// indexOf gives -1 when that key is not in the alphabet, and -1 is passed on as
				// is.
				letterView.setSelectedIndex(MediaApplication.alphabet.indexOf(mAlbumInfos.get(firstVisibleItem).getmAlbumTitleKey())); 
			}
		}
    };
    
    @Override
    public void updata() {
    	// The restart goes through mHandler, so it runs later on the handler's thread.
    	mHandler.sendEmptyMessage(0);
		Log.v("", "LocalAlbumFragmentLoader:updata");
	}
    
    /**
     * Needs a cursor with at least one row, because the do-while reads a row before checking.
     * indexer keeps only the first position of each key, so keys A, A, B give A→0 and B→2.
     */
    private List<AlbumInfo> getAlbumInfos(Cursor mCursor){
    	indexer.clear();
    	List<AlbumInfo> mAlbumInfos = new ArrayList<AlbumInfo>(); 
		mCursor.moveToFirst();
		do {
			String s = mCursor.getString(0);
			AlbumInfo mAlbumInfo = new AlbumInfo();
			mAlbumInfo.setmAlbumTitleKey(s);
			mAlbumInfo.setmAlbumTitle(mCursor.getString(1));
			mAlbumInfo.setmArtist(mCursor.getString(2));
			mAlbumInfo.setmSongCount(mCursor.getString(3));
			mAlbumInfo.setmAlbumArt(mCursor.getString(4));
			mAlbumInfos.add(mAlbumInfo);
			if (indexer.get(s) == null) {
				indexer.put(s, mCursor.getPosition());
			}
    	} while(mCursor.moveToNext()); 
		
		return mAlbumInfos;
    	
    }
    
}
