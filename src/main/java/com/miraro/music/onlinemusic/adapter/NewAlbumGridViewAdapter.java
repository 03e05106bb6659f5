/*
 * Binds Album objects to grid cells that show the album title and small cover picture. Universal
 * Image Loader loads the picture asynchronously and shows a default icon while loading, for an
 * empty URI, or on failure. getView inflates a cell once and keeps its views in a ViewHolder
 * stored as the view's tag for reuse. updateData swaps the list and triggers a rebind.
 */
package com.miraro.music.onlinemusic.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.music.model.Album;
import com.miraro.music.R;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NewAlbumGridViewAdapter extends BaseAdapter {
	private static final String TAG = LogHelper.__FILE__();
	Context mContext;
	LayoutInflater mInflater;
	List<Album> mList;
	DisplayImageOptions options;
	 int mItemWidth, mItemHeight;

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int id) {
		return id;
	}

	public NewAlbumGridViewAdapter(Context context, List<Album> list) {
		this.mContext = context;
		this.mList = list;
		mInflater = LayoutInflater.from(context);

		// Images are cached in memory and on disk and honour EXIF orientation. They decode as
		// RGB_565, which uses 2 bytes per pixel instead of 4 for ARGB_8888 and gives up alpha.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.mmmusic_default_icon)
				.showImageForEmptyUri(R.drawable.mmmusic_default_icon)
				.showImageOnFail(R.drawable.mmmusic_default_icon)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	public void updateData(List<Album> list) {
		CoolLog.e(TAG, "updateData...");
		mList = list;
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		View view = convertView;
		if (convertView == null) {
			CoolLog.d(TAG, "getView convertView is null...");
			viewHolder = new ViewHolder();
			view = mInflater.inflate(R.layout.mmmusic_new_album_browse_item, null);
			viewHolder.mAlbumItemPic = (ImageView) view
					.findViewById(R.id.radio_browse_item_image);
			viewHolder.mAlbumBriefInfo = (TextView) view
					.findViewById(R.id.radio_browse_item_info);
			view.setTag(viewHolder);
		} else {
			CoolLog.d(TAG, "getView convertView no null...");
			viewHolder = (ViewHolder) view.getTag();
		}

		// displayImage runs on every bind, including recycled cells, so the image view is pointed
		// at this album's picture rather than left showing the previous one.
		final Album mAlbum = (Album) mList.get(position);
		viewHolder.mAlbumBriefInfo.setText(mAlbum.mTitle);
		ImageLoader.getInstance().displayImage(mAlbum.mPicSmall,
				viewHolder.mAlbumItemPic, options);
		return view;
	}

	class ViewHolder {
		private ImageView mAlbumItemPic ;
		private TextView mAlbumBriefInfo;
	}
}
