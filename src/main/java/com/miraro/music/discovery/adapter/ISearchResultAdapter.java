package com.miraro.music.discovery.adapter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miraro.music.common.view.RoundedImageView;
import com.miraro.music.discovery.common.CPSearchResultData;

/**
 * Base of the song, artist and album result adapters of one search page. Each shows a local and
 * an online section, each with a tag row, and marks the query inside the titles.
 */
public abstract class ISearchResultAdapter extends BaseAdapter {

    /** Colour of the query inside a title. */
    public static final int HIGHLIGHT_COLOR = 0xff19c37d;

    /** Query the shown results belong to. */
    protected String mQueryKey;

    /** Appends a further page of results (local when its online count is negative). */
    public abstract void notifyListDataAdd(CPSearchResultData data);

    /** Replaces the results; null clears both sections. */
    public abstract void notifyListDataChange(CPSearchResultData data);

    /** A row of the list was clicked; position counts the tag rows. */
    public abstract void onItemClick(int position);

    /**
     * Colours every occurrence of key in title, ignoring case: "Love Me Do" with "lo" colours
     * "Lo". An empty key or title is left as it is.
     */
    public static void highlightHotTitle(SpannableString title, String key) {
        if (title == null || TextUtils.isEmpty(key)) {
            return;
        }
        String text = title.toString();
        int length = key.length();
        int start = 0;
        while (start + length <= text.length()) {
            if (text.regionMatches(true, start, key, 0, length)) {
                title.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), start, start + length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start += length;
            } else {
                start++;
            }
        }
    }

    public static class LocalTagViewHolder {
        public TextView mText;
    }

    public static class OnlineTagViewHolder {
        public TextView mText;
    }

    public static class LocalListViewHolder {
        public RoundedImageView mImage;
        public ImageView mMenu;
        public TextView mTitle;
        public TextView mSubTitle;
    }

    public static class OnlineListViewHolder {
        public RoundedImageView mImage;
        public ImageView mMenu;
        public TextView mTitle;
        public TextView mSubTitle;
    }
}
