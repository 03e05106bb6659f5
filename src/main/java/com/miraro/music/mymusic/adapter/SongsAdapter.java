/*
 * Fills a list view with one row per SongInfo: title, artist, a 1-based row number and an optional
 * group letter. getView reuses or builds a row through newView, sets the text, and calls
 * getItemView to bind position tags, listeners and the selection widgets. It then checks the
 * indexer, a map from title key to the first position of that key's group, to decide whether this
 * row shows the letter. Selection mode hides each row's menu and shows a checkbox checked from a
 * set of selected positions. changeList and setSelectedMode refresh the list.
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

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class SongsAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private OnClickListener itemOnClickListener;
	private OnLongClickListener itemLongListener;
	private OnClickListener menuOnClickListener;
	private int layoutID;
	private boolean isSelectedMode;
	private HashSet<Integer> mSelecttedSet = new HashSet<Integer>();
	/**
	 * Maps a title key to the position of the first row of its group; entries must match the
	 * current list order.
	 */
	HashMap<String, Integer> indexer = new HashMap<String, Integer>();

	private List<SongInfo> mMusicsList;

	public SongsAdapter(Context context, int layout,
			OnClickListener itemOnClickListener,
			OnLongClickListener itemLongListener,
			OnClickListener menuOnClickListener,List<SongInfo> mMusicsList,HashMap<String, Integer> indexer) {
		mContext = context;
		layoutID = layout;
		this.itemOnClickListener = itemOnClickListener;
		this.itemLongListener = itemLongListener;
		this.menuOnClickListener = menuOnClickListener;

		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mMusicsList = mMusicsList;
		this.indexer=indexer;

	}

	public void setmSelecttedSet(HashSet<Integer> mSelecttedSet) {
		this.mSelecttedSet = mSelecttedSet;
	}

	/**
	 * Does not refresh; the new map takes effect on the next bind, so pair it with changeList when
	 * both change.
	 */
	public void setIndexer(HashMap<String, Integer> indexer) {
		this.indexer = indexer;
	}

	public void changeList(List<SongInfo> mMusicsList) {
		this.mMusicsList = mMusicsList;
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return mMusicsList.size();
	}

	public Object getItem(int position) {
		return mMusicsList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View newView() {

		// Inflated with no parent; the holder is stored under the R.id.tab_songs_item tag key,
		// which getView reads it back with.
		View mView = inflater.inflate(layoutID, null);
		ViewHolder vh = new ViewHolder();
		RelativeLayout itemView = (RelativeLayout) mView
				.findViewById(R.id.tab_songs_item);
		vh.itemLayout = itemView;
		vh.mCheckBox = (CheckBox) mView.findViewById(R.id.actionMode_checkbox);
		vh.rowIndex = (TextView) mView.findViewById(R.id.row_index);
		vh.line1 = (TextView) mView.findViewById(R.id.line1);
		vh.line2 = (TextView) mView.findViewById(R.id.line2);
		vh.zimu = (TextView) mView.findViewById(R.id.zimu);
		vh.menuView = (LinearLayout) mView.findViewById(R.id.display_menu);

		mView.setTag(R.id.tab_songs_item, vh);
		return mView;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = newView();
		}

		final SongInfo mYlMusic = (SongInfo) getItem(position);

		final ViewHolder itemView = (ViewHolder) convertView
				.getTag(R.id.tab_songs_item);

		// getItemView, called below, sets menuOnClickListener on this same view, so that listener
		// is the one left in effect.
		itemView.menuView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		itemView.line1.setText(mYlMusic.mTitle);
		itemView.line2.setText(mYlMusic.mArtist);

		boolean isExpanded = false;
		getItemView(itemView, position, isExpanded);

		// 仅在该字母分组的第一行显示索引字母
		if (indexer.get(mYlMusic.mTitleKey)!=null) {
			int pos = indexer.get(mYlMusic.mTitleKey);
			if (pos==position) {
				itemView.zimu.setVisibility(View.VISIBLE);
				// Only a leading "~" is mapped to "*"; any other first character, such as "m" in
				// "moon", is shown as is.
				String a = mYlMusic.mTitleKey.substring(0, 1);
				if (a.equals("~")) {
					a = "*";
				}
				itemView.zimu.setText(a);
			}else {
				itemView.zimu.setVisibility(View.GONE);
			}


		}
		return convertView;

	}

	public void getItemView(ViewHolder viewHolder, int position, boolean isExpanded) {
		viewHolder.itemLayout.setTag(position);
		viewHolder.menuView.setTag(position);
		viewHolder.itemLayout.setOnClickListener(itemOnClickListener);
		viewHolder.itemLayout.setOnLongClickListener(itemLongListener);
		viewHolder.menuView.setOnClickListener(menuOnClickListener);

		// Numbers start at 1: position 0 shows "1".
		viewHolder.rowIndex.setText("" + (position+1));

		// The checked state is set in both cases because recycled rows keep their last checkbox
		// state.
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
		// Refreshes only on a real change, so repeated calls with the same value redraw nothing.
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
		public TextView zimu;
		public LinearLayout menuView;
	}

}
