/*
 * Presents album search results as one list with up to two sections, local albums and online
 * albums, each preceded by a header row. Results arrive through notifyListDataAdd, which appends,
 * or notifyListDataChange, which replaces; a result whose online count is zero or more goes to the
 * online section, and any other result goes to the local section. getCount, getItem, getItemId and
 * getItemViewType each map a flat position to a header or an album using the current sizes of both
 * lists. getView and onItemClick then act on that view type. Titles and artist names are passed,
 * together with the last query taken from SearchMusicManager, to the inherited highlightHotTitle.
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

import com.baidu.music.model.Album;
import com.miraro.music.R;
import com.miraro.music.common.view.RoundedImageView;
import com.miraro.music.discovery.activity.AlbumMusicListActivity;
import com.miraro.music.discovery.common.CPAlbum;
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
 * This class binds the album results of a search
 *
 */
public class SearchAlbumResultAdapter extends ISearchResultAdapter implements View.OnClickListener {

    /**
     * View tag keys: TAG_ID stores the row's view type and VIEW_ID stores its holder, so a
     * recycled row can be checked against the type it was built for.
     */
    private static final int TAG_ID = R.id.common_tagid_4;
    private static final int VIEW_ID = R.id.common_viewid_4;
    /**
     * Fallback header texts, replaced from string resources in the constructor.
     */
    private String mLocalTagHint = "Local Album";
    private String mOnlineTagHint = "Online Album";
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * These may be the same list objects received in search results; they are appended to and
     * cleared in place.
     */
    List<CPAlbum> mLocalData;
    List<CPAlbum> mOnlineData;

    public SearchAlbumResultAdapter(Context context) {
        mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLocalTagHint = mContext.getString(R.string.search_local_albums);
        mOnlineTagHint = mContext.getString(R.string.search_online_albums);
    }

    @Override
    public void notifyListDataAdd(CPSearchResultData searchResult) {
        // A null result is ignored: nothing changes and the list does not redraw.
        if (searchResult != null) {
            if (searchResult.getOnlineSearchResultCount() >= 0) {
                List<CPAlbum> OnlineData = searchResult.mAlbum;
                // The first batch is adopted by reference. Later batches are merged through
                // addList, which skips duplicates and albums without a title.
                if (mOnlineData == null) {
                    mOnlineData = OnlineData;
                } else if (OnlineData != null) {
                    addList(mOnlineData, OnlineData, true);
                }
            } else {
                List<CPAlbum> LocalData = searchResult.mAlbum;
                if (mLocalData == null) {
                    mLocalData = LocalData;
                } else if (LocalData != null) {
                    addList(mLocalData, LocalData, false);
                }
            }
            // Refreshes the query key so that highlighting follows the latest search.
            mQueryKey = SearchMusicManager.getInstance(mContext).getLastQuery();
            notifyDataSetChanged();
        }
    }

    @Override
    public void notifyListDataChange(CPSearchResultData searchResult) {
        // Replaces only the section the result belongs to and keeps the other section.
        if (searchResult != null) {
            if (searchResult.getOnlineSearchResultCount() >= 0) {
                mOnlineData = searchResult.mAlbum;
            } else {
                mLocalData = searchResult.mAlbum;
            }
            notifyDataSetChanged();
        } else {
            // A null result empties both lists in place instead of dropping the references.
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

    @Override
    public int getCount() {
        // Example: 2 local and 3 online albums give (2+1) + (3+1) = 7 rows: the local header at 0,
        // local albums at 1–2, the online header at 3 and online albums at 4–6. An empty or null
        // list adds no rows, not even its header.
        int count = 0;
        // LocalData + 1(tagview)
        if (mLocalData != null && mLocalData.size() > 0)
            count += mLocalData.size() + 1;
        // OnlineData + 1(tagview)
        if (mOnlineData != null && mOnlineData.size() > 0)
            count += mOnlineData.size() + 1;
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Header rows and positions past the data are returned as an Integer holding the position,
        // so callers tell albums apart with instanceof.
        if (mLocalData != null && mLocalData.size() > 0 && mOnlineData != null && mOnlineData.size() > 0) {
            if (position == 0) {
                return Integer.valueOf(position);
            }
            // local list
            else if (position <= mLocalData.size()) {
                return mLocalData.get(position - 1);
            }
            // online tag
            else if (position == mLocalData.size() + 1) {
                return Integer.valueOf(position);
            }// online list
            else {
                // With 2 local albums, position 4 maps to online index 4−2−1−1 = 0. An index past
                // the end of the online list falls back to the Integer.
                if (position - mLocalData.size() - 1 - 1 >= mOnlineData.size()) {
                    return Integer.valueOf(position);
                }
                return mOnlineData.get(position - mLocalData.size() - 1 - 1);
            }
        } else if (mLocalData != null && mLocalData.size() > 0) {
            // local tag
            if (position == 0) {
                return Integer.valueOf(position);
            }
            // local list
            else {
                if (position - 1 >= mLocalData.size()) {
                    return Integer.valueOf(position);
                }
                return mLocalData.get(position - 1);
            }
        } else if (mOnlineData != null && mOnlineData.size() > 0) {
            // online tag
            if (position == 0) {
                return Integer.valueOf(position);
            }
            // online list
            else {
                if (position - 1 >= mOnlineData.size()) {
                    return Integer.valueOf(position);
                }
                return mOnlineData.get(position - 1);
            }
        }
        // no data
        return Integer.valueOf(position);
    }

    @Override
    public long getItemId(int position) {
        // Album rows get their index within their own section. Headers get -1 or -2, except the
        // online header, which gets its position when both sections exist. -3 means there is no
        // data.
        long id = -1;
        if (mLocalData != null && mLocalData.size() > 0 && mOnlineData != null && mOnlineData.size() > 0) {
            if (position == 0) {
                id = -1;
            }
            // local list
            else if (position <= mLocalData.size()) {
                id = position - 1;
            }
            // online tag
            else if (position == mLocalData.size() + 1) {
                id = position;
            }// online list
            else {
                id = position - mLocalData.size() - 1 - 1;
            }
        } else if (mLocalData != null && mLocalData.size() > 0) {
            // local tag
            if (position == 0) {
                id = -1;
            }
            // local list
            else {
                id = position - 1;
            }
        } else if (mOnlineData != null && mOnlineData.size() > 0) {
            // online tag
            if (position == 0) {
                id = -2;
            }
            // online list
            else {
                id = position - 1;
            }
        } else {
            // no data
            id = -3;
        }
        return id;
    }

    @Override
    public int getItemViewType(int position) {
        // Types are 0 local header, 1 local album, 2 online header, 3 online album and 4 no data.
        // getView and onItemClick depend on these exact numbers.
        int type = 0;
        if (mLocalData != null && mLocalData.size() > 0 && mOnlineData != null && mOnlineData.size() > 0) {
            if (position == 0) {// local tag
                type = 0;
            } else if (position <= mLocalData.size()) {// local list
                type = 1;
            } else if (position == mLocalData.size() + 1) {// online tag
                type = 2;
            } else {// online list
                type = 3;
            }
        } else if (mLocalData != null && mLocalData.size() > 0) {
            if (position == 0) {// local tag
                type = 0;
            } else {// local list
                type = 1;
            }
        } else if (mOnlineData != null && mOnlineData.size() > 0) {
            if (position == 0) {// online tag
                type = 2;
            } else {// online list
                type = 3;
            }
        } else {// no data
            type = 4;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        int num = 0;
        if (mLocalData != null && mLocalData.size() > 0) {
            num += 2;
        }
        if (mOnlineData != null && mOnlineData.size() > 0) {
            num += 2;
        }
        // Constant count covering every type returned by getItemViewType (0 to 4).
        return 5;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View view = convertView;
        // A new row is built when there is no view to recycle or when the recycled view's stored
        // type differs, so header and album rows never share a holder.
        if (convertView == null || ((Integer) (convertView.getTag(TAG_ID))).intValue() != type) {
            // Both header types inflate the same tag layout and both album types the same item
            // layout. Only the holder class differs, and that class selects the bind method below.
            switch (type) {
                case 0:// local tag
                    LocalTagViewHolder mLocalTag = new LocalTagViewHolder();
                    view = inflater.inflate(R.layout.mmmusic_search_common_tagview, null);
                    mLocalTag.mText = (TextView) view.findViewById(R.id.common_tagview_title);
                    view.setTag(VIEW_ID, mLocalTag);
                    break;
                case 1:// local list
                    LocalListViewHolder mLocalList = new LocalListViewHolder();
                    view = inflater.inflate(R.layout.mmmusic_search_result_listitem, null);
                    mLocalList.mImage = (RoundedImageView) view.findViewById(R.id.common_listitem_lefticon);
                    mLocalList.mMenu = (ImageView) view.findViewById(R.id.common_listitem_righticon);
                    mLocalList.mTitle = (TextView) view.findViewById(R.id.common_listitem_text);
                    mLocalList.mSubTitle = (TextView) view.findViewById(R.id.common_listitem_textdetail);
                    view.setTag(VIEW_ID, mLocalList);
                    break;
                case 2:// online tag
                    OnlineTagViewHolder mOnlineTag = new OnlineTagViewHolder();
                    view = inflater.inflate(R.layout.mmmusic_search_common_tagview, null);
                    mOnlineTag.mText = (TextView) view.findViewById(R.id.common_tagview_title);
                    view.setTag(VIEW_ID, mOnlineTag);
                    break;
                case 3:// online list
                    OnlineListViewHolder mOnlineList = new OnlineListViewHolder();
                    view = inflater.inflate(R.layout.mmmusic_search_result_listitem, null);
                    mOnlineList.mImage = (RoundedImageView) view.findViewById(R.id.common_listitem_lefticon);
                    mOnlineList.mMenu = (ImageView) view.findViewById(R.id.common_listitem_righticon);
                    mOnlineList.mTitle = (TextView) view.findViewById(R.id.common_listitem_text);
                    mOnlineList.mSubTitle = (TextView) view.findViewById(R.id.common_listitem_textdetail);
                    view.setTag(VIEW_ID, mOnlineList);
                    break;
                default:
                    break;
            }
            // Stores the type so the reuse check above can compare it the next time this view is
            // recycled.
            view.setTag(TAG_ID, Integer.valueOf(type));
        }
        // Binding is chosen by the holder's class rather than by the type number again.
        Object mHolder = view.getTag(VIEW_ID);
        if (mHolder instanceof LocalTagViewHolder) {
            bindLocalTag((LocalTagViewHolder) mHolder);
        } else if (mHolder instanceof LocalListViewHolder) {
            bindLocalList((LocalListViewHolder) mHolder, position);
        } else if (mHolder instanceof OnlineTagViewHolder) {
            bindOnlineTag((OnlineTagViewHolder) mHolder);
        } else if (mHolder instanceof OnlineListViewHolder) {
            bindOnlineList((OnlineListViewHolder) mHolder, position);
        }
        return view;
    }

    private void bindLocalTag(LocalTagViewHolder mHolder) {
        mHolder.mText.setText(mLocalTagHint);
    }

    private void bindLocalList(LocalListViewHolder mHolder, int position) {
        // getItem returns an Integer for out-of-range positions, and the instanceof check leaves
        // such rows unbound.
        Object obj = getItem(position);
        if (obj instanceof Album) {
            Album m = (Album) obj;
            mHolder.mImage.setVisibility(View.VISIBLE);
            // The menu icon is hidden, and the image, title and subtitle are set visible each
            // time, because the row may have been recycled.
            mHolder.mMenu.setVisibility(View.GONE);
            mHolder.mSubTitle.setVisibility(View.VISIBLE);
            mHolder.mTitle.setVisibility(View.VISIBLE);
            if (m != null) {
                SpannableString mDisplayStr = new SpannableString(m.mTitle);
                highlightHotTitle(mDisplayStr, mQueryKey);
                mHolder.mTitle.setText(mDisplayStr);
                mHolder.mSubTitle.setText(getSubTitle(m));
                // The artwork key is built from the artist, title and album ID in the small
                // album-ID scheme, then handed to BasicImageManager to fill the image view.
                String albuminfo = BasicImageManager.albumCompress(m.mArtist, m.mTitle, m.mAlbumId, BasicImageManager.Scheme.ALBUMIDSMALL);
                BasicImageManager.getInstance().displayAlbumImage(albuminfo, mHolder.mImage);
            }
        }
    }

    private void bindOnlineTag(OnlineTagViewHolder mHolder) {
        mHolder.mText.setText(mOnlineTagHint);
    }

    /**
     * Same binding as bindLocalList, applied to positions in the online section.
     */
    private void bindOnlineList(OnlineListViewHolder mHolder, int position) {
        Object obj = getItem(position);
        if (obj instanceof Album) {
            Album m = (Album) obj;
            mHolder.mImage.setVisibility(View.VISIBLE);
            mHolder.mMenu.setVisibility(View.GONE);
            mHolder.mSubTitle.setVisibility(View.VISIBLE);
            mHolder.mTitle.setVisibility(View.VISIBLE);
            if (m != null) {
                SpannableString mDisplayStr = new SpannableString(m.mTitle);
                highlightHotTitle(mDisplayStr, mQueryKey);
                mHolder.mTitle.setText(mDisplayStr);
                mHolder.mSubTitle.setText(getSubTitle(m));
                String albuminfo = BasicImageManager.albumCompress(m.mArtist, m.mTitle, m.mAlbumId, BasicImageManager.Scheme.ALBUMIDSMALL);
                BasicImageManager.getInstance().displayAlbumImage(albuminfo, mHolder.mImage);
            }
        }
    }

    /*
     * Appends the new albums that have a title and are not yet in the list
     */
    private void addList(List<CPAlbum> originData, List<CPAlbum> newData, boolean isonline) {
        // If either list is null, there is nothing to merge.
        if (originData == null || newData == null)
            return;
        for (CPAlbum data : newData) {
            if (data != null && !TextUtils.isEmpty(data.mTitle)) {
                // Duplicates are found with List.contains, so the check depends on CPAlbum's
                // equals. originData grows in place, and the caller redraws afterwards.
                if (!originData.contains(data)) {
                    originData.add((CPAlbum) data);
                }
            }
        }
    }

    private SpannableString getSubTitle(Album mMusic) {
        String artistName;
        // A null or empty artist is shown as the unknown-artist string, which still goes through
        // highlighting.
        if (mMusic.mArtist == null || TextUtils.isEmpty(mMusic.mArtist)) {
            artistName = mContext.getString(R.string.unknown_artist_name);
        } else {
            artistName = mMusic.mArtist;
        }
        SpannableString mDisplayStr = new SpannableString(artistName);
        highlightHotTitle(mDisplayStr, mQueryKey);
        return mDisplayStr;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(int position) {
        // Only album rows respond. Headers and out-of-range positions come back as an Integer and
        // are ignored. Each album click is counted under the search-result statistic before
        // navigating.
        Object obj = getItem(position);
        if (obj instanceof CPAlbum) {
            StatisticUtils.StatisticCount(mContext, "count_discovery_Search_Result", false);
            CPAlbum m = (CPAlbum) obj;
            int viewType = getItemViewType(position);
            // A local album opens SongsActivityLoader with style "album" and the album title. The
            // fragment manager lookup requires mContext to be a CPBaseActivity.
            if (viewType == 1) {// local list
                Bundle bd = new Bundle();
                bd.putString("style", "album");
                bd.putString("title", m.mTitle);
                CPFragmentManager.getInstance(((CPBaseActivity) mContext)).startFragment(SongsActivityLoader.class, bd);
            } else if (viewType == 3) {// online list
                // An online album opens by albumId when one is present. Otherwise its mId is sent
                // under "hasnoid", with the title as the label. When neither ID is present, a
                // toast shows the album-info error.
                if (TextUtils.isEmpty(m.mAlbumId)) {
                    if (!TextUtils.isEmpty(m.mId)) {
                        Bundle bd = new Bundle();
                        bd.putString("label", m.mTitle);
                        bd.putString("hasnoid", " ");
                        bd.putString("hasnoid", m.mId);
                        CPFragmentManager.getInstance(((CPBaseActivity) mContext)).startFragment(AlbumMusicListActivity.class, bd);
                    } else {
                        PlaybackUtils.showTextToast(mContext, mContext.getString(R.string.Album_info_error));
                    }
                } else {
                    Bundle bd = new Bundle();
                    bd.putString("albumId", m.mAlbumId);
                    bd.putString("label", m.mTitle);
                    CPFragmentManager.getInstance(((CPBaseActivity) mContext)).startFragment(AlbumMusicListActivity.class, bd);
                }
            }
        }
    }
}
