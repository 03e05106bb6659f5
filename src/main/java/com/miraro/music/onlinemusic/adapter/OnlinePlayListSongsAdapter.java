/*
 * Shows one list row per song of a playlist, with the song's title and artist. getView uses the
 * usual holder pattern: it inflates a row once, keeps its two text views in the row's tag, and
 * rebinds them from the song at the requested position. changeDataSet replaces the song list and
 * refreshes the view.
 */
package com.miraro.music.onlinemusic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.music.model.Music;
import com.miraro.music.R;

import java.util.List;

/**
 * item in playlist details
 */
public class OnlinePlayListSongsAdapter extends BaseAdapter{

	private Context mContext;
	private List<Music> mMusics;
	private LayoutInflater mInflater;
	private class ViewHolder{
		TextView songTitle;
		TextView songArtist;
	}
	
	/**
	 * The song list is kept by reference, and null is allowed; getCount then returns 0, so getView
	 * is not asked for rows.
	 */
	public OnlinePlayListSongsAdapter(Context context, List<Music> musicList) {
		mContext = context;
		mMusics = musicList;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return (mMusics == null) ? 0 : mMusics.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the Music object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	 public void changeDataSet(List<Music> items){	
	        mMusics = items;
	        notifyDataSetChanged();
	    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder mHolder;
		if(view == null){
			mHolder = new ViewHolder();
			view = mInflater.inflate(R.layout.mmmusic_online_play_list_song_item, null);
			TextView mTitle = (TextView)view.findViewById(R.id.song_name);
			TextView mSinger = (TextView)view.findViewById(R.id.song_singer);
			mHolder.songArtist = mSinger;
			mHolder.songTitle = mTitle;
			view.setTag(mHolder);
		}else{
			mHolder = (ViewHolder) view.getTag();
		}
		// The position is always within 0 to size - 1, because the count comes from the same list.
		Music music = mMusics.get(position);
		mHolder.songTitle.setText(music.mTitle);
		mHolder.songArtist.setText(music.mArtist);
		
		return view;
	}
	
}
