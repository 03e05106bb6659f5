/*
 * Binds a list of Channel items to grid cells that show the channel name and a picture. The
 * picture is chosen by matching the name against the first nine entries of a string array
 * resource: a match maps to a bundled drawable loaded through ImageLoader with the downloader's
 * drawable scheme, and any other name loads the channel's mThumb. All images share one
 * DisplayImageOptions built in the constructor.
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

import com.baidu.music.model.Channel;
import com.miraro.music.R;
import com.miraro.music.main.logic.ImageManager.download.BaseMusicImageDownloader;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RadioGridViewAdapter extends BaseAdapter {
	private static final String TAG = LogHelper.__FILE__();
	
	Context mContext;
	
	List<Channel> mList;
	
    LayoutInflater mInflater;
    
    int mItemWidth;
    
    int mItemHeight;
    
    /**
     * One set of display options shared by every cell and built once in the constructor.
     */
    DisplayImageOptions options;
	
	public RadioGridViewAdapter(Context context, List<Channel> list) {
		super();
		mContext = context;
		mList = list;
		mInflater = LayoutInflater.from(context);
		// The default icon covers loading, an empty URI and failure. Images are cached in memory
		// and on disk, and RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving
		// bitmap memory.
		options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.mmmusic_default_icon).showImageForEmptyUri(R.drawable.mmmusic_default_icon)
        .showImageOnFail(R.drawable.mmmusic_default_icon).cacheInMemory(true)
        .cacheOnDisk(true).considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void updateData(List<Channel> list) {
	    CoolLog.e(TAG, "updateData...");
	    // Replaces the list reference without copying it before the grid redraws.
	    mList = list;
	    notifyDataSetChanged();
	}
    
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder vh;
		// A recycled cell reuses the holder stored in its plain tag, so views are looked up only
		// when a cell is first inflated.
		if (convertView == null) {
			CoolLog.d(TAG, "getView convertView is null...");
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.mmmusic_radio_browse_item,
					null);
			vh.mRadioItemPic = (ImageView) convertView.findViewById(R.id.radio_browse_item_image);
			vh.mRadioBriefInfo = (TextView) convertView.findViewById(R.id.radio_browse_item_info);
			convertView.setTag(vh);
		} else {
			CoolLog.d(TAG, "getView convertView no null...");
			vh = (ViewHolder) convertView.getTag();
		}
		Channel mChannel = mList.get(position);
		vh.mRadioBriefInfo.setText(mChannel.mName);
		// Read on every call. Entries are compared in order and the first match wins, and data[8]
		// is reached only when no earlier entry matches, so the array needs at least nine entries
		// in that case.
		String[] data = mContext.getResources().getStringArray(R.array.radio_default_icon_array);
		if(mChannel.mName.equals(data[0])) {
			// The URI joins the drawable scheme, "://" and the resource id, so bundled pictures go
			// through the same loader and options as network thumbnails.
			ImageLoader.getInstance().displayImage(BaseMusicImageDownloader.Scheme.DRAWABLE + "://" + R.drawable.mmmusic_radio_list_qqhot, vh.mRadioItemPic, options);
		} else if(mChannel.mName.equals(data[1])) {
			ImageLoader.getInstance().displayImage(BaseMusicImageDownloader.Scheme.DRAWABLE + "://" + R.drawable.mmmusic_radio_list_baiduhot, vh.mRadioItemPic, options);
		} else if(mChannel.mName.equals(data[2])) {
			ImageLoader.getInstance().displayImage(BaseMusicImageDownloader.Scheme.DRAWABLE + "://" + R.drawable.mmmusic_radio_list_dushu, vh.mRadioItemPic, options);
		} else if(mChannel.mName.equals(data[3])) {
			ImageLoader.getInstance().displayImage(BaseMusicImageDownloader.Scheme.DRAWABLE + "://" + R.drawable.mmmusic_radio_list_juqing, vh.mRadioItemPic, options);
		} else if(mChannel.mName.equals(data[4])) {
			ImageLoader.getInstance().displayImage(BaseMusicImageDownloader.Scheme.DRAWABLE + "://" + R.drawable.mmmusic_radio_list_3d, vh.mRadioItemPic, options);
		} else if(mChannel.mName.equals(data[5])) {
			ImageLoader.getInstance().displayImage(BaseMusicImageDownloader.Scheme.DRAWABLE + "://" + R.drawable.mmmusic_radio_list_insturmental, vh.mRadioItemPic, options);
		} else if(mChannel.mName.equals(data[6])) {
			ImageLoader.getInstance().displayImage(BaseMusicImageDownloader.Scheme.DRAWABLE + "://" + R.drawable.mmmusic_radio_list_oldsong, vh.mRadioItemPic, options);
		} else if(mChannel.mName.equals(data[7])) {
			ImageLoader.getInstance().displayImage(BaseMusicImageDownloader.Scheme.DRAWABLE + "://" + R.drawable.mmmusic_radio_list_dingyue, vh.mRadioItemPic, options);
		} else if(mChannel.mName.equals(data[8])) {
			ImageLoader.getInstance().displayImage(BaseMusicImageDownloader.Scheme.DRAWABLE + "://" + R.drawable.mmmusic_radio_list_dongman, vh.mRadioItemPic, options);
		} else {
			// A null or empty thumbnail falls back to the default icon through
			// showImageForEmptyUri.
			ImageLoader.getInstance().displayImage(mChannel.mThumb, vh.mRadioItemPic, options);
		}
		return convertView;
	}
	
	/**
	 * Stored as the cell's plain tag, since nothing else in this adapter uses that tag.
	 */
	class ViewHolder {
		private ImageView mRadioItemPic;
		
		private TextView mRadioBriefInfo;
	}
}
