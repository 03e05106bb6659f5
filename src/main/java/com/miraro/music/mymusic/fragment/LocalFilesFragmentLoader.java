/*
 * Shows the music files grouped by a path key in a list, with a letter strip for jumping, a
 * per-row popup menu and a multi-select mode for deleting. Attaching posts message 1 to mHandler,
 * which builds the views, the popup menu and a CursorLoader; each finished load rebuilds
 * mFileInfos and the key-to-position indexer and hands both to FileAdapter. updata() posts message
 * 0, which restarts the same loader. Row clicks, long clicks, the action-mode buttons and the
 * adapter all share mSelecttedSet. A non-null mSelectionMode marks that selection mode is active.
 */
package com.miraro.music.mymusic.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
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
import com.miraro.music.mymusic.adapter.FileAdapter;
import com.miraro.music.mymusic.adapter.FileInfo;
import com.miraro.music.mymusic.gjson.MyDatabaseUtils;
import com.miraro.music.mymusic.utils.LocalUtil;
import com.miraro.music.utils.StatisticUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Is also an OnTouchListener whose only effect is hiding the floating letter when a touch ends.
 */
public class LocalFilesFragmentLoader extends LocalBaseFragment implements View.OnTouchListener {

	View fragView;
	CursorLoaderCallBack mCursorLoaderCallBack;
	private FileAdapter mFileAdapter;
	private ListView mExpandableListView;
	private LetterView letterView;
	private ActionMode mSelectionMode;
	/**
	 * Holds list positions, which are indexes into mFileInfos, of the checked rows; the adapter is
	 * given this same set on every load, and it is emptied whenever selection mode ends.
	 */
	private final HashSet<Integer> mSelecttedSet = new HashSet<Integer>();
	private Activity mActivity;
	private SelectionModeCallback mLastSelectionModeCallback;
	/**
	 * The cursor last delivered by the loader.
	 */
	private Cursor cursor;
	long time = 0;
	/**
	 * Row count of the last load; it is the total for select-all and for choosing the select-all
	 * or cancel-all icon.
	 */
	private int itemsCount = 0;
	/**
	 * Maps each key to the position of its first row; it is shared with the adapter and read by
	 * the letter strip.
	 */
	HashMap<String, Integer> indexer = new HashMap<String, Integer>();
	int id = -1;
	/**
	 * Scroll position saved when scrolling stops and restored after each load.
	 */
	int mFirstItem = 0;
	int mFirstItemTop = 0;
	DefaultPopupWindow mDefaultPopupWindow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		time = System.currentTimeMillis();
		fragView = inflater.inflate(R.layout.mmmusic_local_files_layout, container, false);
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

	/**
	 * Looks up views inside fragView, so it must run after onCreateView; it is called from handler
	 * message 1.
	 */
	private void initView() {
		mExpandableListView = (ListView) fragView.findViewById(R.id.local_list_view);
		letterView = (LetterView) fragView.findViewById(R.id.letterView);

		mExpandableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Outside selection mode this listener does nothing.
				if (mSelectionMode != null) {
					CheckBox mCheckBox = (CheckBox) view.findViewById(R.id.actionMode_checkbox);
					if (isItemSelected(position)) {
						mSelecttedSet.remove(position);
						mCheckBox.setChecked(false);
					} else {
						mSelecttedSet.add(position);
						mCheckBox.setChecked(true);
					}
					// invalidate() calls onPrepareActionMode, which refreshes the selected count
					// and the select-all icon.
					mSelectionMode.invalidate();
				}

			}
		});
		letterView.setOnLetterChangeListener(new LetterView.OnLetterChangeListener() {

			@Override
			public void onLetterChange(int selectedIndex) {

				// The lookup key stays "~" even though "*" is displayed; for example, with indexer
				// {"B"→12}, touching B scrolls to row 12, while a letter with no rows leaves the
				// list where it is.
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
		});

		letterView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// While a finger is on the strip, the pager cannot scroll, so a vertical drag does
				// not switch tabs; returning false leaves the events to LetterView itself.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					((MyViewPager) getParentContentView().findViewById(R.id.mViewPager))
							.setCanScroll(false);
					((CPBaseFragmentActivity) getActivity()).getFloatLetterView()
							.setVisibility(View.VISIBLE);
					((CPBaseFragmentActivity) getActivity()).updateLocation(v, event, 40);
					break;
				case MotionEvent.ACTION_UP:
					((CPBaseFragmentActivity) getActivity()).getFloatLetterView().setVisibility(
							View.INVISIBLE);
					((MyViewPager) getParentContentView().findViewById(R.id.mViewPager))
							.setCanScroll(true);

					break;
				case MotionEvent.ACTION_MOVE:
					((CPBaseFragmentActivity) getActivity()).updateLocation(v, event, 40);
					break;
				default:
					break;
				}
				return false;
			}
		});

		mExpandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Remember the scroll position so it can be restored after a reload
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// getTop() of the first child is that row's pixel offset, negative when it is
					// partly scrolled off; for example, -20 is later passed back through
					// setSelectionFromTop.
					mFirstItem = view.getFirstVisiblePosition();
					if (view.getChildAt(0) != null) {
						mFirstItemTop = view.getChildAt(0).getTop();
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Highlights the letter of the first visible row; indexOf gives -1 for a key that
				// is not in the alphabet.
				if (mFileInfos.size() > 0) {
					letterView.setSelectedIndex(MediaApplication.alphabet.indexOf(mFileInfos.get(
							firstVisibleItem).getKey()));
				}

			}
		});

		// The adapter receives the three row listeners together with the list and the indexer;
		// each load later replaces its list through changeList.
		mFileAdapter = new FileAdapter(getActivity(), R.layout.mmmusic_local_files_item,
				itemOnClickListener, itemLongClickListener, menuClickListener, mFileInfos, indexer);

		mExpandableListView.setAdapter(mFileAdapter);
		mExpandableListView.setFocusable(false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	public View getParentContentView() {
		return ((LocalMainActivity) getParentFragment()).getContentView();
	}

	public AbstractCPBaseSlidingBatchFragment getLocalParentFragment() {
		return (AbstractCPBaseSlidingBatchFragment) getParentFragment();
	}

	@Override
	public void onStop() {

		super.onStop();
		// finish() triggers onDestroyActionMode, which restores the normal title bars before the
		// set is cleared.
		if (mSelectionMode != null) {
			mSelectionMode.finish();
			mSelecttedSet.clear();
		}
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		// The loader id is the layout resource id, the same id used by initLoader and
		// restartLoader.
		getActivity().getSupportLoaderManager().destroyLoader(R.layout.mmmusic_local_files_layout);
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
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

	private class CursorLoaderCallBack implements LoaderManager.LoaderCallbacks<Cursor> {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// A null projection returns all columns, and getFileInfos reads them by index (0
			// title, 1 key, 2 path, 3 count), so the provider's column order must match.
			String[] projection = null;
			// Sorting by key places equal keys together, so the first row seen for a key is the
			// one the letter index jumps to.
			String where = "mFilePathKey is not null";
			String[] whereArgs = null;
			String sortOrder = "mFilePathKey";
			Uri mUri = Constants.CONTENT_FILE_URI;
			return new CursorLoader(mActivity, mUri, projection, where, whereArgs, sortOrder);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			cursor = data;
			if (cursor != null) {
				itemsCount = cursor.getCount();
			} else {
				itemsCount = 0;
			}
			// An empty result shows the empty layout in place of the list.
			if (itemsCount == 0) {
				fragView.findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
				fragView.findViewById(R.id.local_files_layout).setVisibility(View.GONE);
			} else {
				fragView.findViewById(R.id.empty_layout).setVisibility(View.GONE);
				fragView.findViewById(R.id.local_files_layout).setVisibility(View.VISIBLE);
				try {
					mFileInfos.clear();
					// The cleared list is then replaced by a new one, and the adapter is given the
					// new list, the selection set and the rebuilt indexer.
					mFileInfos = getFileInfos(cursor);
					mFileAdapter.setmSelecttedSet(mSelecttedSet);
					mFileAdapter.changeList(mFileInfos);
					mFileAdapter.setIndexer(indexer);
				} catch (Exception e) {

				}
				// Restores the position saved by the scroll listener, so a reload does not jump
				// back to the top.
				mExpandableListView.setSelectionFromTop(mFirstItem, mFirstItemTop);

			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			mFileInfos.clear();
			mFileAdapter.changeList(mFileInfos);

		}

	}

	private boolean isItemSelected(int position) {
		return mSelecttedSet.contains(position);
	}

	/**
	 * Returns the titles of the selected rows in the set's iteration order, or null when nothing
	 * is selected; the array is filled only while selection mode is active.
	 */
	private String[] getSelectAudioID() {
		int size = mSelecttedSet.size();
		String[] mlist = null;
		if (size == 0)
			return null;
		else {
			mlist = new String[size];

			if (mSelectionMode != null) {
				int k = 0;
				for (Integer value : mSelecttedSet) {
					cursor.moveToFirst();
					cursor.moveToPosition(value);
					mlist[k++] = mFileInfos.get(value).getTitle();
				}

			}
			return mlist;
		}
	}

	private class SelectionModeCallback implements ActionMode.Callback {
		/**
		 * One listener serves back, delete, select-all and create-playlist; it collects the
		 * selected titles before switching on the clicked view.
		 */
		View.OnClickListener myClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String[] mlist = getSelectAudioID();
				switch (v.getId()) {

				case R.id.back:
					if (mSelectionMode != null) {
						mSelectionMode.finish();
						mSelecttedSet.clear();
					}
					break;
				case R.id.select_delete:
					// Builds one DELETE statement per selected title, escaped with
					// sqlEscapeString, and runs them as a batch before broadcasting the scan
					// action. For example, a selection {0, 3} with titles "a" and "b" gives two
					// statements.
					if (!mSelecttedSet.isEmpty() && mSelecttedSet.size() != 0) {
						List<String> sqls = new ArrayList<String>();
						for (int i = 0; i < mlist.length; i++) {
							String sql = "delete from ylmusic where mFilePathTitle = "
									+ DatabaseUtils.sqlEscapeString(mlist[i]);
							sqls.add(sql);
						}
						new MyDatabaseUtils(getActivity()).execSqlBatch(sqls);

						getActivity().sendBroadcast(new Intent(MediaApplication.scan_action));
						mSelectionMode.finish();
						mSelecttedSet.clear();
					} else
						Toast.makeText(mActivity, R.string.selected_empty, Toast.LENGTH_SHORT)
								.show();
					break;

				case R.id.select_all:
					// Acts as a toggle: when every row is already selected it clears the set,
					// otherwise it adds every position from 0 to itemsCount-1. For example, with 5
					// rows and 2 selected, the other 3 are added.
					int num_selected = itemsCount;

					if (mSelecttedSet.size() == num_selected) {

						mSelecttedSet.clear();
					} else
						for (int i = 0; i < num_selected; i++) {
							if (!mSelecttedSet.contains(i)) {
								mSelecttedSet.add(i);
							}
						}
					mSelectionMode.invalidate();
					mFileAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}

			}
		};
		/**
		 * This initializer runs before the constructor body, so the parent content view must
		 * already exist when the callback is created.
		 */
		private View local_title = getParentContentView().findViewById(R.id.local_title);
		private View shortcurBar;
		private View bottom_layout;
		private View select_bottom_b;
		private View select_delete;
		private View select_creatplaylist;
		private View select_title;
		private ImageView eixt;
		private ImageView select_all;
		private TextView select_text;

		/**
		 * Hides the normal title and tab bar and shows the selection title and bottom bar; the
		 * button listeners are attached here, before startActionMode runs.
		 */
		public SelectionModeCallback() {
			local_title.setVisibility(View.GONE);
			shortcurBar = getParentContentView().findViewById(R.id.tab_bar_head);
			shortcurBar.setVisibility(View.GONE);
			bottom_layout = getView().findViewById(R.id.bottom_layout_files);
			select_bottom_b = bottom_layout.findViewById(R.id.select_bottom_b);
			select_bottom_b.setVisibility(View.VISIBLE);
			select_delete = select_bottom_b.findViewById(R.id.select_delete);
			select_creatplaylist = select_bottom_b.findViewById(R.id.select_creatplaylist);
			select_delete.setOnClickListener(myClickListener);
			select_creatplaylist.setOnClickListener(myClickListener);

			select_title = getParentContentView().findViewById(R.id.select_title);
			select_title.setVisibility(View.VISIBLE);
			eixt = (ImageView) select_title.findViewById(R.id.back);
			select_all = (ImageView) select_title.findViewById(R.id.select_all);
			select_all.setOnClickListener(myClickListener);
			select_text = (TextView) select_title.findViewById(R.id.select_text);

			select_all.setOnClickListener(myClickListener);
			eixt.setOnClickListener(myClickListener);
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {

			// Storing the mode here is what switches every click handler into toggle behaviour.
			mSelectionMode = mode;
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

			// For example, with 3 of 3 rows selected the text reports 3 and the icon becomes
			// cancel-all; otherwise it shows select-all.
			int num_selectted = mSelecttedSet.size();
			int num_all = itemsCount;
			select_text.setText(getResources().getQuantityString(
					R.plurals.music_item_selected_count, num_selectted, num_selectted));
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

			// Undoes the constructor's view changes, clears the selection, turns off the adapter's
			// checkbox mode and lets the pager scroll again.
			local_title.setVisibility(View.VISIBLE);
			shortcurBar.setVisibility(View.VISIBLE);
			select_title.setVisibility(View.GONE);
			select_bottom_b.setVisibility(View.GONE);
			letterView.setVisibility(View.VISIBLE);
			mSelectionMode = null;
			mSelecttedSet.clear();
			mFileAdapter.setSelectedMode(false);

			((MyViewPager) getParentContentView().findViewById(R.id.mViewPager)).setCanScroll(true);
		}

	}

	/**
	 * The view tag holds the row position. The first long press builds the callback, puts the
	 * adapter in selection mode, checks this row, locks the pager and starts the action mode on
	 * the parent fragment. Later long presses only toggle the row.
	 */
	private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {

			int groupPosition = (Integer) v.getTag();
			if (mSelectionMode == null) {

				mLastSelectionModeCallback = new SelectionModeCallback();
				if (mFileAdapter != null)
					mFileAdapter.setSelectedMode(true);
				CheckBox mCheckBox = (CheckBox) v.findViewById(R.id.actionMode_checkbox);
				mSelecttedSet.add(groupPosition);
				mCheckBox.setChecked(true);
				((MyViewPager) getParentContentView().findViewById(R.id.mViewPager))
						.setCanScroll(false);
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
			return true;
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (MotionEvent.ACTION_UP == event.getAction()) {
			((CPBaseFragmentActivity) getActivity()).getFloatLetterView().setVisibility(View.GONE);

			if (mSelectionMode == null) {

			}
		}
		return false;
	}

	/**
	 * Outside selection mode it opens SongsActivityLoader with style "file" and the row's title;
	 * inside selection mode it toggles the row like a long press.
	 */
	private View.OnClickListener itemOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			int groupPosition = (Integer) v.getTag();
			v.getParent();
			if (mSelectionMode == null) {
				Bundle bundle = new Bundle();
				bundle.putString("style", "file");
				bundle.putString("title", mFileInfos.get(groupPosition).getTitle());
				CPFragmentManager.getInstance((CPBaseActivity) getActivity()).startFragment(
						SongsActivityLoader.class, bundle);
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

	private View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// The tagged row position is passed to showMenu, and the popup callbacks receive it as
			// pos.
			int groupPosition = (Integer) v.getTag();
			mDefaultPopupWindow.showMenu(v, null, groupPosition);
		}
	};
	List<FileInfo> mFileInfos = new ArrayList<FileInfo>();

	/**
	 * Expects a non-empty cursor, because the do-while reads the first row without checking it;
	 * onLoadFinished calls it only when itemsCount is above zero. For example, keys A, A, B at
	 * positions 0, 1, 2 give the indexer {A:0, B:2}.
	 */
	private List<FileInfo> getFileInfos(Cursor mCursor) {
		indexer.clear();
		List<FileInfo> mFileInfos = new ArrayList<FileInfo>();

		mCursor.moveToFirst();
		do {
			String mkey = mCursor.getString(1);
			FileInfo mSingerInfo = new FileInfo();
			mSingerInfo.setKey(mkey);
			mSingerInfo.setTitle(mCursor.getString(0));
			mSingerInfo.setPath(mCursor.getString(2));
			mSingerInfo.setNum(mCursor.getString(3));
			mFileInfos.add(mSingerInfo);
			// Remember the first position of each key for the letter index
			if (indexer.get(mkey) == null)
				indexer.put(mkey, mCursor.getPosition());
		} while (mCursor.moveToNext());

		return mFileInfos;
	}

	// 0: reload the file list, 1: set up the views and start loading
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Message 1 is sent once, from onAttach. Message 0 reruns the query through the
			// callbacks that message 1 created, which leads to onLoadFinished again.
			switch (msg.what) {
			case 0:
				getActivity().getSupportLoaderManager().restartLoader(
						R.layout.mmmusic_local_files_layout, null, mCursorLoaderCallBack);
				break;
			case 1:
				initView();
				moreMenu(getActivity());
				mCursorLoaderCallBack = new CursorLoaderCallBack();
				getActivity().getSupportLoaderManager().initLoader(
						R.layout.mmmusic_local_files_layout, null, mCursorLoaderCallBack);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Multiplies by the screen density and adds 0.5 to round to the nearest pixel; for example,
	 * 25dp at density 1.5 gives 37.5 + 0.5 = 38.
	 */
	public static int dip2px(Context context, int dip) {

		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}

	/**
	 * Builds the row popup with play, delete and add-to-playlist entries; each callback looks up
	 * the row by the pos that showMenu was given.
	 */
	void moreMenu(Context mContext) {

		View mView = LayoutInflater.from(mContext).inflate(R.layout.mmmusic_default_popup, null);
		mDefaultPopupWindow = new DefaultPopupWindow(mContext, mView);

		mDefaultPopupWindow.addCenterImageWithTitle(R.drawable.mmmusic_more_play,
				R.drawable.mmmusic_more_play_pressed, R.string.mmmusic_more_play,
				new DefaultMenuCallback() {

					@Override
					public void iCMenuItemClick(View v, Object object, int pos) {

						LocalUtil.PlayPlaylist(getActivity(), "file", mFileInfos.get(pos).getTitle());
						mDefaultPopupWindow.dismiss();
						StatisticUtils.StatisticCount(mActivity, "count_Function_PopupWindow",
								"play", false);
					}

				});
		mDefaultPopupWindow.addCenterImageWithTitle(R.drawable.mmmusic_more_delete,
				R.drawable.mmmusic_more_delete_pressed, R.string.mmmusic_more_delete,
				new DefaultMenuCallback() {

					@Override
					public void iCMenuItemClick(View v, Object object, int pos) {

						// Deletes, through the content resolver with a bound argument, the music
						// rows whose mFilePathTitle matches this row's title, then broadcasts the
						// scan action.
						mActivity
								.getContentResolver()
								.delete(Constants.CONTENT_MUSIC_URI,
										" mFilePathTitle = ?",
										new String[] { mFileInfos.get(pos).getTitle()});
						getActivity().sendBroadcast(new Intent(MediaApplication.scan_action));

						mDefaultPopupWindow.dismiss();

					}
				});
		mDefaultPopupWindow.addCenterImageWithTitle(R.drawable.mmmusic_more_add,
				R.drawable.mmmusic_more_add_pressed, R.string.mmmusic_more_add,
				new DefaultMenuCallback() {

					@Override
					public void iCMenuItemClick(View v, Object object, int pos) {

						String mName = mFileInfos.get(pos).getTitle();

						// Collects the _id values of the songs for this title and closes the
						// cursor before the playlist dialog opens; a null or empty result only
						// dismisses the popup.
						Cursor cc = new MyDatabaseUtils(getActivity())
								.getFileSong(mName);
						if (cc == null || cc.getCount() == 0) {
							mDefaultPopupWindow.dismiss();
							if (cc != null)cc.close();
							return;
						}
						long[] mlist = new long[cc.getCount()];
						cc.moveToFirst();
						for (int i = 0; i < cc.getCount(); i++) {
							mlist[i] = cc.getLong(cc.getColumnIndex("_id"));
							cc.moveToNext();
						}
						if (cc != null)cc.close();

						LocalUtil.addtoPlaylistDialog(getActivity(), mlist, new Handler());
						mDefaultPopupWindow.dismiss();
						StatisticUtils.StatisticCount(mActivity, "count_Function_PopupWindow",
								"add", false);
					}
				});

	}

	@Override
	public void updata() {
		// Posts message 0 so that the loader restart runs on the handler's thread.
		mHandler.sendEmptyMessage(0);
		Log.v("", "" + "LocalFilesFragmentLoader:updata");

	}
}
