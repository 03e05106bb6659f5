/*
 * A LinearLayout section of the online music home page that builds one of four layouts, chosen by
 * the constructor's type, and fills them from asynchronous online-data callbacks. The constructor
 * inflates a shared header-and-table layout and loads default texts; initRow then picks the grid
 * size and a builder: category shortcuts, a 2×3 playlist grid (positions 6–11), a 2×3 top-list
 * grid (positions 0–5), or a new-song/new-album panel. Each grid cell is recorded as a ViewRef
 * with its position and a filled flag. neededFreshView requests data for unfilled cells: positions
 * below 6 ask for a top list, and the rest ask for playlists. The callbacks write images, texts
 * and click handlers into unfilled cells and mark them filled, so later refreshes such as
 * onConnected only retry the cells that are still empty.
 */
package com.miraro.music.onlinemusic.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.baidu.music.model.Album;
import com.baidu.music.model.AlbumList;
import com.baidu.music.model.Music;
import com.baidu.music.model.MusicList;
import com.baidu.music.model.Playlist;
import com.baidu.music.model.PlaylistItems;
import com.baidu.music.model.TagList;
import com.baidu.music.model.TopListDescriptionList;
import com.baidu.music.onlinedata.AlbumManager;
import com.baidu.music.onlinedata.FreshMusicManager;
import com.baidu.music.onlinedata.OnlineManagerEngine;
import com.baidu.music.onlinedata.PlaylistManager;
import com.baidu.music.onlinedata.TagManager;
import com.baidu.music.onlinedata.TopListManager;
import com.miraro.music.R;
import com.miraro.music.common.view.RoundedImageView;
import com.miraro.music.discovery.common.SystemDataUtils;
import com.miraro.music.discovery.view.PlaybackImageView;
import com.miraro.music.main.baseclass.CPBaseActivity;
import com.miraro.music.main.logic.ImageManager.BasicImageManager;
import com.miraro.music.main.utils.CPFragmentManager;
import com.miraro.music.onlinemusic.activity.OnlineConstants;
import com.miraro.music.onlinemusic.activity.OnlineNewAlbumActivity;
import com.miraro.music.onlinemusic.activity.OnlineNewSongDetailActivity;
import com.miraro.music.onlinemusic.activity.OnlinePlaylistDetailActivity;
import com.miraro.music.onlinemusic.activity.OnlinePlaylistsActivity;
import com.miraro.music.onlinemusic.activity.OnlineRadioFragmentActivity;
import com.miraro.music.onlinemusic.activity.OnlineTopActivity;
import com.miraro.music.onlinemusic.activity.OnlineUnderstanderActivity;
import com.miraro.music.onlinemusic.utils.BottomImageUrlFetch;
import com.miraro.music.onlinemusic.utils.NetWorkAvailableListener;
import com.miraro.music.onlinemusic.utils.OnAuthenticationListener;
import com.miraro.music.onlinemusic.utils.OnlineFunctionUtils;
import com.miraro.music.onlinemusic.utils.OnlineMusicUtils;
import com.miraro.music.player.PlayUtils;
import com.miraro.music.utils.StatisticUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The same instance is passed as the listener to every manager request it makes, so all replies
 * arrive in the callbacks below; callbacks with empty bodies do no work.
 */
public class OnlineFragmentListDataGetter extends LinearLayout implements TopListManager.TopListListener,
        FreshMusicManager.FreshMusicListener, AlbumManager.AlbumListener, TagManager.TagListener,
        NetWorkAvailableListener, PlaylistManager.PlayListInterface.onGetPlayListListener {

    /**
     * Every fragment-opening click handler casts this to CPBaseActivity, so the Activity passed in
     * must be one; the one- and two-argument constructors leave it null.
     */
    public Activity mContext;
    /**
     * Values 0 to 3 select the layout in initRow; the initial -1 makes initRow return without
     * building anything.
     */
    private int viewType = -1;// type to select view
    /**
     * Set by initRow before a grid builder runs, because the builders loop over rows and columns
     * and compute each cell position as row * columns + column.
     */
    private int rowNum = -1;
    private int curClumns = -1;

    private Handler mHandler;
    private Resources mResources;
    private LayoutInflater mInflater;

    /**
     * Indexed by cell position; the hot grid reads indexes 6 to 11, so both resource arrays need
     * at least 12 entries.
     */
    String defaultArtist[];
    String defaultTitle[];

    /**
     * One entry per grid cell, in creation order; onGetTopList and onGetPlayList walk this list in
     * parallel with the reply items, so the order decides which item lands in which cell.
     */
    List<ViewRef> viewGroups;
    /**
     * Shared by both image loaders in this class: memory and disk caching, with EXIF orientation
     * taken into account.
     */
    private DisplayImageOptions options;

    int res[] = { R.string.str_online_classify_recommend_music, R.string.str_online_hot_recomend_music,
            R.string.str_online_refresh_music };

    public OnlineFragmentListDataGetter(Activity context, int type, Handler handler) {
        super(context);
        mContext = context;
        viewType = type;
        mHandler = handler;

        mResources = this.getResources();
        mInflater = LayoutInflater.from(mContext);
        // Attaching the inflated layout to this view lets the builders find the shared title views
        // and cell table with findViewById, so this must happen before initRow.
        mInflater.inflate(R.layout.mmmusic_online_home_page_items, this, true);

        viewGroups = new ArrayList<ViewRef>();
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

        Log.d("ly_debug_online_home", "OnlineFragmentListGetter() constructor type : " + viewType);

        // The defaults must be loaded first, because the grid builders in initRow copy
        // defaultTitle and defaultArtist into each cell.
        initDefaultValues();
        initRow();
    }

    /**
     * These constructors only call super: viewGroups, mContext and the defaults stay null and no
     * rows are built, so the Activity constructor is the one that produces a working section.
     */
    public OnlineFragmentListDataGetter(Context context) {
        super(context);
    }

    public OnlineFragmentListDataGetter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs only when an Activity was given; the twelve-slot arrays are immediately replaced by the
     * resource arrays, whose length is what the grid builders rely on.
     */
    private void initDefaultValues() {
        if (mContext != null) {
            defaultArtist = new String[12];
            defaultTitle = new String[12];
            defaultArtist = mContext.getResources().getStringArray(R.array.online_home_page_default_artist);
            defaultTitle = mContext.getResources().getStringArray(R.array.online_home_page_default_title);
        }
    }

    /**
     * Type 0 builds the category shortcuts, 1 the playlist grid, 2 the top-list grid and 3 the
     * new-song/new-album panel; the log texts do not follow this mapping.
     */
    private void initRow() {
        if (viewType == -1) {
            return;
        }

        switch (viewType) {
        case 0: {
            Log.d("ly_debug_online_home", "OnlineFragmentListGetter() initRow() HOME_PAGE_CLASSIFY_ICON");
            rowNum = 1;
            curClumns = 1;
            getClassifyViews();
            break;
        }
        case 1: {
            Log.d("ly_debug_online_home", "OnlineFragmentListGetter() initRow() HOME_PAGE_REFRESH_MUSIC");
            rowNum = 2;
            curClumns = 3;
            getHotRecomendView();
            break;
        }
        case 2: {
            Log.d("ly_debug_online_home", "OnlineFragmentListGetter() initRow() HOME_PAGE_HOT_RECMEND");
            rowNum = 2;
            curClumns = 3;
            getPersonalRecomendViews();
            break;
        }
        case 3: {
            Log.d("ly_debug_online_home", "OnlineFragmentListGetter() initRow() HOME_PAGE_PERSONAL_RECMEND");
            rowNum = 1;
            curClumns = 2;
            getRefreshViews();
            break;
        }
        default:
            break;
        }
        // Requests data without authentication for every registered cell; types 0 and 3 register
        // no cells, so for them this does nothing (type 3 starts its own requests in
        // getRefreshViews).
        neededFreshView(false);
    }

    /**
     * A null listener leaves any listener already on the view in place.
     */
    private void setOnlickListener(View view, OnClickListener listener) {
        if (listener != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * Builds the 2×3 top-list grid, positions 0 to 5. The "more" text opens the top list and is
     * kept in txtMoreTop so onGetTopList can later replace its listener with one that carries a
     * cover image.
     */
    @SuppressLint("NewApi")
    private void getPersonalRecomendViews() {
        // Title Area
        TextView titleLeft = (TextView) findViewById(R.id.mmmusic_onlinemusic_home_txt_classified);
        TextView titleRight = (TextView) findViewById(R.id.mmmusic_onlinemusic_home_txt_more);
        setTitles(titleLeft, titleRight, R.string.str_online_classify_recommend_music, R.string.str_online_more_music);
        setOnlickListener(titleRight, goAllTopListListener);
        txtMoreTop = titleRight;
        TableLayout tableLayer = (TableLayout) findViewById(R.id.mmmusic_online_list_layer_cells);

        // Content Area
        for (int i = 0; i < rowNum; i++) {
            TableRow tableRow = new TableRow(mContext);
            tableRow.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            for (int j = 0; j < curClumns; j++) {
                LinearLayout cellLayer = (LinearLayout) mInflater.inflate(R.layout.mmmusic_online_home_list_cells, null);
                ImageView cellIcon = (ImageView) cellLayer.findViewById(R.id.mmmusic_online_page_cell_image);
                // With 3 columns, row 1, column 2 gives position 1 * 3 + 2 = 5, the last top-list
                // cell.
                final int position = i * curClumns + j;
                // placeholder drawables are consecutive resource ids
                cellIcon.setImageResource(2130837978 + position);
                // Until data arrives, tapping the placeholder retries the request for this cell;
                // onGetTopList later replaces this listener with one that plays the song.
                cellIcon.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View arg0) {
                        if (OnlineFunctionUtils.isOnlineActionAvailable(mContext, true)) {
                            requestData(position, false);
                        }
                    }
                });
                LinearLayout layout=(LinearLayout)cellLayer.findViewById(R.id.mmmusic_online_page_layer_info);
                
                TextView cellTitle = (TextView) cellLayer.findViewById(R.id.mmmusic_online_page_cell_title_first);
                TextView cellDescript = (TextView) cellLayer.findViewById(R.id.mmmusic_online_page_cell_title_second);
                cellTitle.setText(defaultTitle[position]);
                cellDescript.setText(defaultArtist[position]);

                // Each cell gets a fresh params object because it is then mutated per column;
                // sharing one would give every cell the margins set last.
                LinearLayout.LayoutParams mlps = setTableRowLayout();

                // The first column gets a right margin, the last a left margin, and middle columns
                // none on the image; setMargins takes raw pixels here, not dp.
                if (j == 0) {
                    mlps.leftMargin = 0;
                    mlps.setMargins(0, 0, 8, 0);
                    cellIcon.setLayoutParams(mlps);
                    LinearLayout.LayoutParams infoParameters = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    infoParameters.setMargins(8, 0, 8, 0);
                    cellTitle.setLayoutParams(infoParameters);
                    cellDescript.setLayoutParams(infoParameters);
                } else if (j == (curClumns - 1)) {
                    mlps.setMargins(8, 0, 0, 0);
                    cellIcon.setLayoutParams(mlps);
                    LinearLayout.LayoutParams infoParameters = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    infoParameters.setMargins(18, 0, 0, 0);
                    cellTitle.setLayoutParams(infoParameters);
                    cellDescript.setLayoutParams(infoParameters);
                } else {
                    cellIcon.setLayoutParams(mlps);
                    LinearLayout.LayoutParams infoParameters = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    infoParameters.setMargins(8, 0, 0, 0);
                    cellTitle.setLayoutParams(infoParameters);
                    cellDescript.setLayoutParams(infoParameters);
                }
                // Registering the cell with its position is what lets neededFreshView and the
                // callbacks find and fill it later.
                ViewRef ref = new ViewRef();
                ref.setView(cellLayer);
                ref.setPosition(position);
                if (!viewGroups.contains(ref)) {
                    viewGroups.add(ref);
                }
                tableRow.addView(cellLayer);
            }
            tableLayer.addView(tableRow);
        }
    }

    /**
     * Builds the 2×3 playlist grid. The "more" text opens the full playlist screen through
     * goAllPlayListListener, which is already initialised because field initialisers run before
     * the constructor body continues.
     */
    private void getHotRecomendView() {
        Log.d("ly_debug_online_home", "OnlineFragmentListGetter() getHotRecomendView() begin");

        TextView titleLeft = (TextView) findViewById(R.id.mmmusic_onlinemusic_home_txt_classified);
        TextView titleRight = (TextView) findViewById(R.id.mmmusic_onlinemusic_home_txt_more);
        setTitles(titleLeft, titleRight, R.string.str_online_hot_recomend_music, R.string.str_online_more_music);
        setOnlickListener(titleRight, goAllPlayListListener);

        TableLayout tableLayer = (TableLayout) findViewById(R.id.mmmusic_online_list_layer_cells);
        for (int i = 0; i < rowNum; i++) {
            TableRow tableRow = new TableRow(mContext);
            tableRow.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            for (int j = 0; j < curClumns; j++) {
                LinearLayout cellLayer = (LinearLayout) mInflater.inflate(R.layout.mmmusic_online_home_list_cells, null);
                final RoundedImageView cellIcon = (RoundedImageView) cellLayer.findViewById(R.id.mmmusic_online_page_cell_image);
                // hot cells follow the six top list cells
                final int position = i * curClumns + j + 6;
                cellIcon.setImageResource(2130837978 + position);
                // Because position is at least 6, a retry here asks for playlists; onGetPlayList
                // later replaces this listener with one that opens the playlist.
                cellIcon.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View arg0) {
                        if (OnlineFunctionUtils.isOnlineActionAvailable(mContext, true)) {
                            requestData(position, false);
                        }
                    }
                });
                TextView cellTitle = (TextView) cellLayer.findViewById(R.id.mmmusic_online_page_cell_title_first);
                TextView cellDescript = (TextView) cellLayer.findViewById(R.id.mmmusic_online_page_cell_title_second);
                // The largest index read here is row 1, column 2: 1 * 3 + 2 + 6 = 11.
                cellTitle.setText(defaultTitle[position]);
                cellDescript.setText(defaultArtist[position]);

                LinearLayout.LayoutParams mlps = setTableRowLayout();

                if (j == 0) {
                    mlps.leftMargin = 0;
                    mlps.setMargins(0, 0, 8, 0);
                    cellIcon.setLayoutParams(mlps);
                    LinearLayout.LayoutParams infoParameters = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    infoParameters.setMargins(8, 0, 8, 0);
                    cellTitle.setLayoutParams(infoParameters);
                    cellDescript.setLayoutParams(infoParameters);
                } else if (j == (curClumns - 1)) {
                    mlps.setMargins(8, 0, 0, 0);
                    cellIcon.setLayoutParams(mlps);
                    LinearLayout.LayoutParams infoParameters = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    infoParameters.setMargins(18, 0, 0, 0);
                    cellTitle.setLayoutParams(infoParameters);
                    cellDescript.setLayoutParams(infoParameters);
                } else {
                    cellIcon.setLayoutParams(mlps);
                    LinearLayout.LayoutParams infoParameters = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    infoParameters.setMargins(8, 0, 0, 0);
                    cellTitle.setLayoutParams(infoParameters);
                    cellDescript.setLayoutParams(infoParameters);
                }
                Log.d("ly_debug_online_home", "OnlineFragmentListGetter() getHotRecomendView() position : " + position);
                ViewRef ref = new ViewRef();
                ref.setView(cellLayer);
                ref.setPosition(position);
                if (!viewGroups.contains(ref)) {
                    viewGroups.add(ref);
                }
                tableRow.addView(cellLayer);
            }
            tableLayer.addView(tableRow);
        }
    }

    /**
     * Builds the two-panel row: the left image opens the new-song list and the right image opens
     * the new-album list. The panel images start with default drawables that stay until the
     * callbacks replace them.
     */
    private void getRefreshViews() {

        RelativeLayout layerCell = (RelativeLayout) mInflater.inflate(R.layout.mmmusic_online_home_list_ite_new_music, null);

        // Title
        TextView titleLeft = (TextView) findViewById(R.id.mmmusic_onlinemusic_home_txt_classified);
        TextView titleRight = (TextView) findViewById(R.id.mmmusic_onlinemusic_home_txt_more);
        TableLayout tableLayer = (TableLayout) findViewById(R.id.mmmusic_online_list_layer_cells);
        // These fields must be set before the requests below, because onGetFreshMusic and
        // onGetNewAlbumList write straight into them.
        imageViewLeft = (PlaybackImageView) layerCell.findViewById(R.id.mmmusic_online_page_new_music_left);
        imageViewRight = (RoundedImageView) layerCell.findViewById(R.id.mmmusic_online_page_new_music_right);
        imageViewLeft.setImageResource(R.drawable.mmmusic_new_song_default);
        imageViewRight.setImageResource(R.drawable.mmmusic_new_album_default);
        setTitles(titleLeft, titleRight, R.string.str_online_refresh_music, R.string.str_online_more_music);
        // This section has no "more" link, so only the left title is shown.
        titleRight.setVisibility(View.GONE);
        // add tip listener
        imageViewLeft.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                CPFragmentManager.getInstance((CPBaseActivity) mContext).startFragment(OnlineNewSongDetailActivity.class, null);
            }
        });

        imageViewRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                CPFragmentManager.getInstance((CPBaseActivity) mContext).startFragment(OnlineNewAlbumActivity.class, null);
            }
        });
        tableLayer.addView(layerCell);
        initNewSongData();
        initNewAlbumData();
    }

    private void initNewSongData() {
        // Asks for 100 fresh songs, of which onGetFreshMusic uses only the first.
        OnlineManagerEngine.getInstance(mContext).getFreshMusicManager(mContext).getFreshMusicListAsync(mContext, 100, this);
    }

    private void initNewAlbumData() {
        // Asks for 20 new albums; onGetNewAlbumList uses a single one for the cover.
        OnlineManagerEngine.getInstance(mContext).getAlbumManager(mContext).getNewAlbumListAsync(mContext, 20, this);
    }

    /**
     * Resolves both string ids through the view's resources and sets the header texts.
     */
    private void setTitles(TextView titleLeft, TextView titleRight, int valueLeft, int valueRight) {
        String strLeft = mResources.getString(valueLeft);
        String strRight = mResources.getString(valueRight);
        titleLeft.setText(strLeft);
        titleRight.setText(strRight);
    }

    /**
     * Builds the four category shortcuts, which need no online data and so register no ViewRef.
     * Both header texts are hidden. The first shortcut starts a separate Activity with an Intent,
     * while the other three open fragments through CPFragmentManager.
     */
    private void getClassifyViews() {

        TableLayout tabLayer = (TableLayout) findViewById(R.id.mmmusic_online_list_layer_cells);
        RelativeLayout layerClassify = (RelativeLayout) mInflater.inflate(R.layout.mmmusic_onlinemusic_home_classify_icons, null);
        ImageView imgUnderstand = (ImageView) layerClassify.findViewById(R.id.mmmusic_online_classify_understand);
        ImageView imgPlayList = (ImageView) layerClassify.findViewById(R.id.mmmusic_online_classify_list);
        ImageView imgTopList = (ImageView) layerClassify.findViewById(R.id.mmmusic_online_classify_toplist);
        ImageView imgRadio = (ImageView) layerClassify.findViewById(R.id.mmmusic_online_classify_radio);
        // Title
        TextView titleLeft = (TextView) findViewById(R.id.mmmusic_onlinemusic_home_txt_classified);
        TextView titleRight = (TextView) findViewById(R.id.mmmusic_onlinemusic_home_txt_more);
        titleLeft.setVisibility(View.GONE);
        titleRight.setVisibility(View.GONE);
        // Add Click Listener

        imgUnderstand.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentUnderstand = new Intent(mContext, OnlineUnderstanderActivity.class);
                mContext.startActivity(intentUnderstand);
            }
        });

        imgPlayList.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                CPFragmentManager.getInstance((CPBaseActivity) mContext).startFragment(OnlinePlaylistsActivity.class, null);
            }
        });

        imgTopList.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                CPFragmentManager.getInstance((CPBaseActivity) mContext).startFragment(OnlineTopActivity.class, null);
            }
        });

        imgRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                CPFragmentManager.getInstance((CPBaseActivity) mContext).startFragment(OnlineRadioFragmentActivity.class, null);
            }
        });
        tabLayer.addView(layerClassify);
    }

    /**
     * Sizes a square image so that three fit across the window with two 8-dip gaps between them
     * and 16 dip at each side. For example, if the width is 1080 and dip2px gives 24 and 48, the
     * side is (1080 - (72 + 96)) / 3 = 304.
     */
    private LinearLayout.LayoutParams setTableRowLayout() {
        int width = OnlineFunctionUtils.getWindowSize(mContext)[0];
        int paddingSpace = OnlineFunctionUtils.dip2px(mContext, 8);
        int paddingLeft = OnlineFunctionUtils.dip2px(mContext, 16);
        int imageWidth = (width - ((paddingSpace * 3) + (paddingLeft * 2))) / 3;
        LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(imageWidth, imageWidth);
        return imageLayoutParams;
    }

    /**
     * Requests data for every cell that has not been filled yet.
     *
     * @return always -1
     */
    public int neededFreshView(boolean isNeedAuthen) {
        Log.d("ly_debug_online_home_hot_list", "OnlineFragmentListDataGetter() neededFreshView()");
        for (int i = 0; i < viewGroups.size(); i++) {
            ViewRef mRef = viewGroups.get(i);
            if (!mRef.isSettedData) {
                int position = mRef.getPosition();
                Log.d("ly_debug_online_home_hot_list", "Request position :" + position);
                requestData(position, isNeedAuthen);
            }
        }
        return -1;

    }

    /**
     * The type is a cell position, passed through to getOnlineData. With authentication, data is
     * fetched only from the success callback; a failed authentication drops the request without
     * retry until the next refresh.
     */
    private void requestData(final int type, boolean needAuthen) {
        if (OnlineFunctionUtils.isOnlineActionAvailable(mContext, false)) {
            // check authentication
            if (needAuthen) {
                OnAuthenticationListener listener = new OnAuthenticationListener() {

                    @Override
                    public void onAuthenticate(boolean success) {
                        if (success) {
                            Log.d("ly_debug_player_online_net", "OnlineFragmentListDataGetter requestData Authenticate Success(int)");
                            getOnlineData(type);
                        }
                    }
                };
                OnlineMusicUtils.Authentication(mContext, mContext.getApplicationContext(), listener);
            } else {
                getOnlineData(type);
            }
        }
    }

    private final void getOnlineData(int type) {
        // Position 5 asks for the top list and position 6 for playlists; both requests ask for
        // page 1 with 10 items, which covers the six cells of either grid.
        if (type < 6) {
            OnlineManagerEngine.getInstance(mContext).getTopListManager(mContext)
                    .getTopListAsync(mContext, OnlineConstants.param_top_list_type[1], 1, 10, this);
        } else {
            OnlineManagerEngine.getInstance(mContext).getPlayListManager(mContext)
                    .getPlayList(mContext, 1, 10, mContext.getString(R.string.online_play_list_request_all), this);
        }
    }

    @Override
    public void onGetDescriptionList(TopListDescriptionList desctiptions) {

    }

    /**
     * Fills unfilled cells in viewGroups order from the reply's songs, matching list index to song
     * index. A reply that is empty or has no type leaves the cells alone, but the "more" listener
     * below is still replaced.
     */
    @Override
    public void onGetTopList(MusicList musicList) {
        String picUrl = "";
        if (musicList != null && musicList.mItems != null && musicList.mItems.size() != 0) {
            String type = musicList.getType();
            if (type != null && !"".equals(type)) {
                for (int i = 0; i < viewGroups.size(); i++) {
                    final ViewRef ref = viewGroups.get(i);
                    final int index = i;
                    if (!ref.isSettedData) {
                        // A cell without a view ends the whole method, so later cells and the
                        // "more" listener are not updated in that call.
                        if (ref.mView == null) {
                            return;
                        }
                        View cellRoot = ref.mView;
                        RoundedImageView iconView = (RoundedImageView) cellRoot.findViewById(R.id.mmmusic_online_page_cell_image);
                        final List<Music> mMusics = musicList.mItems;
                        // A reply shorter than the cell list leaves the remaining cells unfilled,
                        // so a later neededFreshView retries them.
                        if (i >= mMusics.size()) {
                            continue;
                        }
                        // The tap plays the whole reply list starting at this cell's song, and
                        // only when the network check passes.
                        iconView.setOnClickListener(new OnClickListener() {
                            
                            @Override
                            public void onClick(View view) {
                                if (SystemDataUtils.canSurfNetwork(mContext)) {
                                    PlayUtils.playAll(mContext, mMusics, index, false);
                                    StatisticUtils.StatisticCount(mContext, "count_online_Hot_Music", true); 
                                } else {
                                    Log.d("zxh", "can't Connection network");
                                }
                            }
                        });

                        Music music = mMusics.get(i);

                        TextView txtTitle = (TextView) cellRoot.findViewById(R.id.mmmusic_online_page_cell_title_first);
                        TextView txtArtist = (TextView) cellRoot.findViewById(R.id.mmmusic_online_page_cell_title_second);

                        // Each filled cell overwrites picUrl, so the "more" link receives the
                        // picture of the last cell filled in this call, or an empty string if none
                        // was filled.
                        picUrl = music.mPicBig;
                        final String title = music.mTitle;
                        final String artist = music.mArtist;

                        // The tag is set before the image request is made.
                        iconView.setTag("top_name_" + ref.getPosition());
                        updateImageView(iconView, picUrl);

                        txtTitle.setText(title);
                        txtArtist.setText(artist);

                        ref.setArtist(artist);
                        ref.setTitle(title);

                        // Marking the cell filled keeps later replies and refreshes from
                        // overwriting it.
                        ref.setIsSetted(true);
                    }
                }
            }
        }
        // add click listener to "more"
        final String str = picUrl;
        // Only the top-list grid sets txtMoreTop, so for the other layouts the "more" link is left
        // unchanged.
        if (txtMoreTop != null) {
            txtMoreTop.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (OnlineFunctionUtils.isOnlineActionAvailable(mContext, false)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("top_list_type", OnlineConstants.param_top_list_type[1]);
                        bundle.putString("top_list_img", str);
                        CPFragmentManager.getInstance((CPBaseActivity) mContext).startFragment(OnlineTopActivity.class, bundle);
                    }
                }
            });
        }
    }

    /**
     * A null or empty URL leaves the cell's current image, usually its placeholder, and only logs.
     */
    private void updateImageView(RoundedImageView iconView, String url) {
        if (url != null && !"".equals(url)) {
            BasicImageManager.getInstance().displayImage(url, iconView, options);
        } else {
            Log.d("ly_debug_player_online_net", "OnlineFrgamentListDataGetter updateImageView url is null and will return");
        }
    }

    /**
     * Only the first song is shown. The default image, fetcher and auto-download flag are set
     * before the song is handed to the view; an empty reply leaves the default drawable from
     * getRefreshViews.
     */
    @Override
    public void onGetFreshMusic(MusicList musicList) {
        if (musicList != null && musicList.getItems() != null && musicList.getItems().size() > 0) {
            imageViewLeft.setDefaultImage(R.drawable.albumart_mp_unknown);
            imageViewLeft.setImageFetcher(new BottomImageUrlFetch(mContext));
            imageViewLeft.setSettingAutoDownloadPic(true);
            imageViewLeft.setImageMusic((Music) musicList.getItems().get(0));
        }
    }

    @Override
    public void onGetTagList(TagList tagList) {

    }

    @Override
    public void onGetTagMusicList(MusicList tagListMusic) {
    }

    /**
     * When the network becomes available again, retries every still-empty cell, this time through
     * authentication.
     */
    @Override
    public void onConnected() {
        neededFreshView(true);
    }

    private void initPlayListViews() {

    }

    /**
     * Fills playlist cells from the reply, matching list index i to playlist item i. A cell is
     * filled only if its position is i + 6, which holds in the playlist grid where positions 6 to
     * 11 were added in order. In the top-list grid no position matches, so nothing is written
     * there.
     */
    @Override
    public void onGetPlayList(Playlist playList) {
        if (viewGroups == null || viewGroups.size() == 0) {
            return;
        }
        List<PlaylistItems> mPlayLists = playList.getItems();
        if (mPlayLists == null || mPlayLists.size() == 0) {
            return;
        }
        for (int i = 0; i < viewGroups.size(); i++) {
            ViewRef ref = viewGroups.get(i);
            if (ref.getPosition() != (i + 6) || ref.getIsSetted() || i >= mPlayLists.size()) {
                continue;
            }

            View cellRoot = ref.mView;
            PlaylistItems item = mPlayLists.get(i);
            String title = item.getTitle();
            String tag = item.getTag();
            String url = item.getPic_w300();
            String id = item.getListid();

            // Empty or null texts become the literal "UNKNOW". The URL first falls back from the
            // w300 picture to the 300 picture: an item with an empty w300 and a 300 picture "p"
            // ends up with "p".
            title = (((title == null || "".equals(title))) ? "UNKNOW" : title);
            tag = (((tag == null || "".equals(tag))) ? "UNKNOW" : tag);
            url = (((url == null || "".equals(url)) ? item.getPic_300() : url));
            url = (((url == null || "".equals(url))) ? "UNKNOW" : url);
            id = (((id == null || "".equals(id))) ? "UNKNOW" : id);

            final String mTitle = title;
            final String mTag = tag;
            final String mUrl = url;
            final String mId = id;

            RoundedImageView iconView = (RoundedImageView) cellRoot.findViewById(R.id.mmmusic_online_page_cell_image);
            
            // The tap opens the playlist detail screen with the cleaned title, tag, URL and id,
            // and counts the event.
            iconView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("play_list_title", mTitle);
                    bundle.putString("play_list_tag", mTag);
                    bundle.putString("play_list_url", mUrl);
                    bundle.putString("play_list_id", mId);
                    CPFragmentManager.getInstance((CPBaseActivity) mContext).startFragment(OnlinePlaylistDetailActivity.class, bundle);
                    StatisticUtils.StatisticCount(mContext, "count_online_Playlsit_Hot", true);
                }
            });

            iconView.setTag("top_name_" + ref.getPosition());
            updateImageView(iconView, url);

            TextView txtTitle = (TextView) cellRoot.findViewById(R.id.mmmusic_online_page_cell_title_first);
            TextView txtArtist = (TextView) cellRoot.findViewById(R.id.mmmusic_online_page_cell_title_second);

            txtTitle.setText(title);
            txtArtist.setText(tag);

            ref.setArtist(tag);
            ref.setTitle(title);
            // Once marked, this cell is skipped by later playlist replies and by neededFreshView.
            ref.setIsSetted(true);

        }

    }

    /**
     * Links one grid cell's root view to its position, its filled state and the title and artist
     * last written into it; title and artist start as "NU" and "UN" until a callback sets them.
     */
    private class ViewRef {
        private View mView = null;
        private int position = -1;
        private boolean isSettedData = false;
        private String title = "NU";
        private String artist = "UN";

        public ViewRef() {

        }

        public void setArtist(String artist) {
            this.artist = artist;
        }

        public String getArtist() {
            return artist;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setView(View view) {
            mView = view;
        }

        public View getView() {
            return mView;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }

        public void setIsSetted(boolean value) {
            isSettedData = value;
        }

        public boolean getIsSetted() {
            return isSettedData;
        }
    }

    /**
     * Writes one line per registered cell, prefixed with its position (a cell at position 7 with
     * artist A gives "<7>A"), into two files through saveTextIntoAssert.
     */
    private void addInfoToAssert() {
        int length = viewGroups.size();
        String[] singers = new String[length];
        String[] titles = new String[length];
        for (int i = 0; i < length; i++) {
            ViewRef ref = viewGroups.get(i);
            singers[i] = "<" + ref.getPosition() + ">" + ref.getArtist();

            titles[i] = "<" + ref.getPosition() + ">" + ref.getTitle();

            Log.d("ly_debug_save_asset", " <" + ref.getPosition() + ">" + singers[i] + " -- " + titles[i]);
        }
        OnlineFunctionUtils.saveTextIntoAssert(mContext, singers, "last_singer.txt");
        OnlineFunctionUtils.saveTextIntoAssert(mContext, titles, "last_title.txt");
    }

    @Override
    public void onGetAlbum(Album album) {

    }

    @Override
    public void onGetAlbumList(AlbumList albumList) {
    }

    /**
     * Sets the right panel's cover from the reply; an empty or null reply leaves the default album
     * drawable set in getRefreshViews.
     */
    @Override
    public void onGetNewAlbumList(AlbumList albumList) {
        if (albumList == null || albumList.getItems() == null || albumList.getItems().size() == 0) {
            return;
        }
        // The third album of the reply, or the last one if fewer, supplies the cover shown in the right panel.
        Album album = (Album) albumList.getItems().get(Math.min(2, albumList.getItems().size() - 1));
        ImageLoader.getInstance().displayImage(album.mPicBig, imageViewRight, options);
    }

    /**
     * Assigned only in getRefreshViews, so they stay null for the other three layouts, which never
     * request fresh songs or new albums.
     */
    private PlaybackImageView imageViewLeft;
    private RoundedImageView imageViewRight;

    /**
     * Field initialisers run right after super() and before the rest of the constructor body, so
     * both listeners exist when initRow attaches them.
     */
    OnClickListener goAllPlayListListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            CPFragmentManager.getInstance((CPBaseActivity) mContext).startFragment(OnlinePlaylistsActivity.class, null);
        }
    };

    /**
     * Opens the top list with an empty image; once a top-list reply arrives, onGetTopList puts a
     * listener on the "more" text that passes a real picture instead.
     */
    OnClickListener goAllTopListListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            Bundle bundle = new Bundle();
            bundle.putString("top_list_type", OnlineConstants.param_top_list_type[1]);
            bundle.putString("top_list_img", "");

            CPFragmentManager.getInstance((CPBaseActivity) mContext).startFragment(OnlineTopActivity.class, bundle);
        }
    };

    /**
     * Its initialiser runs before the constructor body, so the value set in
     * getPersonalRecomendViews during initRow is kept and not reset to null.
     */
    TextView txtMoreTop = null;
}
