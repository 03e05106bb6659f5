/*
 * Feeds a sectioned artist list for search results: a local section and an online section, each
 * led by a title row, filled from CPSearchResultData objects that the search flow pushes in.
 * notifyListDataAdd appends a further page of results to a section, and notifyListDataChange
 * replaces a section. Both refresh mQueryKey from SearchMusicManager so that the query text is
 * highlighted in artist names. getCount, getItem, getItemId and getItemViewType all map a flat
 * list position onto the same row layout. getView, the bind methods and onItemClick rely on that
 * mapping to choose the row kind and find the artist behind a position.
 */
package com.miraro.music.discovery.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.music.model.Artist;
import com.miraro.music.R;
import com.miraro.music.common.view.RoundedImageView;
import com.miraro.music.discovery.activity.ArtistDetailsActivity;
import com.miraro.music.discovery.common.CPArtist;
import com.miraro.music.discovery.common.CPSearchResultData;
import com.miraro.music.discovery.net.SearchMusicManager;
import com.miraro.music.discovery.utils.PlaybackUtils;
import com.miraro.music.main.baseclass.CPBaseActivity;
import com.miraro.music.main.logic.ImageManager.BasicImageManager;
import com.miraro.music.main.utils.CPFragmentManager;
import com.miraro.music.mymusic.activity.SongsActivityLoader;
import com.miraro.music.utils.StatisticUtils;

import java.util.List;

/*
 * Description:提供歌手的显示布局的Adapter
 */
public class SearchArtistResultAdapter extends ISearchResultAdapter {
    /**
     * Local and online results. Either may be null, and a null or empty list hides its section
     * together with its title row. They may be the very list object taken from a search result,
     * which addList then grows in place.
     */
    List<CPArtist> mLocalData;
    List<CPArtist> mOnlineData;
    /**
     * Title row texts; the constructor replaces these literals with string resources.
     */
    private String mLocalTagHint = "Local Artists";
    private String mOnlineTagHint = "Online Artist";
    private LayoutInflater inflater;

    /**
     * View tag keys for each row view: TAG_ID stores the row's view type and VIEW_ID stores its
     * holder, so getView can tell whether a recycled view fits.
     */
    private static final int TAG_ID = R.id.common_tagid_3;
    private static final int VIEW_ID = R.id.common_viewid_3;
    private int mFilter = 0;
    private Context mContext;

    /**
     * The context must be able to supply the layout inflater and strings; onItemClick also casts
     * it to CPBaseActivity.
     */
    public SearchArtistResultAdapter(Context context) {
        super();
        mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLocalTagHint = mContext.getString(R.string.search_local_artists);
        mOnlineTagHint = mContext.getString(R.string.search_online_artists);
    }

    /**
     * The sign of the online count picks the section: zero or more means an online result, and a
     * negative count means a local one. The first page for a section is stored as it is. Later
     * pages go through addList, which skips null, nameless and already contained artists. A null
     * searchResult leaves the data, the query key and the list untouched.
     */
    @Override
    public void notifyListDataAdd(CPSearchResultData searchResult) {
        if (searchResult != null) {
            if (searchResult.getOnlineSearchResultCount() >= 0) {
                List<CPArtist> OnlineData = searchResult.mArtist;
                if (null == mOnlineData) {
                    mOnlineData = OnlineData;
                } else if (OnlineData != null) {
                    addList(mOnlineData, OnlineData, true);
                }
            } else {
                List<CPArtist> LocalData = searchResult.mArtist;
                if (null == mLocalData) {
                    mLocalData = LocalData;
                } else if (LocalData != null) {
                    addList(mLocalData, LocalData, false);
                }
            }
            mQueryKey = SearchMusicManager.getInstance(mContext).getLastQuery();
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces a section wholesale instead of merging it, using the same sign rule as
     * notifyListDataAdd. A null result empties both sections in place, so every row disappears and
     * getCount returns 0.
     */
    @Override
    public void notifyListDataChange(CPSearchResultData searchResult) {
        if (searchResult != null) {
            if (searchResult.getOnlineSearchResultCount() >= 0) {
                mOnlineData = searchResult.mArtist;
            } else {
                mLocalData = searchResult.mArtist;
            }
            notifyDataSetChanged();
        } else {
            if (mLocalData != null) {
                mLocalData.clear();
            }
            if (mOnlineData != null) {
                mOnlineData.clear();
            }
        }
        mQueryKey = SearchMusicManager.getInstance(mContext).getLastQuery();
        notifyDataSetChanged();
    }

    /**
     * Each non-empty section adds its size plus one for its title row. For example, 3 local and 2
     * online artists give (3 + 1) + (2 + 1) = 7 rows. With no data the count is 0.
     */
    @Override
    public int getCount() {
        int count = 0;
        int onlineCount = 0, localCount = 0;
        if (mLocalData != null && mLocalData.size() > 0) {
            localCount = mLocalData.size() + 1;
        }

        if (mOnlineData != null && mOnlineData.size() > 0) {
            onlineCount = mOnlineData.size() + 1;
        }
        count = localCount + onlineCount;
        return count;
    }

    /**
     * Title rows yield the position boxed as an Integer, and artist rows yield the CPArtist. With
     * 3 local and 2 online artists, position 0 is the local title and positions 1 to 3 are local
     * items 0 to 2. Position 4 is the online title, and positions 5 and 6 map to online indexes 5
     * - 5 = 0 and 1. Positions past the end also yield an Integer instead of throwing.
     */
    @Override
    public Object getItem(int position) {
        Object object = null;
        if (mLocalData != null && mLocalData.size() > 0 && mOnlineData != null && mOnlineData.size() > 0) {
            if (position == 0) {
                object = Integer.valueOf(position);
            } else if (position <= mLocalData.size()) {
                object = mLocalData.get(position - 1);
            } else if (position == mLocalData.size() + 1) {
                object = Integer.valueOf(position);
            } else {
                // Online items begin two rows after the local items start: one row for the local
                // title and one for the online title, so the first online item sits at local size
                // + 2.
                int start = mLocalData.size() + 1 + 1;
                int onlinePos = position - start;
                if (onlinePos >= mOnlineData.size()) {
                    object = Integer.valueOf(position);
                } else {
                    object = mOnlineData.get(onlinePos);
                }
            }
        } else if (mLocalData != null && mLocalData.size() > 0) {
            if (position == 0) {
                object = Integer.valueOf(position);
            } else if (position - 1 >= mLocalData.size()) {
                object = Integer.valueOf(position);
            } else {
                object = mLocalData.get(position - 1);
            }
        } else if (mOnlineData != null && mOnlineData.size() > 0) {
            if (position == 0) {
                object = Integer.valueOf(position);
            } else if (position - 1 >= mOnlineData.size()) {
                object = Integer.valueOf(position);
            } else {
                object = mOnlineData.get(position - 1);
            }
        } else {
            object = Integer.valueOf(position);
        }
        return object;
    }

    /**
     * Artist rows get their index within their own section as id. Title rows and the empty state
     * get markers: -1 for the local title, -2 for the online title when it is shown alone, and -3
     * when both sections are empty. When both sections show, the online title uses its own
     * position as id.
     */
    @Override
    public long getItemId(int position) {
        long id = -1;
        if (mLocalData != null && mLocalData.size() > 0 && mOnlineData != null && mOnlineData.size() > 0) {
            if (position == 0) {
                id = -1;
            } else if (position <= mLocalData.size()) {
                id = position - 1;
            } else if (position == mLocalData.size() + 1) {
                id = position;
            } else {
                int start = mLocalData.size() + 1 + 1;
                int onlinePos = position - start;
                id = onlinePos;
            }
        } else if (mLocalData != null && mLocalData.size() > 0) {
            if (position == 0) {
                id = -1;
            } else {
                id = position - 1;
            }
        } else if (mOnlineData != null && mOnlineData.size() > 0) {
            if (position == 0) {
                id = -2;
            } else {
                id = position - 1;
            }
        } else {
            id = -3;
        }
        return id;
    }

    /*
     * View types: 0 local tag, 1 local item, 2 online tag, 3 online item, 4 empty.
     */
    @Override
    public int getItemViewType(int position) {
        int type = 0;
        // Branches on which sections are non-empty, in the same order as getItem. For every
        // in-range position, type 0 or 2 therefore lines up with an Integer from getItem, and type
        // 1 or 3 with a local or online artist.
        if (mLocalData != null && mLocalData.size() > 0 && mOnlineData != null && mOnlineData.size() > 0) {
            if (position == 0) {
                type = 0;
            } else if (position <= mLocalData.size()) {
                type = 1;
            } else if (position == mLocalData.size() + 1) {
                type = 2;
            } else {
                type = 3;
            }
        } else if (mLocalData != null && mLocalData.size() > 0) {
            if (position == 0) {
                type = 0;
            } else {
                type = 1;
            }
        } else if (mOnlineData != null && mOnlineData.size() > 0) {
            if (position == 0) {
                type = 2;
            } else {
                type = 3;
            }
        } else {
            // Type 4 is reached only when both sections are empty, and getCount is then 0.
            type = 4;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Five types, 0 to 4, as returned by getItemViewType. The list reads this count only when
        // the adapter is set, so it must not change with the data.
        int count = 0;
        if (mLocalData != null && mLocalData.size() > 0) {
            count += (2 * 1);
        }

        if (mOnlineData != null && mOnlineData.size() > 0) {
            count += (2 * 1);
        }

        return 5;

    }

    /**
     * A recycled view is reused only when the type stored under TAG_ID matches this row's type.
     * Otherwise a layout is inflated and a holder of the matching class is stored under VIEW_ID.
     * The holder's class then selects the bind method. Both title kinds share one layout, and both
     * artist kinds share another.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int v_type = getItemViewType(position);
        if (null == convertView || (Integer) convertView.getTag(TAG_ID) != v_type) {
            switch (v_type) {
                case 0: {
                    LocalTagViewHolder mLocalTag = new LocalTagViewHolder();
                    convertView = inflater.inflate(R.layout.mmmusic_search_common_tagview, null);
                    mLocalTag.mText = (TextView) convertView.findViewById(R.id.common_tagview_title);
                    convertView.setTag(VIEW_ID, mLocalTag);
                    break;
                }
                case 1: {
                    LocalListViewHolder mLocalList = new LocalListViewHolder();
                    convertView = inflater.inflate(R.layout.mmmusic_search_result_listitem, null);
                    mLocalList.mImage = (RoundedImageView) convertView.findViewById(R.id.common_listitem_lefticon);
                    mLocalList.mMenu = (ImageView) convertView.findViewById(R.id.common_listitem_righticon);
                    mLocalList.mTitle = (TextView) convertView.findViewById(R.id.common_listitem_text);
                    mLocalList.mSubTitle = (TextView) convertView.findViewById(R.id.common_listitem_textdetail);
                    convertView.setTag(VIEW_ID, mLocalList);
                    break;
                }
                case 2: {
                    OnlineTagViewHolder mOnlineTag = new OnlineTagViewHolder();
                    convertView = inflater.inflate(R.layout.mmmusic_search_common_tagview, null);
                    mOnlineTag.mText = (TextView) convertView.findViewById(R.id.common_tagview_title);
                    convertView.setTag(VIEW_ID, mOnlineTag);
                    break;
                }
                case 3: {
                    OnlineListViewHolder mOnlineList = new OnlineListViewHolder();
                    convertView = inflater.inflate(R.layout.mmmusic_search_result_listitem, null);
                    mOnlineList.mImage = (RoundedImageView) convertView.findViewById(R.id.common_listitem_lefticon);
                    mOnlineList.mMenu = (ImageView) convertView.findViewById(R.id.common_listitem_righticon);
                    mOnlineList.mTitle = (TextView) convertView.findViewById(R.id.common_listitem_text);
                    mOnlineList.mSubTitle = (TextView) convertView.findViewById(R.id.common_listitem_textdetail);
                    convertView.setTag(VIEW_ID, mOnlineList);
                    break;
                }
            }
            // Set on every view built above, so the type comparison works the next time this view
            // is recycled.
            convertView.setTag(TAG_ID, v_type);
        }

        Object mHolder = convertView.getTag(VIEW_ID);
        if (mHolder instanceof LocalTagViewHolder) {
            bindLocalTag((LocalTagViewHolder) mHolder);
        } else if (mHolder instanceof LocalListViewHolder) {
            bindLocalList((LocalListViewHolder) mHolder, position);
        } else if (mHolder instanceof OnlineTagViewHolder) {
            bindOnlineTag((OnlineTagViewHolder) mHolder);
        } else if (mHolder instanceof OnlineListViewHolder) {
            bindOnlineList((OnlineListViewHolder) mHolder, position);
        }
        return convertView;
    }

    private void bindLocalTag(LocalTagViewHolder mHolder) {
        mHolder.mText.setText(mLocalTagHint);
    }

    /**
     * Shows the artist name with the query highlighted and loads a small artist image keyed by
     * name and artist id. The menu icon and subtitle are hidden. A row whose item is not an Artist
     * keeps whatever the recycled view last showed.
     */
    private void bindLocalList(LocalListViewHolder mHolder, int position) {
        Object obj = getItem(position);
        if (obj instanceof Artist) {
            Artist m = (Artist) obj;
            mHolder.mImage.setVisibility(View.VISIBLE);
            mHolder.mMenu.setVisibility(View.GONE);
            mHolder.mSubTitle.setVisibility(View.GONE);
            mHolder.mTitle.setVisibility(View.VISIBLE);
            if (m != null) {
                SpannableString mDisplayStr = new SpannableString(m.mName);
                highlightHotTitle(mDisplayStr, mQueryKey);
                mHolder.mTitle.setText(mDisplayStr);
                String artistInfo = BasicImageManager.artistCompress(m.mName, m.mArtistId,
                        BasicImageManager.Scheme.ARTISTSMALL);
                BasicImageManager.getInstance().displayArtistImage(artistInfo, mHolder.mImage);
            }
        }
    }

    private void bindOnlineTag(OnlineTagViewHolder mHolder) {
        mHolder.mText.setText(mOnlineTagHint);
    }

    /**
     * Same binding as bindLocalList, applied to an online row position.
     */
    private void bindOnlineList(OnlineListViewHolder mHolder, int position) {
        Object obj = getItem(position);
        if (obj instanceof Artist) {
            Artist m = (Artist) obj;
            mHolder.mImage.setVisibility(View.VISIBLE);
            mHolder.mMenu.setVisibility(View.GONE);
            mHolder.mSubTitle.setVisibility(View.GONE);
            mHolder.mTitle.setVisibility(View.VISIBLE);
            if (m != null) {
                SpannableString mDisplayStr = new SpannableString(m.mName);
                highlightHotTitle(mDisplayStr, mQueryKey);
                mHolder.mTitle.setText(mDisplayStr);
                String artistInfo = BasicImageManager.artistCompress(m.mName, m.mArtistId,
                        BasicImageManager.Scheme.ARTISTSMALL);
                BasicImageManager.getInstance().displayArtistImage(artistInfo, mHolder.mImage);
            }

        }
    }

    /**
     * Merges newData into OriginData in place and in order. It skips null items, items with an
     * empty name, and items the list already contains by equals. Example: origin [A, B] and new
     * [B, null, C] become [A, B, C]. A null list on either side leaves OriginData unchanged.
     */
    private void addList(List<CPArtist> OriginData, List<CPArtist> newData, boolean isonline) {
        if (OriginData == null || newData == null) {
            return;
        }
        CPArtist item = null;
        for (int i = 0, count = newData.size(); i < count; i++) {
            item = newData.get(i);
            if (item == null) {
                continue;
            }
            if (TextUtils.isEmpty(item.mName))
                continue;
            if (OriginData.contains(item))
                continue;
            OriginData.add(item);
        }
    }
    
    /**
     * Only artist rows react; title rows give an Integer from getItem and are ignored. Each artist
     * click is counted in statistics first. A type 1 row (local) opens the songs screen filtered
     * by the singer's name. A type 3 row (online) opens the artist details page using mArtistId
     * when present, otherwise the record's mId. When neither id is set, an error toast is shown
     * instead.
     */
    @Override
    public void onItemClick(int position) {
        Object obj = getItem(position);
        if (obj instanceof CPArtist) {
            CPArtist m = (CPArtist) obj;
            int itemType = getItemViewType(position);
            
            StatisticUtils.StatisticCount(mContext, "count_discovery_Search_Result", false);
            
            if (itemType == 1) {
                Bundle bundle = new Bundle();
                bundle.putString("style", "singer");
                bundle.putString("title", m.mName);
                // This cast requires mContext to be a CPBaseActivity; any other context throws
                // ClassCastException here.
                CPFragmentManager.getInstance((CPBaseActivity) mContext).startFragment(
                        SongsActivityLoader.class, bundle);
            } else if (itemType == 3) {
                if (TextUtils.isEmpty(m.mArtistId)) {
                    if (!TextUtils.isEmpty(m.mId)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("hasnoid", " ");
                        bundle.putString("label", m.mName);
                        bundle.putString("hasnoid", m.mId);
                        CPFragmentManager.getInstance((CPBaseActivity) mContext).startFragment(
                                ArtistDetailsActivity.class, bundle);
                    } else {
                        PlaybackUtils.showTextToast(mContext,
                                mContext.getString(R.string.Album_info_error));
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("com.ting.mp3.android.onlinedata.test.SINGER_ID", m.mArtistId);
                    bundle.putString("label", m.mName);
                    CPFragmentManager.getInstance((CPBaseActivity) mContext).startFragment(
                            ArtistDetailsActivity.class, bundle);
                }
                
            }
        }
    }
    
}
