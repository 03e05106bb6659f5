/*
 * Adapts a list whose row 0 is a horizontally scrolling gallery of hot artists and whose following
 * rows show the category labels from the artist menu array, one per row. getView picks one of two
 * row layouts by position, recycles a view only when the type stored under TAG_ID matches, and
 * keeps the row holder under VIEW_ID. Gallery cells are tagged with their artist index and share
 * one click listener that opens the artist detail screen. New artist data arrives through
 * updateHotArtistData, which sets bUpdateGallery and refreshes the list so the next bind builds or
 * rebinds the gallery cells. Cell width and right padding are computed once from the screen width.
 */
package com.miraro.music.discovery.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.music.model.Artist;
import com.miraro.music.R;
import com.miraro.music.common.view.RoundedImageView;
import com.miraro.music.discovery.activity.ArtistDetailsActivity;
import com.miraro.music.discovery.view.CHorizontalScrollView;
import com.miraro.music.main.baseclass.CPBaseActivity;
import com.miraro.music.main.logic.ImageManager.BasicImageManager;
import com.miraro.music.main.utils.CPFragmentManager;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;
import com.miraro.music.utils.ScreenUtils;
import com.miraro.music.utils.StatisticUtils;

import java.util.ArrayList;
import java.util.List;

public class ArtistTypeAdapter extends BaseAdapter {
    private final String TAG = LogHelper.__FILE__();

    /**
     * Null until the first update; while it is null a newly built gallery gets 20 blank
     * placeholder cells.
     */
    private List<Artist> mArtistlist; // 热门歌手列表  

    private Context mContext;
    private static final int Horizontal_TAG = 0;
    private static final int ListData_TAG = 1;
    private static final int TAG_ID = R.id.common_tagid_2;
    private static final int VIEW_ID = R.id.common_viewid_2;

    /**
     * Set when the artist list changes and cleared by the next gallery bind, so later binds of the
     * recycled gallery row leave its cells and image requests alone.
     */
    private boolean bUpdateGallery = false;

    private List<String> mPlaylist;
    private LayoutInflater mLayoutInflater;

    /**
     * Right padding of each gallery cell and the cell width in pixels, both set by
     * getViewWidthAndPadding in the constructor before any row is built.
     */
    private int mPaddingDp;
    private int mItemWidthPx;



    public ArtistTypeAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);

        String[] playList = context.getResources().getStringArray(
                R.array.menu_array_artist);

        // Holds the category labels in array order; getCount adds one row for the gallery, and
        // label rows read index position - 1.
        mPlaylist = new ArrayList<String>(playList.length);
        for (int i = 0; i < playList.length; i++) {
            mPlaylist.add(playList[i % playList.length]);
        }
        bUpdateGallery = true;

        getViewWidthAndPadding(context);
    }

    // 热门歌手条目的点击事件，歌手位置由被点击视图的tag传递  
    private View.OnClickListener mHoriztonalClick = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {

            if (mArtistlist != null && (Integer) arg0.getTag() < mArtistlist.size()) {
                // The tag is the artist's index in mArtistlist, set when the gallery cell was
                // built. Placeholder taps are ignored while mArtistlist is null or shorter than the tag.
                int position = (Integer) arg0.getTag();
                Artist mArtist = mArtistlist.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("com.ting.mp3.android.onlinedata.test.SINGER_ID",
                        mArtist.mArtistId);
                bundle.putString("label", mArtist.mName);

                CPFragmentManager.getInstance((CPBaseActivity) mContext)
                        .startFragment(ArtistDetailsActivity.class, bundle);
                StatisticUtils.StatisticCount(mContext, "count_discovery_Singer_Recommend", "singer", true);

            }

        }

    };

    /**
     * Stores the given list reference, flags the gallery for rebinding and makes the ListView call
     * getView again, which reaches bindHorizontalData for row 0.
     */
    public void changeArtistList(List<Artist> mNewAlbumList) {

        mArtistlist = mNewAlbumList;
        bUpdateGallery = true;
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        // Row 0 is the gallery, so for example 10 labels give 11 rows.
        return mPlaylist.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return mPlaylist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Two view types let the ListView keep gallery and label rows in separate recycle pools.
        return position == 0 ? Horizontal_TAG : ListData_TAG;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    private class HorizontalHolder {

        CHorizontalScrollView mHListView;
        LinearLayout mGallery;
    }

    private class ListDataHolder {
        TextView mClassifyText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // A recycled view is reused only if the type it carries under TAG_ID equals the type
        // wanted here; otherwise a new view of the right layout is inflated.
        if (convertView == null
                || (Integer) convertView.getTag(TAG_ID) != type) {
            switch (type) {
                case Horizontal_TAG: {
                    HorizontalHolder mHorizontalTag = new HorizontalHolder();

                    convertView = mLayoutInflater.inflate(
                            R.layout.mmmusic_singerhot_listitem, null);

                    mHorizontalTag.mHListView = (CHorizontalScrollView) convertView
                            .findViewById(R.id.hotsinger_listview);
                    mHorizontalTag.mGallery = (LinearLayout) convertView
                            .findViewById(R.id.id_gallery);

                    CoolLog.d(TAG, "new Horizontal_TAG");
                    // If artists are already known, the gallery is filled from them right away,
                    // each cell tagged with its list index for the click listener.
                    if (mArtistlist != null) {
                        for (int i = 0; i < mArtistlist.size(); i++) {
                            View view = mLayoutInflater.inflate(
                                    R.layout.mmmusic_singerhotitem_listitem, null);

                            RelativeLayout v = (RelativeLayout) view
                                    .findViewById(R.id.hotsinger_container);

                            v.getLayoutParams().width = mItemWidthPx;

                            v.setPadding(0, 0, mPaddingDp, 0);
                            v.setTag(i);
                            v.setOnClickListener(mHoriztonalClick);

                            TextView mArtistName = (TextView) view
                                    .findViewById(R.id.hotsinger_name);
                            RoundedImageView mArtistImage = (RoundedImageView) view
                                    .findViewById(R.id.hotsinger_image);

                            mArtistName.setText(mArtistlist.get(i).mName);
                            String url = BasicImageManager.artistCompress(mArtistlist.get(i).mName, mArtistlist.get(i).mArtistId, BasicImageManager.Scheme.ARTISTSMALL);
                            BasicImageManager.getInstance().displayArtistImage(
                                    url, mArtistImage);
                            
                            CoolLog.i(TAG, "singer small display:"+url);
                            mHorizontalTag.mGallery.addView(view);
                        }

                    } else {
                        // Without data, 20 blank cells tagged 0 to 19 are built. A tap on one is
                        // ignored until a list longer than its tag arrives, and bindHorizontalData
                        // later rebinds these cells in place.
                        for (int i = 0; i < 20; i++) {
                            View view = mLayoutInflater.inflate(
                                    R.layout.mmmusic_singerhotitem_listitem, null);

                            RelativeLayout v = (RelativeLayout) view
                                    .findViewById(R.id.hotsinger_container);

                            v.getLayoutParams().width = mItemWidthPx;

                            v.setPadding(0, 0, mPaddingDp, 0);
                            v.setTag(i);
                            v.setOnClickListener(mHoriztonalClick);

                            mHorizontalTag.mGallery.addView(view);
                        }
                    }

                    convertView.setTag(VIEW_ID, mHorizontalTag);

                    break;
                }
                case ListData_TAG: {
                    ListDataHolder mListHolder = new ListDataHolder();

                    convertView = mLayoutInflater.inflate(
                            R.layout.mmmusic_singertype_listitem, null);

                    mListHolder.mClassifyText = (TextView) convertView
                            .findViewById(R.id.common_listitem_text);
                    convertView.setTag(VIEW_ID, mListHolder);

                    CoolLog.d(TAG, "new ListData_TAG");
                    break;
                }
            }
            // Every view leaving this block carries its type, which the recycle check above
            // unboxes.
            convertView.setTag(TAG_ID, type);
        }

        // The holder's class decides the binding: the gallery holder goes to bindHorizontalData,
        // and a label row shows the label at position - 1 because row 0 is the gallery.
        Object mHolder = convertView.getTag(VIEW_ID);

        if (mHolder instanceof HorizontalHolder) {
            bindHorizontalData((HorizontalHolder) mHolder);
        } else if (mHolder instanceof ListDataHolder) {
            ((ListDataHolder) mHolder).mClassifyText.setText(mPlaylist
                    .get(position - 1));
        }

        return convertView;
    }

    /**
     * An empty gallery is built from scratch. A filled one is rebound in place, and a cell is
     * added wherever getChildAt returns null past the end.
     */
    private void bindHorizontalData(HorizontalHolder mHolder) {
        if (mArtistlist != null) {
            // Builds all cells when the gallery has none, as after a row was built while the list
            // was empty; each cell is inserted at its index so the order matches the list.
            if (mHolder.mGallery.getChildCount() == 0) {
                bUpdateGallery = false;
                CoolLog.d(TAG, "new Hdata_TAG");
                for (int i = 0; i < mArtistlist.size(); i++) {
                    View view = mLayoutInflater.inflate(
                            R.layout.mmmusic_singerhotitem_listitem, null);

                    RelativeLayout v = (RelativeLayout) view
                            .findViewById(R.id.hotsinger_container);

                    v.getLayoutParams().width = mItemWidthPx;

                    v.setPadding(0, 0, mPaddingDp, 0);
                    v.setTag(i);
                    v.setOnClickListener(mHoriztonalClick);

                    TextView mArtistName = (TextView) view
                            .findViewById(R.id.hotsinger_name);
                    RoundedImageView mArtistImage = (RoundedImageView) view
                            .findViewById(R.id.hotsinger_image);

                    mArtistName.setText(mArtistlist.get(i).mName);
                    mArtistName.setText(mArtistlist.get(i).mName);
                    String url = BasicImageManager.artistCompress(mArtistlist.get(i).mName, mArtistlist.get(i).mArtistId, BasicImageManager.Scheme.ARTISTSMALL);
					BasicImageManager.getInstance().displayArtistImage(
							url, mArtistImage);
					
					CoolLog.i(TAG, "singer small display:"+url);

                    mHolder.mGallery.addView(view, i);
                }
            } else if (bUpdateGallery) {
                bUpdateGallery = false;
                for (int i = 0; i < mArtistlist.size(); i++) {
                    View view = mHolder.mGallery.getChildAt(i);
                    // Newly added cells get the same width and padding as cells built elsewhere;
                    // reused cells keep the values they already have.
                    if (view == null) {
                        view = mLayoutInflater.inflate(
                                R.layout.mmmusic_singerhotitem_listitem, null);
                        View c = view.findViewById(R.id.hotsinger_container);
                        c.getLayoutParams().width = mItemWidthPx;
                        c.setPadding(0, 0, mPaddingDp, 0);
                        mHolder.mGallery.addView(view, i);
                    }

                    RelativeLayout v = (RelativeLayout) view
                            .findViewById(R.id.hotsinger_container);

                    // Tags are rewritten so that each cell points at the artist now bound to it.
                    v.setTag(i);
                    v.setOnClickListener(mHoriztonalClick);

                    TextView mArtistName = (TextView) view
                            .findViewById(R.id.hotsinger_name);
                    RoundedImageView mArtistImage = (RoundedImageView) view
                            .findViewById(R.id.hotsinger_image);

                    mArtistName.setText(mArtistlist.get(i).mName);
                    mArtistName.setText(mArtistlist.get(i).mName);
                    String url = BasicImageManager.artistCompress(mArtistlist.get(i).mName, mArtistlist.get(i).mArtistId, BasicImageManager.Scheme.ARTISTSMALL);
					BasicImageManager.getInstance().displayArtistImage(
							url, mArtistImage);
					
					CoolLog.i(TAG, "singer small display:"+url);
                }
            }
        }

    }

    // 更新热门歌手数据  
    public void updateHotArtistData(List<Artist> arrHotArtist){
        // SingerActivity calls this for both the saved record and a network result.
        changeArtistList(arrHotArtist);
     }

    private void getViewWidthAndPadding(Context mContext) {

        // The width is the converted screen width minus 16, with 40 more removed before it is
        // split into cells. If px2dip gives 360, mWidthDp = 344 and tmp = 304 * 97 / 9360f ≈ 3.15
        // (the product is integer arithmetic before the float division). That gives childNum = 3,
        // mPaddingDp = 304 / 3 - 80 = 21, and each cell is dip2px of 101.
        int mScreenW = ScreenUtils.getScreenWidth(mContext);
        int mWidthDpTmp = ScreenUtils.px2dip(mContext, mScreenW);
        int mWidthDp = mWidthDpTmp - 16;

        float tmp = (mWidthDp - 40) * 97 / 9360f;

        int childNum = (int) Math.floor(tmp);

        mPaddingDp = ((mWidthDp - 40) / childNum) - 80;

        mItemWidthPx = ScreenUtils.dip2px(mContext, 80 + mPaddingDp);
    }

}
