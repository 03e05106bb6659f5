/*
 * Shows one row per top-list type string. Each bind sets the row's fixed icon and type name, then
 * asynchronously requests that type's top list. When the reply arrives, the listener fills up to
 * three song lines and marks their number indicators visible. It also wires the play button to
 * play the returned songs and open the playback screen, and the row click to open the detail
 * fragment with the type and a wide image. The holder's type field ties each reply to the binding
 * that made it, so replies meant for a recycled row are dropped.
 */
package com.miraro.music.onlinemusic.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.music.model.Music;
import com.baidu.music.model.MusicList;
import com.baidu.music.model.TopListDescriptionList;
import com.baidu.music.onlinedata.OnlineManagerEngine;
import com.baidu.music.onlinedata.TopListManager;
import com.miraro.music.R;
import com.miraro.music.common.view.RoundedImageView;
import com.miraro.music.discovery.activity.CPMediaPlaybackActivity;
import com.miraro.music.main.baseclass.CPBaseActivity;
import com.miraro.music.main.utils.CPFragmentManager;
import com.miraro.music.onlinemusic.activity.OnlineTopListDetailActivity;
import com.miraro.music.onlinemusic.utils.OnlineFunctionUtils;
import com.miraro.music.player.PlayUtils;
import com.miraro.music.utils.MusicUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class OnlineTopListAdapter extends BaseAdapter{

	//mapping the type and icon
	private static int[] mRes = new int[]{
		R.drawable.top_refresh,
		R.drawable.top_500,
		R.drawable.top_billboard,
		R.drawable.top_movie,
		R.drawable.top_ktv,
		R.drawable.top_rock,
		R.drawable.top_fast_chinese,
		R.drawable.top_fast_western,
		R.drawable.top_jazz,
		R.drawable.top_balladry
	};
	
	/**
	 * The wide variant of each icon, in the same order as mRes; it is passed to the detail screen
	 * when a row is clicked.
	 */
	private static int[] mResWidth = new int[]{
    	R.drawable.top_refresh_width,
    	R.drawable.top_500_width,
    	R.drawable.top_billboard_width,
    	R.drawable.top_movie_width,
    	R.drawable.top_ktv_width,
    	R.drawable.top_rock_width,
    	R.drawable.top_fast_chinese_width,
    	R.drawable.top_fast_western_width,
    	R.drawable.top_jazz_width,
    	R.drawable.top_balladry_width
	};
	
	/**
	 * type records which top-list type the row was last bound to; replies are compared against it.
	 */
	private class ViewHolder{
		RoundedImageView iconView;
		TextView txtType;
		ImageView btnPlay;
	    TextView txtSong1;
	    TextView txtSong2;
	    TextView txtSong3;

	    TextView indicator1;
	    TextView indicator2;
	    TextView indicator3;
		
		String type;
	}
	List<Music> musicList;
	private Context mContext;
	private LayoutInflater mInflater;
	private String[] mTypes;
	DisplayImageOptions options;
	/**
	 * The types array is kept by reference. Its length sets the row count, and its order decides
	 * each row's icon.
	 */
	public OnlineTopListAdapter(Context context, String[] types) {
		super();
		this.mContext = context;
		this.mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mTypes = types;
		options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.albumart_mp_unknown)
        .showImageForEmptyUri(R.drawable.albumart_mp_unknown)
        .showImageOnFail(R.drawable.albumart_mp_unknown)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
	}
	
	@Override
	public int getCount() {
		return (mTypes == null) ? 0 : mTypes.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	//View cached
	private ViewHolder initView(View view, int position){
		ViewHolder mHolder;
		if(view == null){
			mHolder = null;
		}else{
			
			mHolder = new ViewHolder();
			mHolder.iconView = (RoundedImageView)view.findViewById(R.id.top_list_icon);
		    mHolder.txtSong1 = (TextView)view.findViewById(R.id.top_music_1);
		    mHolder.txtSong2 = (TextView)view.findViewById(R.id.top_music_2);
		    mHolder.txtSong3 = (TextView)view.findViewById(R.id.top_music_3);
		    mHolder.txtType = (TextView)view.findViewById(R.id.top_list_type);
		    mHolder.btnPlay = (ImageView)view.findViewById(R.id.btn_play);
		    mHolder.indicator1 = (TextView)view.findViewById(R.id.number_indicator_1);
		    mHolder.indicator2 = (TextView)view.findViewById(R.id.number_indicator_2);
		    mHolder.indicator3 = (TextView)view.findViewById(R.id.number_indicator_3);
			mHolder.type = mTypes[position];
		}
		return mHolder;
	}
	
	//Resources init
	private void initHolderResources(String type, ViewHolder holder){
		// The type always comes from mTypes here, so the lookup finds an index and mRes is read at
		// that index.
		int position = type2Position(type);
		holder.iconView.setImageResource(mRes[position]);
		
		holder.txtType.setText(OnlineFunctionUtils.getTypeName(type, mContext));
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup root) {
		View view = convertView;
		String type = mTypes[position];
		ViewHolder mHolder;
		if(view == null){
			view = mInflater.inflate(R.layout.mmmusic_online_top_list_item, null);
			//init view
			mHolder = initView(view, position);
			view.setTag(mHolder);
		}else{
			mHolder = (ViewHolder) view.getTag();
		}
		//init view resources and request the top list
		requestTopList(type, mHolder, view);
		return view;
	}
	
	/**
	 * A linear search that returns the first matching index. A null, empty or absent type gives
	 * -1. For example, a type equal to the third entry gives 2.
	 */
	private int type2Position(String type){
		int pos = -1;
		if(type == null || "".equals(type)){
			return pos;
		}
		for(int i = 0 ; i < mTypes.length ; i ++ ){
			if(type.equals(mTypes[i])){
				pos = i;
				break;
			}
		}
		return pos;
	}
	private void requestTopList(final String type, final ViewHolder holder, final View cellRoot){
		initHolderResources(type, holder);
		// The type is stored before the request starts, so a later rebind of the same row
		// overwrites it and causes the earlier reply to be ignored.
		holder.type = type;
		// The listener writes into the holder and row captured here, unless the row has been
		// bound to another type by the time the reply comes.
		TopListManager.TopListListener listener = new TopListManager.TopListListener(){
			
			@Override
			public void onGetDescriptionList(TopListDescriptionList descList) {
			}

			@Override
			public void onGetTopList(MusicList musicList) {
				// A null reply, or a reply for a row now bound to another type, leaves the row
				// untouched.
				if(musicList == null || !type.equals(holder.type)){
					
				}else{
					String mType = musicList.getType();
					final int position = type2Position(mType);
					if(musicList.mItems == null || musicList.mItems.size() == 0){
						return ;
					}
					final List<Music> mMusics = musicList.mItems;
					TextView txtSong1 = holder.txtSong1;
					TextView txtSong2 = holder.txtSong2;
					TextView txtSong3 = holder.txtSong3;
					TextView[] songs = new TextView[]{txtSong1, txtSong2, txtSong3};
					TextView[] indicators = new TextView[]{holder.indicator1, holder.indicator2, holder.indicator3};
					// Fills at most three lines: with 10 songs it writes indices 0, 1 and 2 and
					// breaks at 2, and with two songs only the first two lines are set.
					for(int i = 0 ; i < (mMusics.size()); i ++){
						Music tmp = mMusics.get(i);
						String str = " ";
						String title = tmp.mTitle;
						String artist = tmp.mArtist;
						
						// Each line reads as a space, then the title, a hyphen and the artist; for
						// example, " Title-Artist".
						str += title + "-" + artist;
						songs[i].setText(str);
						indicators[i].setVisibility(View.VISIBLE);
						// only the first three songs are shown
						if(i == 2){
							break;
						}
					}
					
					holder.btnPlay.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Plays every song in the reply starting at index 0. The playback
							// screen opens only when the service exists and reports an audio id
							// other than -1.
							PlayUtils.playAll(mContext, mMusics, 0);
				        	
				        	try {
								if (MusicUtils.sService != null && MusicUtils.sService.getAudioId() != -1) {
									Intent intent = new Intent(mContext, CPMediaPlaybackActivity.class);
									mContext.startActivity(intent);
									((Activity)mContext).overridePendingTransition(R.anim.mmmusic_slide_in_from_right,
											R.anim.mmmusic_slide_out_to_right);
								}
							} catch (RemoteException e) {
								e.printStackTrace();
							}
				        	
						}
					});
					//go top list detail
					cellRoot.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        	final Bundle bundle = new Bundle();
                        	bundle.putString("top_list_type", type);
                        	// The position comes from the reply's own type, not from the row, and
                        	// selects the wide icon passed to the detail screen.
                        	bundle.putInt("top_list_img", mResWidth[position]);
                            CPFragmentManager.getInstance((CPBaseActivity)mContext).startFragment(OnlineTopListDetailActivity.class, bundle);
                        }
                    });
				}
			}
		};
		//request the top list asynchronously
		OnlineManagerEngine.getInstance(mContext).getTopListManager(mContext).getTopListAsync(mContext, type, 1, 10, listener);
	}

	
}
