/*
 * Shows the artists from a content provider in a list that a CursorLoader fills, with a side
 * letter index to jump through it, a popup menu on each row and a multi-select action mode.
 * onAttach posts message 0 to mHandler, which sets up the views, builds the popup and starts the
 * loader. onResumeCallback and updata post message 1, which restarts the loader. onLoadFinished
 * rebuilds mSingerInfos and the letter-to-position indexer and hands both, with the shared
 * selection set, to SingerAdapter. Selected rows are kept as list positions in mSelecttedSet,
 * which the row listeners, the action-mode callback and getSelectAudioID all read and change.
 */
package com.miraro.music.mymusic.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import com.miraro.music.mymusic.adapter.SingerAdapter;
import com.miraro.music.mymusic.adapter.SingerInfo;
import com.miraro.music.mymusic.gjson.MyDatabaseUtils;
import com.miraro.music.mymusic.utils.LocalUtil;
import com.miraro.music.utils.StatisticUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class LocalSingerFragmentLoader extends LocalBaseFragment implements
		View.OnTouchListener {

	/**
	 * Root view inflated in onCreateView; initView and onLoadFinished look up their child views
	 * inside it.
	 */
	private View fragView;
	private Activity mActivity;

	/**
	 * Non-null only while selection mode is active. onCreateActionMode sets it and
	 * onDestroyActionMode clears it, and every row listener branches on it.
	 */
	private ActionMode mSelectionMode;

	private SelectionModeCallback mLastSelectionModeCallback;

	/**
	 * Positions (indexes into mSingerInfos) of the checked rows. The same instance is handed to
	 * the adapter through setmSelecttedSet so rows can draw their checkbox state from it.
	 */
	private final HashSet<Integer> mSelecttedSet = new HashSet<Integer>();

	private ListView mExpandableListView;

	private SingerAdapter mSingerAdapter;

	private LetterView letterView;

	/**
	 * Maps an artist key to the first list position that has that key. getSingerInfos rebuilds it
	 * and the letter listener reads it to jump.
	 */
	private HashMap<String, Integer> indexer = new HashMap<String, Integer>();

	private List<SingerInfo> mSingerInfos = new ArrayList<SingerInfo>();
	private DefaultPopupWindow mDefaultPopupWindow;
	/**
	 * Last cursor delivered by the loader; menuClickListener opens the popup only once this is
	 * non-null.
	 */
	private Cursor cursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this.getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragView = inflater.inflate(R.layout.mmmusic_local_singer_layout,
				container, false);

		return fragView;
	}

	/**
	 * Wires the list, the letter index and the adapter; runs when mHandler handles message 0.
	 */
	void initView() {

		mExpandableListView = (ListView) fragView
				.findViewById(R.id.local_list_view);

		letterView = (LetterView) fragView.findViewById(R.id.letterView);
		mExpandableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Acts only in selection mode. It toggles the row's position in the set and its
				// checkbox, then invalidates the mode so onPrepareActionMode refreshes the count
				// and the select-all icon.
				if (mSelectionMode != null) {

					CheckBox mCheckBox = (CheckBox) v
							.findViewById(R.id.actionMode_checkbox);
					if (isItemSelected(position)) {
						mSelecttedSet.remove(position);
						mCheckBox.setChecked(false);
					} else {
						mSelecttedSet.add(position);
						mCheckBox.setChecked(true);
					}
					mSelectionMode.invalidate();
				}
			}
		});
		mSingerAdapter = new SingerAdapter(getActivity(),
				R.layout.mmmusic_local_singer_item, itemOnClickListener,
				itemLongClickListener, menuClickListener, mSingerInfos, indexer);

		letterView
				.setOnLetterChangeListener(new LetterView.OnLetterChangeListener() {

					@Override
					public void onLetterChange(int i) {
						// The touched index is turned into its alphabet character, and "~" is
						// shown as "*" in the floating letter. If indexer maps "B" to 5, touching
						// B scrolls to row 5; a letter with no artist leaves the list where it is.
						String s = "" + MediaApplication.alphabet.charAt(i);
						if (s.equals("~")) {
							((CPBaseFragmentActivity) getActivity())
									.getFloatLetterView().setText("*");

						} else {

							((CPBaseFragmentActivity) getActivity())
									.getFloatLetterView().setText(s);
						}

						Integer position = indexer.get(s);
						if (position != null) {

							mExpandableListView.setSelection(position);

						}
					}
				});

		mExpandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// The first visible row and its top offset are saved when scrolling stops, so
					// onLoadFinished can restore the position with setSelectionFromTop after a
					// reload.
					mFirstItem = view.getFirstVisiblePosition(); // 获取第一个可见view的位置
					if (view.getChildAt(0) != null) {
						mFirstItemTop = view.getChildAt(0).getTop(); // 获取第一个view的top位置
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The size check avoids indexing an empty list. The highlighted letter is the
				// alphabet index of the first visible artist's key, and a key not found in the
				// alphabet passes -1.
				if (mSingerInfos.size() > 0) {
					letterView.setSelectedIndex(MediaApplication.alphabet
							.indexOf(mSingerInfos.get(firstVisibleItem)
									.getmArtistKey()));
				}
			}
		});

		letterView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While the finger is on the index, the floating letter is shown and follows the
				// touch with an offset of 40. Pager swiping is locked so vertical drags don't
				// change pages, and lifting the finger hides the letter and unlocks the pager.
				// Returning false lets LetterView still handle the touch itself.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					((CPBaseFragmentActivity) getActivity()).getFloatLetterView().setVisibility(
							View.VISIBLE);
					((CPBaseFragmentActivity) getActivity()).updateLocation(v,
							event, 40);
					((MyViewPager) getParentContentView().findViewById(
							R.id.mViewPager)).setCanScroll(false);
					break;
				case MotionEvent.ACTION_MOVE:
					((CPBaseFragmentActivity) getActivity()).updateLocation(v,
							event, 40);
					break;
				case MotionEvent.ACTION_UP:
					((CPBaseFragmentActivity) getActivity()).getFloatLetterView().setVisibility(
							View.INVISIBLE);
					((MyViewPager) getParentContentView().findViewById(
							R.id.mViewPager)).setCanScroll(true);
					break;
				}
				return false;
			}

		});
		mExpandableListView.setAdapter(mSingerAdapter);
		mExpandableListView.setFocusable(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}

	public View getParentContentView() {
		// The parent fragment must be a LocalMainActivity, or this cast throws.
		return ((LocalMainActivity) getParentFragment()).getContentView();
	}

	public AbstractCPBaseSlidingBatchFragment getLocalParentFragment() {
		return ((AbstractCPBaseSlidingBatchFragment) getParentFragment());
	}

	@Override
	public void onResumeCallback() {
		super.onResumeCallback();
		// Restarts the query on every resume so the list reflects changes made elsewhere.
		mHandler.sendEmptyMessage(1);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mSelectionMode != null) {
			// Finishing the mode runs onDestroyActionMode, which restores the bars and resets the
			// adapter.
			mSelectionMode.finish();
			mSelecttedSet.clear();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The loader id is this layout's resource id, the same id mHandler uses for initLoader and
		// restartLoader.
		getActivity().getSupportLoaderManager().destroyLoader(
				R.layout.mmmusic_local_singer_layout);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Setup is posted to mHandler rather than run here, so initView runs later on the main
		// thread.
		mHandler.sendEmptyMessage(0);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	// 传入index(position) 看当前item是否已经被选中
	private boolean isItemSelected(int position) {
		return mSelecttedSet.contains(position);
	}

	@Override
	public void onPauseCallback() {
		super.onPauseCallback();

	}

	@Override
	public void onStart() {
		super.onStart();

	}

	private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// The tag holds the row position, which the adapter sets. Without an active mode, this
			// creates the callback (whose constructor swaps the title bars), locks the pager, puts
			// the adapter in checkbox mode, and checks the pressed row before starting the action
			// mode on the parent fragment. With an active mode, it toggles the row like a tap.
			// Returning true consumes the press so a click doesn't also fire.
			int position = (Integer) v.getTag();
			if (mSelectionMode == null) {

				mLastSelectionModeCallback = new SelectionModeCallback();
				((MyViewPager) getParentContentView().findViewById(
						R.id.mViewPager)).setCanScroll(false);
				if (mSingerAdapter != null) {

					mSingerAdapter.setSelectedMode(true);
				}

				CheckBox mCheckBox = (CheckBox) v
						.findViewById(R.id.actionMode_checkbox);
				mSelecttedSet.add(position);
				mCheckBox.setChecked(true);
				getLocalParentFragment().startActionMode(
						mLastSelectionModeCallback);

			} else {
				CheckBox mCheckBox = (CheckBox) v
						.findViewById(R.id.actionMode_checkbox);
				if (isItemSelected(position)) {
					mSelecttedSet.remove(position);
					mCheckBox.setChecked(false);
				} else {
					mSelecttedSet.add(position);
					mCheckBox.setChecked(true);
				}
				mSelectionMode.invalidate();
			}
			return true;
		}
	};

	private View.OnClickListener itemOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			int position = (Integer) v.getTag();
			// Outside selection mode, a tap opens SongsActivityLoader with style "singer" and the
			// artist name as title; inside it, the tap toggles the row.
			if (mSelectionMode == null) {

				v.getParent();
				Bundle bundle = new Bundle();
				bundle.putString("style", "singer");
				bundle.putString("title", mSingerInfos.get(position)
						.getmArtist());

				CPFragmentManager.getInstance(
						(CPBaseActivity) LocalSingerFragmentLoader.this
								.getActivity()).startFragment(
						SongsActivityLoader.class, bundle);

			} else {

				CheckBox mCheckBox = (CheckBox) v
						.findViewById(R.id.actionMode_checkbox);
				if (isItemSelected(position)) {
					mSelecttedSet.remove(position);
					mCheckBox.setChecked(false);
				} else {
					mSelecttedSet.add(position);
					mCheckBox.setChecked(true);
				}
				mSelectionMode.invalidate();
			}
		}
	};

	/**
	 * Built before the action mode starts. Its constructor hides the normal title and tab bar,
	 * shows the selection title and bottom bar, and hooks myClickListener to back, select-all,
	 * delete and create-playlist.
	 */
	private class SelectionModeCallback implements ActionMode.Callback {

		View.OnClickListener myClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Computed on every click. It is null when nothing is selected, and only the
				// delete branch uses it, after checking that the set is not empty.
				String[] list = getSelectAudioID();
				switch (v.getId()) {
				case R.id.back:
					if (mSelectionMode != null) {
						mSelectionMode.finish();
						mSelecttedSet.clear(); // 退出时mSelecttedSet 要清空
					}
					break;
				case R.id.select_delete:
					if (mSelecttedSet.isEmpty()
							|| mSelecttedSet.size() == 0) { // 如果集合为空，则提示选中为空
						Toast.makeText(mActivity, R.string.selected_empty,
								Toast.LENGTH_SHORT).show();

					}
					else {
						// Builds one delete statement per selected artist with single quotes
						// doubled, so an artist A'B becomes 'A''B'. After running them in one
						// batch it broadcasts scan_action so lists reload, then ends the mode.
						List<String> sqls = new ArrayList<String>();
						for (int i = 0; i < list.length; i++) {

							// 单引号转义，防止歌手名破坏SQL语句
							String sql = "delete from ylmusic where mArtist = '"
									+ String.valueOf(list[i]).replace("'", "''") + "'";
							sqls.add(sql); // 增加到 sqls
						}
						new MyDatabaseUtils(getActivity()).execSqlBatch(sqls);
						getActivity().sendBroadcast(
								new Intent(MediaApplication.scan_action));
						mSelectionMode.finish();
						mSelecttedSet.clear();
					}

					break;

				case R.id.select_creatplaylist:
					// Create-playlist only ends selection mode here.
					mSelectionMode.finish();
					mSelecttedSet.clear(); // 退出时mSelecttedSet 要清空
					break;

				case R.id.select_all:
					// Toggles select-all against itemsCount. With 10 rows and 3 selected, the
					// other 7 positions are added to make 10; pressing again when 10 of 10 are
					// selected clears the set. notifyDataSetChanged redraws the checkboxes from
					// the shared set.
					int num_selected = itemsCount;
					int mSize = mSelecttedSet.size();
					if (mSize == num_selected) {
						mSelecttedSet.clear();
					} else {

						for (int i = 0; i < num_selected; i++) {

							if (!mSelecttedSet.contains(i)) {

								mSelecttedSet.add(i);
							}

						}
					}
					mSelectionMode.invalidate();
					mSingerAdapter.notifyDataSetChanged();
					break;
				}
			}
		};

		/**
		 * Field initializers run before the constructor body, so the parent content view must
		 * already exist when the callback is created.
		 */
		private View local_title = getParentContentView().findViewById(
				R.id.local_title);
		private View shortcurBar;
		private View bottom_layout;
		private View select_bottom_b;
		private View select_delete;
		private View select_creatplaylist;
		private View select_title;
		private ImageView eixt;
		private ImageView select_all;
		private TextView select_text;

		public SelectionModeCallback() {
			local_title.setVisibility(View.GONE);
			shortcurBar = getParentContentView().findViewById(
					R.id.tab_bar_head);
			shortcurBar.setVisibility(View.GONE);
			bottom_layout = getView().findViewById(
					R.id.bottom_layout_singer);
			select_bottom_b = bottom_layout.findViewById(R.id.select_bottom_b);
			select_bottom_b.setVisibility(View.VISIBLE);
			select_delete = select_bottom_b.findViewById(R.id.select_delete);
			select_creatplaylist = select_bottom_b
					.findViewById(R.id.select_creatplaylist);

			select_delete.setOnClickListener(myClickListener);

			select_creatplaylist.setOnClickListener(myClickListener);

			select_title = getParentContentView().findViewById(
					R.id.select_title);
			select_title.setVisibility(View.VISIBLE);
			eixt = (ImageView) select_title.findViewById(R.id.back);
			select_all = (ImageView) select_title.findViewById(R.id.select_all);
			select_all.setOnClickListener(myClickListener);
			select_text = (TextView) select_title.findViewById(R.id.select_text);

			select_all.setOnClickListener(myClickListener);
			eixt.setOnClickListener(myClickListener);
		}

		// 弹出actionmode的时候调用
		public boolean onCreateActionMode(final ActionMode mode, Menu menu) {
			// Storing the mode is what switches the row listeners into toggle behaviour.
			mSelectionMode = mode;
			return true;

		}

		// 当点击不同item的时候调用
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Sets the plural "N selected" text. The icon becomes cancel-all only when the
			// selected count equals itemsCount, so 10 of 10 shows cancel and 9 of 10 shows
			// select-all.
			int num_all = itemsCount;
			int num_selectted = mSelecttedSet.size();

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

		// 当在actionmode条目上点击，回调此
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// There are no menu items; every action comes through the custom views wired in the
			// constructor.
			return false;
		}

		// 销毁动作模式
		public void onDestroyActionMode(ActionMode mode) {

			// Undoes the constructor's bar changes, shows the letter index, clears the selection,
			// takes the adapter out of checkbox mode and unlocks the pager.
			local_title.setVisibility(View.VISIBLE);
			shortcurBar.setVisibility(View.VISIBLE);
			select_title.setVisibility(View.GONE);
			select_bottom_b.setVisibility(View.GONE);
			letterView.setVisibility(View.VISIBLE);
			mSelectionMode = null;
			mSelecttedSet.clear(); // 退出为空
			mSingerAdapter.setSelectedMode(false);
			((MyViewPager) getParentContentView().findViewById(R.id.mViewPager))
					.setCanScroll(true);
		}

	}

	/**
	 * Maps the selected positions to artist names in the HashSet's iteration order. It returns
	 * null for an empty set, and the array is filled only while selection mode is active.
	 */
	private String[] getSelectAudioID() {

		int num_selected = mSelecttedSet.size();
		if (num_selected == 0) {
			return null;
		}

		String[] list = new String[num_selected];

		int i = 0;
		if (mSelectionMode != null) { // 如果当前模式是actionmode的话

			Iterator<Integer> selecttedIterator = mSelecttedSet.iterator();
			while (selecttedIterator.hasNext()) {

				list[i++] = mSingerInfos.get(selecttedIterator.next())
						.getmArtist();

			}
		}
		return list;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			((CPBaseFragmentActivity) getActivity()).getFloatLetterView().setVisibility(View.GONE);
			if (mSelectionMode == null) {
			}

		}
		return false;

	}

	public static int dip2px(Context context, int dpValue) {

		// Multiplies dp by screen density and adds 0.5 so the cast rounds: 3 dp at density 1.5
		// gives 4.5 + 0.5 = 5 px.
		float scale = context.getResources().getDisplayMetrics().density;

		return (int) (dpValue * scale + 0.5f);

	}

	/**
	 * Row count of the last cursor; select-all and onPrepareActionMode compare the selection size
	 * against it.
	 */
	private int itemsCount = 0;
	/**
	 * Saved scroll position (first row and its top offset), restored after each reload.
	 */
	int mFirstItem = 0;
	int mFirstItemTop = 0;

	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			// Message 0 is the one-time setup; initLoader reuses an existing loader with this id.
			// Message 1 restarts the query and relies on mCursorLoaderCallBack, which only message
			// 0 creates.
			switch (msg.what) {
			case 0:
				initView();
				moreMenu(getActivity());
				mCursorLoaderCallBack = new CursorLoaderCallBack();
				getActivity().getSupportLoaderManager().initLoader(
						R.layout.mmmusic_local_singer_layout, null,
						mCursorLoaderCallBack);
				break;

			case 1:
				getActivity()
						.getSupportLoaderManager()
						.restartLoader(
								R.layout.mmmusic_local_singer_layout,
								null,
								mCursorLoaderCallBack);
				break;
			}
		}

	};

	private CursorLoaderCallBack mCursorLoaderCallBack;

	private class CursorLoaderCallBack implements
			LoaderManager.LoaderCallbacks<Cursor> {
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// Reads key, name and song count, skipping null keys and sorting by key so rows
			// sharing a letter are contiguous. The column order matches the getString(0..2) calls
			// in getSingerInfos.
			return new CursorLoader(mActivity, Constants.CONTENT_ARTIST_URI,
					new String[] { "mArtistKey", "mArtist",
							"mSongCount" }, "mArtistKey is not null ", null,
					"mArtistKey");
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

			// 捕获异常，防止应用崩溃
			try {
				// An empty result shows the empty layout. Otherwise the list and indexer are
				// rebuilt, the adapter gets the selection set, indexer and new list, and the saved
				// scroll is restored. Any exception is swallowed.
				cursor = data;
				if (cursor != null) {
					itemsCount = cursor.getCount();
				} else {
					itemsCount = 0;
				}
				if (itemsCount == 0) {

					fragView.findViewById(R.id.empty_layout).setVisibility(
							View.VISIBLE);

					fragView.findViewById(R.id.local_singer_layout)
							.setVisibility(View.GONE);
				} else {
					fragView.findViewById(R.id.empty_layout).setVisibility(
							View.GONE);
					fragView.findViewById(R.id.local_singer_layout)
							.setVisibility(View.VISIBLE);
					// The indexer passed to the adapter below is the one getSingerInfos refills in
					// place.
					mSingerInfos.clear();
					mSingerInfos = getSingerInfos(cursor);
					mSingerAdapter.setmSelecttedSet(mSelecttedSet);
					mSingerAdapter.setIndexer(indexer);

					mSingerAdapter.changeList(mSingerInfos);

					mExpandableListView.setSelectionFromTop(mFirstItem,
							mFirstItemTop);
				}
			} catch (Exception ee) {

			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {

			// Empties the list so the adapter holds no rows from a released cursor.
			mSingerInfos.clear();
			mSingerAdapter.changeList(mSingerInfos);
		}
	}

	/**
	 * Builds the row popup with play, delete and add-to-playlist entries. Each callback receives
	 * the row position that menuClickListener passes to showMenu.
	 */
	void moreMenu(Context mContext) {

		View mView = LayoutInflater.from(mContext).inflate(
				R.layout.mmmusic_default_popup, null);

		mDefaultPopupWindow = new DefaultPopupWindow(mContext, mView);

		mDefaultPopupWindow.addCenterImageWithTitle(
				R.drawable.mmmusic_more_play,
				R.drawable.mmmusic_more_play_pressed, R.string.mmmusic_more_play,
				new DefaultMenuCallback() {

					@Override
					public void iCMenuItemClick(View view, Object obj,
							int position) {

						// Plays every song of the row's artist through LocalUtil, then logs the
						// action.
						LocalUtil.PlayPlaylist(getActivity(), "singer",
								mSingerInfos.get(position).getmArtist());
						mDefaultPopupWindow.dismiss();
						StatisticUtils.StatisticCount(mActivity,
								"count_Function_PopupWindow", "play", false);
					}
				});

		mDefaultPopupWindow.addCenterImageWithTitle(
				R.drawable.mmmusic_more_delete,
				R.drawable.mmmusic_more_delete_pressed,
				R.string.mmmusic_more_delete, new DefaultMenuCallback() {

					@Override
					public void iCMenuItemClick(View view, Object obj,
							int position) {

						// Deletes the artist's songs through the content resolver using a bound
						// selection argument, then broadcasts scan_action so the list reloads.
						mActivity
								.getContentResolver()
								.delete(Constants.CONTENT_MUSIC_URI,
										" mArtist = ?",
										new String[] { mSingerInfos
												.get(position).getmArtist() });
						getActivity().sendBroadcast(
								new Intent(MediaApplication.scan_action));
						mDefaultPopupWindow.dismiss();
					}

				});

		mDefaultPopupWindow.addCenterImageWithTitle(R.drawable.mmmusic_more_add,
				R.drawable.mmmusic_more_add_pressed, R.string.mmmusic_more_add,
				new DefaultMenuCallback() {

					@Override
					public void iCMenuItemClick(View view, Object obj,
							int position) {

						String title = mSingerInfos.get(position).getmArtist();
						// Collects the _id of every song by this artist into an array, closes the
						// cursor and opens the add-to-playlist dialog. A null or empty cursor only
						// dismisses the popup.
						Cursor mcursor = new MyDatabaseUtils(getActivity())
								.getArtist(title);

						if (mcursor == null || mcursor.getCount() <= 0) {
							mDefaultPopupWindow.dismiss();
							if (mcursor != null) {
								mcursor.close();
							}

						} else {

							long[] list = new long[mcursor.getCount()];
							mcursor.moveToFirst();
							for (int i = 0; i < mcursor.getCount(); i++) {

								list[i] = mcursor.getLong(mcursor
										.getColumnIndex("_id"));
								mcursor.moveToNext();
							}
							mcursor.close();

							LocalUtil.addtoPlaylistDialog(getActivity(), list,
									new Handler());
							mDefaultPopupWindow.dismiss();
							StatisticUtils.StatisticCount(mActivity,
									"count_Function_PopupWindow", "add", false);
						}

					}

				});

	}

	private View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// The tag is the row position. The popup opens only after a load has delivered a
			// cursor.
			int position = ((Integer) v.getTag()).intValue();
			// 显示弹出菜单
			if (cursor != null) {
				mDefaultPopupWindow.showMenu(v, null, position);
			}
		}
	};

	@Override
	public void updata() {
		Log.v("", "LocalSingerFragmentLoader:updata");
		// Reloads the list by restarting the loader through message 1.
		mHandler.sendEmptyMessage(1);

	}

	private List<SingerInfo> getSingerInfos(Cursor mCursor) {
		// The do-while reads the first row before testing, so the cursor must hold at least one
		// row; onLoadFinished calls this only when the count is above zero. Only the first
		// position of each key is stored, so keys A, A, B give A→0 and B→2.
		indexer.clear();
		List<SingerInfo> mSingerInfos = new ArrayList<SingerInfo>();

		mCursor.moveToFirst();
		do {
			String singerKey = mCursor.getString(0);
			SingerInfo mSingerInfo = new SingerInfo();

			mSingerInfo.setmArtistKey(singerKey);
			mSingerInfo.setmArtist(mCursor.getString(1));
			mSingerInfo.setmSongCount(mCursor.getString(2));

			mSingerInfos.add(mSingerInfo);

			if (indexer.get(singerKey) == null) {

				indexer.put(singerKey, mCursor.getPosition());
			}

		} while (mCursor.moveToNext());

		return mSingerInfos;
	}

}
