/*
 * A fragment that lists local songs matching one artist, album or folder, chosen by the "style"
 * and "title" arguments, and offers playback, a per-song popup menu and multi-select batch
 * actions. onLoadData builds the views and the popup, then starts a CursorLoader whose cursor
 * feeds both a SongInfo list for SongsAdapter and a title-key-to-position index used by the letter
 * bar. Row clicks and popup callbacks go back to the shared cursor by row position, so that cursor
 * and the adapter list must describe the same rows. Selection mode is tracked by mSelectionMode
 * being non-null, and the row listeners switch on it between playing a song and toggling a
 * checkbox.
 */
package com.miraro.music.mymusic.activity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.miraro.music.R;
import com.miraro.music.common.YLMusic;
import com.miraro.music.common.view.popbar.DefaultMenuCallback;
import com.miraro.music.common.view.popbar.DefaultPopupWindow;
import com.miraro.music.database.Constants;
import com.miraro.music.database.DatabaseUtils;
import com.miraro.music.main.application.MediaApplication;
import com.miraro.music.main.baseclass.AbstractCPBaseSlidingBatchFragment;
import com.miraro.music.main.baseclass.CPBaseFragmentActivity;
import com.miraro.music.mymusic.adapter.SongInfo;
import com.miraro.music.mymusic.adapter.SongsAdapter;
import com.miraro.music.mymusic.fragment.LetterView;
import com.miraro.music.mymusic.gjson.MyDatabaseUtils;
import com.miraro.music.mymusic.utils.LocalUtil;
import com.miraro.music.player.PlayUtils;
import com.miraro.music.utils.MusicUtils;
import com.miraro.music.utils.StatisticUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class SongsActivityLoader extends AbstractCPBaseSlidingBatchFragment
		implements View.OnClickListener {
	private View mContentView;
	private TextView random_num;
	private ListView mExpandableListView;
	private LetterView letterView;
	private int lastExpandPosition = -1;
	/**
	 * Holds list positions, not song ids, of the checked rows; the same set is handed to the
	 * adapter, so changing it and then calling notifyDataSetChanged redraws the checkboxes.
	 */
	private final HashSet<Integer> mSelecttedSet = new HashSet<Integer>();
	private SongsAdapter mMySongsAdapter;
	private SelectionModeCallback mLastSelectionModeCallback;
	private ActionMode mSelectionMode;
	private CursorLoaderCallBack mCursorLoaderCallBack;
	/**
	 * The latest loader cursor, with columns in the projection order of onCreateLoader, so index 1
	 * is "_id"; it is read by position from clicks, popup callbacks and random play.
	 */
	private Cursor cursor;
	private String title = "";
	private  String style = "";
	private Activity mActivity;
	List<SongInfo> mSongInfos = new ArrayList<SongInfo>();
	/**
	 * Maps each title key to the position of the first row with that key, so the letter bar can
	 * jump straight to that row.
	 */
	HashMap<String, Integer> indexer = new HashMap<String, Integer>();
	/**
	 * mFirstItem and mFirstItemTop keep the scroll position recorded when scrolling stops, so a
	 * reload can restore it with setSelectionFromTop.
	 */
	int	mFirstItem = 0;
	int mFirstItemTop = 0;

	/**
	 * This handler is also passed to the LocalUtil delete and ringtone dialogs; what 1 rebuilds
	 * the views and popup, 0 restarts the loader to re-query, and 4 plays the whole cursor
	 * starting at the row in arg1.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				initViews();
				inittoast();
				moreMenu(mActivity.getBaseContext());
				break;
				case 0:
					getActivity().getSupportLoaderManager().restartLoader(R.layout.mmmusic_local_songs_second_layout, null,
							mCursorLoaderCallBack);
					break;
				case 4:
					PlayUtils.playAll(getActivity(), cursor, msg.arg1);
					break;
			}
		}

	};
	
	DefaultPopupWindow mDefaultPopupWindow;

	/**
	 * Converts dp to pixels and rounds half up; for example a density of 1.5 and 10 dp gives 10 *
	 * 1.5 + 0.5 = 15.5, which the cast truncates to 15.
	 */
	public static int dip2px(Context context, int dip) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}

	void inittoast() {

	}

	/**
	 * A long press outside selection mode starts it with the pressed row already checked; inside
	 * selection mode it toggles that row instead. The row view's tag must be its Integer list
	 * position.
	 */
	private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			int groupPosition = (Integer) v.getTag();
			if (mSelectionMode == null) {
				// The callback's constructor hides the normal header and shows the selection bars
				// right away, before startActionMode runs.
				mLastSelectionModeCallback = new SelectionModeCallback();
				if (mMySongsAdapter != null) {
					mMySongsAdapter.setSelectedMode(true);
				}
				if (lastExpandPosition > -1) {

				}
				
				CheckBox mCheckBox = (CheckBox) v.findViewById(R.id.actionMode_checkbox);
				
				mSelecttedSet.add(groupPosition);
				mCheckBox.setChecked(true);
				startActionMode(mLastSelectionModeCallback);
			} else {
				CheckBox mCheckBox = (CheckBox) v.findViewById(R.id.actionMode_checkbox);
				if (isItemSelected(groupPosition)) {
					mSelecttedSet.remove(groupPosition);
					mCheckBox.setChecked(false);
				} else {
					mSelecttedSet.add(groupPosition);
					mCheckBox.setChecked(true);
				}
				// invalidate makes onPrepareActionMode refresh the selected count and the
				// select-all icon.
				mSelectionMode.invalidate();
			}
			return true;
		}
	};
	/**
	 * Time of the previous short tap in milliseconds, used to merge quick taps into one playback.
	 */
	private long time = 0;
	/**
	 * Outside selection mode a tap plays the list after a delay of MediaApplication.time instead
	 * of at once. A tap within that window of the previous one first cancels the pending message,
	 * so only the last tap plays. For example, with a 500 ms window, taps at 0 and 200 ms schedule
	 * playback at 500 and then 700 ms, and only the second one runs.
	 */
	private View.OnClickListener itemOnClickListener = new View.OnClickListener() {
		@Override
			public void onClick(View v) {
				int groupPosition = ((Integer) v.getTag()).intValue();
				if (mSelectionMode == null) {
					Message mMsg = new Message();
					mMsg.what = 4;
					mMsg.arg1 = groupPosition;
					if (time != 0) {
						if (System.currentTimeMillis() - time < MediaApplication.time) {
							if (mHandler.hasMessages(mMsg.what)) {
								mHandler.removeMessages(mMsg.what);
							}
							mHandler.sendMessageDelayed(mMsg, MediaApplication.time);
						} else {
							mHandler.sendMessageDelayed(mMsg, MediaApplication.time);
						}
					} else {
						mHandler.sendMessageDelayed(mMsg, MediaApplication.time);
					}
					time = System.currentTimeMillis();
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
				}
	};

	/**
	 * Opens the popup for one row. The song is looked up by the "_id" value at cursor column 1,
	 * and the row position is passed along so the popup callbacks can move the cursor back to it.
	 */
	private View.OnClickListener menuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int groupPosition = ((Integer) v.getTag()).intValue();
			cursor.moveToFirst();
			cursor.moveToPosition(groupPosition);
			YLMusic mYLMusic = new MyDatabaseUtils(mActivity.getBaseContext()).getYLmusicSong(cursor.getInt(1)+"");
				mDefaultPopupWindow.showMenu(v,mYLMusic,groupPosition);
		}
	};
	
	int id = -1;
	private int itemsCount = 0;

	/**
	 * The letter bar reports an index into MediaApplication.alphabet. "~" is shown as "*" on the
	 * floating letter. The list jumps only when indexer holds that key, so a letter with no songs
	 * leaves the list where it is.
	 */
	private LetterView.OnLetterChangeListener letterChangeListener = new LetterView.OnLetterChangeListener() {

		@Override
		public void onLetterChange(int selectedIndex) {
			String s = MediaApplication.alphabet.charAt(selectedIndex) + "";
			if (s.equals("~")) {
				((CPBaseFragmentActivity) getActivity()).getFloatLetterView().setText("*");
			} else {
				((CPBaseFragmentActivity) getActivity()).getFloatLetterView().setText(s);
			}
			Integer position = indexer.get(s);
			if (position != null) {
				mExpandableListView.setSelection(position);
			}
		}

	};

	/**
	 * Tracks scrolling both ways: it saves the restore position when scrolling stops, and it keeps
	 * the letter bar on the title key of the first visible row.
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == SCROLL_STATE_IDLE) {
				mFirstItem = view.getFirstVisiblePosition();
				if (view.getChildAt(0) != null) {
					mFirstItemTop = view.getChildAt(0).getTop(); 
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (mSongInfos.size() > 0) {
			// String.indexOf gives -1 when the key is not in the alphabet, and that value is
			// passed on unchanged.
			letterView.setSelectedIndex(MediaApplication.alphabet
					.indexOf(mSongInfos.get(firstVisibleItem).getmTitleKey()));
			}
		}

	};

	@Override
	public void onLoadData() {
		super.onLoadData();
		initViews();
		inittoast();
		moreMenu(mActivity.getBaseContext());
		mCursorLoaderCallBack = new CursorLoaderCallBack();
		// The layout id doubles as the loader id; restartLoader in the handler and destroyLoader
		// in onDestroy must use the same id. The loader lives on the activity's LoaderManager, so
		// it is destroyed explicitly.
		getActivity().getSupportLoaderManager().initLoader(R.layout.mmmusic_local_songs_second_layout,
				null, mCursorLoaderCallBack);
	}

	private void initViews() {
		random_num = (TextView) mContentView.findViewById(R.id.random_num);
		letterView = (LetterView) mContentView.findViewById(R.id.letterView);
		mExpandableListView = ((ListView) mContentView
				.findViewById(R.id.local_list_view));
		mContentView.findViewById(R.id.back_a).setOnClickListener(this);
		mContentView.findViewById(R.id.random).setOnClickListener(this);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mContentView is dereferenced right after the super call, so setContentRootView must
		// already have run by then.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		style = getArguments().getString("style");
		// title becomes the single selection argument of the query, and style picks which column
		// it is matched against.
		title = getArguments().getString("title");
		mActivity = getActivity();
		((TextView)mContentView.findViewById(R.id.title_text)).setText(title);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Finishing the action mode restores the normal header through onDestroyActionMode, so
		// selection does not survive leaving the screen.
		if (mSelectionMode != null) {
			this.mSelectionMode.finish();
			mSelecttedSet.clear();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending play or reload messages so none run against a destroyed fragment.
		mHandler.removeCallbacksAndMessages(null);
		getActivity().getSupportLoaderManager().destroyLoader(R.layout.mmmusic_local_songs_second_layout);
	}

	/**
	 * 获取已选--》音乐ID
	 * 
	 * @return:long[]
	 */

	private long[] getSelectAudioID() {
		long[] list = new long[mSelecttedSet.size()];
		if (mSelectionMode != null) {
			int k = 0;
			for (final int checkedPostion : mSelecttedSet) {
				cursor.moveToFirst() ;
				cursor.moveToPosition(checkedPostion);
				list[k++] = cursor.getLong(cursor
						.getColumnIndex("_id"));
			}
		} else {
			list = null;
		}
		return list;
	}

	/**
	 * Drives the custom selection UI. Its constructor swaps the header and bottom bars, and
	 * onDestroyActionMode swaps them back and clears the selection. The system menu stays unused
	 * because every action is a plain view click.
	 */
	private class SelectionModeCallback implements ActionMode.Callback {

		View.OnClickListener myClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The ids are taken before any branch runs, because finish clears the set and
				// nulls mSelectionMode, after which getSelectAudioID would return null.
				long[] list = getSelectAudioID();
				switch (v.getId()) {
				case R.id.back:

					if (mSelectionMode != null) {
						mSelectionMode.finish();
						mSelecttedSet.clear();
					}
					break;

				case R.id.select_delete:
					if (!mSelecttedSet.isEmpty() && mSelecttedSet.size() != 0) {
						LocalUtil.deleteDialog(mActivity, list, mHandler);
						mSelectionMode.finish();
						mSelecttedSet.clear();
					} else {
						Toast.makeText(mActivity, R.string.selected_empty,
								Toast.LENGTH_SHORT).show();
					}
					break;

				case R.id.select_share:
					if (!mSelecttedSet.isEmpty() && mSelecttedSet.size() != 0) { 
						long[] select_list = getSelectAudioID();
						MusicUtils.shareTracks(mActivity, select_list);
						mSelectionMode.finish();
						mSelecttedSet.clear();

					} else {
						Toast.makeText(mActivity, R.string.selected_empty,
								Toast.LENGTH_SHORT).show();
					}
					break;

				case R.id.select_add_to:
					if (!mSelecttedSet.isEmpty() && mSelecttedSet.size() != 0) {
						// A fresh Handler with no handleMessage override ignores any message the
						// playlist dialog sends, so adding to a playlist never triggers a reload
						// here.
						LocalUtil.addtoPlaylistDialog(mActivity, list,
								new Handler());
						mSelectionMode.finish();
						mSelecttedSet.clear();
					} else {
						Toast.makeText(mActivity, R.string.selected_empty,
								Toast.LENGTH_SHORT).show();
					}
					break;

				// Toggles between all and none. When every one of the itemsCount rows is checked
				// it clears the set; otherwise it fills positions 0 to itemsCount - 1. For
				// example, 3 of 12 checked becomes 12 checked.
				case R.id.select_all:
					int num_selected = itemsCount;
					if (mSelecttedSet.size() == num_selected) {
							mSelecttedSet.clear();
							mSelectionMode.invalidate();
							mMySongsAdapter.notifyDataSetChanged();
					} else {
						for (int i = 0; i < num_selected; i++) {
							if (!mSelecttedSet.contains(i)) {
								mSelecttedSet.add(i);
							}
						}
						mSelectionMode.invalidate();
						mMySongsAdapter.notifyDataSetChanged();
					}
					break;
				}
			}
		};

		private View letterView;
		private View select_bottom_a;
		private View select_delete;
		private View select_share;
		private View select_add_to;
		private View local_title;
		private View bottom_layout;
		private ImageView select_all;
		private ImageView eixt;
		private TextView select_text;
		private View select_title;
		private View random;

		public SelectionModeCallback() {
			letterView = mContentView.findViewById(R.id.letterView);
			letterView.setVisibility(View.GONE);
			local_title = mContentView.findViewById(R.id.common_local_title);
			local_title.setVisibility(View.GONE);
			random = mContentView.findViewById(R.id.random);
			random.setVisibility(View.GONE);
			bottom_layout = mContentView
					.findViewById(R.id.bottom_layout_songs_second);
			select_bottom_a = bottom_layout.findViewById(R.id.select_bottom_a);
			select_bottom_a.setVisibility(View.VISIBLE);
			select_delete = (View) select_bottom_a
					.findViewById(R.id.select_delete);
			select_share = (View) select_bottom_a
					.findViewById(R.id.select_share);
			select_add_to = (View) select_bottom_a
					.findViewById(R.id.select_add_to);
			select_delete.setOnClickListener(myClickListener);
			select_share.setOnClickListener(myClickListener);
			select_add_to.setOnClickListener(myClickListener);
			select_title = mContentView.findViewById(R.id.select_title);
			select_title.setVisibility(View.VISIBLE);
			eixt = (ImageView) select_title.findViewById(R.id.back);
			select_all = (ImageView) select_title.findViewById(R.id.select_all);
			select_all.setOnClickListener(myClickListener);
			select_text = (TextView) select_title
					.findViewById(R.id.select_text);
			select_all.setOnClickListener(myClickListener);
			eixt.setOnClickListener(myClickListener);
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Stores the mode so the row listeners switch from play to toggle and the batch
			// actions can finish it.
			mSelectionMode = mode;
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// This runs on each invalidate. With itemsCount 12 and all 12 checked, the icon turns
			// to cancel-all, so the next select-all tap clears the set.
			int num_selectted = mSelecttedSet.size();
			int num_all = itemsCount;
			select_text
					.setText(getResources().getQuantityString(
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
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			this.letterView.setVisibility(View.VISIBLE);
			this.local_title.setVisibility(View.VISIBLE);
			this.select_title.setVisibility(View.GONE);
			this.select_bottom_a.setVisibility(View.GONE);
			this.random.setVisibility(View.VISIBLE);
			// Clearing mSelectionMode here returns row taps to playback, whichever way the mode
			// was ended.
			mSelectionMode = null;
			mSelecttedSet.clear();
			mMySongsAdapter.setSelectedMode(false);
		}
	}

	private boolean isItemSelected(int position) {
		return mSelecttedSet.contains(position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.random:
			// Random play draws on the same cursor as the list, so it only covers this artist,
			// album or folder.
			LocalUtil.PlayRandom(mActivity.getBaseContext(), cursor);
			StatisticUtils.StatisticCount(mActivity, "count_Function_RandomPlay", false);
			break;
		case R.id.back_a:
			finish();
			break;
		}
	}

	/**
	 * Builds a fresh popup with five entries. Each callback gets the YLMusic object and row
	 * position that menuClickListener passed to showMenu. It is rebuilt on every onLoadData and on
	 * handler message 1.
	 */
	void moreMenu(Context mContext) {
		View mView = LayoutInflater.from(mContext).inflate(
				R.layout.mmmusic_default_popup, null);
		mDefaultPopupWindow = new DefaultPopupWindow(mContext, mView);
		
		DefaultMenuCallback mDCallback1 = new DefaultMenuCallback() {
			
			@Override
			public void iCMenuItemClick(View v, Object object,int showPosition) {
			}
		};

		mDefaultPopupWindow
				.addCenterImageWithTitle(
						R.drawable.mmmusic_more__bell,
						R.drawable.mmmusic_more__bell_pressed,
						R.string.mmmusic_more_bell,
						new DefaultMenuCallback() {

							@Override
							public void iCMenuItemClick(View v, Object object,int showPosition) {
								// The cursor is moved to the popup's row so the calls below read
								// the same song that was tapped.
								cursor.moveToFirst();
								cursor.moveToPosition(showPosition);
								LocalUtil.setRindDialog(mActivity,
										((YLMusic)object).mFileUrl,
										mHandler);
								mDefaultPopupWindow.dismiss();
								StatisticUtils.StatisticCount(mActivity, "count_Function_PopupWindow", "ring", false);
							}
						});
		mDefaultPopupWindow
				.addCenterImageWithTitle(
						R.drawable.mmmusic_more_share,
						R.drawable.mmmusic_more_share_pressed,
						R.string.mmmusic_more_share,
						new DefaultMenuCallback() {
							@Override
							public void iCMenuItemClick(View v, Object object,int showPosition) {
								cursor.moveToFirst();
								cursor.moveToPosition(showPosition);
								YLMusic mYLMusic = new MyDatabaseUtils(mActivity).getYLmusicSong(cursor.getInt(1)+"");
									LocalUtil.doShare(mActivity,mYLMusic);
									mDefaultPopupWindow.dismiss();
									StatisticUtils.StatisticCount(mActivity, "count_Function_PopupWindow", "share", false);
							}
						});
		mDefaultPopupWindow
				.addCenterImageWithTitle(
						R.drawable.mmmusic_more_delete,
						R.drawable.mmmusic_more_delete_pressed,
						R.string.mmmusic_more_delete,
						new DefaultMenuCallback() {
							@Override
							public void iCMenuItemClick(View v, Object object,int showPosition) {
								cursor.moveToFirst();
								cursor.moveToPosition(showPosition);
								// Column 1 is "_id" in the projection, so this deletes exactly the
								// song whose popup was opened.
								long[] list = new long[]{cursor.getInt(1)};
								LocalUtil.deleteDialog(mActivity, list,
												mHandler);
								mDefaultPopupWindow.dismiss();
							}
						});
		mDefaultPopupWindow
				.addCenterImageWithTitle(
						R.drawable.mmmusic_more_add,
						R.drawable.mmmusic_more_add_pressed,
						R.string.mmmusic_more_add,
						new DefaultMenuCallback() {

							@Override
							public void iCMenuItemClick(View v, Object object,int showPosition) {
								// This entry takes the id from the YLMusic object itself rather
								// than from the cursor.
								long[] list = new long[]{((YLMusic) object).ID};
									LocalUtil.addtoPlaylistDialog(mActivity, list,new Handler());
								mDefaultPopupWindow.dismiss();
								StatisticUtils.StatisticCount(mActivity, "count_Function_PopupWindow", "add", false);
							}
						});
		mDefaultPopupWindow
				.addCenterImageWithTitle(
						R.drawable.mmmusic_more_details,
						R.drawable.mmmusic_more_details_pressed,
						R.string.mmmusic_more_details,
						new DefaultMenuCallback() {
							@Override
							public void iCMenuItemClick(View v, Object object,int showPosition) {
									LocalUtil.detailDialog(mActivity,
											(YLMusic) object);
								mDefaultPopupWindow.dismiss();
								StatisticUtils.StatisticCount(mActivity, "count_Function_PopupWindow", "detail", false);
							}
						});
	}

	private class CursorLoaderCallBack implements
			LoaderManager.LoaderCallbacks<Cursor> {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// Column order is relied on elsewhere: getSongInfos reads indexes 0 to 7, and the
			// click and popup code read "_id" at index 1.
			String[] projection = new String[] { "mTitleKey",
					"_id", "mTitle", "mArtist",
					"mAlbumTitle", "mFileSize", "mFilePath", "mAddedDate"  };
			String[] whereArgs = new String[] { title };
			// Sorting by title key keeps equal keys next to each other, so the first position
			// stored in indexer starts each letter's block.
			String sortOrder = "mTitleKey";
			
			Uri mUri = Constants.CONTENT_MUSIC_URI;
			CursorLoader mCursorLoader = null;
			String  where = null;
			// Only "singer", "album" and "file" produce a where clause, each binding title to its
			// single placeholder and requiring a non-null title key.
			if (style.equals("singer")) {
				where ="mArtist = ? and mTitlekey is not null and "+DatabaseUtils.getLocalMusicQuerySelection();
			} else if (style.equals("album")) {
				where ="mAlbumTitle = ? and mTitlekey is not null and "+DatabaseUtils.getLocalMusicQuerySelection();
			} else if (style.equals("file")) {
				where ="mFilePathTitle = ? and mTitlekey is not null and "+DatabaseUtils.getLocalMusicQuerySelection();
			}
			mCursorLoader = new CursorLoader(mActivity, mUri,
					projection, where, whereArgs, sortOrder);
			return mCursorLoader;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			mContentView.findViewById(R.id.progressbar_layout).setVisibility(View.GONE);
			cursor = data;
			if (cursor != null) {
				itemsCount = cursor.getCount();
			} else {
				itemsCount = 0;
			}
			if (itemsCount > 0) {
				mContentView.findViewById(R.id.empty_layout).setVisibility(View.GONE);
				mContentView.findViewById(R.id.song_second_layout_list_title).setVisibility(View.VISIBLE);
				// getSongInfos also rebuilds indexer, which this adapter receives.
				mSongInfos = getSongInfos(cursor);
				// For example, 8 rows show as "(8" followed by the mmmusic_local_shou string and
				// ")".
				random_num.setText("(" + cursor.getCount()  + getString(R.string.mmmusic_local_shou) + ")");
				mMySongsAdapter = new SongsAdapter(getActivity(),
						R.layout.mmmusic_local_recent_item, itemOnClickListener, itemLongClickListener,
						menuClickListener,mSongInfos,indexer);
				mMySongsAdapter.setmSelecttedSet(mSelecttedSet);
				letterView.setOnLetterChangeListener(letterChangeListener);
				mExpandableListView.setOnScrollListener(scrollListener);
				// Shows the floating letter while the bar is pressed and moves it with the finger.
				// Returning false leaves the event unconsumed, so LetterView still gets its own
				// touch handling.
				letterView.setOnTouchListener(new View.OnTouchListener(){  
		            @Override  
		            public boolean onTouch(View v, MotionEvent event) {  
		                switch (event.getAction()) {    
		                case MotionEvent.ACTION_DOWN:  
		                	((CPBaseFragmentActivity) getActivity()).getFloatLetterView().setVisibility(View.VISIBLE);
		                	((CPBaseFragmentActivity) getActivity()).updateLocation(v, event,40);
		                    break;    
		                case MotionEvent.ACTION_UP:  
		                	((CPBaseFragmentActivity) getActivity()).getFloatLetterView().setVisibility(View.INVISIBLE);
		                	break;    
		                case MotionEvent.ACTION_MOVE:  
		                	((CPBaseFragmentActivity) getActivity()).updateLocation(v, event,40);
		                    break;    
		                }    
		                return false;  
		            }  
		        });    
				mExpandableListView.setAdapter(mMySongsAdapter);
				// Puts back the position saved by the scroll listener, so a reload after a delete
				// keeps the user near where they were.
				mExpandableListView.setSelectionFromTop(mFirstItem, mFirstItemTop);
			} else {
				mContentView.findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
				mContentView.findViewById(R.id.song_second_layout_list_title).setVisibility(View.GONE);
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}

	}

	@Override
	public int getContentRootLayout() {
		return R.layout.mmmusic_local_songs_second_layout;
	}

	@Override
	public void setContentRootView(View rootView) {
		mContentView = rootView;
	}

	/**
	 * Reads row 0 before checking for more, so the cursor must hold at least one row;
	 * onLoadFinished only calls it when itemsCount > 0. Keys A, A, B give indexer {A: 0, B: 2}.
	 */
	private List<SongInfo> getSongInfos(Cursor mCursor) {
		List<SongInfo> mSongInfos = new ArrayList<SongInfo>();
		SongInfo mSongInfo;
		// positions from an earlier load are stale after a reload
		indexer.clear();
		mCursor.moveToFirst();
		do {
			String s = mCursor.getString(0);
			mSongInfo = new SongInfo();
			mSongInfo.setmTitleKey(s);
			mSongInfo.setmMid(mCursor.getString(1));
			mSongInfo.setmTitle(mCursor.getString(2));
			mSongInfo.setmArtist(mCursor.getString(3));
			mSongInfo.setmAlbumTitle(mCursor.getString(4));
			mSongInfo.setmFileSize(mCursor.getString(5));
			mSongInfo.setmFilePath(mCursor.getString(6));
			mSongInfo.setmAddedDate(mCursor.getString(7));
			mSongInfos.add(mSongInfo);
			// Only the first row for a key is recorded, so jumps land at the top of that key's
			// block.
			if (indexer.get(s) == null) {
				indexer.put(s, mCursor.getPosition());
			}
		} while (mCursor.moveToNext());

		return mSongInfos;
	}
}
