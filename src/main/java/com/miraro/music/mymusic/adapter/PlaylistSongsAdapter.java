/*
 * Fills a list view with one row per YLMusic item: title, artist, a 1-based row number, and an
 * extra line shown only when the track's file URL starts with "/". getView reuses a recycled row
 * or builds one through newView, then sets the text. It then passes the holder to getItemView,
 * which binds position tags, the shared listeners and the widgets that depend on selection mode.
 * In selection mode each row's menu is replaced by a checkbox, and the checkbox state comes from a
 * set of selected positions. changeList and setSelectedMode call notifyDataSetChanged so that
 * every visible row is bound again.
 */
package com.miraro.music.mymusic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miraro.music.R;
import com.miraro.music.common.YLMusic;

import java.util.HashSet;
import java.util.List;

public class PlaylistSongsAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private OnClickListener itemOnClickListener;
	private OnLongClickListener itemLongListener;
	private OnClickListener menuOnClickListener;
	private int layoutID;
	private boolean isSelectedMode;
	/**
	 * Positions of checked rows, read only while selection mode is on; a position counts as
	 * checked when the set contains it.
	 */
	private HashSet<Integer> mSelecttedSet = new HashSet<Integer>();

	private List<YLMusic> mMusicsList;

	public PlaylistSongsAdapter(Context context, int layout,
			OnClickListener itemOnClickListener,
			OnLongClickListener itemLongListener,
			OnClickListener menuOnClickListener, List<YLMusic> mmusics) {
		mContext = context;
		layoutID = layout;
		this.itemOnClickListener = itemOnClickListener;
		this.itemLongListener = itemLongListener;
		this.menuOnClickListener = menuOnClickListener;

		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMusicsList = mmusics;

	}

	/**
	 * Keeps the caller's set itself rather than a copy, so later edits the caller makes show up on
	 * the next rebind, for example after notifyDataSetChanged.
	 */
	public void setmSelecttedSet(HashSet<Integer> mSelecttedSet) {
		this.mSelecttedSet = mSelecttedSet;
	}

	/**
	 * Replaces the backing list and refreshes, so getCount, getItem and getView all read from the
	 * new list from then on.
	 */
	public void changeList(List<YLMusic> mMusicsList) {
		this.mMusicsList = mMusicsList;
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return mMusicsList.size();
	}

	public Object getItem(int position) {
		return mMusicsList.get(position);
	}

	/**
	 * The id is the row position, so it follows the list order rather than the item.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View newView() {

		// Inflated with no parent; the holder is stored on the row under the R.id.tab_songs_item
		// tag key, the same key getView reads it back with.
		View mView = inflater.inflate(layoutID, null);
		ViewHolder vh = new ViewHolder();
		vh.itemLayout = (RelativeLayout) mView.findViewById(R.id.tab_songs_item);

		vh.mCheckBox = (CheckBox) mView.findViewById(R.id.actionMode_checkbox);
		vh.rowIndex = (TextView) mView.findViewById(R.id.row_index);
		vh.line1 = (TextView) mView.findViewById(R.id.line1);
		vh.line2 = (TextView) mView.findViewById(R.id.line2);

		vh.line3 = (TextView) mView.findViewById(R.id.line3);

		vh.menuView = (LinearLayout) mView.findViewById(R.id.display_menu);

		mView.setTag(R.id.tab_songs_item, vh);
		return mView;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null convertView means no recycled row is available, so a new row and its holder are
		// created; otherwise the existing holder is rebound.
		if (convertView == null) {
			convertView = newView();
		}

		final YLMusic mYlMusic = (YLMusic) getItem(position);

		final ViewHolder itemView = (ViewHolder) convertView
				.getTag(R.id.tab_songs_item);
		itemView.line1.setText(mYlMusic.mTitle);
		itemView.line2.setText(mYlMusic.mArtist);
		String mFilprinUrl= mYlMusic.getmFileUrl();
		// A null URL and any URL not starting with "/" both hide line3: "/music/a.mp3" shows it,
		// while null or "a.mp3" hides it. Every branch sets the visibility because a recycled row
		// still carries the previous item's state.
		if (mFilprinUrl!=null) {
			if (mFilprinUrl.startsWith("/")) {
				itemView.line3.setVisibility(View.VISIBLE);
			}else {
				itemView.line3.setVisibility(View.GONE);
			}
		}else {
			itemView.line3.setVisibility(View.GONE);
		}

		boolean isExpanded = false;
		getItemView(itemView, position, isExpanded);

		return convertView;

	}

	public void getItemView(ViewHolder viewHolder, int position,boolean isExpanded) {
		// The same listener objects serve every row, so the position tag on the view is what tells
		// rows apart when one is clicked.
		viewHolder.itemLayout.setTag(position);
		viewHolder.menuView.setTag(position);
		viewHolder.itemLayout.setOnClickListener(itemOnClickListener);
		viewHolder.itemLayout.setOnLongClickListener(itemLongListener);
		viewHolder.menuView.setOnClickListener(menuOnClickListener);

		// Numbers start at 1: position 0 shows "1", position 9 shows "10".
		viewHolder.rowIndex.setText("" + (position+1));

		// The checked state is written in both cases because a recycled row keeps whatever state
		// its checkbox last had.
		if (isSelectedMode()) {
			viewHolder.mCheckBox.setVisibility(View.VISIBLE);
			viewHolder.menuView.setVisibility(View.GONE);
			if (mSelecttedSet.contains(position)) {
				viewHolder.mCheckBox.setChecked(true);
			} else {
				viewHolder.mCheckBox.setChecked(false);
			}
		} else {
			viewHolder.menuView.setVisibility(View.VISIBLE);
			viewHolder.mCheckBox.setVisibility(View.GONE);
		}

	}

	public boolean isSelectedMode() {
		return isSelectedMode;
	}

	/**
	 * 切换多选模式
	 */
	public void setSelectedMode(boolean isSelectedMode) {
		// Refreshes only on a real change, so calling this again with the current value redraws
		// nothing.
		if (this.isSelectedMode != isSelectedMode) {
			this.isSelectedMode = isSelectedMode;
			notifyDataSetChanged();
		}

	}

	private class ViewHolder {
		public RelativeLayout itemLayout;
		public CheckBox mCheckBox;
		public TextView rowIndex;
		public TextView line1;
		public TextView line2;
		public TextView line3;
		public LinearLayout menuView;
	}

}
