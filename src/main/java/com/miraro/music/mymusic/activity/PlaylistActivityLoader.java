/*
 * Shows the songs of one playlist, picked by the "id" argument, with header info, playback,
 * per-song menus and a multi-select batch mode. onCreateView binds the header and onLoadData wires
 * the listeners, registers the broadcast receiver and starts a CursorLoader. Each time that loader
 * delivers, the shared cursor field is re-queried through MyDatabaseUtils and handed to a new
 * adapter. The adapter, the click listeners and the id helpers all read that cursor by row
 * position. mHandler serialises the work: message 0 reloads, 4 plays and 5 refreshes the header.
 * Selection mode is flagged by a non-null mSelectionMode, and mSelecttedSet holds the chosen row
 * positions.
 */
package com.miraro.music.mymusic.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.miraro.music.main.baseclass.CPBaseActivity;
import com.miraro.music.main.utils.CPFragmentManager;
import com.miraro.music.mymusic.adapter.PlaylistInfo;
import com.miraro.music.mymusic.gjson.MyDatabaseUtils;
import com.miraro.music.mymusic.utils.LocalUtil;
import com.miraro.music.player.PlayUtils;
import com.miraro.music.utils.MusicUtils;
import com.miraro.music.utils.StatisticUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Arrays;
import java.util.HashSet;

public class PlaylistActivityLoader  extends AbstractCPBaseSlidingBatchFragment implements OnClickListener{

	/**
	 * Playlist id from the "id" argument. It is compared with MediaApplication.LOVEPLAYLIST to
	 * choose the title, and passed to every playlist query and delete dialog.
	 */
	private String id;
	/**
	 * A plain ListView holding one row per cursor row.
	 */
	private ListView mExpandableListView;
	private int lastExpandPosition = -1;
	/**
	 * The one cursor shared by the adapter, the listeners and the id helpers. It is closed before
	 * each replacement in onLoadFinished and again in onDestroy.
	 */
	public Cursor cursor;
	private ActionMode mSelectionMode;
	private SelectionModeCallback mLastSelectionModeCallback;
	/**
	 * Holds 0-based list positions, not song ids; getSelectAudioID and getSelectOnlineID turn them
	 * into ids through the cursor. It is cleared whenever selection mode ends.
	 */
	private final HashSet<Integer> mSelecttedSet = new HashSet<Integer>();
	private Context mContext;
	private Activity mActivity;
	private View mContentView;
	private TextView title, local_playlist_details, local_playlist_style;
	private ImageView local_playlist_add, local_playlist_download,
			local_playlist_icon;
	private MyRecentAdapter myRecentAdapter;
	/**
	 * Row count of the last non-null playlist cursor. Select-all logic compares the selection size
	 * against it.
	 */
	private int itemsCount;
	private PlaylistInfo mPlaylistInfo;
	/**
	 * From the "num" argument. When true, the progress bar shows until the first load finishes;
	 * otherwise the empty layout shows at once.
	 */
	private boolean num;
	private TextView playlist_edit, random_num;

	/**
	 * Dispatches by msg.what: 0 reloads the list, 4 plays from row arg1, and 5 re-reads the
	 * header. Other codes are ignored.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The layout id doubles as the loader id, matching initLoader and destroyLoader.
				// Restarting it runs onCreateLoader again and then onLoadFinished, which
				// re-queries the playlist.
				getActivity().getSupportLoaderManager().restartLoader(
						R.layout.mmmusic_local_playlist_layout, null,
						mCursorLoaderCallBack);
				break;
			
			case 4:
				// Plays every row of the shared cursor, starting at the tapped position carried in
				// arg1.
				PlayUtils.playAll(getActivity(), cursor, msg.arg1);
				break;
			case 5:
				// Runs on every onFragmentResume, so name, details and style changed on another
				// screen are picked up. A null result leaves the header text as it was.
				mPlaylistInfo = new MyDatabaseUtils(getActivity())
						.getPlaylistInfos(id);
				if (mPlaylistInfo != null) {
					// The love playlist shows a localized label instead of its stored name.
					if (id.equals(MediaApplication.LOVEPLAYLIST)) {
						title.setText(getString(R.string.local_mylove));
					} else {
						title.setText(mPlaylistInfo.getName());
					}
					local_playlist_details.setText(mPlaylistInfo.getDetails());
					local_playlist_style.setText(mPlaylistInfo.getStyle());
				}
				// The icon source takes three forms. Text beginning "RES:" is followed by a
				// resource id; text beginning "/" is a local file decoded straight into a bitmap;
				// anything else is loaded by ImageLoader as a URI. A null or empty value shows the
				// unknown-album image.
				String url = LocalUtil.getImageUrl(getActivity(), id);
				if (!TextUtils.isEmpty(url)) {
					if (url.startsWith("RES:")) {
						// Integer.parseInt throws if what follows the "RES:" prefix is not a
						// decimal integer.
						local_playlist_icon.setImageResource(Integer
								.parseInt(url.replace("RES:", "")));
					} else {
						if (url.startsWith("/")) {
							local_playlist_icon.setImageBitmap(BitmapFactory
									.decodeFile(url));
						} else {
							// The same placeholder covers loading, an empty URI and failure.
							// Results are cached in memory and on disk, and RGB_565 stores two
							// bytes per pixel instead of ARGB_8888's four.
							DisplayImageOptions options = new DisplayImageOptions.Builder()
									.showImageOnLoading(
											R.drawable.mmmusic_album_unknow)
									.showImageForEmptyUri(
											R.drawable.mmmusic_album_unknow)
									.showImageOnFail(
											R.drawable.mmmusic_album_unknow)
									.cacheInMemory(true).cacheOnDisk(true)
									.considerExifParams(true)
									.bitmapConfig(Bitmap.Config.RGB_565)
									.build();
							ImageLoader.getInstance().displayImage(url,
									local_playlist_icon, options);
						}
					}
				} else {
					local_playlist_icon
							.setImageResource(R.drawable.mmmusic_album_unknow);
				}
				break;

			default:
				break;
			}
		}

	};
	/**
	 * First visible row and its top offset, saved each time scrolling stops. onLoadFinished
	 * restores them after every reload, so a refresh keeps the list in place.
	 */
	int mFirstItem = 0;
	int mFirstItemTop = 0;
	/**
	 * Outside selection mode, a long press starts it with the pressed row already selected. Inside
	 * it, the press toggles that row. The view tag is the position set by getItemView.
	 */
	private OnLongClickListener itemLongClickListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			int groupPosition = (Integer) v.getTag();
			if (mSelectionMode == null) {
				// A fresh callback is made each time, and its constructor swaps the title and
				// bottom bars at once. It must be built just before startActionMode.
				mLastSelectionModeCallback = new SelectionModeCallback();
				if (myRecentAdapter != null) {
					myRecentAdapter.setSelectedMode(true);
				}
				if (lastExpandPosition > -1) {
				}
				CheckBox mCheckBox = (CheckBox) v
						.findViewById(R.id.actionMode_checkbox);
				// The row is added before the mode starts, so the set already holds it when the
				// callback first counts the selection.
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
				// Re-runs onPrepareActionMode, which refreshes the count text and the select-all
				// icon.
				mSelectionMode.invalidate();
			}
			return true;
		}

	};
	/**
	 * Time of the last normal-mode tap, used to merge rapid taps into one play.
	 */
	protected long time;
	/**
	 * In normal mode a tap schedules play message 4, delayed by MediaApplication.time
	 * milliseconds. If a tap lands inside that window after the previous one, the still-pending
	 * message is dropped first. So taps on rows 2 then 5 in quick succession play only from row 5,
	 * one window after the second tap.
	 */
	private OnClickListener itemOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int groupPosition = (Integer) v.getTag();
			if (mSelectionMode == null) {
				Message mMsg = new Message();
				mMsg.what = 4;
				mMsg.arg1 = groupPosition;
				if (time != 0
						&& (System.currentTimeMillis() - time < MediaApplication.time)) {
					if (mHandler.hasMessages(mMsg.what)) {
						mHandler.removeMessages(mMsg.what);
					}
					mHandler.sendMessageDelayed(mMsg, MediaApplication.time);
				}else{
					mHandler.sendMessageDelayed(mMsg, MediaApplication.time);
					
				}
				time = System.currentTimeMillis();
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
				mSelectionMode.invalidate();
			}
		}

	};

	/**
	 * Column 1 of the tapped row is the song id. It is sent as a string to getYLmusicSong, and the
	 * resulting song is shown in the doMore popup anchored at the menu view.
	 */
	private OnClickListener menuClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int groupPosition = (Integer) v.getTag();
			cursor.moveToFirst();
			cursor.moveToPosition(groupPosition);
			YLMusic mYLMusic = new MyDatabaseUtils(mActivity.getBaseContext())
					.getYLmusicSong("" + cursor.getInt(1));
			doMore(getActivity(), v, mYLMusic);
		}

	};

	private CursorLoaderCallBack mCursorLoaderCallBack;

	/**
	 * initViews must run before the loader starts, because onLoadFinished uses random_num and the
	 * list view that it binds. The callback object also has to exist before initLoader and before
	 * any message 0 restarts the loader.
	 */
	@Override
	public void onLoadData() {
		super.onLoadData();
		initViews();
		registerBoradcastReceiver();
		mCursorLoaderCallBack = new CursorLoaderCallBack();
		getActivity().getSupportLoaderManager().initLoader(
				R.layout.mmmusic_local_playlist_layout, null,
				mCursorLoaderCallBack);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mContentView is only assigned in setContentRootView, so it must already be set when
		// super.onCreateView returns; the lookups below depend on it.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// The "id" argument must be present, since id.equals below dereferences it.
		id = getArguments().getString("id");
		title_text = getArguments().getString("title");
		mContext = getActivity();
		mActivity = getActivity();
		title = (TextView) mContentView.findViewById(R.id.title_text);
		local_playlist_details = (TextView) mContentView
				.findViewById(R.id.local_playlist_details);
		local_playlist_style = (TextView) mContentView
				.findViewById(R.id.local_playlist_style);
		// The statistic label records whether the love playlist or a normal playlist was opened.
		if (id.equals(MediaApplication.LOVEPLAYLIST)) {
			title.setText(getString(R.string.local_mylove));
			StatisticUtils.StatisticCount(mActivity,
					"count_local_playlist", "love", false);
		} else {
			title.setText(title_text);
			StatisticUtils.StatisticCount(mActivity,
					"count_local_playlist", "playlist", false);
		}
		num = getArguments().getBoolean("num");
		local_playlist_download = (ImageView) mContentView
				.findViewById(R.id.local_playlist_download);
		local_playlist_icon = (ImageView) mContentView
				.findViewById(R.id.local_playlist_icon);
		playlist_edit = (TextView) mContentView
				.findViewById(R.id.playlist_edit);
		// Only the starting layout is chosen here. onLoadFinished later hides the progress bar and
		// shows the list or the empty layout from the real row count.
		if (num) {
			local_playlist_download.setEnabled(true);
			mContentView.findViewById(R.id.progressbar_layout).setVisibility(View.VISIBLE);
			mContentView.findViewById(R.id.empty_layout).setVisibility(View.GONE);
		
		} else {
			local_playlist_download.setEnabled(false);
			mContentView.findViewById(R.id.list_layout).setVisibility(View.GONE);
			mContentView.findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
			mContentView.findViewById(R.id.progressbar_layout).setVisibility(View.GONE);
		
		}

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Every header button routes to this fragment's onClick. Row taps are normally handled by the
	 * listeners the adapter puts on each row's layout. The list's own item listener below acts
	 * only in selection mode.
	 */
	private void initViews() {
		local_playlist_add = (ImageView) mContentView
				.findViewById(R.id.local_playlist_add);
	
		playlist_edit.setOnClickListener(this);
		
		local_playlist_add.setOnClickListener(this);
		local_playlist_download.setOnClickListener(this);
		mContentView.findViewById(R.id.playlist_add_song).setOnClickListener(this);
		mContentView.findViewById(R.id.back_a).setOnClickListener(this);
		mContentView.findViewById(R.id.random_play_title).setOnClickListener(this);
		random_num = (TextView) mContentView.findViewById(R.id.random_num);
		mExpandableListView = (ListView) mContentView
				.findViewById(R.id.listView);
		mExpandableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mSelectionMode != null) {

					CheckBox mCheckBox = (CheckBox) view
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
		mExpandableListView
				.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// A scroll state of 0 is SCROLL_STATE_IDLE. The position is saved only
						// once scrolling has stopped.
						if (scrollState == 0) {
							mFirstItem = view.getFirstVisiblePosition();
							// An empty list has no child 0, so the previous top offset is kept.
							if (view.getChildAt(0) != null) {
								mFirstItemTop = view.getChildAt(0).getTop();
							}
						}
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
					}
				});
	}

	private class CursorLoaderCallBack implements
			LoaderManager.LoaderCallbacks<Cursor> {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// The loader selects rows of Constants.CONTENT_FILE_URI whose mFilePathKey is not
			// null, sorted by that column. onLoadFinished does not read the delivered cursor; its
			// arrival only triggers the playlist query.
			String[] projection = null;
			String where = "mFilePathKey is not null";
			String[] whereArgs = null;
			String sortOrder = "mFilePathKey";

			Uri mUri = Constants.CONTENT_FILE_URI;

			return new CursorLoader(mActivity, mUri, projection, where,
					whereArgs, sortOrder);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			boolean isNeedOnlineModule = false;

			// Decides whether getPlaylistdatas includes online entries.
			isNeedOnlineModule = MediaApplication.getApplication()
					.isNeedOnlineModule();
			// The previous shared cursor is closed before the field is replaced.
			if (cursor != null) {
				cursor.close();

			}
			cursor = new MyDatabaseUtils(mContext).getPlaylistdatas(id, isNeedOnlineModule);
			mContentView.findViewById(R.id.progressbar_layout).setVisibility(View.GONE);
			// A null cursor disables one-key download and shows the empty layout. Zero rows also
			// show the empty layout but leave the download button's state unchanged.
			if (cursor != null) {
				itemsCount = cursor.getCount();
				if(itemsCount>0)
				{
					local_playlist_download.setEnabled(true);
					mContentView.findViewById(R.id.list_layout).setVisibility(View.VISIBLE);
					mContentView.findViewById(R.id.empty_layout).setVisibility(View.GONE);
				
					// With 12 rows the text becomes "(12" followed by the localized unit and ")".
					random_num.setText("("+cursor.getCount()+PlaylistActivityLoader.this.getString(R.string.mmmusic_local_ge)+")");
					// A new adapter is built on every load over the new cursor; the list setting
					// below re-binds all visible rows.
					myRecentAdapter = new MyRecentAdapter(mContext,
							R.layout.mmmusic_local_playlist_second_item,
							itemOnClickListener, itemLongClickListener,
							menuClickListener, cursor);
	
					mExpandableListView.setAdapter(myRecentAdapter);
					mExpandableListView.setSelectionFromTop(mFirstItem, mFirstItemTop);

				}else{
					
					mContentView.findViewById(R.id.list_layout).setVisibility(View.GONE);
					mContentView.findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
				}
	
			} else {
				local_playlist_download.setEnabled(false);
				mContentView.findViewById(R.id.list_layout).setVisibility(View.GONE);
				mContentView.findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
		
			}

		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}

	}

	/**
	 * Drives selection mode with custom title and bottom bars rather than menu items. The
	 * constructor shows those bars, and onDestroyActionMode restores the normal ones.
	 */
	private class SelectionModeCallback implements ActionMode.Callback {

		private View local_title;
		private View bottom_layout;

		private View select_bottom_c;

		private View select_delete;

		private View select_add_to;

		private View select_download;

		private View select_title;

		private View select_back;


		private ImageView select_all;

		private TextView select_text;

		public SelectionModeCallback() {

			// Hides the normal title and random-play bar, then shows the selection title bar and
			// the batch action bar.
			local_title = mContentView.findViewById(R.id.title);
			local_title.setVisibility(View.GONE);
			View random_play_title = mContentView.findViewById(R.id.random_play_title);
			random_play_title.setVisibility(View.GONE);
			bottom_layout = mContentView
					.findViewById(R.id.bottom_layout_playlist);
			select_bottom_c = bottom_layout.findViewById(R.id.select_bottom_c);
			select_bottom_c.setVisibility(View.VISIBLE);
			select_delete = select_bottom_c.findViewById(R.id.select_delete);

			select_add_to = select_bottom_c.findViewById(R.id.select_add_to);
			select_download = select_bottom_c
					.findViewById(R.id.select_download);

			select_delete.setOnClickListener(myClickListener);
			select_add_to.setOnClickListener(myClickListener);
			select_download.setOnClickListener(myClickListener);

			select_title = mContentView.findViewById(R.id.select_title);
			select_title.setVisibility(View.VISIBLE);
			select_back = select_title.findViewById(R.id.back);
			select_all = (ImageView) select_title.findViewById(R.id.select_all);
			select_all.setOnClickListener(myClickListener);
			select_text = (TextView) select_title
					.findViewById(R.id.select_text);

			select_back.setOnClickListener(myClickListener);
			// When the host reports a status-bar height, the batch top spacer is sized to it.
			// onDestroyActionMode sets it back to 0.
			if (CPFragmentManager.getInstance((CPBaseActivity) getActivity())
					.hasTopStatusHeight()) {
				LinearLayout top_status = (LinearLayout)mContentView.findViewById(R.id.batch_top_status);
				if (top_status != null) {
					ViewGroup.LayoutParams p = top_status
							.getLayoutParams();
					p.height = CPFragmentManager.getInstance((CPBaseActivity) getActivity())
							.getTopStatusHeight();
					top_status.setLayoutParams(p);
				}
			}
		}

		// 点击事件
		View.OnClickListener myClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Computed before the switch for every button. It is null outside selection mode.
				long[] list = getSelectAudioID();
				switch (v.getId()) {
				// Finishing the mode runs onDestroyActionMode, which restores the bars and leaves
				// adapter selection mode.
				case R.id.back:
					if (mSelectionMode != null) {

						mSelectionMode.finish();
						mSelecttedSet.clear();

					}
					break;
				// Deletes the selected songs by audio id from this playlist and hands mHandler to
				// the dialog. Selection mode closes as soon as the dialog is opened.
				case R.id.select_delete:
					if (mSelecttedSet.isEmpty()
							|| mSelecttedSet.size() == 0) {
						Toast.makeText(mContext, R.string.selected_empty, Toast.LENGTH_SHORT).show();
					} else {
						LocalUtil.deletePlaylistSongsDialog(mContext, list, id,
								mHandler, true);
						mSelectionMode.finish();
						mSelecttedSet.clear();
					}

					break;
				case R.id.select_share:
					if (mSelecttedSet.isEmpty()
							|| mSelecttedSet.size() == 0) {
						Toast.makeText(mContext, R.string.selected_empty, Toast.LENGTH_SHORT).show();
					} else {
						long[] select_list = getSelectAudioID();
						MusicUtils.shareTracks(mContext, select_list);

						StatisticUtils.StatisticCount(mActivity,
								"count_Function_Batch", "share",
								false);
					}

					break;
				case R.id.select_add_to:

					if (mSelecttedSet.isEmpty()
							|| mSelecttedSet.size() == 0) {
						Toast.makeText(mContext, R.string.selected_empty, Toast.LENGTH_SHORT).show();
					} else {
						// Gets a fresh Handler rather than mHandler, so anything posted to it
						// never reaches this fragment's message switch.
						LocalUtil.addtoPlaylistDialog(mContext, list,
								new Handler());
						if (mSelectionMode != null) {
							mSelectionMode.finish();
							mSelecttedSet.clear();
						}
						StatisticUtils.StatisticCount(mActivity,
								"count_Function_Batch", "add",
								false);
					}

					break;
				case R.id.select_download:
					if (mSelecttedSet.isEmpty()
							|| mSelecttedSet.size() == 0) {
						Toast.makeText(mContext, R.string.selected_empty, Toast.LENGTH_SHORT).show();
					} else {
						// Only rows with an online id and a non-local path count. If every
						// selected row is local, a toast shows and selection mode stays open.
						long[] onlist = getSelectOnlineID();
						if (onlist.length == 0) {
							Toast.makeText(
									mContext,
									""
											+ mContext
													.getString(R.string.songs_already_download),
									Toast.LENGTH_SHORT).show();
						} else {

							LocalUtil.download(getActivity(), onlist);
							mSelectionMode.finish();
							mSelecttedSet.clear();
							StatisticUtils.StatisticCount(mActivity,
									"count_Function_Batch",
									"download", false);
						}
					}

					break;
				// Toggles between all and none. Example: with itemsCount 5 and {1, 3} selected,
				// rows 0, 2 and 4 are added, giving size 5 and the cancel-all icon. A second press
				// clears the set. notifyDataSetChanged redraws the checkboxes, which getItemView
				// reads from the set.
				case R.id.select_all:
					int num_selected = itemsCount;
					if (mSelecttedSet.size() == num_selected) {

						mSelecttedSet.clear();
						mSelectionMode.invalidate();
						myRecentAdapter.notifyDataSetChanged();
					} else {
						for (int i = 0; i < num_selected; i++) {
							if (!mSelecttedSet.contains(i)) {

								mSelecttedSet.add(i);

							}
						}
						mSelectionMode.invalidate();

						myRecentAdapter.notifyDataSetChanged();

					}

					break;
				default:
					break;
				}
			}
		};

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Storing the mode is what puts every listener into selection mode, since they test
			// mSelectionMode for null.
			mSelectionMode = mode;
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// The plural resource receives the count twice: once to pick the form and once as the
			// format argument.
			int num_selectted = mSelecttedSet.size();
			int num_all = itemsCount;

			select_text.setText(getResources().getQuantityString(
					R.plurals.music_item_selected_count, num_selectted,
					num_selectted));
			// The icon offers select-all until every loaded row is selected, then offers
			// cancel-all.
			if (mSelecttedSet.size() != num_all) {
				select_all.setImageResource(R.drawable.mmmusic_select_all);

			} else {
				select_all.setImageResource(R.drawable.mmmusic_cancel_all);

			}

			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

			// No menu items exist, because the batch actions are plain views wired to
			// myClickListener.
			return false;
		}

		/**
		 * Undoes the constructor's bar changes, clears the selection and returns rows to showing
		 * their menu button. myRecentAdapter is set here because selection mode only starts from a
		 * long press on an adapter row.
		 */
		@Override
		public void onDestroyActionMode(ActionMode mode) {

			local_title.setVisibility(View.VISIBLE);
			select_title.setVisibility(View.GONE);

			select_bottom_c.setVisibility(View.GONE);
			View random_play_title = mContentView.findViewById(R.id.random_play_title);
			random_play_title.setVisibility(View.VISIBLE);
			if (CPFragmentManager.getInstance((CPBaseActivity) getActivity())
					.hasTopStatusHeight()) {
				LinearLayout top_status = (LinearLayout)mContentView.findViewById(R.id.batch_top_status);
				if (top_status != null) {
					ViewGroup.LayoutParams p = top_status
							.getLayoutParams();
					p.height = 0;
					top_status.setLayoutParams(p);

				}
			}

			mSelectionMode = null;
			mSelecttedSet.clear();
			myRecentAdapter.setSelectedMode(false);
		}
	}

	/**
	 * Adding 0.5f before truncating rounds non-negative results to the nearest pixel. For example,
	 * 3 dip at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
	 */
	public static int dip2px(Context context, int dip) {
		final float density = context.getResources().getDisplayMetrics().density;
		return (int) (dip * density + 0.5f);
	}

	@Override
	public void onFragmentResume() {
		// Queues a header refresh from the playlist database on each resume.
		mHandler.sendEmptyMessage(5);
		super.onFragmentResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Closing selection mode on stop restores the normal bars and clears the chosen rows.
		if (mSelectionMode != null) {

			mSelectionMode.finish();
			mSelecttedSet.clear();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending messages are dropped first, including a delayed play, so none runs against the
		// closed cursor or destroyed loader below.
		mHandler.removeCallbacksAndMessages(null);
		getActivity().getSupportLoaderManager().destroyLoader(
				R.layout.mmmusic_local_playlist_layout);
		unregisterBoradcastReceiver();
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Title from the "title" argument. It is shown for normal playlists and passed on to the edit
	 * screen.
	 */
	private String title_text;


	private boolean isItemSelected(int position) {

		return mSelecttedSet.contains(position);
	}

	/**
	 * Download, playlist-delete and scan broadcasts all post message 0, which reloads the list. A
	 * connectivity change only logs.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(MediaApplication.download_action)) {

				mHandler.sendEmptyMessage(0);
			} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				Log.d("mark", "网络状态已经改变");

			} else if (action.equals(MediaApplication.playlist_delete_action)) {

				mHandler.sendEmptyMessage(0);
			} else if (action.equals(MediaApplication.scan_action)) {

				mHandler.sendEmptyMessage(0);
			}

		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Downloads every online song in the playlist. getSelectAllOnlineID returns null when
		// reading the cursor fails, such as with no cursor loaded, and the click then does
		// nothing.
		case R.id.local_playlist_download:
			long[] onlist = getSelectAllOnlineID();
			if (onlist != null) {
				if (onlist.length == 0) {
					Toast.makeText(mContext,
							""+mContext.getString(R.string.songs_already_download),
							Toast.LENGTH_SHORT).show();
				} else {

					LocalUtil.download(getActivity(), onlist);
					StatisticUtils.StatisticCount(mActivity,
							"count_Function_One_Key", "download",
							false);
				}
			}
			break;
		case R.id.back:
			finish();
			break;
		case R.id.back_a:
			finish();
			break;
		// Both add buttons open the song picker with this playlist's id.
		case R.id.playlist_add_song:
		case R.id.local_playlist_add:
			Intent i = new Intent();
			i.putExtra("id", id);
			i.setClass(getActivity(), SongsSelectLoaderActivity.class);
			getActivity().startActivity(i);
			getActivity().overridePendingTransition(
					R.anim.mmmusic_slide_in_from_right,
					 R.anim.mmmusic_slide_out_to_right);
			StatisticUtils.StatisticCount(mActivity,
					"count_Function_One_Key", "add", false);
			break;
		case R.id.random_play_title:
			// Random play uses the shared cursor as its source.
			LocalUtil.PlayRandom(mContext, cursor);
			StatisticUtils.StatisticCount(mContext,
					"count_Function_RandomPlay", false);
			break;
		case R.id.playlist_edit:
			// Opens the edit screen with request code 14. onActivityResult only defers to super,
			// so changes show up through the header refresh on resume.
			Bundle bundle = new Bundle();
			bundle.putString("id", id);
			bundle.putString("title", title_text);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass((CPBaseActivity) getActivity(), PlaylistEditActivity.class);
			startActivityForResult(intent, 14);
			getActivity().overridePendingTransition(
					R.anim.mmmusic_slide_in_from_right,
					 R.anim.mmmusic_slide_out_to_right);

			break;

		default:
			break;
		}

	}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns the _ID of each selected row, read by column name. Entries follow HashSet iteration
	 * order, not the order rows were picked. Returns null outside selection mode.
	 */
	private long[] getSelectAudioID() {
		// 获得选中的song音乐的id
		int size = mSelecttedSet.size();
		long[] list = new long[size];
		if (mSelectionMode != null) {
			int k = 0;
			for (Integer value : mSelecttedSet) {
				cursor.moveToFirst();
				cursor.moveToPosition(value);
				list[k++] = cursor.getLong(cursor
						.getColumnIndex(MediaStore.Audio.Media._ID));
			}

		} else {
			list = null;
		}
		return list;
	}

	// 获得选中网络id
	private long[] getSelectOnlineID() {
		try {

			int size = mSelecttedSet.size();
			long[] list = new long[size];
			if (mSelectionMode != null) {
				int k = 0;
				for (Integer value : mSelecttedSet) {
					cursor.moveToFirst();
					cursor.moveToPosition(value);
					if (cursor.getLong(2) != -1L) {
						String path = cursor.getString(3);
						if (path != null && (!path.startsWith("/"))) {
							list[k++] = cursor.getLong(2);
						}

					}
				}
				// 去掉无用的数目
				if (k < size) {
					// The array is trimmed to the k collected ids. If nothing was collected it has
					// length 0, which the caller reports as already downloaded. For example, 3
					// selected local songs give an empty array.
					list = Arrays.copyOf(list, k);
				}
			} else {
				list = null;
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	// 获得全部的网络id
	private long[] getSelectAllOnlineID() {
		try {
			long[] list = new long[cursor.getCount()];
			cursor.moveToFirst();
			int k = 0;
			long id2;
			do {
				id2 = cursor.getLong(2);
				if (id2 != -1L) {
					String path = cursor.getString(3);
					if (path == null) {
						list[k++] = cursor.getLong(2);
					} else if (!path.startsWith("/")) {
						list[k++] = cursor.getLong(2);
					}
				}
			} while (cursor.moveToNext());
			if (k < list.length) {
				// The array is trimmed to the k online ids. No online rows give a length-0 array,
				// which onClick turns into the already-downloaded toast.
				list = Arrays.copyOf(list, k);
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public int getContentRootLayout() {
		return R.layout.mmmusic_local_playlist_layout;
	}

	@Override
	public void setContentRootView(View mContentView) {
		// The base class's way of providing the inflated root. Every mContentView lookup in this
		// fragment depends on it.
		this.mContentView = mContentView;

	}

	/**
	 * Registered on the host activity with four actions. It must be paired with
	 * unregisterBoradcastReceiver, which onDestroy calls.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(MediaApplication.download_action);
		myIntentFilter.addAction(MediaApplication.playlist_delete_action);
		myIntentFilter.addAction(MediaApplication.scan_action);
		myIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);

	}

	public void unregisterBoradcastReceiver() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so the exception is swallowed.
		try {
			if (mBroadcastReceiver != null) {
				getActivity().unregisterReceiver(mBroadcastReceiver);
			}

		} catch (Exception e) {

		}

	}

	/**
	 * Binds rows straight from the fragment's shared cursor. Item ids are simply positions, and
	 * selection state comes from the fragment's mSelecttedSet.
	 */
	private class MyRecentAdapter extends BaseAdapter {

		private Context mContext;
		private int layoutID;
		private LayoutInflater inflater;
		private Cursor cursor;
		private View.OnClickListener itemOnClickListener;
		private OnLongClickListener itemLongListener;
		private OnClickListener menuOnClickListener;
		private boolean isSelectedMode;

		public MyRecentAdapter(Context context, int layout,
				OnClickListener itemOnClickListener,
				OnLongClickListener itemLongListener,
				OnClickListener menuOnClickListener, Cursor cursor) {
			mContext = context;
			layoutID = layout;
			this.itemOnClickListener = itemOnClickListener;
			this.itemLongListener = itemLongListener;
			this.menuOnClickListener = menuOnClickListener;
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.cursor = cursor;

		}

		@Override
		public int getCount() {

			return cursor.getCount();

		}

		@Override
		public Object getItem(int position) {
			// Returns the shared cursor moved to the position, not a copy of the row. A later move
			// changes what the caller sees.
			cursor.moveToPosition(position);
			return cursor;

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * The holder is stored under the R.id.tab_songs_item key, because the plain tags on the
		 * row layout and menu view carry positions.
		 */
		public View newView() {
			View mView;
			mView = inflater.inflate(layoutID, null);
			ViewHolder vh = new ViewHolder();
			vh.itemLayout = (RelativeLayout) mView
					.findViewById(R.id.tab_songs_item);
			vh.mCheckBox = (CheckBox) mView
					.findViewById(R.id.actionMode_checkbox);
			vh.rowIndex = (TextView) mView.findViewById(R.id.row_index);
			vh.line1 = (TextView) mView.findViewById(R.id.line1);
			vh.line2 = (TextView) mView.findViewById(R.id.line2);
			vh.line3 = (TextView) mView.findViewById(R.id.line3);

			vh.menuView = (LinearLayout) mView.findViewById(R.id.display_menu);
			mView.setTag(R.id.tab_songs_item, vh);
			return mView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = newView();
			}
			cursor.moveToPosition(position);
			ViewHolder itemView = (ViewHolder) convertView
					.getTag(R.id.tab_songs_item);
			itemView.line1.setText(cursor.getString(4));
			itemView.line2.setText(cursor.getString(5));
			String name = cursor.getString(3);
			if (name != null) {
				if (name.startsWith("/")) {
					itemView.line3.setVisibility(View.VISIBLE);

				} else {
					itemView.line3.setVisibility(View.GONE);
				}
			} else {
				itemView.line3.setVisibility(View.GONE);
			}
			boolean isExpanded =false;
			getItemView(itemView, position,
					isExpanded);
			cursor.moveToPosition(position);
			return convertView;
		}

		/**
		 * Tags the row layout and menu view with the position, which the fragment's listeners read
		 * back as an Integer. The row number is 1-based, so position 0 shows "1". Selection mode
		 * swaps the menu button for a checkbox ticked from mSelecttedSet.
		 */
		public void getItemView(ViewHolder vh, int position,
				boolean isExpanded) {
			vh.itemLayout.setTag(position);
			vh.menuView.setTag(position);
			vh.itemLayout.setOnClickListener(itemOnClickListener);
			vh.itemLayout.setOnLongClickListener(itemLongListener);
			vh.menuView.setOnClickListener(menuOnClickListener);
			vh.rowIndex.setText("" + (position + 1));
			// 决定显示menu还是checkbox
			if (isSelectedMode()) {
				vh.mCheckBox.setVisibility(View.VISIBLE);
				vh.menuView.setVisibility(View.GONE);
				if (isItemSelected(position)) {
					vh.mCheckBox.setChecked(true);
				} else {

					vh.mCheckBox.setChecked(false);
				}
			} else {
				vh.menuView.setVisibility(View.VISIBLE);
				vh.mCheckBox.setVisibility(View.GONE);
			}

		}

		public boolean isSelectedMode() {
			return isSelectedMode;
		}

		/**
		 * Only a real change redraws the list, so repeated calls with the same value cost nothing.
		 */
		public void setSelectedMode(boolean isSelectedMode) {
			if (this.isSelectedMode != isSelectedMode) {
				this.isSelectedMode = isSelectedMode;
				notifyDataSetChanged();
			}

		}

		private class ViewHolder {

			RelativeLayout itemLayout;
			CheckBox mCheckBox;
			TextView rowIndex;
			TextView line1;
			TextView line2;
			TextView line3;

			LinearLayout menuView;

		}

	}

	DefaultPopupWindow mDefaultPopupWindow;

	/**
	 * Builds the per-song popup. Local songs get ringtone and details items, online songs get
	 * download, and every song gets share, delete and add. Each callback receives the object
	 * passed to showMenu, so the popup is a final local that the callbacks can dismiss.
	 */
	public void doMore(final Context mContext, View arg0, Music music) {
		// 获得menu布局
		View mView = LayoutInflater.from(mContext).inflate(
				R.layout.mmmusic_default_popup, null);
		final DefaultPopupWindow mDefaultPopupWindow = new DefaultPopupWindow(
				mContext, mView);

		// 是否是本地歌曲
		if (PlaybackUtils.isNativeSong(music)) {
			mDefaultPopupWindow.addCenterImageWithTitle(
					R.drawable.mmmusic_more__bell,
					R.drawable.mmmusic_more__bell_pressed,
					R.string.mmmusic_more_bell, new DefaultMenuCallback() {
						@Override
						public void iCMenuItemClick(View v, Object object,
								int showPosition) {
							if (object != null && object instanceof Music) {
								if (!PlaybackUtils.isNativeSong((Music) object)) {
									PlaybackUtils
											.showTextToast(
													mContext,
													mContext.getString(R.string.can_not_set_online_music));
								} else {
									if (mDefaultPopupWindow != null) {
										mDefaultPopupWindow.dismiss();
									}
									// The song passed in from menuClickListener is a YLMusic,
									// whose mFileUrl feeds the ringtone dialog.
									YLMusic m = (YLMusic) object;
									LocalUtil.setRindDialog(mContext, m.mFileUrl, null);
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
				R.drawable.mmmusic_more_share_pressed, R.string.mmmusic_more_share,
				new DefaultMenuCallback() {
					@Override
					public void iCMenuItemClick(View v, Object object,
							int showPosition) {

						if (object != null && object instanceof Music) {
							if (mDefaultPopupWindow != null) {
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
		mDefaultPopupWindow.addCenterImageWithTitle(R.drawable.mmmusic_more_delete,
				R.drawable.mmmusic_more_delete_pressed, R.string.mmmusic_more_delete,
				new DefaultMenuCallback() {
					@Override
					public void iCMenuItemClick(View v, Object object,
							int showPosition) {
						YLMusic mYLMusic = (YLMusic) object;
						if (mYLMusic != null) {
							
							// The last dialog argument is true only for a file path starting with
							// "/". A null path passes false.
							if(mYLMusic.mFileUrl!=null){
								LocalUtil.deletePlaylistSongsDialog(mContext,
										new long[] { mYLMusic.ID }, id, mHandler,
										mYLMusic.mFileUrl.startsWith("/"));
							}else{
								LocalUtil.deletePlaylistSongsDialog(mContext,
										new long[] { mYLMusic.ID }, id, mHandler,
										false);
							}
						}
						mDefaultPopupWindow.dismiss();

					}
				});
		// 在线歌曲才有下载
		if (!PlaybackUtils.isNativeSong(music)) {// 加入下载
			mDefaultPopupWindow.addCenterImageWithTitle(
					R.drawable.mmmusic_more_download,
					R.drawable.mmmusic_more_download_pressed,
					R.string.mmmusic_more_download, new DefaultMenuCallback() {
						@Override
						public void iCMenuItemClick(View v, Object object,
								int showPosition) {
							if (object != null && object instanceof Music) {
								if (PlaybackUtils.isNativeSong((Music) object)) {
									PlaybackUtils
											.showTextToast(
													mContext,
													mContext.getString(R.string.can_not_download_local));
								} else {
									if (mDefaultPopupWindow != null) {
										mDefaultPopupWindow.dismiss();
									}
									Music m = (Music) object;
									LocalUtil.download(mContext, m);
								}
							} else {
								PlaybackUtils
										.showTextToast(mContext,
												mContext.getString(R.string.can_not_download));
							}
						}
					});
		}
		mDefaultPopupWindow.addCenterImageWithTitle(R.drawable.mmmusic_more_add,
				R.drawable.mmmusic_more_add_pressed, R.string.mmmusic_more_add,
				new DefaultMenuCallback() {
					@Override
					public void iCMenuItemClick(View v, Object object,
							int showPosition) {
						if (object != null && object instanceof Music) {
							if (mDefaultPopupWindow != null) {
								mDefaultPopupWindow.dismiss();
							}
							Music m = (Music) object;
							LocalUtil.addtoPlaylistDialog(mContext, m);
						} else {
							// 报错
							PlaybackUtils.showTextToast(mContext,
									mContext.getString(R.string.can_not_add));
						}
					}

				});

		if (PlaybackUtils.isNativeSong(music)) {
			mDefaultPopupWindow.addCenterImageWithTitle(R.drawable.mmmusic_more_details,
					R.drawable.mmmusic_more_details_pressed,
					R.string.mmmusic_more_details, new DefaultMenuCallback() {
						@Override
						public void iCMenuItemClick(View v, Object object,
								int showPosition) {
							if (object != null && object instanceof Music) {
								if (mDefaultPopupWindow != null) {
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
		// Anchors the popup at the tapped menu view and supplies the song that each callback
		// receives as its object.
		mDefaultPopupWindow.showMenu(arg0, music, 0);
	}

}
