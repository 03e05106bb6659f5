/*
 * Binds playlists to list rows; each row shows a title, a song count and an image chosen from the
 * url that LocalUtil returns for the playlist id. The favourites playlist, matched by id against
 * MediaApplication.LOVEPLAYLIST, gets its own icon, an extra overlay image and a localized title.
 * Image urls take three forms, a "RES:" resource id, an absolute file path or an http address, and
 * each is shown a different way. A stored path whose file is gone is cleared in the playlist
 * table. A handler repeats the same image choice in two steps, looking up the url on a worker
 * thread and applying it on the handler's thread.
 */
package com.miraro.music.mymusic.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miraro.music.R;
import com.miraro.music.common.view.RoundedImageView;
import com.miraro.music.main.application.MediaApplication;
import com.miraro.music.main.logic.ImageManager.BasicImageManager;
import com.miraro.music.mymusic.gjson.MyDatabaseUtils;
import com.miraro.music.mymusic.utils.LocalUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.List;

public class PlaylistAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private View.OnClickListener menuOnClickListener;
	private int layoutID;
	private Context mContext;
	private List<PlaylistInfo> mPlaylistInfos;

	DisplayImageOptions options = new DisplayImageOptions.Builder()
    .showImageOnLoading(R.drawable.mmmusic_default_icon)
    .showImageForEmptyUri(R.drawable.mmmusic_default_icon)
    .showImageOnFail(R.drawable.mmmusic_default_icon)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.considerExifParams(true)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();
	/**
	 * With a menu listener each row's more button is wired up; the other constructor leaves the
	 * listener null, which hides the button.
	 */
	public PlaylistAdapter(Context context, int layoutId,
			View.OnClickListener menuOnClickListener,
			List<PlaylistInfo> mPlaylistInfos) {
		mContext = context;
		layoutID = layoutId;
		this.menuOnClickListener = menuOnClickListener;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mPlaylistInfos = mPlaylistInfos;
	}

	public PlaylistAdapter(Context context, int layoutId,
			List<PlaylistInfo> mPlaylistInfos) {
		mContext = context;
		layoutID = layoutId;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mPlaylistInfos = mPlaylistInfos;
	}

	/**
	 * Swaps the list and rebinds the visible rows.
	 */
	public void changeList(List<PlaylistInfo> mPlaylistInfos) {
		this.mPlaylistInfos = mPlaylistInfos;
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return mPlaylistInfos.size();
	}

	public Object getItem(int position) {
		return mPlaylistInfos.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View newView() {
		View mView = inflater.inflate(layoutID, null);
		ViewHolder vh = new ViewHolder();
		vh.playlist_image = (RoundedImageView) mView
				.findViewById(R.id.playlist_image);
		vh.playlist_image1 = (RoundedImageView) mView
				.findViewById(R.id.playlist_image1);
		vh.title = (TextView) mView.findViewById(R.id.title);
		vh.title1 = (TextView) mView.findViewById(R.id.title1);
		vh.more = (ImageView) mView.findViewById(R.id.more);
		// Stored under the R.id.playlist key, which getView uses to read it back.
		mView.setTag(R.id.playlist, vh);

		return mView;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		PlaylistInfo mPlaylistInfo;

		if (convertView == null) {
			convertView = newView();
		}
		mPlaylistInfo = (PlaylistInfo) getItem(position);

		ViewHolder itemView = (ViewHolder) convertView
				.getTag(R.id.playlist);
		String name = mPlaylistInfo.getName();
		// The song count is followed by a localized suffix from resources.
		itemView.title1.setText(mPlaylistInfo.getNum()+mContext.getString(R.string.mmmusic_local_shou));
		// The tag gives the shared listener the row's position.
		if (menuOnClickListener != null) {
			itemView.more.setOnClickListener(menuOnClickListener);
			itemView.more.setTag(position);
		}else{
			itemView.more.setVisibility(View.GONE);
		}
		if (mPlaylistInfo.getId().equals(MediaApplication.LOVEPLAYLIST)) {
			itemView.playlist_image
					.setImageResource(R.drawable.mmmusic_playlist_love_default);
			itemView.playlist_image1.setVisibility(View.VISIBLE);
			itemView.title.setText(mContext.getString(R.string.local_mylove));
		} else {
			itemView.playlist_image1.setVisibility(View.GONE);
			// A name equal to the text "null" falls back to showing the id.
			if (name.equals("null")) {
				itemView.title.setText(mPlaylistInfo.getId());
			} else {
				itemView.title.setText(mPlaylistInfo.getName());
			}
		}
		// Runs on every bind after the title branch, so it can replace the love icon set above.
		String url = LocalUtil.getImageUrl(mContext, mPlaylistInfo.getId());
		if(!TextUtils.isEmpty(url)){
			if(url.startsWith("RES:")){
				// After the prefix is dropped, the rest is parsed as an int resource id; a
				// non-number throws NumberFormatException.
				itemView.playlist_image.setImageResource(Integer.parseInt(url.replace("RES:","")));
			}else if(url.startsWith("/")){
				File mFile =new File(url);
				// When the file is gone, the row gets the default icon for its kind and the stored
				// path is set to null.
				if(mFile.exists()){
					itemView.playlist_image.setImageBitmap(BitmapFactory.decodeFile(url));
				}else{
					itemView.playlist_image.setImageResource(mPlaylistInfo.getId().equals(MediaApplication.LOVEPLAYLIST) ? R.drawable.mmmusic_playlist_love_default : R.drawable.mmmusic_default_icon);
					String sql = "update playlist set mPicPath =null where _id = "+mPlaylistInfo.getId();
					new MyDatabaseUtils(mContext).execSql(sql);
				}
			}else if(url.startsWith("http")){
				// Remote images go through the shared loader with the default icon as placeholder.
				BasicImageManager.getInstance().displayImage(url, itemView.playlist_image,options);
			}
		}else{
			// With no url, the love playlist keeps its own icon and other playlists get the
			// default, which overwrites any image from a recycled row.
			if (mPlaylistInfo.getId().equals(MediaApplication.LOVEPLAYLIST)) {
				itemView.playlist_image
						.setImageResource(R.drawable.mmmusic_playlist_love_default);
			}else{
				itemView.playlist_image
				.setImageResource(R.drawable.mmmusic_default_icon);
			}
		}
		return convertView;
	}

	//ViewHolder
	private class ViewHolder {
		RoundedImageView playlist_image;
		RoundedImageView playlist_image1;
		TextView title;
		TextView title1;
		ImageView more;
	}

	/**
	 * Built with the no-argument constructor, so it handles messages on the looper of the thread
	 * that created the adapter. Message 1 carries a Msg with an image view and id, and a new
	 * thread resolves the url and posts message 2 back, which keeps the lookup off this thread.
	 */
	Handler mHander = new Handler() {
		@Override
		public void handleMessage(final android.os.Message msg) {
			if (msg.what == 1) {
				final Msg mMsg = (Msg) msg.obj;
				new Thread(new Runnable() {
					@Override
					public void run() {
						if(null != mMsg){
							String url = LocalUtil.getImageUrl(mContext,
									mMsg.id);
							android.os.Message msg = new android.os.Message();
							msg.obj = new Msg(mMsg.playlist_image,url,mMsg.id);
							msg.what = 2;
							mHander.sendMessage(msg);
						}
					}
				}).start();
			} else if (msg.what == 2) {
				// Applies the url in the same order as getView: resource, then local file, then
				// http. A missing file only clears the stored path and leaves the view's image as
				// it was.
				Msg mMsg = (Msg) msg.obj;
				if(null != mMsg){
					if(!TextUtils.isEmpty(mMsg.url)){
						if(mMsg.url.startsWith("RES:")){
							mMsg.playlist_image.setImageResource(Integer.parseInt(mMsg.url.replace("RES:","")));
						}else if(mMsg.url.startsWith("/")){
							File mFile =new File(mMsg.url);
							if(mFile.exists()){
								mMsg.playlist_image.setImageBitmap(BitmapFactory.decodeFile(mMsg.url));
							}else{
								String sql = "update playlist set mPicPath =null where _id = "+mMsg.id;
								new MyDatabaseUtils(mContext).execSql(sql);
							}
						}else if(mMsg.url.startsWith("http")){
							BasicImageManager.getInstance().displayImage(mMsg.url, mMsg.playlist_image,options);
						}
					}else{
						// The comparison starts from the constant, so a null id gives the default
						// icon.
						if (MediaApplication.LOVEPLAYLIST.equals(mMsg.id)) {
							mMsg.playlist_image
									.setImageResource(R.drawable.mmmusic_playlist_love_default);
						}else{
							mMsg.playlist_image
							.setImageResource(R.drawable.mmmusic_default_icon);
						}
					}
				}
			}
		}
	};
}
