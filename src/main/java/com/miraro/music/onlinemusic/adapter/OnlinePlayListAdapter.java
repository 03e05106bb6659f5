/*
 * Lays out a flat list of playlist items as rows of three cells, so one list row shows up to three
 * playlists. getCount rounds the item count up to whole rows. getView inflates a row once, keeps
 * its cell views in a ViewHolder stored as the row's tag, and reuses that holder for recycled
 * rows. Each time a row is bound, initViewHolder maps the row to items position*3 to position*3+2.
 * It fills titles, tags and cover images, and attaches a click handler that opens the playlist
 * detail fragment. changeDataSet swaps the backing list and asks the list view to redraw.
 */
package com.miraro.music.onlinemusic.adapter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.music.model.PlaylistItems;
import com.miraro.music.R;
import com.miraro.music.common.view.RoundedImageView;
import com.miraro.music.main.baseclass.CPBaseActivity;
import com.miraro.music.main.logic.ImageManager.BasicImageManager;
import com.miraro.music.main.utils.CPFragmentManager;
import com.miraro.music.onlinemusic.activity.OnlinePlaylistDetailActivity;
import com.miraro.music.onlinemusic.utils.OnlineFunctionUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class OnlinePlayListAdapter extends BaseAdapter{

	//view holder
	private class ViewHolder{
		LinearLayout itemRoot;
		LinearLayout[] layers = new LinearLayout[3];
		RoundedImageView[] iconViews = new RoundedImageView[3];
		TextView[] titleViews = new TextView[3];
		TextView[] tagViews = new TextView[3];
		public ViewHolder(int num) {
		}
		
	}
	private List<PlaylistItems> mPlayLists;
	private Context mContext;
	private LayoutInflater mInflater;
	private DisplayImageOptions options;
	
	/**
	 * The list is kept by reference and may be null, in which case getCount reports no rows. The
	 * image options show the default poster for an empty URI or a failed load, and cache in memory
	 * and on disk.
	 */
	public OnlinePlayListAdapter(Context context, List<PlaylistItems> playLists) {

		super();
		Log.d("ly_debug_online_list", "OnlinePlayListsAdapter() and will update UI");
		mPlayLists = playLists;
		mContext = context;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.mmmusic_default_poster_big).showImageOnFail(R.drawable.mmmusic_default_poster_big)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true).build();
	}
	/**
	 * Builds the same three-cell row as getView, with the same margins, but keeps no holder and
	 * sets no tag on the row.
	 */
	public View initView(){
		//root layer
		LinearLayout v = (LinearLayout)mInflater.inflate(R.layout.online_play_list_item_type_2_root, null);
		
		LinearLayout mLayoutItem = (LinearLayout)v.findViewById(R.id.playlist_layer_root);
		//three layers

		// horizontal spacing
		int paddingsPx = OnlineFunctionUtils.dip2px(mContext, 320);
		int paddingLeft = OnlineFunctionUtils.dip2px(mContext, 16);
		// The middle cell gets this margin on both sides. For example, if getWindowSize returns
		// 1080 as its first element and dip2px(320) returns 960, each side gets (1080 - 960) / 2 =
		// 60 px.
		int paddings = (OnlineFunctionUtils.getWindowSize(mContext)[0] - paddingsPx) / 2;
		for(int i = 0 ; i < 3 ; i++){
			LinearLayout mView = (LinearLayout)mInflater.inflate(R.layout.mmmusic_online_play_list_item_type_2, null);
			RoundedImageView view = (RoundedImageView)mView.findViewById(R.id.item_play_list_icon);
			TextView view1 = (TextView)mView.findViewById(R.id.item_play_list_description);
			TextView view2 = (TextView)mView.findViewById(R.id.item_play_list_recomander);
			LinearLayout.LayoutParams mParamsView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mParamsView.width = OnlineFunctionUtils.dip2px(mContext, 96);
			// Only the first cell gets the fixed left margin, the middle cell gets the computed
			// margin on both sides, and the third cell gets no margins.
			if(i == 1){
				mParamsView.leftMargin = paddings;
				mParamsView.rightMargin = paddings;
			}else if(i == 0){
				mParamsView.leftMargin = paddingLeft;
			}
			mView.setLayoutParams(mParamsView);
			
			mLayoutItem.addView(mView, mParamsView);
		}
		
		return v;
	}
	/**
	 * Builds the detail Bundle at bind time, so the handler keeps this item's values even after
	 * the row is recycled. Each missing or empty title, tag or id becomes "UNKNOW".
	 */
	private void setGoDetail(View view, final PlaylistItems item)
    {
        final Bundle bundle = new Bundle();
        String title = item.getTitle();
        if(title == null || "".equals(title))
        {
            title = "UNKNOW";
        }
        bundle.putString("play_list_title", title);
        String tag = item.getTag();
        if(tag == null || "".equals(tag))
        {
            tag = "UNKNOW";
        }
        bundle.putString("play_list_tag", tag);
        // The cover URL uses getPic_w300 first and falls back to getPic_300 when that is null or
        // empty.
        String url = item.getPic_w300();
        if(url == null || "".equals(url))
        {
            url = item.getPic_300();
        }
        if(url == null || "".equals(url))
        {
            url = "UNKNOW";
        }
        bundle.putString("play_list_url", url);
        String id = item.getListid();
        if(id == null || "".equals(id))
        {
            id = "UNKNOW";
        }
        bundle.putString("play_list_id", id);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter's context is cast to CPBaseActivity here, so the adapter must be
                // created with such an activity, or a click throws ClassCastException.
                CPFragmentManager.getInstance((CPBaseActivity)mContext).startFragment(OnlinePlaylistDetailActivity.class, bundle);
            }
        });
    }
	
	@Override
	public int getCount() {
		// A trailing partial row counts. For example, 10 items give 4 rows.
		return (mPlayLists == null || mPlayLists.size() == 0) ? 0 : (mPlayLists.size() + 2) / 3;
	}

	/**
	 * Returns the row position itself, not a PlaylistItems object.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
		ViewHolder mHolder = null;
		//need cache
		if(view == null){
			LinearLayout v = (LinearLayout)mInflater.inflate(R.layout.online_play_list_item_type_2_root, null);
			
			LinearLayout mLayoutItem = (LinearLayout)v.findViewById(R.id.playlist_layer_root);
			//three layers
			// horizontal spacing
			int paddingsPx = OnlineFunctionUtils.dip2px(mContext, 320);
			int paddingLeft = OnlineFunctionUtils.dip2px(mContext, 16);
			// Same spacing rule as initView: the margin is half of whatever the screen width
			// leaves beyond 320 dp.
			int paddings = (OnlineFunctionUtils.getWindowSize(mContext)[0] - paddingsPx) / 2;
			mHolder = new ViewHolder(3);
			mHolder.itemRoot = mLayoutItem;
			for(int i = 0 ; i < 3 ; i++){
				LinearLayout mView = (LinearLayout)mInflater.inflate(R.layout.mmmusic_online_play_list_item_type_2, null);
				RoundedImageView rImageView = (RoundedImageView)mView.findViewById(R.id.item_play_list_icon);
				TextView mDescript = (TextView)mView.findViewById(R.id.item_play_list_description);
				TextView mRecommander = (TextView)mView.findViewById(R.id.item_play_list_recomander);
				mHolder.iconViews[i] = rImageView;
				mHolder.titleViews[i] = mDescript;
				mHolder.tagViews[i] = mRecommander;
				
				LinearLayout.LayoutParams mParamsView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				mParamsView.width = OnlineFunctionUtils.dip2px(mContext, 96);
				if(i == 1){
					mParamsView.leftMargin = paddings;
					mParamsView.rightMargin = paddings;
				}else if(i == 0){
					mParamsView.leftMargin = paddingLeft;
				}
				mView.setLayoutParams(mParamsView);
				mHolder.layers[i] = mView;
				mLayoutItem.addView(mView, mParamsView);
				v.setTag(mHolder);
			}
			view = v;
		}else{
			mHolder = (ViewHolder) view.getTag();
		}
		// Binding runs for new and recycled rows alike, so every cell is overwritten or hidden and
		// no stale content from another row remains.
		initViewHolder(mHolder, position);
		return view;
	}
	
	private void initViewHolder(ViewHolder mHolder, int position){
		// For example, row 2 reads items 6, 7 and 8. Cells past the end of the list are hidden.
		int index = position * 3;
		for(int i = 0 ; i < 3 ; i ++){
			// INVISIBLE keeps the cell's space, so the cells in a short last row stay in their
			// columns. For example, 10 items give row 3 one visible cell and two hidden ones.
			mHolder.layers[i].setVisibility(index < mPlayLists.size() ? View.VISIBLE : View.INVISIBLE);
			if(index >= mPlayLists.size()){
				continue;
			}
			// The post-increment moves the index to the next item for the next cell.
			PlaylistItems mItem = mPlayLists.get(index ++ );
			mHolder.titleViews[i].setText(mItem.getTitle());
			mHolder.tagViews[i].setText(mItem.getTag());
			String url = mItem.getPic_w300();
			int width = mHolder.iconViews[i].getWidth();
			int height = mHolder.iconViews[i].getHeight();
			mHolder.iconViews[i].setTag(url);
			setGoDetail(mHolder.iconViews[i], mItem);
			// The same shared options apply to every cell, so a missing or failing cover shows the
			// default poster.
			BasicImageManager.getInstance().displayImage(url, mHolder.iconViews[i], options);
		}
	}
	
	/**
	 * Replaces the list reference, so later rows read from the new list; passing null empties the
	 * view through getCount.
	 */
	public void changeDataSet(List<PlaylistItems> items){	
		mPlayLists = items;
		notifyDataSetChanged();
	}
	
}
