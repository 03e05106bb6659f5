/*
 * Feeds a list of suggestion strings to an Android list or drop-down view, one text row per
 * string. getView reuses a row through the ViewHolder kept in its tag; otherwise it inflates the
 * history list-item layout and caches its icon and text views in a new holder. The right-hand icon
 * is hidden on every row, so only the text shows.
 */
package com.miraro.music.discovery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miraro.music.R;

import java.util.ArrayList;

public class SearchSuggestAdapter extends BaseAdapter {
	
	private ArrayList<String> mList;
	private Context mContext;
	
	public SearchSuggestAdapter(Context context,ArrayList<String> dropDownList){
		mList=dropDownList;
		mContext=context;
	}

	@Override
	public int getCount() {
		// A null list is shown as empty instead of throwing.
		return mList==null?0:mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView != null &&convertView.getTag()!=null){			
			holder = (ViewHolder)convertView.getTag();
		}
		else{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mmmusic_search_history_listitem, null);
			holder = new ViewHolder();
			holder.mDeleteView = (ImageView)convertView.findViewById(R.id.common_listitem_righticon);
			holder.mTextView = (TextView)convertView.findViewById(R.id.common_listitem_text);
			// The view of the last row is left untagged, so it is never reused
			if(position!=(mList.size()-1)){
			   convertView.setTag(holder);
			}
		}
		// Hidden on fresh and reused rows alike, so a recycled view never shows the icon.
		holder.mDeleteView.setVisibility(View.GONE);
		String text=mList.get(position);
		holder.mTextView.setText(text);
		return convertView;
	}
	
	private static class ViewHolder {
		ImageView mDeleteView;
		TextView mTextView;
	}
}
