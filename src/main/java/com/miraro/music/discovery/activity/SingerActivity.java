/*
 * Shows the singer discovery screen: a list whose first row is a horizontal strip of hot artists
 * and whose later rows are artist categories. onCreateView builds the views through initView from
 * the root view that setContentRootView stored. onLoadData then fills the strip, first from the
 * locally saved record and otherwise from a network query whose listener both updates the adapter
 * and saves the result. Tapping a category row opens ArtistsActivity with the label, sex and area
 * codes found at the same index in three parallel arrays, and the back view finishes the screen.
 */
package com.miraro.music.discovery.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baidu.music.model.Artist;
import com.baidu.music.model.ArtistList;
import com.miraro.music.R;
import com.miraro.music.common.view.LoadListView;
import com.miraro.music.discovery.adapter.ArtistTypeAdapter;
import com.miraro.music.discovery.db.DiscoveryDataBaseUtils;
import com.miraro.music.discovery.net.QueryLogic;
import com.miraro.music.main.baseclass.AbstractCPBaseSlidingFragment;
import com.miraro.music.main.baseclass.CPBaseActivity;
import com.miraro.music.main.utils.CPFragmentManager;
import com.miraro.music.utils.LogHelper;
import com.miraro.music.utils.StatisticUtils;

import java.util.List;

/** 
 * 歌手Fragment  
 */
public class SingerActivity extends AbstractCPBaseSlidingFragment {
    private static final String TAG = LogHelper.__FILE__();
    private LoadListView mSingerListView;

    private View mSingerBackView;
    private ArtistTypeAdapter mAdapter;

    private List<Artist> mHotArtistList; 

    private TextView mTitle;

    private String[] menu_array_artist;
    private String[] menu_array_top;
    private String[] menu_array_top_value = {"2", "18", "8", "14", "6", "11", "16", "17", "12", "7", "13"};
    /**
     * Sex and area codes line up by index with menu_array_artist; the category tapped at list row
     * p reads index p - 1 of each, so row 4 sends sex "1" and area "3".
     */
    private String[] menu_array_artist_sex_value = {"1", "2", "3", "1", "2", "3" ,"1", "2", "3", "4"};
    private String[] menu_array_artist_area_value = {"1", "1", "1", "3", "3", "3" ,"4", "4", "4", "5"};
    private Activity mActivity;
    private View mContentView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView below dereferences mContentView, which only setContentRootView assigns, so the
        // root view must have been delivered before initView runs.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        mActivity = getActivity();
        // Loaded before initView so that the category click handler has labels to index.
        menu_array_artist = getResources().getStringArray(R.array.menu_array_artist);
        initView();
        StatisticUtils.StatisticCount(mActivity, "count_discovery_Singer_HomePage", true);
        return v;

    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        // Fills the hot artist strip once loading starts; the local record is tried first, then
        // the network.
        initDefaultWord();
    }

    @Override
    public int getContentRootLayout() {
        return R.layout.mmmusic_singer_layout;
    }

    @Override
    public void setContentRootView(View view) {
        mContentView = view;
    }

    /* 
     *初始化视图  
     */
    private void initView() {
       
        mTitle = (TextView)mContentView.findViewById(R.id.singer_titlebar_title);
        mTitle.setText(R.string.search_bartitle_artist);

        mSingerListView = (LoadListView) mContentView.findViewById(R.id.search_listview);
        mSingerListView.setOverScrollMode(View.OVER_SCROLL_NEVER);//取消listview到达边界时的水波纹  
        
        mSingerBackView = mContentView.findViewById(R.id.back);

        mAdapter = new ArtistTypeAdapter(mActivity);
        mSingerListView.setAdapter(mAdapter);

        mSingerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Row 0 is the hot artist strip, whose cells handle their own taps, so only rows
                // from 1 on map to a category at index position - 1.
                if (position > 0) {
                    StatisticUtils.StatisticCount(getActivity(), "count_discovery_Singer_Classification", StatisticUtils.array_artist[position - 1], true);
                    Bundle bundle = new Bundle();
                    bundle.putString("label", menu_array_artist[position - 1]);
                    bundle.putString("sex", menu_array_artist_sex_value[position - 1]);
                    bundle.putString("area", menu_array_artist_area_value[position - 1]);
                    CPFragmentManager.getInstance((CPBaseActivity) mActivity)  
                            .startFragment(ArtistsActivity.class, bundle);
                }

            }
        });

        mSingerBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initDefaultWord() {
        mHotArtistList = DiscoveryDataBaseUtils
                .getRecordHotArtist(mActivity.getContentResolver());

        // A missing, empty or no longer valid record triggers a network fetch of 20 artists, but
        // only when getNetworkStatus reports 1. Otherwise nothing is requested and a stale record
        // is not shown either, so the strip keeps whatever cells it already has.
        if (mHotArtistList == null 
                || mHotArtistList.size() == 0
                || !DiscoveryDataBaseUtils
                .isHotArtistRecordValid(mActivity.getContentResolver())) {
            if (QueryLogic.getNetworkStatus(mActivity) == 1) {
                QueryLogic.getHotArtistListAsync(mActivity, mHotArtistListener, 20);
            }
        } else {
            mAdapter.updateHotArtistData(mHotArtistList);
        }
    }

    private QueryLogic.CArtistListener mHotArtistListener = new QueryLogic.CArtistListener() {

        @Override
        public void onGetHotArtistList(ArtistList item) {
            // Null or empty results are dropped, leaving both the adapter and the saved record
            // unchanged; a non-empty list is shown first and then stored for the next visit.
            if (item != null && item.getItems() != null
                    && item.getItems().size() > 0) {
                mAdapter.updateHotArtistData(item.getItems());

                DiscoveryDataBaseUtils.saveHotArtist(mActivity.getContentResolver(),
                        item.getItems());
            }
        }

    };

}
