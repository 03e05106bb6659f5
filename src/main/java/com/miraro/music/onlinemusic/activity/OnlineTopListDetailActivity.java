/*
 * Shows the songs of one online top-list chart inside a batch-capable fragment, fetching them 20
 * at a time through TopListManager and receiving each page in onGetTopList. The chart type and
 * artwork come from the fragment arguments in initData. onLoadData, refreshViews and the
 * bottom-scroll listener all lead into requestPlayTopInfo, and mIsRequesting and mPageNo
 * coordinate that paging. Views are looked up from mContentView, so setContentRootView must run
 * before initViews. initNetworkView must run before initData because initData reads
 * isNetworkEnable.
 */
package com.miraro.music.onlinemusic.activity;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.music.model.Music;
import com.baidu.music.model.MusicList;
import com.baidu.music.model.TopListDescriptionList;
import com.baidu.music.onlinedata.OnlineManagerEngine;
import com.baidu.music.onlinedata.TopListManager;
import com.miraro.music.R;
import com.miraro.music.common.view.JumpBar;
import com.miraro.music.common.view.LoadListView;
import com.miraro.music.common.view.NetworkDisableView;
import com.miraro.music.main.baseclass.AbstractCPBaseSlidingBatchFragment;
import com.miraro.music.mymusic.adapter.PlaylistInfo;
import com.miraro.music.onlinemusic.utils.OnlineFunctionUtils;
import com.miraro.music.player.PlayUtils;
import com.miraro.music.utils.StatisticUtils;

import java.util.HashMap;
import java.util.List;

public class OnlineTopListDetailActivity extends CPOnlineBatchBaseFragment implements TopListManager.TopListListener {

    private RelativeLayout mRelativeRandom;
    private TextView btnPlayRandom;
    private TextView txtMusicNum;
    private TextView mListTitle;
    private TextView txtMarginListView;
    private ImageView imgPlayListPic;
    private ImageView mDownLoad;
    private ImageView mAddToPlayList;
    private ImageView mBaiduIcon;
    private ImageView mBack;
    private View mSearch;
    private RelativeLayout mLayerListImage;
    private LinearLayout mLayerTopBarBar;
    private LinearLayout mLayerWaiting;
    private NetworkDisableView mNetworkDisableView;
    private View mContentView;
    /**
     * Scroll position saved just before a next-page request: the adapter index of the first
     * visible row and that row's pixel offset from the list top, both restored in onGetTopList.
     */
    int firstPos = 0;
    int topPos = 0;
    /**
     * 1-based page number sent with each request; onGetTopList treats page 1 as a fresh list and
     * any other page as an append.
     */
    int mPageNo = 1;
    /**
     * Drawable resource id for the chart artwork, read from the arguments and also stored in the
     * playlist info as "RES:" followed by the id.
     */
    private int imgUrl;
    private String playListTitle;

    private String type;
    private LoadListView mSongListView;
    private boolean isNetworkEnable;
    /**
     * Static, so the hidden-header state is shared by every instance; onGetTopList reads it so a
     * page arriving while the header is hidden does not reveal the online actions.
     */
    private static boolean IsHideView = false;

    @Override
    public void onCreate(Bundle savedStateInstance) {
        super.onCreate(savedStateInstance);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        initViews();

        // Must precede initData, which reads isNetworkEnable to choose between hiding the online
        // actions and loading the artwork.
        initNetworkView();
        initData();
        // Maps chart type ids to English names for the statistics event; a type outside these ten
        // keys makes get return null as the event value.
        HashMap<String,String>  mTopList = new HashMap<String,String>();
        mTopList.put("1","New song");
        mTopList.put("2","Hot song TOP500");
        mTopList.put("8","Billboard");
        mTopList.put("14","Film and television song");
        mTopList.put("6","KTV");
        mTopList.put("11","Rock");
        mTopList.put("16","Chinese hot song");
        mTopList.put("17","Western hot song");
        mTopList.put("12","Jazz");
        mTopList.put("13","Balladry");
        StatisticUtils.StatisticCount(mActivity, "count_online_Toplist_Detail", mTopList.get(type),true);
        return v;
    }

    private void initNetworkView() {
        mNetworkDisableView = (NetworkDisableView) mContentView.findViewById(R.id.network_disable_layout);
        mNetworkDisableView.show();
        // The network state is inferred from the view itself: after show(), the device counts as
        // online only if the disabled UI is not displayed.
        if (!mNetworkDisableView.isNetWorkDisableUIShow()) {
            isNetworkEnable = true;
        } else {
            isNetworkEnable = false;
        }
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        requestPlayTopInfo(type);
    }

    private void initViews() {
        mSongListView = (LoadListView) mContentView.findViewById(R.id.top_list_song_list_view);
        mSongListView.setOnTopOrBottomListener(new LoadListView.OnScrollTopOrBottomListener() {

            @Override
            public void onScrollTop() {

            }

            @Override
            public void onScrollBottom() {
                // Ignores bottom hits while a page is in flight, so one scroll cannot fire
                // duplicate requests and skip page numbers.
                if (mIsRequesting) {
                    return;
                }
                // load the next page and remember the scroll position
                mPageNo++;
                // Saved because onGetTopList re-sets the adapter, which would otherwise jump the
                // list; for example row 37 sitting at -12px is put back at row 37, -12px.
                firstPos = mSongListView.getFirstVisiblePosition();
                View firstChild = mSongListView.getChildAt(0);
                // getChildAt(0) is null when the list has no rows yet, so the offset falls back to
                // 0.
                topPos = (firstChild == null) ? 0 : firstChild.getTop();
                OnlineTopListDetailActivity.this.requestPlayTopInfo(type);

            }
        });
        imgPlayListPic = (ImageView) mContentView.findViewById(R.id.img_play_list_pic);
        mDownLoad = (ImageView) mContentView.findViewById(R.id.local_playlist_download);
        mAddToPlayList = (ImageView) mContentView.findViewById(R.id.online_playlist_add);
        mBaiduIcon = (ImageView) mContentView.findViewById(R.id.baidu_icon);
        mRelativeRandom = (RelativeLayout) mContentView.findViewById(R.id.random_play_title);
        btnPlayRandom = (TextView) mContentView.findViewById(R.id.random_play);
        txtMusicNum = (TextView) mContentView.findViewById(R.id.random_num);
        txtMusicNum.setVisibility(View.GONE);
        txtMarginListView = (TextView) mContentView.findViewById(R.id.txt_space_for_list);
        txtMarginListView.setVisibility(View.GONE);
        mLayerListImage = (RelativeLayout) mContentView.findViewById(R.id.layer_img_play_list_pic);
        mLayerWaiting = (LinearLayout) mContentView.findViewById(R.id.layer_waiting_load);
        jmpBar = (JumpBar) mContentView.findViewById(R.id.mmmusic_jump_bar);
        mListTitle = (TextView) mContentView.findViewById(R.id.title_text);
        mBack = (ImageView) mContentView.findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();

            }
        });
        mSearch = mContentView.findViewById(R.id.playback_actionbar_search);
        mLayerTopBarBar = (LinearLayout) mContentView.findViewById(R.id.layer_action_bar_bar);
    }

    /**
     * Collapses the whole header, including title and back button, and shows a spacer text in
     * place of the list margin; showViews reverses exactly these changes.
     */
    @Override
    public void hideViews() {
        IsHideView = true;
        imgPlayListPic.setVisibility(View.GONE);
        mDownLoad.setVisibility(View.GONE);
        mAddToPlayList.setVisibility(View.GONE);
        mBaiduIcon.setVisibility(View.GONE);
        btnPlayRandom.setVisibility(View.GONE);
        txtMusicNum.setVisibility(View.GONE);
        mListTitle.setVisibility(View.GONE);
        mBack.setVisibility(View.GONE);
        mRelativeRandom.setVisibility(View.GONE);
        mLayerTopBarBar.setVisibility(View.GONE);
        txtMarginListView.setVisibility(View.VISIBLE);
        mLayerListImage.setVisibility(View.GONE);
    }

    @Override
    public void showViews() {
        IsHideView = false;
        imgPlayListPic.setVisibility(View.VISIBLE);
        mDownLoad.setVisibility(View.VISIBLE);
        mBaiduIcon.setVisibility(View.VISIBLE);
        mAddToPlayList.setVisibility(View.VISIBLE);
        btnPlayRandom.setVisibility(View.VISIBLE);
        txtMusicNum.setVisibility(View.VISIBLE);
        mListTitle.setVisibility(View.VISIBLE);
        mBack.setVisibility(View.VISIBLE);
        mRelativeRandom.setVisibility(View.VISIBLE);
        mLayerTopBarBar.setVisibility(View.VISIBLE);
        txtMarginListView.setVisibility(View.GONE);
        mLayerListImage.setVisibility(View.VISIBLE);
    }

    /**
     * Hides only the online-only actions (random play, download, add to playlist); the null checks
     * let it run before initViews has bound them.
     */
    private void hideOnlineViews() {
        if (mRelativeRandom != null) {
            mRelativeRandom.setVisibility(View.GONE);
        }
        if (mDownLoad != null) {
            mDownLoad.setVisibility(View.GONE);
        }
        if (mAddToPlayList != null) {
            mAddToPlayList.setVisibility(View.GONE);
        }
    }

    /**
     * Counterpart of hideOnlineViews, called after each non-empty page unless the header is
     * hidden.
     */
    private void showOnlineViews() {
        if (mRelativeRandom != null) {
            mRelativeRandom.setVisibility(View.VISIBLE);
        }
        if (mDownLoad != null) {
            mDownLoad.setVisibility(View.VISIBLE);
        }
        if (mAddToPlayList != null) {
            mAddToPlayList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the chart type and artwork id from the arguments; with no arguments type stays null,
     * and later requests and the statistics lookup use that null.
     */
    public void initData() {
        Bundle data = getArguments();
        if (data != null) {
            imgUrl = data.getInt("top_list_img");
            type = data.getString("top_list_type");
            mListTitle.setText(playListTitle);
            // The playlist id is derived from the type, e.g. type "8" gives "top_list:8"; it
            // travels as msg.obj in the delayed item-tap message.
            playListId = "top_list:" + type;
            if (!isNetworkEnable) {
                hideOnlineViews();
            } else
                imgPlayListPic.setImageResource(imgUrl);
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        moreMenu(mContext);
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
    }

    private AdapterView.OnItemClickListener itemClicked = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterview, View view, int positon, long paramLong) {
            // Hands the whole loaded list and the tapped index to PlayUtils.playAll.
            PlayUtils.playAll(mContext, mPlayListSongs, positon);

        }

    };

    protected View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Row views carry their index into mPlayListSongs as the tag, which picks the song for
            // the popup menu.
            final int groupPosition = (Integer) v.getTag();
            Music music = mPlayListSongs.get(groupPosition);
            mDefaultPopupWindow.showMenu(v, music, groupPosition);
        }

    };

    /**
     * Binds the header action listeners; it runs after every non-empty page, so each call replaces
     * the listeners set before.
     */
    private void initActions() {
        mAddToPlayList.setOnClickListener(mAddToPlayListListener);
        mDownLoad.setOnClickListener(mDownloadListener);
        mRelativeRandom.setOnClickListener(mPlayRandomListener);
        mSearch.setOnClickListener(mSearchListener);
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();

            }
        });

    }

    protected View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            final int groupPosition = (Integer) v.getTag();
            // Outside selection mode a long press starts batch mode with the pressed song already
            // selected; inside it, the press toggles that song just like a tap.
            if (mSelectionMode == null) {
                mLastSelectionModeCallback = new SelectionModeCallback();
                if (mSongAdapter != null) {
                    mSongAdapter.setBatchMode(true);
                }

                if (lastExpandPosition > -1) {
                }
                final CheckBox mCheckBox = (CheckBox) v.findViewById(R.id.actionMode_checkbox);

                selectedSet.add(mPlayListSongs.get(groupPosition));
                mCheckBox.setChecked(true);
                startActionMode(mLastSelectionModeCallback);
            } else {
                final CheckBox mCheckBox = (CheckBox) v.findViewById(R.id.actionMode_checkbox);
                Music item = mPlayListSongs.get(groupPosition);
                if (isItemSelected(item)) {
                    // Removal uses the index that getSelectedItemPosition finds for the song
                    // within selectedSet, not the row position.
                    selectedSet.remove(getSelectedItemPosition(item));
                    mCheckBox.setChecked(false);
                } else {
                    selectedSet.add(mPlayListSongs.get(groupPosition));
                    mCheckBox.setChecked(true);
                }
                // invalidate lets the action mode refresh for the changed selection.
                mSelectionMode.invalidate();
            }
            return true;
        }
    };

    protected View.OnClickListener itemOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final int groupPosition = (Integer) v.getTag();
            Log.v("hh", "groupPosition" + groupPosition);
            // 获取控件在屏幕中的位置
            int[] pos = new int[2];
            v.getLocationInWindow(pos);
            // Outside selection mode a tap posts message 0 after 600 ms carrying the row index and
            // playlist id, first removing any pending one, so rapid taps collapse into the last
            // tap.
            if (mSelectionMode == null) {
                if (mHandler.hasMessages(0)) {
                    mHandler.removeMessages(0);
                }

                Message msg = new Message();
                msg.what = 0;
                msg.arg1 = groupPosition;
                msg.obj = playListId;
                mHandler.sendMessageDelayed(msg, 600);
            } else {
                final CheckBox mCheckBox = (CheckBox) v.findViewById(R.id.actionMode_checkbox);
                Music item = mPlayListSongs.get(groupPosition);
                if (isItemSelected(item)) {
                    selectedSet.remove(getSelectedItemPosition(item));
                    mCheckBox.setChecked(false);
                } else {
                    selectedSet.add(mPlayListSongs.get(groupPosition));
                    mCheckBox.setChecked(true);
                }
                mSelectionMode.invalidate();
            }
        }
    };
    /**
     * IsLoad records that at least one page response has arrived, letting refreshViews skip
     * re-fetching; mIsRequesting stays true from the request until its response.
     */
    private boolean IsLoad = false;
    private boolean mIsRequesting = false;

    private void requestPlayTopInfo(String type) {
        // Set before the async call and cleared in onGetTopList; this asks for page mPageNo with
        // 20 songs per page, and the answer comes back through this listener's onGetTopList.
        mIsRequesting = true;
        OnlineManagerEngine.getInstance(mContext).getTopListManager(mContext)
                .getTopListAsync(mContext, type, mPageNo, 20, this);
    }

    @Override
    public void onGetDescriptionList(TopListDescriptionList description) {
    }

    @Override
    public void onGetTopList(MusicList musicLists) {
        // The flag clears even when the page is empty; an empty page changes nothing else, so
        // mPageNo stays advanced.
        mIsRequesting = false;
        IsLoad = true;
        List<Music> tmp = musicLists.getItems();
        if (tmp != null && tmp.size() != 0) {
            // Page 1 replaces the list and builds a fresh adapter with the row listeners; later
            // pages append, re-set the adapter, restore the saved scroll offset and invalidate the
            // batch mode so a running selection reflects the longer list.
            if (mPageNo == 1) {
                mPlayListSongs = tmp;
                mSongAdapter = new OnlinePlayListSongsAdapter(mContext,
                        R.layout.mmmusic_online_play_list_song_item, mPlayListSongs, itemOnClickListener,
                        itemLongClickListener, menuClickListener);
                mSongListView.setAdapter(mSongAdapter);
                mSongListView.setOnItemClickListener(itemClicked);
                mSongListView.setVisibility(View.VISIBLE);
                mLayerWaiting.setVisibility(View.GONE);
            } else {
                mPlayListSongs.addAll(tmp);
                mSongAdapter.changeDataSet(mPlayListSongs);
                mSongListView.setAdapter(mSongAdapter);
                mSongListView.setSelectionFromTop(firstPos, topPos); // 定位
                AbstractCPBaseSlidingBatchFragment.BatchMode batchMode = new AbstractCPBaseSlidingBatchFragment.BatchMode(mLastSelectionModeCallback);
                batchMode.invalidate();
            }
            // The count covers all loaded pages, e.g. three full pages give 60.
            int size = mPlayListSongs.size();
            txtMusicNum.setText(mActivity.getResources().getQuantityString(R.plurals.music_random_all_count, size, size));
            txtMusicNum.setVisibility(View.VISIBLE);
            mListTitle.setText(OnlineFunctionUtils.getTypeName(type, mContext));
            initActions();
            // Playlist info is rebuilt from the whole list after each page, and isInfoInitialized
            // then reports it ready through isPlayListInfoInitialized.
            mPlayListInfo = new PlaylistInfo();
            mPlayListInfo.setMusicList(mPlayListSongs);
            mPlayListInfo.setName(OnlineFunctionUtils.getTypeName(type, mContext));
            mPlayListInfo.setId(type);
            mPlayListInfo.setPicpath("RES:" + imgUrl);
            mPlayListInfo.setNum("" + size);
            isInfoInitialized = true;
            if (!IsHideView) {
                showOnlineViews();
            }
        }
    }

    @Override
    public int getContentRootLayout() {
        return R.layout.mmmusic_online_toplist_detail_layout;
    }

    @Override
    public void setContentRootView(View mContentView) {

        super.setContentRootView(mContentView);
        // Kept for every view lookup in this class; initViews and initNetworkView both depend on
        // it being set.
        this.mContentView = mContentView;
    }

    @Override
    public boolean isPlayListInfoInitialized() {
        return isInfoInitialized;
    }

    @Override
    protected void refreshViews() {
        // Re-binds views and rechecks the network; when online, a never-loaded fragment reads its
        // arguments and fetches page mPageNo, while a loaded one just reveals the count and drops
        // the waiting layer. When offline nothing further happens.
        initViews();
        initNetworkView();
        if (isNetworkEnable) {
            if (!IsLoad) {
                initData();
                requestPlayTopInfo(type);
            } else {
                txtMusicNum.setVisibility(View.VISIBLE);
                mLayerWaiting.setVisibility(View.GONE);
            }
        }
    }

}
