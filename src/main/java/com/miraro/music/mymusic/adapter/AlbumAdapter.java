/*
 * Feeds a ListView of albums from a list of AlbumInfo, with one inflated row per album built by
 * newView and filled by getView. getView writes the title, song count and artist, and loads the
 * album art from a local path through the shared image loader. It then hands the row to
 * getItemView, which sets the listeners, the 1-based row number and the selection checkbox. The
 * caller supplies one listener instance shared by all rows, so each clickable view is tagged with
 * its position. The indexer map and the selected-position set come from outside and are read on
 * every bind. Changing the data or the selection mode through changeList or setSelectedMode
 * triggers a redraw.
 */
package com.miraro.music.mymusic.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miraro.music.R;
import com.miraro.music.common.view.RoundedImageView;
import com.miraro.music.main.logic.ImageManager.BasicImageManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class AlbumAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private View.OnClickListener itemOnClickListener;
	private View.OnLongClickListener itemLongListener;
	private View.OnClickListener menuOnClickListener;
	private boolean isSelectedMode;
	private int layoutID;
	private Context mContext;
	/**
	 * Stays -1 until setExpandIndex is called, and only getExpandIndex reads it here.
	 */
	private int curExpandIndex = -1;
	private List<AlbumInfo> mAlbumInfoList;

	/**
	 * Holds positions, not album keys, of the checked rows; getItemView tests each row's position
	 * against it while selection mode is on.
	 */
	private HashSet<Integer> mSelecttedSet = new HashSet<Integer>();
	/**
	 * Maps an album title key to the one position whose row shows the letter header; the
	 * constructor replaces this default map.
	 */
	HashMap<String, Integer> indexer = new HashMap<String, Integer>();
	/**
	 * The same small default icon stands in while loading, for an empty uri and on failure;
	 * RGB_565 uses two bytes per pixel instead of four.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
    .showImageOnLoading(R.drawable.mmmusic_default_album_icon_small)
    .showImageForEmptyUri(R.drawable.mmmusic_default_album_icon_small)
    .showImageOnFail(R.drawable.mmmusic_default_album_icon_small)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.considerExifParams(true)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();
	public AlbumAdapter(Context context, int layoutId,
			View.OnClickListener itemOnClickListener,
			View.OnLongClickListener itemLongListener,
			View.OnClickListener menuOnClickListener, List<AlbumInfo> mAlbumInfoList,HashMap<String, Integer> indexer) {
		mContext = context;
		layoutID = layoutId;
		this.itemOnClickListener = itemOnClickListener;
		this.itemLongListener = itemLongListener;
		this.menuOnClickListener = menuOnClickListener;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mAlbumInfoList =  mAlbumInfoList;
		this.indexer = indexer;
	}

	public void setIndexer(HashMap<String, Integer> indexer) {
		this.indexer = indexer;
	}

	/**
	 * The set is kept by reference, so positions the caller adds later show up on the next redraw.
	 */
	public void setmSelecttedSet(HashSet<Integer> mSelecttedSet) {
		this.mSelecttedSet = mSelecttedSet;
	}

	/**
	 * Swaps the backing list and asks the list view to rebind every visible row.
	 */
	public void changeList(List<AlbumInfo> mAlbumInfoList){
		this.mAlbumInfoList = mAlbumInfoList;
		this.notifyDataSetChanged();
	}
	public int getCount() {
		return mAlbumInfoList.size();
	}

	public Object getItem(int position) {
		return mAlbumInfoList.get(position);
	}

	/**
	 * Ids are just positions, so they shift when the list is replaced.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The holder is stored under the R.id.tab_songs_item key so getView can fetch it back from a
	 * recycled row without more lookups.
	 */
	public View newView() {
		View mView = inflater.inflate(layoutID, null);
		ViewHolder vh = new ViewHolder();

		RelativeLayout mRelativeLayout = (RelativeLayout) mView.findViewById(R.id.tab_songs_item);
		vh.itemLayout = mRelativeLayout;
		vh.mCheckBox = (CheckBox)mView.findViewById(R.id.actionMode_checkbox);
		vh.rowIndex = (TextView)mView.findViewById(R.id.row_index);
		vh.album_name = (TextView)mView.findViewById(R.id.album_name);
		vh.album_num = (TextView)mView.findViewById(R.id.album_num);
		vh.singer_name = (TextView)mView.findViewById(R.id.singer_name);
		vh.album_icon = (RoundedImageView)mView.findViewById(R.id.album_icon);
		vh.zimu = (TextView)mView.findViewById(R.id.zimu);
		vh.menuView = (LinearLayout) mView.findViewById(R.id.display_menu);
		mView.setTag(R.id.tab_songs_item, vh);


		return mView;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
	
		AlbumInfo mAlbumInfo;
		
		// A null convertView means there is no row to recycle, so a fresh one is inflated;
		// otherwise the old row is rebound.
		if (convertView == null) {
			convertView = newView();
		}
		mAlbumInfo = (AlbumInfo) getItem(position);
		// (2) bind data to view
		ViewHolder itemView = (ViewHolder) convertView
				.getTag(R.id.tab_songs_item);
		itemView.album_name.setText(mAlbumInfo.getmAlbumTitle());
		// The count string is followed by a localized suffix from resources.
		itemView.album_num.setText(mAlbumInfo.getmSongCount()+mContext.getString(R.string.mmmusic_local_shou));
		itemView.singer_name.setText(mAlbumInfo.getmArtist());
		String url = mAlbumInfo.getmAlbumArt();
			if(url!=null){
				url = "file://"+url;
				BasicImageManager.getInstance().displayImage(url, itemView.album_icon,options);
			}else{
				itemView.album_icon.setImageResource(R.drawable.mmmusic_default_album_icon_small);
			}
		// (3) change some view states for this view
		boolean isExpanded=false;
		getItemView(itemView, position, isExpanded);
		
		// The header letter appears only on the row whose position the indexer holds for this key.
		// For example, a key "~abc" at its indexed position shows "*", because "~" becomes "*"
		// before the first character is taken.
		if(indexer.get(mAlbumInfo.getmAlbumTitleKey()) !=null){
			int pos = indexer.get(mAlbumInfo.getmAlbumTitleKey());
			if(pos==position){
				itemView.zimu.setVisibility(View.VISIBLE);
				itemView.zimu.setText(mAlbumInfo.getmAlbumTitleKey().replace("~", "*").substring(0, 1));
			}else{
				itemView.zimu.setVisibility(View.GONE);
			}
		}
		
		
		return convertView;
	}

	/**
	 * isExpanded is not read here.
	 */
	public void getItemView(ViewHolder vh, int position, boolean isExpanded) {
		// set listeners
		vh.itemLayout.setTag(position);
		vh.menuView.setTag(position);
		vh.itemLayout.setOnClickListener(itemOnClickListener);
		vh.itemLayout.setOnLongClickListener(itemLongListener);
		vh.menuView.setOnClickListener(menuOnClickListener);
		// Displayed numbers start at 1, so position 0 shows "1".
		vh.rowIndex.setText( (position+1) + "");
        // Checked state is set in both branches because rows are recycled and would otherwise keep
        // an earlier row's tick.
        if (isSelectedMode()) {
        	vh.mCheckBox.setVisibility(View.VISIBLE);
        	vh.menuView.setVisibility(View.GONE);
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
	 * Redraws only when the mode actually changes, so repeated calls with the same value cost
	 * nothing.
	 */
	public void setSelectedMode(boolean isSelectedMode) {
		if (this.isSelectedMode != isSelectedMode) {
			this.isSelectedMode = isSelectedMode;
			this.notifyDataSetChanged();
		}
	}

	public int getExpandIndex() {
		return curExpandIndex;
	}

	public void setExpandIndex(int curExpandIndex) {
		this.curExpandIndex = curExpandIndex;
	}

	//ViewHolder
	private class ViewHolder {
		CheckBox mCheckBox;
		TextView zimu;
		RoundedImageView album_icon;
		RelativeLayout itemLayout;
		LinearLayout menuView;
		TextView rowIndex,album_name,album_num,singer_name;
	}

}
