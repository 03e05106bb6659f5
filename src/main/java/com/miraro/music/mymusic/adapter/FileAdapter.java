/*
 * Follows the same row-binding pattern as AlbumAdapter, but for entries from FileInfo. Each row
 * shows a title, a count with a localized suffix and a path, with no image. newView inflates the
 * row and caches its views in a holder, and getView rebinds it. getItemView wires the caller's
 * shared listeners by tagging views with the position, and switches between menu and checkbox
 * according to the selection mode. The indexer decides which single row per key shows the letter
 * header.
 */
package com.miraro.music.mymusic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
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

public class FileAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private View.OnClickListener itemOnClickListener;
	private View.OnLongClickListener itemLongListener;
	private View.OnClickListener menuOnClickListener;
	private boolean isSelectedMode;
	private int layoutID;
	private Context mContext;
	private List<FileInfo> mFileInfoList;

	/**
	 * Holds the checked row positions, read in getItemView; setmSelecttedSet keeps the caller's
	 * set rather than a copy.
	 */
	private HashSet<Integer> mSelecttedSet = new HashSet<Integer>();
	HashMap<String, Integer> indexer = new HashMap<String, Integer>();

	public FileAdapter(Context context, int layoutId,
			View.OnClickListener itemOnClickListener,
			View.OnLongClickListener itemLongListener,
			View.OnClickListener menuOnClickListener, List<FileInfo> mFileInfoList,HashMap<String, Integer> indexer) {
		mContext = context;
		layoutID = layoutId;
		this.itemOnClickListener = itemOnClickListener;
		this.itemLongListener = itemLongListener;
		this.menuOnClickListener = menuOnClickListener;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mFileInfoList = mFileInfoList;
		this.indexer = indexer;
	}

	public void setmSelecttedSet(HashSet<Integer> mSelecttedSet) {
		this.mSelecttedSet = mSelecttedSet;
	}

	public void setIndexer(HashMap<String, Integer> indexer) {
		this.indexer = indexer;
	}

	/**
	 * Positions in the selection set and the indexer are read against whatever list is installed
	 * here.
	 */
	public void changeList(List<FileInfo> mFileInfoList){
		this.mFileInfoList = mFileInfoList;
		this.notifyDataSetChanged();
	}
	public int getCount() {
		return mFileInfoList.size();
	}

	public Object getItem(int position) {
		return mFileInfoList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Views are looked up once per inflated row and kept under the R.id.tab_songs_item tag.
	 */
	public View newView() {
		View mView = inflater.inflate(layoutID, null);
		ViewHolder vh = new ViewHolder();

		RelativeLayout mRelativeLayout = (RelativeLayout) mView
				.findViewById(R.id.tab_songs_item);
		vh.itemLayout = mRelativeLayout;
		vh.mCheckBox = (CheckBox) mView.findViewById(R.id.actionMode_checkbox);
		vh.rowIndex = (TextView) mView.findViewById(R.id.row_index);
		vh.title = (TextView) mView.findViewById(R.id.title);
		vh.num = (TextView) mView.findViewById(R.id.num);
		vh.path = (TextView) mView.findViewById(R.id.path);
		vh.zimu = (TextView) mView.findViewById(R.id.zimu);
		vh.menuView = (LinearLayout) mView.findViewById(R.id.display_menu);
		mView.setTag(R.id.tab_songs_item, vh);

		return mView;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		FileInfo mFileInfo;

		if (convertView == null) {
			convertView = newView();
		}
		mFileInfo = (FileInfo) getItem(position);
		// (2) bind data to view
		ViewHolder itemView = (ViewHolder) convertView
				.getTag(R.id.tab_songs_item);
		itemView.title.setText(mFileInfo.getTitle());
		// The count is shown as FileInfo gives it, with a suffix from resources appended.
		itemView.num.setText(mFileInfo.getNum()+mContext.getString(R.string.mmmusic_local_shou));
		itemView.path.setText(mFileInfo.getPath());
		// (3) change some view states for this view
		boolean isExpanded = false;
		getItemView(itemView, position, isExpanded);

		// Only the indexed position for this key shows the header, its first character with "~"
		// turned into "*"; other rows sharing the key hide it.
		if (indexer.get(mFileInfo.getKey()) != null) {
			int pos = indexer.get(mFileInfo.getKey());
			if (pos == position) {
				itemView.zimu.setVisibility(View.VISIBLE);
				itemView.zimu.setText(mFileInfo.getKey().replace("~", "*")
						.substring(0, 1));
			} else {
				itemView.zimu.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	public void getItemView(ViewHolder vh, int position, boolean isExpanded) {
		// set listeners
		vh.itemLayout.setTag(position);
		vh.menuView.setTag(position);
		vh.itemLayout.setOnClickListener(itemOnClickListener);
		vh.itemLayout.setOnLongClickListener(itemLongListener);
		vh.menuView.setOnClickListener(menuOnClickListener);
		// Numbering is 1-based, so position 4 shows "5".
		vh.rowIndex.setText((position + 1) + "");
		if (isSelectedMode()) {
			vh.mCheckBox.setVisibility(View.VISIBLE);
			vh.menuView.setVisibility(View.GONE);
			// Both branches set the checkbox because recycled rows keep their last value.
			if (mSelecttedSet.contains(position)) {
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
	 * Notifies only on a real change.
	 */
	public void setSelectedMode(boolean isSelectedMode) {
		if (this.isSelectedMode != isSelectedMode) {
			this.isSelectedMode = isSelectedMode;
			this.notifyDataSetChanged();
		}
	}

	// ViewHolder
	private class ViewHolder {
		CheckBox mCheckBox;
		TextView zimu;
		RelativeLayout itemLayout;
		LinearLayout menuView;
		TextView rowIndex, title, num, path;
	}

}
