/*
 * Fills a list view with one row per SingerInfo: artist name, the song count followed by a string
 * resource, a 1-based row number, an artist image and an optional group letter. getView reuses or
 * builds a row through newView, sets the text, and lets getItemView bind position tags, listeners
 * and the selection widgets. It then decides whether to show the letter header and requests the
 * artist image. The indexer map, keyed by artist key, gives the first position of each group. The
 * header shows only on the row whose position equals that entry. Selection mode replaces the menu
 * with a checkbox driven by a set of selected positions.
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
import com.miraro.music.common.view.RoundedImageView;
import com.miraro.music.main.logic.ImageManager.BasicImageManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class SingerAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private OnClickListener itemOnClickListener;
	private OnLongClickListener itemLongListener;
	private OnClickListener menuOnClickListener;
	private int layoutID;
	private boolean isSelectedMode;
	private HashSet<Integer> mSelecttedSet = new HashSet<Integer>();
	/**
	 * Maps an artist key to the position of the first row of its group. Positions must match the
	 * current list order for the headers to land on the right rows.
	 */
	HashMap<String, Integer> indexer = new HashMap<String, Integer>();

	private List<SingerInfo> mSingerInfoList;

	public SingerAdapter(Context context, int layout,
			OnClickListener itemOnClickListener,
			OnLongClickListener itemLongListener,
			OnClickListener menuOnClickListener, List<SingerInfo> list,
			HashMap<String, Integer> map) {
		mContext = context;
		layoutID = layout;
		this.itemOnClickListener = itemOnClickListener;
		this.itemLongListener = itemLongListener;
		this.menuOnClickListener = menuOnClickListener;

		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSingerInfoList = list;
		indexer = map;

	}

	/**
	 * Keeps the caller's set itself rather than a copy, so later edits to that set show up on the
	 * next rebind.
	 */
	public void setmSelecttedSet(HashSet<Integer> mSelecttedSet) {
		this.mSelecttedSet = mSelecttedSet;
	}

	/**
	 * Does not refresh the list; the new map takes effect when rows are next bound, so set it
	 * together with changeList to keep keys and positions in step.
	 */
	public void setIndexer(HashMap<String, Integer> map) {
		indexer = map;
	}

	public void changeList(List<SingerInfo> mMusicsList) {
		this.mSingerInfoList = mMusicsList;
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return mSingerInfoList.size();
	}

	public Object getItem(int position) {
		return mSingerInfoList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflated with no parent; the holder goes under the R.id.tab_songs_item tag key, which
	 * getView uses to read it back.
	 */
	public View newView() {

		View mView = inflater.inflate(layoutID, null);
		ViewHolder vh = new ViewHolder();
		RelativeLayout itemView = (RelativeLayout) mView
				.findViewById(R.id.tab_songs_item);
		vh.itemLayout = itemView;
		vh.singer_icon = (RoundedImageView) mView
				.findViewById(R.id.singer_icon);
		vh.mCheckBox = (CheckBox) mView.findViewById(R.id.actionMode_checkbox);
		vh.rowIndex = (TextView) mView.findViewById(R.id.row_index);
		vh.singer_name = (TextView) mView.findViewById(R.id.singer_name);
		vh.songs_num = (TextView) mView.findViewById(R.id.songs_num);
		vh.zimu = (TextView) mView.findViewById(R.id.zimu);
		vh.menuView = (LinearLayout) mView.findViewById(R.id.display_menu);

		mView.setTag(R.id.tab_songs_item, vh);
		return mView;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = newView();
		}

		final SingerInfo mYlMusic = (SingerInfo) getItem(position);

		final ViewHolder itemView = (ViewHolder) convertView
				.getTag(R.id.tab_songs_item);
		itemView.singer_name.setText(mYlMusic.getmArtist());
		// mSongCount is already a String, so it is joined directly in front of the resource text.
		itemView.songs_num.setText(mYlMusic.getmSongCount()
				+ mContext.getString(R.string.mmmusic_local_shou));

		boolean isExpanded = false;
		getItemView(itemView, position, isExpanded);
		// 仅在该字母分组的第一行显示索引字母
		if (indexer.get(mYlMusic.getmArtistKey()) != null) {
			int pos = indexer.get(mYlMusic.getmArtistKey());
			if (pos == position) {
				itemView.zimu.setVisibility(View.VISIBLE);
				// Every "~" becomes "*" before the first character is taken, so a key beginning
				// with "~" shows "*".
				String a = mYlMusic.getmArtistKey().replace("~", "*")
						.substring(0, 1);
				itemView.zimu.setText(a);
			} else {
				itemView.zimu.setVisibility(View.GONE);
			}

		}
		// Concatenating with "" turns a null artist name into the text "null" before it is passed
		// on. The image is requested on every bind, recycled rows included, and goes into this
		// row's singer_icon.
		String artistInfo= BasicImageManager.artistCompress(mYlMusic.getmArtist()+"",  "-1", BasicImageManager.Scheme.ARTISTSMALL);
		BasicImageManager
				.getInstance()
				.displayArtistImage(artistInfo,itemView.singer_icon);

		return convertView;

	}

	public void getItemView(ViewHolder viewHolder, int position,
							boolean isExpanded) {
		// The same listener objects serve every row, so the position tag on each view is what
		// tells rows apart.
		viewHolder.itemLayout.setTag(position);
		viewHolder.menuView.setTag(position);
		viewHolder.itemLayout.setOnClickListener(itemOnClickListener);
		viewHolder.itemLayout.setOnLongClickListener(itemLongListener);
		viewHolder.menuView.setOnClickListener(menuOnClickListener);

		// Numbers start at 1: position 0 shows "1".
		viewHolder.rowIndex.setText("" + (position + 1));

		// The checked state is set in both cases because a recycled row keeps its checkbox's last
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
		// Refreshes only when the value actually changes.
		if (this.isSelectedMode != isSelectedMode) {
			this.isSelectedMode = isSelectedMode;
			notifyDataSetChanged();
		}

	}

	private class ViewHolder {
		public RelativeLayout itemLayout;
		public CheckBox mCheckBox;
		public TextView rowIndex;
		public RoundedImageView singer_icon;
		public TextView singer_name;
		public TextView songs_num;
		public TextView zimu;
		public LinearLayout menuView;
	}

}
