/*
 * Binds a list of Music tracks to rows that show the title and artist, with a popup menu on each
 * row (share, download, add) and a multi-select action mode. A long press starts the action mode.
 * Its callback switches the shared content view's title bar and bottom bar into batch layout.
 * While the mode is active, taps toggle positions in a shared set of selected indices, and the
 * callback reads that set to add, download, or select and clear all. Outside selection mode, a tap
 * schedules playback of the whole list from that position through a Handler after a delay.
 */
package com.miraro.music.onlinemusic.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import com.miraro.music.common.view.popbar.DefaultMenuCallback;
import com.miraro.music.common.view.popbar.DefaultPopupWindow;
import com.miraro.music.main.application.MediaApplication;
import com.miraro.music.mymusic.utils.LocalUtil;
import com.miraro.music.onlinemusic.activity.OnlineNewAlbumDetailActivity;
import com.miraro.music.onlinemusic.utils.OnlineFunctionUtils;
import com.miraro.music.player.PlayUtils;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;
import com.miraro.music.utils.StatisticUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class NewAlbumDetailListViewAdapter extends BaseAdapter {
	private static final String TAG = LogHelper.__FILE__();

	Activity mContext;
	Fragment mFragment;
	LayoutInflater mInflater;
	List<Music> mList;
	int mItemWidth, mItemHeight;
	View mContentView;
	private boolean isSelectedMode;
	/**
	 * Set by onCreateActionMode and cleared by onDestroyActionMode; the click and long-click
	 * handlers branch on whether it is null, not on isSelectedMode.
	 */
	private ActionMode mSelectionMode;
	private BaseSelectionModeCallback mLastSelectionModeCallback;
	private DefaultPopupWindow mDefaultPopupWindow;
	/**
	 * Wall-clock time in milliseconds of the last tap passed to onItemClick; 0 until the first
	 * tap.
	 */
	private long mDelayed = 0L;
	String mTitle;
	/**
	 * Positions (indices into mList) selected in action mode; being a set, adding a position twice
	 * keeps one entry. updateData leaves it untouched, so its indices apply to whatever list is
	 * current.
	 */
	private final HashSet<Integer> mSelecttedSet = new HashSet<Integer>();

	private class ViewHolder {
		View itemLayout;
		TextView line1;
		TextView line2;
		CheckBox mCheckBox;
		RelativeLayout zimuLayout;
		LinearLayout menuView;
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int id) {
		return id;
	}

	/**
	 * contentView must contain the title bar, description and batch bottom bar that
	 * BaseSelectionModeCallback looks up. build() creates the popup window that row menu clicks
	 * rely on.
	 */
	public NewAlbumDetailListViewAdapter(Activity context, Fragment fragment,
			View contentView, List<Music> list) {
		CoolLog.d(TAG, "Enter RadioDetailListViewAdapter...");
		this.mContext = context;
		this.mFragment = fragment;
		this.mList = list;
		this.mContentView = contentView;
		mInflater = LayoutInflater.from(context);
		build();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	public void updateData(List<Music> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public View getView(int position, View v, ViewGroup arg2) {
		ViewHolder vh = null;
		if (v == null) {
			vh = new ViewHolder();
			v = mInflater.inflate(R.layout.mmmusic_radio_detail_list_item, null);
			RelativeLayout layout = (RelativeLayout) v
					.findViewById(R.id.tab_songs_item);
			vh.zimuLayout = (RelativeLayout) v.findViewById(R.id.zimu_layout);
			vh.itemLayout = v;
			vh.mCheckBox = (CheckBox) v
					.findViewById(R.id.radio_detail_actionMode_checkbox);
			vh.line1 = (TextView) v.findViewById(R.id.line1);
			vh.line2 = (TextView) v.findViewById(R.id.line2);
			vh.menuView = (LinearLayout) v.findViewById(R.id.display_menu);
			// The holder goes under a keyed tag because the plain tag of this same root view
			// (itemLayout) is overwritten with the row position in getItemView.
			v.setTag(R.id.tab_songs_item, vh);
		} else {
			vh = (ViewHolder) v.getTag(R.id.tab_songs_item);
		}

		getItemView(vh, position, true);

		final Music mMusic = (Music) getItem(position);
		vh.line1.setText(mMusic.mTitle);
		vh.line2.setText(mMusic.mArtist);
		return v;
	}

	/**
	 * Positions are written into view tags on every bind because recycled views move between
	 * positions, and the shared listeners read them back. isExpanded is not read. In selection
	 * mode the checkbox replaces the menu button and mirrors mSelecttedSet.
	 */
	public void getItemView(ViewHolder vh, int position, boolean isExpanded) {
		vh.menuView.setTag(position);
		vh.menuView.setOnClickListener(menuClickListener);
		vh.itemLayout.setTag(position);
		vh.itemLayout.setOnClickListener(itemOnClickListener);
		vh.itemLayout.setOnLongClickListener(itemLongClickListener);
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
	 * Only a real change calls notifyDataSetChanged, which rebinds every visible row so checkboxes
	 * and menu buttons swap.
	 */
	public void setSelectedMode(boolean isSelectedMode) {
		if (this.isSelectedMode != isSelectedMode) {
			this.isSelectedMode = isSelectedMode;
			notifyDataSetChanged();
		}
	}
	
	private boolean isItemSelected(int position) {
		CoolLog.d(TAG, "enter isItemSelected");
		return mSelecttedSet.contains(position);
	}

	private View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Row position set in getItemView, passed to showMenu; the callbacks in build() index
			// mList with the showPosition they receive.
			int groupPosition = (Integer) v.getTag();
			mDefaultPopupWindow.showMenu(v, groupPosition);
		}
	};

	private View.OnClickListener itemOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View itemView) {
			final int position = (Integer) itemView.getTag();
			CoolLog.d(TAG, "@@@@@enter onItemClick,position:" + position);
			// In action mode a tap toggles the position in the set and this row's checkbox
			// directly, then invalidate() reruns onPrepareActionMode to refresh the count and the
			// select-all icon.
			if (mSelectionMode != null) {
				CoolLog.d(TAG, "mSelectionMode is not null");
				CheckBox mCheckBox = (CheckBox) itemView
						.findViewById(R.id.radio_detail_actionMode_checkbox);
				if (isItemSelected(position)) {
					CoolLog.d(TAG, "enter onItemClick setChecked false");
					mSelecttedSet.remove(position);
					mCheckBox.setChecked(false);
				} else {
					CoolLog.d(TAG, "enter onItemClick setChecked true");
					mSelecttedSet.add(position);
					mCheckBox.setChecked(true);
				}
				mSelectionMode.invalidate();
			} else {
				onItemClick(position);
				CoolLog.d(TAG, "mSelectionMode is null");
			}
			CoolLog.d(TAG, "@@@@@leave onItemClick,position:" + position);
		}
	};

	private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View itemView) {
			int groupPosition = (Integer) itemView.getTag();
			// A long press outside action mode selects the row and starts the mode; inside the
			// mode it toggles like a tap. Returning true consumes the long press so the click
			// listener does not fire as well.
			if (mSelectionMode == null) {
				mLastSelectionModeCallback = new BaseSelectionModeCallback();
				CheckBox mCheckBox = (CheckBox) itemView
						.findViewById(R.id.radio_detail_actionMode_checkbox);
				mSelecttedSet.add(groupPosition);
				mCheckBox.setChecked(true);
				((OnlineNewAlbumDetailActivity) mFragment)
						.startActionMode(mLastSelectionModeCallback);
			} else {
				CheckBox mCheckBox = (CheckBox) itemView
						.findViewById(R.id.radio_detail_actionMode_checkbox);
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

	/**
	 * Its constructor switches the screen to batch layout as soon as it is created, before
	 * onCreateActionMode runs, and onDestroyActionMode restores the normal layout.
	 */
	public class BaseSelectionModeCallback implements ActionMode.Callback {

		/**
		 * Shared by the bottom bar's add and download buttons and the title bar's select-all
		 * toggle, dispatched by view id.
		 */
		View.OnClickListener myClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.detail_ui_add_iv:
					CoolLog.d(TAG, "select add to...");
					if (mSelecttedSet.isEmpty()
							|| mSelecttedSet.size() == 0) {
						Toast.makeText(mContext, R.string.selected_empty,
								Toast.LENGTH_SHORT).show();
					} else {
						// HashSet iteration order is unspecified, so the collected tracks need not
						// follow list order.
						List<Music> addToList = new ArrayList<Music>();
						for (Integer value : mSelecttedSet) {
							addToList.add(mList.get(value));
						}
						OnlineFunctionUtils.addOnlineSongstoPlaylistDialogBD(mContext, addToList);
						finishActionMode();
					}
					break;
				case R.id.detail_ui_download_iv:
					CoolLog.d(TAG, "select delete...");
					List<Music> tempList = new ArrayList<Music>();
					for (Integer value : mSelecttedSet) {
						tempList.add(mList.get(value));
					}
					// An empty selection shows a toast and keeps the mode open; otherwise the
					// download starts and the mode closes.
					if (tempList == null || tempList.size() == 0) {
						Toast.makeText(mContext, R.string.selected_empty,
								Toast.LENGTH_SHORT).show();
					} else {
						LocalUtil.download(mContext, tempList);
						finishActionMode();
					}
					break;
				case R.id.playback_titlebar_shareimage:
					CoolLog.d(TAG, "select all...");
					// Works as a toggle: if every position is already selected it clears them all,
					// otherwise it adds each missing index from 0 to size-1. With 5 tracks and 2
					// selected, the loop adds the other 3, and a second press clears all 5.
					// notifyDataSetChanged rebinds every row so the checkboxes match the set.
					int num_selected = mList.size();
					if (mSelecttedSet.size() == num_selected) {
						mSelecttedSet.clear();
						mSelectionMode.invalidate();
						notifyDataSetChanged();
						return;
					}
					for (int i = 0; i < num_selected; i++) {
						if (!mSelecttedSet.contains(i)) {
							mSelecttedSet.add(i);
						}
					}
					mSelectionMode.invalidate();
					notifyDataSetChanged();
					break;
				}
			}
		};
		private ImageView mBackView;
		private ImageView mBatchBackView;
		private View mTopShareView;
		private ImageView mTopShareImageView;
		private TextView mSelectItemNum;
		private View mDescriptionLayout;
		private View mBottomPlayingLayout;
		private View mBottomMenuLayout;
		private ImageView mDetailDownloadImageView;
		private ImageView mDetailAddImageView;

		public BaseSelectionModeCallback() {
			mBackView = (ImageView) mContentView.findViewById(R.id.back);
			mBackView.setVisibility(View.GONE);
			mBatchBackView = (ImageView) mContentView
					.findViewById(R.id.batch_back);
			mBatchBackView.setVisibility(View.VISIBLE);
			mTopShareView = mContentView
					.findViewById(R.id.playback_titlebar_share);
			mTopShareImageView = (ImageView) mTopShareView
					.findViewById(R.id.playback_titlebar_shareimage);
			mTopShareImageView.setVisibility(View.VISIBLE);
			mTopShareImageView.setOnClickListener(myClickListener);
			mSelectItemNum = (TextView) mContentView
					.findViewById(R.id.playback_titlebar_songtitle);
			mDescriptionLayout = (View) mContentView
					.findViewById(R.id.album_description_layout);
			mDescriptionLayout.setVisibility(View.GONE);
			// The now-playing bar is looked up in the activity, not in contentView.
			mBottomPlayingLayout = (View) mContext
					.findViewById(R.id.mmmusic_now_playing_bottom_bar);
			mBottomPlayingLayout.setVisibility(View.GONE);
			mBottomMenuLayout = (View) mContentView
					.findViewById(R.id.radio_detail_batch_bottom_layout);
			mBottomMenuLayout.setVisibility(View.VISIBLE);
			mDetailDownloadImageView = (ImageView) mBottomMenuLayout
					.findViewById(R.id.detail_ui_download_iv);
			mDetailDownloadImageView.setOnClickListener(myClickListener);
			mDetailAddImageView = (ImageView) mBottomMenuLayout
					.findViewById(R.id.detail_ui_add_iv);
			mDetailAddImageView.setOnClickListener(myClickListener);
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			CoolLog.d(TAG, "enter onCreateActionMode...");
			// Storing the mode here is what makes later taps toggle selection instead of starting
			// playback.
			mSelectionMode = mode;
			setSelectedMode(true);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Runs on every invalidate(). It shows the selected count with a plural string and
			// shows the cancel-all icon when every row is selected (for example 5 of 5), otherwise
			// the select-all icon.
			int num_selectted = mSelecttedSet.size();
			int num_all = mList.size();
			mSelectItemNum
					.setText(mContext
							.getResources()
							.getQuantityString(
									R.plurals.music_item_selected_count,
									num_selectted, num_selectted));
			if (mSelecttedSet.size() == num_all) {
				mTopShareImageView
						.setImageResource(R.drawable.mmmusic_cancel_all);
			} else {
				mTopShareImageView
						.setImageResource(R.drawable.mmmusic_select_all);
			}
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// Batch actions come from the custom views' listeners; no menu items are added in
			// onCreateActionMode.
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			CoolLog.d(TAG, "enter onDestroyActionMode...");
			// Clearing the mode makes taps play again, and setSelectedMode(false) rebinds rows to
			// show menu buttons; the selection set is emptied last.
			mSelectionMode = null;
			setSelectedMode(false);
			mBottomPlayingLayout.setVisibility(View.VISIBLE);
			mDescriptionLayout.setVisibility(View.VISIBLE);
			mBottomMenuLayout.setVisibility(View.GONE);
			mTopShareImageView.setVisibility(View.GONE);
			mBackView.setVisibility(View.VISIBLE);
			mBatchBackView.setVisibility(View.GONE);
			// The title bar text goes back to mTitle, so setTitle must have been called for a
			// title to appear here.
			mSelectItemNum.setText(mTitle);
			mSelecttedSet.clear();
		}
	}

	/**
	 * Adds three entries to the per-row popup. Each entry looks up mList at the position it is
	 * given, dismisses the popup and records a usage count.
	 */
	void build() {
		View mView = LayoutInflater.from(mContext).inflate(
				R.layout.mmmusic_default_popup, null);
		mDefaultPopupWindow = new DefaultPopupWindow(mContext, mView);
		mDefaultPopupWindow.addCenterImageWithTitle(
				R.drawable.mmmusic_more_share,
				R.drawable.mmmusic_more_share_pressed,
				R.string.mmmusic_more_share, new DefaultMenuCallback() {
					@Override
					public void iCMenuItemClick(View v, Object object,
							int showPosition) {
						LocalUtil.doShare(mContext, mList.get(showPosition));
						mDefaultPopupWindow.dismiss();
						StatisticUtils.StatisticCount(mContext,
								"count_Function_PopupWindow",
								"share", false);
					}
				});
		mDefaultPopupWindow.addCenterImageWithTitle(
				R.drawable.mmmusic_more_download,
				R.drawable.mmmusic_more_download_pressed,
				R.string.mmmusic_more_download, new DefaultMenuCallback() {
					@Override
					public void iCMenuItemClick(View v, Object object,
							int showPosition) {
						LocalUtil.download(mContext, mList.get(showPosition));
						mDefaultPopupWindow.dismiss();
						StatisticUtils.StatisticCount(mContext,
								"count_Function_PopupWindow",
								"download", false);
					}
				});
		mDefaultPopupWindow.addCenterImageWithTitle(
				R.drawable.mmmusic_more_add, R.drawable.mmmusic_more_add_pressed,
				R.string.mmmusic_more_add, new DefaultMenuCallback() {
					@Override
					public void iCMenuItemClick(View v, Object object,
							int showPosition) {
						LocalUtil.addtoPlaylistDialog(mContext,
								mList.get(showPosition));
						mDefaultPopupWindow.dismiss();
						StatisticUtils.StatisticCount(mContext,
								"count_Function_PopupWindow",
								"add", false);
					}
				});
	}

	// Playback is delayed; a tap shortly after the previous one replaces the pending request
	public void onItemClick(int position) {
		// Each tap posts message 1001 with the position, delayed by MediaApplication.time. If the
		// previous tap was less than that interval ago, any pending 1001 is removed first. For
		// example, with a 500 ms interval, taps at 0 and 300 ms leave only the second, which fires
		// at 800 ms.
		Message mMsg = mHandler.obtainMessage();
		mMsg.what = 1001;
		mMsg.arg1 = position;
		if (mDelayed != 0
				&& (System.currentTimeMillis() - mDelayed) < MediaApplication.time) {
			if (mHandler.hasMessages(mMsg.what)) {
				mHandler.removeMessages(mMsg.what);
			}
			mHandler.sendMessageDelayed(mMsg, MediaApplication.time);
		} else {
			mHandler.sendMessageDelayed(mMsg, MediaApplication.time);
		}
		// Recorded after posting so the next tap measures against this one.
		mDelayed = System.currentTimeMillis();
	}

	/**
	 * Bound to the looper of the thread that constructs the adapter. playAll reads mList at
	 * delivery time, so a list swapped in by updateData during the delay is the one played.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			int postion = msg.arg1;
			switch (msg.what) {
			case 1001:
				PlayUtils.playAll(mContext, mList, postion);
				break;
			}
		}
	};

	/**
	 * Does nothing unless a mode is active. finish() leads to onDestroyActionMode, which also
	 * restores the layout and clears the set.
	 */
	public void finishActionMode() {
		CoolLog.d(TAG, "Enter finishActionMode");
		if (mSelectionMode != null && mLastSelectionModeCallback != null) {
			mSelectionMode.finish();
			mSelecttedSet.clear();
		}
	}
}
