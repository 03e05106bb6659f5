/*
 * Shows one artist's page as a sliding batch fragment: a header image, a two-page pager with songs
 * on page 0 and albums on page 1, a tab bar, and a selection mode for acting on several songs at
 * once. onCreateView checks the network, then initData resolves the singer id, either straight
 * from the arguments or from a looked-up song, before initDataAndView builds the tabs, the pager,
 * the buttons and the popup menu. ArtistManager requests answer through onGetArtist,
 * onGetArtistMusicList and onGetArtistAlbumList, which fill the adapters and reveal the pager.
 * Songs page with mPageNo and albums with mPageNo2, and a footer view on each list shows whether
 * another page can be fetched. Selection flags in mItemStatus stay index-aligned with
 * mArtMusicLists, and setMutipulMode switches the layout between the normal and selection states.
 */
package com.miraro.music.discovery.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.music.model.Album;
import com.baidu.music.model.AlbumList;
import com.baidu.music.model.Artist;
import com.baidu.music.model.ArtistList;
import com.baidu.music.model.Music;
import com.baidu.music.model.MusicList;
import com.baidu.music.onlinedata.ArtistManager;
import com.baidu.music.onlinedata.OnlineManagerEngine;
import com.miraro.music.R;
import com.miraro.music.common.view.JumpBar;
import com.miraro.music.common.view.NetworkDisableView;
import com.miraro.music.common.view.RoundedImageView;
import com.miraro.music.common.view.popbar.DefaultMenuCallback;
import com.miraro.music.common.view.popbar.DefaultPopupWindow;
import com.miraro.music.discovery.net.QueryLogic;
import com.miraro.music.discovery.utils.PlaybackUtils;
import com.miraro.music.discovery.view.LoadListView;
import com.miraro.music.main.view.TabBar;
import com.miraro.music.main.application.MediaApplication;
import com.miraro.music.main.baseclass.AbstractCPBaseSlidingBatchFragment;
import com.miraro.music.main.baseclass.CPBaseActivity;
import com.miraro.music.main.baseclass.CPBaseFragmentActivity;
import com.miraro.music.main.logic.ImageManager.BasicImageManager;
import com.miraro.music.main.utils.CPFragmentManager;
import com.miraro.music.main.view.MyViewPager;
import com.miraro.music.mymusic.adapter.PlaylistInfo;
import com.miraro.music.mymusic.utils.LocalUtil;
import com.miraro.music.onlinemusic.utils.OnlineFunctionUtils;
import com.miraro.music.player.PlayUtils;
import com.miraro.music.utils.DownloadUtils;
import com.miraro.music.utils.MusicUtils;
import com.miraro.music.utils.ScreenUtils;
import com.miraro.music.utils.StatisticUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Implements ArtistManager.ArtistListener to receive the asynchronous artist, song-list and
 * album-list results, and TabBar.IOnItemViewSelectedListener so the tab bar can recolour its title
 * views when their selection changes.
 */
public class ArtistDetailsActivity extends AbstractCPBaseSlidingBatchFragment implements ArtistManager.ArtistListener,TabBar.IOnItemViewSelectedListener{
    private LayoutInflater mInflater;
    /**
     * The pager's pages in order. ArtistDetailAdapter holds this same list object, so adding or
     * removing a view here directly changes the adapter's page count.
     */
    private List<View> mListViews; // Tabs
    private MyViewPager mViewPager; // 页卡内容

    /**
     * Header image view, filled from the url chosen in onGetArtist.
     */
    private ImageView art_detail_pic;
    
    // artist image url
    private String mImageUrl;
    
    /**
     * The title bar text
     */
    private TextView mSingerTitle;
    private TextView mymusicView;
    private TextView onlinevideoView;
    
    /**
     * The back button
     */
    private ImageView mBtnBack;
    /**
     * List on the album page (page 1); it pages with mPageNo2 and uses mFootViewForMore2 as its
     * footer.
     */
    private LoadListView mAlbumListView;

    /**
     * List on the song page (page 0); it pages with mPageNo and uses mFootViewForMore as its
     * footer.
     */
    private LoadListView mMusicListView;
    
    private ArtistDetailAdapter mArtistDetailAdapter;

    private BaseAdapter mMusicAdapter;
    private BaseAdapter mAlbumAdapter;
    
    private Activity mActivity;
    /**
     * Rows behind AlbumItemAdapter. The list object from the first album page is kept and later
     * pages are appended to it, so the adapter sees the growth after notifyDataSetChanged.
     */
    private List<Album> mItems;

    /**
     * Songs shown on page 0. This list is the one SongListAdapter was built with, so items
     * appended here show up on notify; it is also the list played, downloaded and added to
     * playlists.
     */
    private List<Music> mArtMusicLists;
    private RelativeLayout mDataEmptyLayout;
    
    /**
     * Set only when a response arrives with at least one item. If both remain null,
     * onGetArtistAlbumList treats the load as failed and shows a toast.
     */
    private AlbumList mAlbumList = null;
    private MusicList mMusicList = null;
    
    private String mSingname;

    /**
     * Items requested per page. The footer logic compares loaded counts against page number times
     * this value to decide whether another page may exist.
     */
    private static int PAGE_SIZE = 10;
    
    public View albumlist_layout    = null;
    public View musiclist_layout    = null;
    
    private View mContentView;
    /**
     * Becomes true after a song response with items or after any album response. The album
     * callback reveals the pager only when it is already true, so the pager appears once both
     * kinds of response have been handled.
     */
    private Boolean getDataRequest = false;
    /**
     * Current song page, starting at 1. onScrollBottom raises it before requesting the next page,
     * and onGetArtistMusicList reads it to choose between replacing and appending.
     */
    int mPageNo = 1;
    /**
     * Current album page, starting at 1, used the same way for the album list.
     */
    int mPageNo2 = 1;
    /**
     * Scroll anchor for the song list: the first visible position and that row's top offset, saved
     * before a next-page request and restored with setSelectionFromTop once the page has been
     * appended.
     */
    private int topPos = 0;
    private int firstPos = 0;
    /**
     * Album-list counterparts of the scroll anchor, recorded when a further album page is
     * requested.
     */
    private int topPos2 = 0;
    private int firstPos2 = 0;
    /**
     * Position of the last song row handled by handleItemClick.
     */
    protected int mMusicListClickPosition;
    private TabBar mTabBarView;
    private View mTabBar;
    
    /**
     * Layout of the head of tab bar
     */
    private FrameLayout mTabBarHead;

    /**
     * True while selection mode is on; it changes what row clicks, the back button, the back key
     * and the select-all icon do.
     */
    protected boolean mMutipulMode = false;
    /**
     * Number of songs flagged 1 in mItemStatus, shown in the title through a plural string.
     */
    private int mMutipulSelectedNum = 0;
  
    private JumpBar mJumpBar;

    private LinearLayout randomPlayLayout;
    
    private TextView mRandomNumTv;
    
    /**
     * The title-bar icon. It is shown only in selection mode, where it toggles between selecting
     * all songs and clearing them.
     */
    private ImageView mSearchIv;//search or select all
    /**
     * Tab currently shown. Its ordinal equals the pager page index: ONE is songs and TWO is
     * albums.
     */
    private TabState mCurrentTab = DEFAULT_TAB;
    public static String TAB_1 = "Tab_1";

    public static String TAB_2 = "Tab_2";

    private static final TabState DEFAULT_TAB = TabState.ONE;
    /**
     * Multiple selected all
     */
    protected boolean mMutipulSelectedAll = true;
    /**
     * Wrappers around the top and bottom of the layout. Selection mode makes their backgrounds
     * transparent and leaving it restores the drawables.
     */
    private RelativeLayout mTopLayoutStatus;
    private RelativeLayout mBottomLayoutStatus;
    private int mTopStatusHeight = 0;
    
    /**
     * One-key buttons that act on every loaded song: download all, or add them all as a playlist.
     */
    private ImageView mDownloadPlayList;
    private ImageView mAddPlayList;
    /**
     * Context-menu item ids, added in onCreateContextMenu and matched in onContextItemSelected.
     */
    private static final int DOWNLOAD = 0;
    private static final int SHARE = 1;
    /**
     * Per-song selection flags, 1 for selected and 0 for not, kept at the same size and order as
     * mArtMusicLists. Each song page appends as many zeros as songs it adds.
     */
    private ArrayList<Integer> mItemStatus;
    /**
     * Index of the row whose context menu is open, read back when a menu item is chosen.
     */
    private int mSelectedPosition;
    private View mBottomLayout;
    private NetworkDisableView mNetworkDisableView;
    /**
     * Result of the last initNetworkView check; loading starts only when it is true.
     */
    private boolean isNetworkEnable;
    /**
     * Full-screen loading layer, shown until the first data arrives or a retry begins.
     */
    private View mWaitingProgress;
    private ProgressBar mMoreCircular;
    private ProgressBar mMoreCircular2;
    /**
     * Two separate footer views are needed because each is added to a different ListView, and a
     * view can belong to only one parent at a time.
     */
    private View mFootViewForMore;
    private View mFootViewForMore2;
    private TextView mMoreTextView;
    private TextView mMoreTextView2;
    /**
     * Message code for a delayed play request; arg1 carries the song position.
     */
    private final int MSG_PLAY = 0x00f0;
    private RelativeLayout mLinearDestcripter;
    
    /**
     * Time in milliseconds of the last play click, or 0 before the first. Used to tell a quick
     * repeat click apart from a fresh one.
     */
    private long mDelayed = 0;

    /**
     * Runs on the thread that created the fragment. It handles two message kinds: delayed plays
     * posted by handleItemClick and the retry posted by refreshViews.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_PLAY: {
                // Drops any other play still queued, so only this message's position plays.
                if (mHandler.hasMessages(MSG_PLAY)) {
                    mHandler.removeMessages(MSG_PLAY);
                }
                int position = msg.arg1;
                // Plays the whole loaded song list starting at the clicked index.
                PlayUtils.playAll(mActivity, mArtMusicLists, position);
                break;
            }
            // Posted by refreshViews 2000 ms after it finds the network up but nothing loaded yet.
            case 1000: {
                // retry loading once the network is available
                mRequestOnInit = true;
                initData();
                break;
            }
            default:
                break;
            }
        }
    };
    
    
    /**
     * Artist id sent with every ArtistManager request. It is set in initData, directly or after a
     * song lookup, before initDataAndView runs.
     */
    private int mSingerId;

    // Set by the retry so the requests go out once the singer id is known.
    private boolean mRequestOnInit = false;
    
    /**
     * Lets the network-disabled view decide whether to show itself, then records the inverse: the
     * network counts as enabled exactly when that view ends up hidden.
     */
    private void initNetworkView() {
        mNetworkDisableView = (NetworkDisableView) mContentView.findViewById(R.id.network_disable_layout);
        mNetworkDisableView.show();
        if (!mNetworkDisableView.isNetWorkDisableUIShow()) {
            isNetworkEnable = true;
        } else {
            isNetworkEnable = false;
        }
    }
    Resources mResources;

	/**
	 * mActivity is captured here and used by almost every later step, including view creation,
	 * requests and click handlers.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class builds the content root; mContentView must already be set through
        // setContentRootView by the time this returns, because every lookup below goes through it.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // When the host activity draws under the status bar, the top_status spacer is sized to the
        // status-bar height so the title bar is not covered.
        if (((CPBaseFragmentActivity) mActivity).getHasTopStatus()) {
            LinearLayout topStatus = (LinearLayout) mContentView.findViewById(R.id.top_status);
            ViewGroup.LayoutParams topParams = topStatus.getLayoutParams();
            mTopStatusHeight =topParams.height = ScreenUtils.getStatusBarHeight(mActivity);
            topStatus.setLayoutParams(topParams);
        }
        initNetworkView();
        // The "label" argument is the artist name; setMutipulMode reads it again to restore the
        // title after selection mode.
        mSingname = getArguments().getString("label");
        mSingerTitle = ((TextView)mContentView.findViewById(R.id.singer_titlebar_title));
        mSingerTitle.setText(mSingname);
        mBtnBack = ((ImageView)mContentView.findViewById(R.id.back));

        RelativeLayout backLayout = (RelativeLayout)mContentView.findViewById(R.id.titlebar_back);
        // The back area first leaves selection mode; only a click outside selection mode closes
        // the fragment.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMutipulMode) {
                    setMutipulMode(false);
                } else {
                    finish();
                }
            }
        });
        // With no network the views and requests are skipped; refreshViews later retries through
        // the Handler.
        if (isNetworkEnable) {
            initData();
        }
        return v;
    }
    
    /**
    * Reads the singer id from the arguments, then initializes data and views
    */
    private void initData() {
        // Two ways to find the artist: with "hasnoid" the argument is a song id whose details
        // supply the artist id; otherwise the argument under the singer-id key is the artist id
        // itself.
        if (getArguments().containsKey("hasnoid")) {
            String id = getArguments().getString("hasnoid");
            // Long.parseLong throws NumberFormatException if the argument is missing or not
            // numeric.
            long musicid = Long.parseLong(id);
            QueryLogic.getMusicInfoAsync(mActivity.getBaseContext(), musicid, new QueryLogic.CMusicInfoListener() {

                @Override
                public void onGetMusic(Music music) {
                    // A null result stops here, leaving the views unbuilt and the loading layer
                    // showing.
                    if (music != null) {
                        String singid = music.mArtistId;
                        // The artist id arrives as a string on the song and must parse as an int.
                        mSingerId = Integer.parseInt(singid);
                        initDataAndView();
                    }
                }
            });
        } else {
            String singid = getArguments().getString("com.ting.mp3.android.onlinedata.test.SINGER_ID");
            // Integer.parseInt throws NumberFormatException when this argument is absent or not
            // numeric.
            mSingerId = Integer.parseInt(singid);
            initDataAndView();
        }
    }
	/**
	 * Rechecks the network. If it is up and no result has marked the page as loaded, shows the
	 * loading layer and schedules the 1000 retry after 2000 ms. Removing any pending retry first
	 * means repeated calls within those 2000 ms still give a single retry.
	 */
	@Override
	protected void refreshViews() {
	    initNetworkView();
	    if (isNetworkEnable && !IsLoad) {
	        mWaitingProgress = mContentView.findViewById(R.id.layer_waiting_load);
	        mWaitingProgress.setVisibility(View.VISIBLE);
	        if (mHandler.hasMessages(1000)) {
	            mHandler.removeMessages(1000);
	        }
	        mHandler.sendEmptyMessageDelayed(1000, 2000);
	    }
	}
    /**
     * Besides the base finish, ends any batch action mode so its bar does not stay on screen.
     */
    @Override
    public void finish() {
        super.finish();
        ActionMode mActionMode = getBatchMode();
        if (mActionMode != null) {
            mActionMode.finish();
            }
    }
	/**
	 * Builds tabs, pager, title-bar controls and popup menu. On the retry path, mRequestOnInit
	 * then makes it send the artist, song-page and album-page requests itself.
	 */
	private void initDataAndView() {
        createTabs();
        createViewPager();
        mTabBar = mContentView.findViewById(R.id.tab_bar_head);
        mSearchIv = (ImageView)mContentView.findViewById(R.id.singer_titlebar_searchimage);
        mJumpBar = (JumpBar) mContentView.findViewById(R.id.music_melody);
        mSearchIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mMutipulSelectedAll true means the icon currently offers "select all". Pressing
                // it flags every song, sets the count to the list size, and switches the icon to
                // "cancel all".
                if (mMutipulMode && mMutipulSelectedAll) {
                    mSearchIv.setBackgroundResource(R.drawable.mmmusic_cancel_all);
                    mMutipulSelectedAll = false;
                    for (int i = 0; i < mItemStatus.size(); i++) {
                        mItemStatus.set(i, 1);
                    }
                    mMutipulSelectedNum =mItemStatus.size();
                    mSingerTitle.setText(getResources().getQuantityString(R.plurals.music_item_selected_count, mMutipulSelectedNum, mMutipulSelectedNum));
                } else if (mMutipulMode && !mMutipulSelectedAll) {
                    mSearchIv.setBackgroundResource(R.drawable.mmmusic_select_all);
                    mMutipulSelectedAll = true;
                    for (int i = 0; i < mItemStatus.size(); i++) {
                        mItemStatus.set(i, 0);
                    }
                     mMutipulSelectedNum =0;
                     mSingerTitle.setText(getResources().getQuantityString(R.plurals.music_item_selected_count, 0, 0));
                }
                // Redraws the song rows so the checkboxes follow the new flags.
                if (mMusicAdapter != null) {
                    mMusicAdapter.notifyDataSetChanged();
                }
            }
        });
        mTopLayoutStatus = (RelativeLayout) mContentView.findViewById(R.id.top_layout_status);
        mBottomLayoutStatus = (RelativeLayout) mContentView.findViewById(R.id.bottom_layout_status);
        // Showing the bottom status wrapper here is what makes its background visible in the
        // normal layout.
        mBottomLayoutStatus.setVisibility(View.VISIBLE);
        mDownloadPlayList = (ImageView) mContentView.findViewById(R.id.local_playlist_download);
        mAddPlayList = (ImageView) mContentView.findViewById(R.id.online_playlist_add);
        mDownloadPlayList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent when no songs have been loaded.
                if (mArtMusicLists != null && mArtMusicLists.size() > 0) {
                    LocalUtil.download(mActivity, mArtMusicLists);
                    StatisticUtils.StatisticCount(
                            mActivity,
                            "count_Function_One_Key", 
                            "download", 
                            false);
                }
            }
        });
        mAddPlayList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAdd();
                StatisticUtils.StatisticCount(
                        mActivity,
                        "count_Function_One_Key", 
                        "collect", 
                        false);
            }
        });
        mLinearDestcripter = (RelativeLayout) mContentView.findViewById(R.id.singer_destcripter);
        // The popup is built before any song row can show it, because SongListAdapter's row menu
        // button calls mDefaultPopupWindow.showMenu.
        moreMenu(mActivity);
        mDataEmptyLayout = (RelativeLayout) mContentView.findViewById(R.id.empty_layout);
        // The flag is cleared before requesting, so a later call without a new retry does not send
        // the requests again.
        if (mRequestOnInit) {
            mRequestOnInit = false;
            ArtistManager mArtistManager = OnlineManagerEngine.getInstance(mActivity.getApplicationContext()).getArtistManager(mActivity);
            // The album and song requests both use mPageNo, which is still 1 before any song page
            // has loaded.
            mArtistManager.getArtistAlbumListAsync(mActivity, mSingerId, mPageNo, PAGE_SIZE, ArtistDetailsActivity.this);
            mArtistManager.getArtistMusicListAsync(mActivity, mSingerId, mPageNo, PAGE_SIZE, ArtistDetailsActivity.this);
            mArtistManager.getArtistAsync(mActivity, mSingerId, ArtistDetailsActivity.this);
        }
	}   
    @Override
    public void onLoadData() {
        super.onLoadData();
        if (isNetworkEnable) {
            ArtistManager mArtistManager = OnlineManagerEngine.getInstance(mActivity.getApplicationContext()).getArtistManager(mActivity);
            mArtistManager.getArtistAlbumListAsync(mActivity, mSingerId, mPageNo, PAGE_SIZE, this);
            mArtistManager.getArtistMusicListAsync(mActivity, mSingerId, mPageNo, PAGE_SIZE,
                    this);
            mArtistManager.getArtistAsync(mActivity, mSingerId, this);
        }
    }

	/**
	 * Builds a TabBar with two title views in the same order as the pager pages, songs then
	 * albums. The head holding it stays invisible until data arrives.
	 */
	private void createTabs() {
	    mTabBarView = new TabBar(mActivity);
	    mTabBarView.setLayoutParams(new RelativeLayout.LayoutParams(
	            ViewGroup.LayoutParams.MATCH_PARENT,
	            ViewGroup.LayoutParams.MATCH_PARENT));
       mymusicView = (TextView)LayoutInflater.from(mActivity).inflate(
               R.layout.mmmusic_discovery_tab_title, null);

       // Tab 0 is the songs tab and tab 1 the albums tab; the order matches the TabState ordinals.
       mymusicView.setText(getString(R.string.local_songs));
       onlinevideoView = (TextView)LayoutInflater.from(mActivity).inflate(
               R.layout.mmmusic_discovery_tab_title, null);
       onlinevideoView.setText(getString(R.string.local_album));
       mTabBarView.addCustomTabItemView(mymusicView, this);
       mTabBarView.addCustomTabItemView(onlinevideoView, this);
       
       // The first tab starts with the selected text colour, in line with page 0 being the first
       // page shown.
       mymusicView.setTextColor(getResources().getColor(R.color.mmmusic_base_text_color));
       mTabBarView.setBottomBar(R.drawable.mmmusic_tab_bar_selected);
       mTabBarView.setTabBarListener(new TabBar.TabBarListener() {
        
        @Override
        public void onTabUnselected(int pos) {
        }
        
        @Override
        public void onTabSelected(int pos) {
            // Maps tab positions 0 and 1 to ONE and TWO; any other position falls back to ONE.
            TabState tab = TabState.ONE;
            switch(pos) {
            case 0:
                tab = TabState.ONE;
                break;
            case 1:
                tab = TabState.TWO;
                break;
            default:
                break;
            }
            setCurrentTab(tab, true);
        }
        
        @Override
        public void onTabReselected(int pos) {
        }
    });
       mTabBarHead = (FrameLayout ) mContentView.findViewById(R.id.tab_bar_head);
       mTabBarHead.addView(mTabBarView);
       // Revealed by the first data callback that also shows the pager.
       mTabBarHead.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Pager page identifiers whose ordinals double as page indexes: ONE is page 0 (songs) and TWO
     * is page 1 (albums).
     */
    public enum TabState {
        ONE,
        TWO;
       /**
        * Inverse of ordinal(): 0 gives ONE, 1 gives TWO, and any other value throws
        * IllegalArgumentException. onPageSelected relies on it, so the pager must never hold more
        * than two pages.
        */
       public static TabState fromInt(int value) {
        TabState state;
        if (ONE.ordinal() == value) {
                state = ONE;
        } else if (TWO.ordinal() == value) {
                state = TWO;
        } else {
                throw new IllegalArgumentException(
                        "Invalid value: " + value);
        }
        return state;
      }
   } 
    /**
     * A null tab throws NullPointerException. When notifyListener is false, only the field changes
     * and the pager stays where it is.
     */
    public void setCurrentTab(TabState tab, boolean notifyListener) {
        if (tab == null) {
            throw new NullPointerException();
        }
        mCurrentTab = tab;
        if (notifyListener) {
            onSelectedTabChanged();
        }
    }
    /**
     * Moves the pager to the page whose index equals the tab's ordinal.
     */
    public void onSelectedTabChanged() {
        TabState tab = mCurrentTab;
        int index = tab.ordinal();
        // Skipping the call when the pager is already on that page avoids a pointless page change,
        // since onPageSelected would in turn select the tab again.
        if (mViewPager.getCurrentItem() != index) {
            mViewPager.setCurrentItem(index);
        }
    }

    /**
     * Handles the back key as the back button does: it leaves selection mode first and closes the
     * fragment otherwise. Other keys go to the base class.
     */
    @Override
    public boolean onFragmentKeyDown(int keyCode, KeyEvent event) {
        boolean z;
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_BACK:
            if (mMutipulMode) {
                setMutipulMode(false);
            } else {
                finish();
            }
            // Back is always consumed, whether it left selection mode or closed the fragment.
            z = true;
            break;
        default:
            z = super.onFragmentKeyDown(keyCode, event);
            break;
        }
        return z;

    }
    /**
     * create ViewPager
     */
    public void createViewPager() {
        // Inflates both pages from the same list layout, wires their lists, buttons and scroll
        // paging, then attaches them to the pager. The pager stays hidden and the loading layer
        // shown until a data callback reveals the content.
        mResources = getResources();

        art_detail_pic = (ImageView) mContentView.findViewById(R.id.art_detail_pic);

        // 创建ViewPager中的View
        mListViews = new ArrayList<View>();
        mInflater = mActivity.getLayoutInflater();
        
        // Both pages come from one layout, so each has its own list with the same id and each
        // lookup must go through its own page view.
        albumlist_layout = mInflater.inflate(R.layout.mmmusic_artist_detail_album_list, null);
        musiclist_layout = mInflater.inflate(R.layout.mmmusic_artist_detail_album_list, null);
        
        mAlbumListView = (LoadListView) albumlist_layout.findViewById(R.id.artist_detail_viewpager_list);
        
        // The random-play header is shown only on the song page; on the album page it keeps the
        // layout's default visibility.
        randomPlayLayout = (LinearLayout) musiclist_layout.findViewById(R.id.local_songs_title);
        randomPlayLayout.setVisibility(View.VISIBLE);
        randomPlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored until at least one song is loaded. Otherwise it picks a uniform index in
                // [0, size), for example 0 to 9 for ten songs, plays the whole list from there and
                // sets play mode 3.
                if (mArtMusicLists != null && mArtMusicLists.size() > 0) {
                    View parent1 = (View) v.getParent();
                    View parent2 = (View) parent1.getParent();
                    // The jump animation starts from the top of the clicked header's grandparent
                    // view.
                    mJumpBar.startAnimation(parent2.getTop());
                    Random random = new Random();
                    int randomPosition = random.nextInt(mArtMusicLists.size());
                    PlayUtils.playAll(mActivity, mArtMusicLists, randomPosition);
                    PlaybackUtils.getInstance(mActivity, mHandler).setPlayMode(3);
                    StatisticUtils.StatisticCount(
                            mActivity, 
                            "count_Function_RandomPlay", 
                            false);
                }
            }
        });
        mRandomNumTv = (TextView) musiclist_layout.findViewById(R.id.random_num);
        
        setAlbumListViewItemClickListenter();
        
        mMusicListView = (LoadListView) musiclist_layout.findViewById(R.id.artist_detail_viewpager_list);

        mAlbumListView.setOnTopOrBottomListener(new LoadListView.OnScrollTopOrBottomListener() {

            @Override
            public void onScrollTop() {
            }

            @Override
            public void onScrollBottom() {
                // A footer is present only while another album page may exist, so reaching the
                // bottom without one sends no request.
                if (mAlbumListView.getFooterViewsCount() != 0) {
                    // The page number is raised before the request, so onGetArtistAlbumList sees
                    // the new page and appends instead of replacing.
                    mPageNo2 = mPageNo2 + 1;
                    firstPos2 = mAlbumListView.getFirstVisiblePosition();
                    topPos2 = mAlbumListView.getTop();
                    OnlineManagerEngine
                            .getInstance(mActivity
                                    .getApplication())
                            .getArtistManager(
                                    mActivity
                                            .getApplication())
                            .getArtistAlbumListAsync(
                                    mActivity
                                            .getApplication(),
                                    mSingerId, mPageNo2,
                                    PAGE_SIZE, ArtistDetailsActivity.this);
                    // The footer text changes to the loading message until the response updates
                    // it.
                    showMoreLoading2();
                }
            }

        });
        
        // Batch action bar on the song page, shown only in selection mode.
        mBottomLayout = musiclist_layout.findViewById(R.id.radio_detail_batch_bottom_layout);

        LinearLayout linearDownload = (LinearLayout) musiclist_layout.findViewById(R.id.linear_detail_ui_download);
        LinearLayout linearAdd = (LinearLayout) musiclist_layout.findViewById(R.id.linear_detail_ui_add);
        linearDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves selection mode whether or not anything was downloaded.
                handleDownload();
                setMutipulMode(false);
                StatisticUtils.StatisticCount(
                        mActivity, 
                        "count_Function_Batch", 
                        "download", 
                        false);
            }
        });

        linearAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // handleAddBySelected decides by itself whether to leave selection mode.
                handleAddBySelected();
                StatisticUtils.StatisticCount(
                        mActivity, 
                        "count_Function_Batch", 
                        "add", 
                        false);
            }
        });
        
        setMusicListViewItemClickListenter();

        // Page order must match TabState ordinals: songs are added first as page 0, albums second
        // as page 1.
        mListViews.add(musiclist_layout);
        mListViews.add(albumlist_layout);
        
        mViewPager = (MyViewPager) mContentView.findViewById(R.id.art_detail_viewpager);
        mViewPager.setVisibility(View.INVISIBLE);
        // The adapter gets mListViews itself rather than a copy, which is what lets setMutipulMode
        // add and remove the album page.
        mArtistDetailAdapter = new ArtistDetailAdapter(mListViews);
        if (mViewPager != null) {
            mViewPager.setAdapter(mArtistDetailAdapter);
        }
        // Paging is allowed now; selection mode turns it off.
        mViewPager.setCanScroll(true);
        mViewPager.setCurrentItem(0);
        // Keeps tab and tab state in step with swipes. onPageScrolled moves the tab underline by
        // the fractional offset while a swipe is in progress.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mTabBarView != null) {
                    mTabBarView.setTabSelected(position);
                }
                // Throws for a position other than 0 or 1.
                mCurrentTab = TabState.fromInt(position);
            }
        
            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
               if (  mTabBarView != null ) {
                       mTabBarView.scrollBottomBar(position, positionOffset);
               }
            }
        
            @Override
            public void onPageScrollStateChanged(int state) {
                
            }
        });
       
       // Loading layer stays up until onGetArtistMusicList or onGetArtistAlbumList hides it.
       mWaitingProgress = mContentView.findViewById(R.id.layer_waiting_load);
       mWaitingProgress.setVisibility(View.VISIBLE);
       
       // Footers are created but not attached; updateFootview and updateFootview2 add them only
       // when another page may exist.
       mFootViewForMore=LayoutInflater.from(mActivity).inflate(R.layout.mmmusic_discovery_tingplaza_more_foot, null);
       mMoreCircular=(ProgressBar)mFootViewForMore.findViewById(R.id.tingplaza_foot_circular);
       mMoreTextView=(TextView)mFootViewForMore.findViewById(R.id.tingplaza_foot_text);
       mMoreTextView.setText(R.string.str_online_more_music);

       mFootViewForMore2=LayoutInflater.from(mActivity).inflate(R.layout.mmmusic_discovery_tingplaza_more_foot, null);
       mMoreCircular2=(ProgressBar)mFootViewForMore2.findViewById(R.id.tingplaza_foot_circular);
       mMoreTextView2=(TextView)mFootViewForMore2.findViewById(R.id.tingplaza_foot_text);
       mMoreTextView2.setText(R.string.str_online_more_music);
    }

    /**
     * Saves every loaded song as one playlist named after the artist, with the artist id as its id
     * and a count equal to the number of loaded songs, for example "20" after two full pages. Does
     * nothing when no songs are loaded.
     */
    protected void handleAdd() {
        if (mArtMusicLists != null && mArtMusicLists.size() > 0) {

            PlaylistInfo playInfo = new PlaylistInfo();
            playInfo.setId("" + mSingerId);
            playInfo.setName(mSingname);
            // Fixed source tag stored on the playlist along with the picture url from onGetArtist.
            playInfo.setComefrom("baidu");
            playInfo.setPicurl(mImageUrl);
            playInfo.setNum("" + mArtMusicLists.size());
            playInfo.setMusicList(mArtMusicLists);
            LocalUtil.addOnlinePlaylistToPlaylist(mActivity, playInfo);
            Toast.makeText(mActivity, mActivity.getString(R.string.add_to_playlist_success), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Gathers the flagged songs and opens the add-to-playlist dialog for them. With nothing
     * flagged it shows a toast and returns while staying in selection mode; otherwise, including
     * when no songs are loaded, it leaves selection mode.
     */
    protected void handleAddBySelected() {
        if (mArtMusicLists != null && mArtMusicLists.size() > 0) {
            List<Music> musicList = new ArrayList<Music>();
            for (int i = 0; i < mItemStatus.size(); i++) {
                if (mItemStatus.get(i) == 1) {
                    // The index check stops a flag from reading past the end of the song list.
                    if (i < mArtMusicLists.size()) {
                        musicList.add(mArtMusicLists.get(i));
                    }
                }
            }
            if (musicList == null || musicList.size() == 0) {
                Toast.makeText(mActivity, R.string.selected_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            OnlineFunctionUtils.addOnlineSongstoPlaylistDialogBD(mActivity, musicList);
        }
        setMutipulMode(false);
    }
    
    /**
     * Downloads the flagged songs, or shows a toast when none is flagged. The caller leaves
     * selection mode either way.
     */
    protected void handleDownload() {
        List<Music> lists = new ArrayList<Music>();
        for (int i = 0; i < mItemStatus.size(); i++) {
            if (mItemStatus.get(i) == 1) {
                if (i < mArtMusicLists.size()) {
                   lists.add(mArtMusicLists.get(i)); 
                }
            }
        }
        if (lists == null || lists.size() == 0) {
            Toast.makeText(mActivity, R.string.selected_empty, Toast.LENGTH_SHORT).show();
            return;
        } else {
            if (lists != null && lists.size() > 0) {
                LocalUtil.download(mActivity, lists);
            }
        }
    }

    /**
     * Album rows open the album's song list. A click on the footer row, which sits past the
     * headers and data rows, loads the next album page instead.
     */
    public void setAlbumListViewItemClickListenter() {
        // 直接使用ListView的setOnItemClickListener为ListView各项添加监听事件
        mAlbumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                int dataSize = mItems.size();
                // Example: with no headers and 10 albums, rows 0 to 9 are albums and position 10
                // is the footer.
                if (position >= mAlbumListView
                        .getHeaderViewsCount() + dataSize) {
                    // Raised before the request so the response is appended as the next page.
                    mPageNo2 = mPageNo2 + 1;
                    OnlineManagerEngine
                            .getInstance(mActivity.getApplicationContext())
                            .getArtistManager(mActivity).getArtistAlbumListAsync(mActivity,
                                    mSingerId, mPageNo2,
                                    PAGE_SIZE, ArtistDetailsActivity.this);
                    showMoreLoading2();
                } else {
                    // Passes the album id and title as the "albumId" and "label" arguments of the
                    // album fragment.
                    Album rcs = (Album) mAlbumListView.getAdapter().getItem(position);
                    Bundle bundle = new Bundle();
                    bundle.putString("albumId", rcs.mAlbumId);
                    bundle.putString("label", rcs.mTitle);
                    CPFragmentManager.getInstance((CPBaseActivity)mActivity).startFragment(AlbumMusicListActivity.class, bundle);
                }
            }
        });
    }

    /**
     * Only the text changes; the progress circle is left as it is.
     */
    private void showMoreLoading() {
        mMoreTextView.setText(R.string.loading_wait);
    }

    private void showMoreLoading2() {
        mMoreTextView2.setText(R.string.loading_wait);
    }

    /**
     * Adds the footer only when the list has none, so repeated calls never stack footers, then
     * resets the text to the "more" message.
     */
    private void showFooterView(ListView m) {
        if (m.getFooterViewsCount() == 0) {
            m.addFooterView(mFootViewForMore);
        }
        mMoreTextView.setText(R.string.str_online_more_music);
    }

    private void showFooterView2(ListView m) {
        if (m.getFooterViewsCount() == 0) {
            m.addFooterView(mFootViewForMore2);
        }
        mMoreTextView2.setText(R.string.str_online_more_music);
    }

    /**
     * Stops and hides the progress circle, then removes the footer if the list has one.
     */
    private void unShowFooterView(ListView m) {
        if (mMoreCircular != null) {
            mMoreCircular.setIndeterminate(false);
            mMoreCircular.setVisibility(View.INVISIBLE);
        }

        if (mFootViewForMore != null && m.getFooterViewsCount() != 0) {
            m.removeFooterView(mFootViewForMore);
        }
    }

    private void unShowFooterView2(ListView m) {
        if (mMoreCircular2 != null) {
            mMoreCircular2.setIndeterminate(false);
            mMoreCircular2.setVisibility(View.INVISIBLE);
        }

        if (mFootViewForMore2 != null && m.getFooterViewsCount() != 0) {
            m.removeFooterView(mFootViewForMore2);
        }
    }

    /**
     * Decides whether the song list keeps its footer. On page 1, 10 or more items show it and
     * fewer hide it. On later pages it hides once the count is below mPageNo × PAGE_SIZE; for
     * example page 3 with 25 songs gives 25 < 30 and hides it, while 30 songs keeps it.
     */
    private void updateFootview(ListView view, int totalCount) {
        if (mPageNo == 1) {
            if (totalCount > 0 && totalCount >= PAGE_SIZE) {
                showFooterView(view);
                mMoreTextView.setText(R.string.str_online_more_music);
            } else {
                unShowFooterView(view);
            }
        } else {
            if (totalCount < (mPageNo * PAGE_SIZE)) {
                unShowFooterView(view);
            } else {
                showFooterView(view);
                mMoreTextView.setText(R.string.str_online_more_music);
            }
        }
    }

    /**
     * Same rule for the album list, using mPageNo2 and the album footer: page 2 with 17 albums
     * gives 17 < 20 and hides it.
     */
    private void updateFootview2(ListView view, int totalCount) {
        if (mPageNo2 == 1) {
            if (totalCount > 0 && totalCount >= PAGE_SIZE) {
                showFooterView2(view);
                mMoreTextView2.setText(R.string.str_online_more_music);
            } else {
                unShowFooterView2(view);
            }
        } else {
            if (totalCount < (mPageNo2 * PAGE_SIZE)) {
                unShowFooterView2(view);
            } else {
                showFooterView2(view);
                mMoreTextView2.setText(R.string.str_online_more_music);
            }
        }
    }

    /**
     * Row clicks go to handleItemClick; long clicks are set in onGetArtistMusicList once data
     * exists.
     */
    public void setMusicListViewItemClickListenter() {
        mMusicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                handleItemClick(position, view);
            }
        });
        // Every long press builds a context menu with download and share, headed by the pressed
        // song's title.
        mMusicListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfoIn) {
                menu.add(0, DOWNLOAD, 0, R.string.mmmusic_more_download);
                menu.add(0, SHARE, 0, R.string.choice_share);
                AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) menuInfoIn;
                // Saved for onContextItemSelected, which runs after the menu closes and no longer
                // has the menu info.
                mSelectedPosition = mi.position;
                Music music = mArtMusicLists.get(mSelectedPosition);
                menu.setHeaderTitle(music.mTitle);
            }
        });
    }

    /**
     * handle click event
     * @param position
     * @param view
     */
    protected void handleItemClick(int position, View view) {
        // Clicks past the loaded songs, such as the footer row, and clicks before any songs exist
        // are ignored.
        if (mArtMusicLists == null || position >= mArtMusicLists.size()) {
            return;
        }
        mMusicListClickPosition = position;
        // In selection mode a click toggles the song's flag and adjusts the count and title by
        // one.
        if (mMutipulMode) {
            if (mItemStatus.get(position) == 0) {
                mItemStatus.set(position, 1);
                mMutipulSelectedNum = mMutipulSelectedNum + 1;
                mSingerTitle.setText(getResources()
                        .getQuantityString(R.plurals.music_item_selected_count, mMutipulSelectedNum,mMutipulSelectedNum));
            } else {
                mItemStatus.set(position, 0);
                mMutipulSelectedNum = mMutipulSelectedNum - 1;
                mSingerTitle.setText(getResources()
                        .getQuantityString(R.plurals.music_item_selected_count, mMutipulSelectedNum, mMutipulSelectedNum));
            }
            // When every song is flagged the icon offers "cancel all"; otherwise it offers "select
            // all".
            if (mMutipulSelectedNum == mItemStatus.size()) {
                mSearchIv.setBackgroundResource(R.drawable.mmmusic_cancel_all);
                mMutipulSelectedAll = false;
            } else {
                mSearchIv.setBackgroundResource(R.drawable.mmmusic_select_all);
                mMutipulSelectedAll = true;
            }
            if (mMusicAdapter != null) {
                mMusicAdapter.notifyDataSetChanged();
            }
        } else {
            // Outside selection mode the click becomes a MSG_PLAY message delayed by
            // MediaApplication.time, so the play happens only after that delay.
            Message mMsg = mHandler.obtainMessage();
            mMsg.what = MSG_PLAY;
            mMsg.arg1 = position;
            // rapid repeated clicks replace the pending play message, so only the last one plays
            if (	(0 != mDelayed)
            		&& (System.currentTimeMillis() - mDelayed < MediaApplication.time)	) {
            	// A click that comes within MediaApplication.time of the previous one first
            	// removes the still-pending play, so a burst of quick clicks plays only its last
            	// row.
            	if (mHandler.hasMessages(mMsg.what)) {
            		mHandler.removeMessages(mMsg.what);
            	}
            	mHandler.sendMessageDelayed(mMsg, MediaApplication.time);
            } else {
            	mHandler.sendMessageDelayed(mMsg, MediaApplication.time);
            }
            // Stamped after posting, so the next click measures from this one.
            mDelayed	=	System.currentTimeMillis();
        }
    }

   @Override
    public void onGetArtist(Artist mArtist) {
      if (mArtist != null) {
          // Prefers the larger mPic1000 picture and falls back to mAvatarBig when it is empty.
          if (TextUtils.isEmpty(mArtist.mPic1000)) {
              mImageUrl = mArtist.mAvatarBig;
            } else {
               mImageUrl = mArtist.mPic1000;
            }
            if (!TextUtils.isEmpty(mImageUrl)) {
                // The placeholder shows while loading, for an empty url and on failure. The image
                // is cached in memory and on disk and decoded as RGB_565, which uses two bytes per
                // pixel.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.mmmusic_album_unknow)
                .showImageForEmptyUri(R.drawable.mmmusic_album_unknow)
                .showImageOnFail(R.drawable.mmmusic_album_unknow).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
                BasicImageManager.getInstance().displayImage(mImageUrl, art_detail_pic, options);
              }
        }
    }

    @Override
    public void onGetArtistAlbumList(AlbumList albumList) {
        // Only a response with at least one item is used; an empty or null one just removes the
        // album footer.
        if (albumList != null && albumList.getItems() != null
                && albumList.getItems().size() > 0) {
            mAlbumList = albumList;
            // mPageNo2 was raised before a later-page request, so 1 here means the first load.
            if (mPageNo2 == 1) {
                mItems = mAlbumList.getItems();
                mAlbumAdapter = new AlbumItemAdapter(mActivity, mItems);
                // The footer is settled before the adapter is set so a footer that is needed is
                // already in place when the list first lays out.
                updateFootview2(mAlbumListView, mItems.size());
                mAlbumListView.setAdapter(mAlbumAdapter);
                } else {
                     // Appends into the list the adapter already holds, so notifyDataSetChanged is
                     // enough.
                     mItems.addAll(albumList.getItems());
                     mAlbumAdapter.notifyDataSetChanged();
                 updateFootview2(mAlbumListView, mItems.size());
                 }
                } else {
                    unShowFooterView2();
                }

        // The pager is revealed only when getDataRequest is already true; a first album response
        // that comes before any song data just sets the flag at the end.
        if (getDataRequest)
        {
            // Both null means neither list ever arrived with items, so the load is reported as
            // failed while the pager is still shown.
            if (mMusicList == null && mAlbumList == null)
            {
                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.search_fail), Toast.LENGTH_SHORT).show();

            }
            // Marks the page as loaded so refreshViews schedules no further retries.
            IsLoad = true;
            mWaitingProgress.setVisibility(View.GONE);
            mViewPager.setVisibility(View.VISIBLE);
            mTabBarHead.setVisibility(View.VISIBLE);
        }
        getDataRequest = true;
    }

    /**
     * True once content or the empty layout is shown; refreshViews schedules a retry only while it
     * is false.
     */
    private boolean IsLoad = false;
    
	@Override
	public void onGetArtistMusicList(MusicList list) {
		  if (list != null && list.getItems() != null
	                && list.getItems().size() > 0) {
	            getDataRequest = true;
	            mMusicList = list;
	            if (mPageNo == 1) {
	                // This list object becomes the adapter's backing list, so later pages must add
	                // to it rather than replace it.
	                mArtMusicLists = list.getItems();
	                int size	= mArtMusicLists.size();
	                // Plural text with the number of songs loaded so far, for example 10 after the
	                // first full page.
	                mRandomNumTv.setText(mActivity.getResources()
	                        .getQuantityString(R.plurals.music_random_all_count, size, size));
	                // One 0 flag per song so that indices in mItemStatus match indices in
	                // mArtMusicLists.
	                mItemStatus = new ArrayList<Integer>();
	                for (int i = 0; i < mArtMusicLists.size(); i++) {
	                    mItemStatus.add(0);
	                }
	                mMusicAdapter = new SongListAdapter(mActivity,
	                        R.layout.mmmusic_discovery_list_item_4, 0, mArtMusicLists);
	                // The footer is settled before setAdapter, since a list with a footer wraps
	                // its adapter.
	                updateFootview(mMusicListView, mArtMusicLists.size());
	                mMusicListView.setAdapter(mMusicAdapter);
	                mMusicListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                int position, long id) {
                            // A long press outside selection mode flags the pressed song and
                            // enters selection mode; setMutipulMode then sets the count to 1 to
                            // match. Returning true consumes the press.
                            if (!mMutipulMode && position < mItemStatus.size()) {
                                mItemStatus.set(position, 1);
                                setMutipulMode(true);
                               }
                            return true;
                    
                        }
                    });
	                mMusicListView.setOnTopOrBottomListener(new LoadListView.OnScrollTopOrBottomListener() {
                        @Override
                        public void onScrollTop() {
                        }
                    
                        @Override
                        public void onScrollBottom() {
                            // Requests the next page only while a footer shows that more may
                            // exist.
                            if (mMusicListView.getFooterViewsCount() != 0) {
                                mPageNo = mPageNo + 1;
                                firstPos = mMusicListView
                                        .getFirstVisiblePosition();
                                // Records the first visible row and its top offset so
                                // setSelectionFromTop can keep the view still once new rows are
                                // appended.
                                View firstChild = mMusicListView.getChildAt(0);
                                topPos = firstChild == null ? 0 : firstChild.getTop();
                                OnlineManagerEngine
                                        .getInstance(
                                                mActivity
                                                        .getApplication())
                                        .getArtistManager(
                                                mActivity
                                                        .getApplication())
                                        .getArtistMusicListAsync(
                                                mActivity
                                                        .getApplication(),
                                                mSingerId, mPageNo,
                                                PAGE_SIZE, ArtistDetailsActivity.this);
                                showMoreLoading();
                            }
                        }
                    });
	                // Page 1 with items marks the page as loaded and reveals the content without
	                // waiting for the album response.
	                IsLoad = true;
	                mWaitingProgress.setVisibility(View.GONE);
    	            mViewPager.setVisibility(View.VISIBLE);
    	            mTabBarHead.setVisibility(View.VISIBLE);
	                } else {
	                    // Appends to the adapter's own list; the random-play count then shows the
	                    // new total, for example 20 after a second page of 10.
	                    mArtMusicLists.addAll(list.getItems());
	                    int size	= mArtMusicLists.size();
	                    mRandomNumTv.setText(mActivity.getResources()
                                .getQuantityString(R.plurals.music_random_all_count, size, size));
	                    // Appends one 0 per new song so the flags stay index-aligned with the song
	                    // list.
	                    ArrayList<Integer> items = new ArrayList<Integer>();
	                    for (int i = 0; i < list.getItems().size(); i++) {
	                        items.add(0);
	                       }
	                    mItemStatus.addAll(items);
	                // New songs arrive unflagged, so in selection mode not everything is selected
	                // any more and the icon goes back to "select all".
	                if (mMutipulMode) {
    	                mSearchIv.setBackgroundResource(R.drawable.mmmusic_select_all);
    	                mMutipulSelectedAll = true;
	                     }
	                    mMusicAdapter.notifyDataSetChanged();
	                updateFootview(mMusicListView, mArtMusicLists.size());
	                // Returns to the row and offset saved when the page was requested.
	                mMusicListView.setSelectionFromTop(firstPos, topPos);
	                 }
		   } else {
		            // With an empty response the footer is removed so no further page is
		            // requested.
		            unShowFooterView();
		            // On page 1 the empty layout replaces the loading layer; on a later page the
		            // rows already shown stay as they are.
		            if (mPageNo == 1) {
		                mDataEmptyLayout.setVisibility(View.VISIBLE);
		                mWaitingProgress.setVisibility(View.GONE);
		                IsLoad = true;
		               }
		       }
	}

    private void unShowFooterView() {
        if (mMusicListView != null
                && mMusicListView.getFooterViewsCount() != 0) {
            mMusicListView.removeFooterView(mFootViewForMore);
        }
    }

    private void unShowFooterView2() {
        if (mAlbumListView != null
                && mAlbumListView.getFooterViewsCount() != 0) {
            mAlbumListView.removeFooterView(mFootViewForMore2);
        }
    }

    
    /**
     * Switches between the normal and the selection layout. Entering starts an empty batch action
     * mode, enlarges the back button into a clear button, shows the select-all icon, hides the
     * random-play header, tabs and description, removes the album page and disables paging.
     * Leaving reverses each step and clears every flag.
     */
    private void setMutipulMode(boolean isBoolean) {
        if (isBoolean) {
            ActionMode.Callback callback = new ActionMode.Callback() {
                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }
            };
            // The callback creates no menu items; the action mode here marks the batch state,
            // which getBatchMode later returns so it can be finished.
            startActionMode(callback);
            mMutipulMode = true;
            if (mMusicAdapter != null) {
                mMusicAdapter.notifyDataSetChanged();
            }
            // Starts at 1 because the long-click handler flagged the pressed song just before
            // calling this.
            mMutipulSelectedNum = 1;
            mSingerTitle.setText(getResources().getQuantityString(R.plurals.music_item_selected_count, mMutipulSelectedNum, mMutipulSelectedNum));
            // The back button's existing layout params are changed in place: 34 dp square with a 6
            // dp left margin here, and 24 dp with 12 dp when leaving.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBtnBack.getLayoutParams();
            params.width = MusicUtils.dip2px(mActivity, 34);
            params.height = MusicUtils.dip2px(mActivity, 34);
            params.leftMargin=MusicUtils.dip2px(mActivity, 6);
            mBtnBack.setImageResource(R.drawable.mmmusic_search_clear_button_selector);
            mSearchIv.setVisibility(View.VISIBLE);
            // With a single song the one flagged item is already all of them, so the icon starts
            // as "cancel all".
            if (mArtMusicLists != null && mArtMusicLists.size() == 1) {
                mSearchIv.setBackgroundResource(R.drawable.mmmusic_cancel_all);
                mMutipulSelectedAll = false;
            } else {
                mSearchIv.setBackgroundResource(R.drawable.mmmusic_select_all);
                mMutipulSelectedAll = true;
            }
            randomPlayLayout.setVisibility(View.GONE);

            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The pager moves up to 66 dp from the top to fill the space freed by the hidden
            // description; leaving restores 250 dp.
            params1.topMargin = MusicUtils.dip2px(mActivity, 66);
            mViewPager.setLayoutParams(params1);
            // Swiping is disabled so the song page stays in view while songs are selected.
            mViewPager.setCanScroll(false);
            // The album page is detached from the pager before it is removed from mListViews,
            // because destroyItem looks the view up by index in that list. After the removal the
            // adapter reports one page.
            mArtistDetailAdapter.destroyItem(mViewPager, 1, null);
            mListViews.remove(albumlist_layout);
            mArtistDetailAdapter.notifyDataSetChanged();
            mLinearDestcripter.setVisibility(View.GONE);
            mTabBar.setVisibility(View.GONE);
            mBottomLayout.setVisibility(View.VISIBLE);
            mTopLayoutStatus.setBackgroundResource(R.color.transparent);
            mBottomLayoutStatus.setBackgroundResource(R.color.transparent);
        } else {
            // Leaving ends the batch action mode if one is active.
            ActionMode mActionMode = getBatchMode();
            if (mActionMode != null) {
                mActionMode.finish();
            }
            mMutipulMode = false;
            if (mMusicAdapter != null) {
                mMusicAdapter.notifyDataSetChanged();
            }
            // Hides the batch bar before the rest of the layout is restored.
            if (mBottomLayout.getVisibility() != View.GONE) {
                mBottomLayout.setVisibility(View.GONE);
            }
            // Restores the artist name from the "label" argument, replacing the selected-count
            // title.
            mSingerTitle.setText(getArguments().getString("label"));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBtnBack.getLayoutParams();
            params.width = MusicUtils.dip2px(mActivity, 24);
            params.height = MusicUtils.dip2px(mActivity, 24);
            params.leftMargin=MusicUtils.dip2px(mActivity, 12);
            mBtnBack.setImageResource(R.drawable.mmmusic_back);
            mSearchIv.setVisibility(View.GONE);
            randomPlayLayout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
            params1.topMargin = MusicUtils.dip2px(mActivity, 250);
            mViewPager.setLayoutParams(params1);
            mViewPager.setCanScroll(true);
            // The album page is added back to the list before instantiateItem, which reads index 1
            // from it to reattach the view.
            mListViews.add(albumlist_layout);
            mArtistDetailAdapter.instantiateItem(mViewPager, 1);
            mArtistDetailAdapter.notifyDataSetChanged();
            mLinearDestcripter.setVisibility(View.VISIBLE);
            mTabBar.setVisibility(View.VISIBLE);
            mBottomLayout.setVisibility(View.GONE);
            mTopLayoutStatus.setBackgroundResource(R.drawable.mmmusic_top_status_bg);
            mBottomLayoutStatus.setBackgroundResource(R.drawable.mmmusic_bottom_status_bg);
            // Every flag is cleared, so entering selection mode again starts from the long-pressed
            // song alone.
            mMutipulSelectedNum	= 0;
            for (int i = 0; i < mItemStatus.size(); i++) {
                 mItemStatus.set(i, 0);
                 }
            }
        if (mMusicAdapter != null) {
            mMusicAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Song rows for page 0. Each row shows the title and an album/artist line, plus either a
     * checkbox in selection mode or a menu button that opens the popup for that song.
     */
    private class SongListAdapter extends ArrayAdapter<Music>{
    private Context mContext;
    LayoutInflater inflater;
    int mLayoutID;
    private List<Music> songsList;
    
        public SongListAdapter(Context context, int resource, int textViewResourceId, List<Music> objects) {
            super(context, resource, textViewResourceId, objects);
            mContext = context;
            mLayoutID = resource;
            // Keeps the list it was given, which is mArtMusicLists, so appended pages show after
            // notifyDataSetChanged.
            songsList = objects;
            inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            ViewHolder2 holder;

            // Rows are inflated once and reused, with their child views held in the tag.
            if (rowView == null) {

                // 把xml布局文件转成View对象
                rowView = inflater.inflate(mLayoutID, null);
                holder = new ViewHolder2();
                holder.playback_context_click = (ImageView) rowView.findViewById(R.id.playlist_context_click);
                holder.mLine1Text = (TextView) rowView
                        .findViewById(R.id.tp_listitem_4_title);
                holder.mLine2Text1 = (TextView) rowView
                        .findViewById(R.id.tp_listitem_4_tips1);
                holder.mLine2Text2 = (TextView) rowView
                        .findViewById(R.id.tp_listitem_4_tips2);
                holder.mLine2Sep = (TextView) rowView
                        .findViewById(R.id.tp_listitem_4_sep);
                holder.mCheckBox = (CheckBox) rowView.findViewById(R.id.checkbox);
                rowView.setTag(holder);
            } else {

                holder = (ViewHolder2) rowView.getTag();
            }
            // recycled rows must point at the current position
            holder.playback_context_click.setTag(position);
            // The checkbox follows mItemStatus at this row's position: 1 checks it and 0 clears
            // it. Outside selection mode the menu button takes the checkbox's place.
            if (mMutipulMode) {
                holder.mCheckBox.setVisibility(View.VISIBLE);
                holder.playback_context_click.setVisibility(View.GONE);
                for (int i = 0; i < songsList.size(); i++) {
                    if (mItemStatus.get(position).equals(1)) {  
                        holder.mCheckBox.setChecked(true);  
                       } else if (mItemStatus.get(position).equals(0)) {
                           holder.mCheckBox.setChecked(false);
                       }
                       } 
                } else {
                    holder.mCheckBox.setVisibility(View.GONE);
                    holder.playback_context_click.setVisibility(View.VISIBLE);
                }
            Music item = songsList.get(position);
            // Null fields are replaced by empty strings on the Music object itself, so later reads
            // of the same item see "" instead of null.
            if (item.mTitle == null) {
                item.mTitle = "";
            }
            if (item.mArtist == null) {
                item.mArtist = "";
            }
            if (item.mAlbumTitle == null) {
                item.mAlbumTitle = "";
            }
            SpannableString songTitle = new SpannableString(item.mTitle);
            SpannableString artistName = new SpannableString(item.mArtist);
            SpannableString albumName = new SpannableString(item.mAlbumTitle);
            // title,line1
            if (TextUtils.isEmpty(songTitle.toString())) {
                // An empty title is shown as the unknown-track string.
                holder.mLine1Text.setText(R.string.unknown_track_name);
            } else {
                holder.mLine1Text.setText(songTitle);
            }
            // album and artist,line2
            if (TextUtils.isEmpty(albumName.toString())) {
                // With no album the separator hides and the artist, when present, is the only text
                // on the second line.
                holder.mLine2Text1.setText("");
                holder.mLine2Sep.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(artistName.toString())) {
                    holder.mLine2Text2.setVisibility(View.VISIBLE);
                    holder.mLine2Text2.setText(artistName);
                } else {
                    holder.mLine2Text2.setText("");
                }

            } else {
                // With an album the separator appears only when an artist follows it, giving
                // "album · artist" or the album alone.
                holder.mLine2Text1.setText(albumName);
                holder.mLine2Text1.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(artistName.toString())) {
                    holder.mLine2Sep.setVisibility(View.GONE);
                    holder.mLine2Text2.setText("");
                } else {
                    holder.mLine2Sep.setVisibility(View.VISIBLE);
                    holder.mLine2Text2.setText(artistName);
                    holder.mLine2Text2.setVisibility(View.VISIBLE);
                }
            }
            ImageView playback_context = holder.playback_context_click;
            // The listener reads the position from the view's tag when clicked rather than
            // capturing it, so a reused row opens the menu for the song it currently shows.
            playback_context.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int groupPosition = (Integer) v.getTag();
                    Music music =  mArtMusicLists.get(groupPosition);
                    mDefaultPopupWindow.showMenu(v, music, groupPosition);
                }
            });

            return rowView;  
        }

        /**
         * Caches the row's child views so getView does not look them up each time.
         */
        private class ViewHolder2 {
            public ImageView playback_context_click;
            public TextView mLine1Text;
            public TextView mLine2Text1;
            public TextView mLine2Text2;
            public TextView mLine2Sep;
            public CheckBox mCheckBox;
        }

    }
    
    

    /**
     * Album rows for page 1, each with a rounded cover and a title, backed by the list passed in
     * (mItems).
     */
    private class AlbumItemAdapter extends BaseAdapter {

        private Context mContext;
        private List<Album> mRadioList;
        LayoutInflater mInflater;

        public AlbumItemAdapter(Context context, List<Album> objects) {
            mContext = context;
            mRadioList = objects;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mRadioList.size();
        }

        @Override
        public Object getItem(int position) {
            return mRadioList.get(position);
        }

        /**
         * Uses the numeric album id, falls back to the artist uid, and returns -1 when both are
         * empty. A non-numeric id makes Long.parseLong throw NumberFormatException.
         */
        @Override
        public long getItemId(int position) {
            Album rcd = mRadioList.get(position);
            long id = -1;
            if (!TextUtils.isEmpty(rcd.mAlbumId)) {
                id = Long.parseLong(rcd.mAlbumId);
            } else if (!TextUtils.isEmpty(rcd.mArtistUid)) {
                id = Long.parseLong(rcd.mArtistUid);
            }
            return id;
        }

        /**
         * Reuses recycled rows through the holder in the view tag.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Album item = mRadioList.get(position);
            View view = convertView;
            ViewHolder2 holder;
            if (view == null) {
                view = mInflater.inflate(R.layout.mmmusic_discovery_list_item_1, parent, false);
                holder = new ViewHolder2();
                holder.mIcon = (RoundedImageView) view.findViewById(R.id.radio_list_item_1_icon);
                holder.mLine1Text = (TextView) view.findViewById(R.id.radio_list_item_1_title);
                view.setTag(holder);
            } else {
                holder = (ViewHolder2) view.getTag();
            }

            TextView title = holder.mLine1Text;
            // An empty album title shows the unknown-track string.
            if(TextUtils.isEmpty(item.mTitle)) {
                title.setText(R.string.unknown_track_name);
            } else {
                title.setText(item.mTitle);
            }
            RoundedImageView icon = holder.mIcon;
            // Prefers the small picture and falls back to the big one when the small url is empty.
            String s = TextUtils.isEmpty(item.mPicSmall) ? item.mPicBig : item.mPicSmall;
            BasicImageManager.getInstance().displayImage(s, icon);
            return view;
        }

        private class ViewHolder2 {
            public RoundedImageView mIcon;
            public TextView mLine1Text;
            public TextView mSongNum;

        }

    }

    /**
     * Pager adapter over a list of ready-made views. Each page object is the view itself, and the
     * list is shared with the fragment so page counts follow its changes.
     */
    public class ArtistDetailAdapter extends PagerAdapter { // 定义一个ViewPager适配器

        private List<View> mListViews;

        public ArtistDetailAdapter(List<View> mListViews) {
            this.mListViews = mListViews;// 构造方法，参数是我们的页卡，这样比较方便。
        }

        /**
         * Removes the view found at this index in the shared list; the view must still be in the
         * list when this is called.
         */
        @Override
        // 从当前container中删除指定位置（position）的View
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mListViews.get(position));
        }

        @Override
        public void finishUpdate(View arg0) {

        }

        /**
         * A null list counts as zero pages.
         */
        @Override
        // 获取当前窗体界面数
        public int getCount() {
            int result = 0;
            if (mListViews != null) {
                result = mListViews.size();
            }
            return result;
        }

        /**
         * Adds the page view at child index 0 of the pager and returns the view as the page's key.
         */
        @Override
        // 这个方法用来实例化页卡
        public Object instantiateItem(View container, int position) {

            ((ViewPager) container).addView(mListViews.get(position), 0);

            return mListViews.get(position);
        }


        /**
         * Page keys are the views themselves, so identity comparison is enough.
         */
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        /**
         * Returns no state, so nothing about the pages is kept across a state save.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

    }
    /**
     * Popup opened by the row menu button; showMenu is given the row's Music and position, which
     * come back as obj and pos in the callbacks.
     */
    DefaultPopupWindow mDefaultPopupWindow;
    /**
     * Builds the popup with three actions: share, download and add to playlist. Each callback
     * casts obj to Music, runs the action, dismisses the popup and records a statistics count
     * named after the action.
     */
    void moreMenu(Context context){
        final Context popContext = context;
        final View mView= LayoutInflater.from(context).inflate(R.layout.mmmusic_default_popup, null);
        mDefaultPopupWindow= new DefaultPopupWindow(context,mView);
        // Share sends the song through the online sharing helper using the context given to
        // moreMenu.
        mDefaultPopupWindow.addCenterImageWithTitle(R.drawable.mmmusic_more_share,R.drawable.mmmusic_more_share_pressed,
                R.string.mmmusic_more_share,
                new DefaultMenuCallback(){
                    @Override
                    public void iCMenuItemClick(View v, Object obj, int pos) {
                        Music mMusic = ((Music)obj);
                        OnlineFunctionUtils.doShareBD(popContext, mMusic);
                        mDefaultPopupWindow.dismiss();
                        /*
                         *statistic the information count share
                         */
                        StatisticUtils.StatisticCount(
                                mActivity, 
                                "count_Function_PopupWindow", 
                                "share", 
                                false);
                    }
                });
        // Download queues this one song.
        mDefaultPopupWindow.addCenterImageWithTitle(R.drawable.mmmusic_more_download,R.drawable.mmmusic_more_download_pressed,
                R.string.mmmusic_more_download,
                new DefaultMenuCallback(){
                    @Override
                    public void iCMenuItemClick(View v, Object obj, int pos) {
                        Music mMusic=((Music)obj);
                        Log.d("ly_debug_download_music", "Now will be downloaded music is : mId :"+mMusic.mId+"<-- -->"+mMusic.mTitle);
                        LocalUtil.download(popContext, mMusic);
                        mDefaultPopupWindow.dismiss();
                        /*
                         *statistic the information count download
                         */
                        StatisticUtils.StatisticCount(
                                mActivity, 
                                "count_Function_PopupWindow", 
                                "download", 
                                false);
                    }
                });
        // Add wraps the single song in a list, since the playlist dialog takes a list of songs.
        mDefaultPopupWindow.addCenterImageWithTitle(R.drawable.mmmusic_more_add, R.drawable.mmmusic_more_add_pressed,
                R.string.mmmusic_more_add,
                new DefaultMenuCallback(){
                    @Override
                    public void iCMenuItemClick(View v, Object obj, int pos) {
                        List<Music> musicList = new ArrayList<Music>();
                        Music music = ((Music)obj);
                        musicList.add(music);
                        Log.d("ly_debug_online_add_menu", "OnlineBatchBaseActivity iCMenuItemClick music <--" + music.mId + " -- " + music.mTitle);
                        OnlineFunctionUtils.addOnlineSongstoPlaylistDialogBD(popContext, musicList);
                        mDefaultPopupWindow.dismiss();
                        /*
                         *statistic the information count add
                         */
                        StatisticUtils.StatisticCount(
                                mActivity, 
                                "count_Function_PopupWindow", 
                                "add", 
                                false);
                    }
                });
    }

	/**
	 * Hot-artist results are part of the listener interface but not used on this page.
	 */
	@Override
	public void onGetHotArtistList(ArtistList artistList) {
	}
    /**
     * Runs the chosen context action on the song at mSelectedPosition; other item ids go to the
     * base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean z;
        switch (item.getItemId()) {
        // DOWNLOAD uses DownloadUtils with the application context, unlike the popup path, which
        // calls LocalUtil.download.
        case DOWNLOAD:
            DownloadUtils.downloadMusic(
                    mActivity.getApplicationContext(), 
                    (Music)mArtMusicLists.get(mSelectedPosition));
            z = true;
            break;

        case SHARE:
             // SHARE goes through MusicUtils.shareOnlineSongs.
             MusicUtils.shareOnlineSongs(mActivity, mArtMusicLists.get(mSelectedPosition));
             z = true;
             break;
        default:
            z = super.onContextItemSelected(item);
            break;
        }
        return z;
     }

    /**
     * Layout the base class inflates as this fragment's content.
     */
    @Override
    public int getContentRootLayout() {
        return R.layout.mmmusic_artistdetail;
    }

    @Override
    public void setContentRootView(View contentView) {
        mContentView = contentView;
    }

    /**
     * State 1 gives the selected tab title the base text colour; any other state gives the dimmer
     * player text colour.
     */
    @Override
    public void onItemViewSelectedStateChange(View v, int state) {
        TextView tv = (TextView) v;
        if (state == 1) {
                tv.setTextColor(getResources().getColor(R.color.mmmusic_base_text_color));
        } else {
            tv.setTextColor(getResources().getColor(R.color.mmmusic_player_text_color_60));
        }
        
    }    
}
