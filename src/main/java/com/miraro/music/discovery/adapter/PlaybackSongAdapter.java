/*
 * Shows a list of Music items as plain numbered title rows, reusing the search-history row layout
 * with its right-hand icon hidden. changeData swaps in a new list reference and redraws, and
 * getListData returns that same reference.
 */
package com.miraro.music.discovery.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.music.model.Music;
import com.miraro.music.R;

import java.util.List;

public class PlaybackSongAdapter extends BaseAdapter {

    private List<Music> mList;
    private Context mContext;

     public PlaybackSongAdapter(Context context, List<Music> mData) {
         mList = mData;
         mContext = context;
     }

    public List<Music> getListData() {
        return mList;
    }

     public void changeData(List<Music> mData) {
         mList = mData;
         notifyDataSetChanged();
     }

     public int getCount() {
         return (mList == null) ? 0 : mList.size();
     }

     public Object getItem(int index) {
         return (mList == null) ? null : mList.get(index);
     }

     public long getItemId(int index) {
         return index;
     }

     public View getView(final int position, View convertView, final ViewGroup parent) {
         final View result;
         ViewHolder holder;

         // A recycled view is reused only when it carries a holder tag; any other view is replaced
         // by a freshly inflated row.
         if (convertView != null && convertView.getTag() != null) {
             result = convertView;
                holder = (ViewHolder) result.getTag();
         } else {
             result = LayoutInflater.from(mContext).inflate(R.layout.mmmusic_search_history_listitem, null);
                holder = new ViewHolder();
                holder.mDeleteView = (ImageView) result.findViewById(R.id.common_listitem_righticon);
                holder.mTextView = (TextView) result.findViewById(R.id.common_listitem_text);
                // The row built for the last position gets no tag, so if it is recycled later the
                // check above rejects it and a new row is inflated.
                if (position != (mList.size() - 1)) {// last line is not tagged for reuse
                result.setTag(holder);
             }
         }
         holder.mDeleteView.setVisibility(View.GONE);

         final Music m = mList.get(position);

            // Text is white at alpha 230. For position 2 the row reads "3   " followed by the
            // title.
            holder.mTextView.setTextColor(Color.argb(230, 255, 255, 255));
            holder.mTextView.setText((position+1)+"   "+ m.mTitle);
         return result;
     }

    private static class ViewHolder {
        ImageView mDeleteView;
        TextView mTextView;
    }


}
