/*
 * Shows the artists for one area and sex, taken from the fragment arguments, as a list sorted by
 * pinyin, with a grid header of recommended artists. Once the network view reports a connection,
 * initDataAndView builds the list, footer and header. onLoadData, or the delayed WHAT_INIT_VIEW
 * message, then requests a page of artists. onGetArtistInArea writes each page to the local
 * database, reopens a cursor over it, and wraps that cursor in an AlphabetIndexer so each row can
 * show its section letter. After the first page, the hot-artist query fills the header, either by
 * matching the hot list against stored artists or by firing four searches whose replies
 * onSearchMusic appends one by one. Paging runs only for area "1" with sex "1" or "2", up to five
 * pages.
 */
package com.miraro.music.discovery.activity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.music.model.Artist;
import com.baidu.music.model.ArtistList;
import com.baidu.music.model.SearchResult;
import com.baidu.music.model.SearchSuggestion;
import com.baidu.music.onlinedata.ArtistManager;
import com.baidu.music.onlinedata.OnlineManagerEngine;
import com.baidu.music.onlinedata.SearchManager;
import com.miraro.music.R;
import com.miraro.music.common.view.NetworkDisableView;
import com.miraro.music.common.view.RoundedImageView;
import com.miraro.music.common.view.progressbar.CircularProgressBar;
import com.miraro.music.discovery.db.DiscoveryDataBaseUtils;
import com.miraro.music.discovery.net.QueryLogic;
import com.miraro.music.discovery.view.LoadListView;
import com.miraro.music.discovery.view.MyGridView;
import com.miraro.music.main.baseclass.AbstractCPBaseSlidingBatchFragment;
import com.miraro.music.main.baseclass.CPBaseActivity;
import com.miraro.music.main.logic.ImageManager.BasicImageManager;
import com.miraro.music.main.utils.CPFragmentManager;
import com.miraro.music.utils.StatisticUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Fields are shared between the UI callbacks and the async listeners. mSex and mArea must be read
 * in initDataAndView before any page request. The cursor, mOrderArtists and mArtistList are
 * replaced together each time a page arrives.
 */
public class ArtistsActivity extends AbstractCPBaseSlidingBatchFragment implements ArtistManager.ArtistListener.AreaArtistListener, SearchManager.SearchListener {

	/**
	 * Bundle key for the artist id handed to ArtistDetailsActivity, sent together with a "label"
	 * holding the artist name.
	 */
	public static final String SINGER_ID = "com.ting.mp3.android.onlinedata.test.SINGER_ID";

	/**
	 * Argument keys read in initDataAndView; their values are compared as strings such as "1" to
	 * "5" throughout the fragment.
	 */
	public static final String AREA = "area";
	public static final String SEX = "sex";

	private View mContentView;
	private Activity mActivity;

	/**
	 * Section letters for the AlphabetIndexer built over the "pinyinForname" column; each drives
	 * one header letter in the list.
	 */
	private String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"; // 指示字母

	LoadListView mListView;
	private List<Artist> mHotArtistList;
	private List<Artist> mArtistList;
	private MyGridView mHotGridView;

	public SingerListAdapter mSingerAdapter;
	protected View mHotView;
	private TextView mMoreTextView;
	private ProgressBar mMoreCircular;
	private View mFootViewForMore;
	/**
	 * Backing list of the header grid. The grid click handler reads it by position, onSearchMusic
	 * appends to it, and it is handed to ArtistTopAdapter by reference.
	 */
	private List<Artist> mCutHotlists = new ArrayList<Artist>();
	private RelativeLayout mDataEmptyLayout;

	private View mWaitingProgress;
	private ArtistTopAdapter mAdapter;
	// ==========网络===================
	private boolean isNetworkEnable;
	private NetworkDisableView mNetworkDisableView;

	private String mSex;
	private String mArea;
	/**
	 * Page size used for the paging requests and for the footer thresholds in updateFootview.
	 */
	private static int PAGE_SIZE = 100;
	/**
	 * Current page, starting at 1; onScrollBottom raises it before requesting, and
	 * onGetArtistInArea reads it to decide between replacing and appending.
	 */
	private int mPageNo = 1;
	private CircularProgressBar mCommonProgressbar;
	private ArrayList<Artist> mArtists;
	/**
	 * Artists in database order; the list click maps row n (after the header) to index n-1 of this
	 * list.
	 */
	private ArrayList<Artist> mOrderArtists;
	/**
	 * The first visible position and its pixel offset, saved before a page request and restored
	 * with setSelectionFromTop once the page is appended.
	 */
	private int firstPos = 0;
	private int topPos = 0;
	private AlphabetIndexer indexer;
	/**
	 * Cursor owned by the fragment; it feeds the list adapter and the indexer, is swapped on every
	 * page and closed in onDestroy.
	 */
	private Cursor cursor;
	/**
	 * Gate for paging: false until a non-empty page has arrived and while a request is in flight,
	 * so repeated bottom-scroll events do not send duplicate requests.
	 */
	private Boolean getDataRequest = false;
	
	 /**
	  * Receives the hot-artist list. Depending on area and sex, it either filters that list
	  * against stored artists, or starts four name searches whose replies fill the grid.
	  */
	 private QueryLogic.CArtistListener mHotArtistListener = new QueryLogic.CArtistListener() {

			@Override
			public void onGetHotArtistList(ArtistList arg0) {
				// An empty or null result leaves the grid unchanged.
				if (arg0 != null && arg0.getItems() != null
						&& arg0.getItems().size() > 0) {
							mHotArtistList = arg0.getItems();
					Log.d("getRecordHotArtist() : ",""+ mHotArtistList.size());
					// mArea must parse as an integer here. Only areas 1, 3, 4 and 5 are handled;
					// any other area leaves the grid untouched.
					switch (Integer.parseInt(mArea)) {
					case 1:
						// For area 1, sex "3" uses four fixed searches; every other sex value
						// filters the hot list against the database instead.
						if("3".equals(mSex)) {
							// Reset so the fallback picks in onSearchMusic start from the first
							// quarter of mArtistList and move one quarter per reply.
							mRandomNumFlag = 0;
							
							// 搜索歌手的头像
							OnlineManagerEngine.getInstance(mActivity)
									.getSearchManager(mActivity)
									.searchMusicAsync("筷子兄弟", 0, 10,
											ArtistsActivity.this);
							OnlineManagerEngine.getInstance(mActivity)
									.getSearchManager(mActivity)
									.searchMusicAsync("TFBOYS", 0, 10,
											ArtistsActivity.this);
							OnlineManagerEngine.getInstance(mActivity)
									.getSearchManager(mActivity)
									.searchMusicAsync("凤凰传奇", 0, 10,
											ArtistsActivity.this);
							OnlineManagerEngine.getInstance(mActivity)
									.getSearchManager(mActivity)
									.searchMusicAsync("五月天", 0, 10,
											ArtistsActivity.this);
						}else {
							DiscoveryDataBaseUtils dataBaseUtils = new DiscoveryDataBaseUtils(mActivity);
							 // Looks up, for the current area and sex, the stored artists that
							 // match the hot list; the result feeds the grid.
							 ArrayList<Artist> lists = dataBaseUtils.queryArtistsSameId(mHotArtistList,mArea,mSex);
							//截取前8个元素
							if(lists!=null) {
								// The grid is replaced by at most the first eight matches.
								// With no matches, mCutHotlists keeps its previous contents.
								if(lists.size()>8) {
									mCutHotlists = lists.subList(0, 8);
								} else if(lists.size()>0) {
									mCutHotlists = lists;
								}
							}
							
							// Rebinds the grid to whatever list mCutHotlists now refers to.
							mAdapter.updateData(mCutHotlists);
						}
						
						break;
						
					// For area 3, each of sex "1", "2" and "3" starts its own set of four
					// searches; other sex values start none.
					case 3:
						if("1".equals(mSex)) {
							mRandomNumFlag = 0;
							// 搜索歌手的头像
							OnlineManagerEngine.getInstance(mActivity)
									.getSearchManager(mActivity)
									.searchMusicAsync("Justin Bieber", 0, 10,
											ArtistsActivity.this);
							OnlineManagerEngine.getInstance(mActivity)
									.getSearchManager(mActivity)
									.searchMusicAsync("Eminem", 0, 10,
											ArtistsActivity.this);
							OnlineManagerEngine.getInstance(mActivity)
									.getSearchManager(mActivity)
									.searchMusicAsync("Michael Jackson", 0, 10,
											ArtistsActivity.this);
							OnlineManagerEngine.getInstance(mActivity)
									.getSearchManager(mActivity)
									.searchMusicAsync("Pitbull", 0, 10,
											ArtistsActivity.this);
						}
						if("2".equals(mSex)) {
							mRandomNumFlag = 0;
							// 搜索歌手的头像
							OnlineManagerEngine.getInstance(mActivity)
									.getSearchManager(mActivity)
									.searchMusicAsync("AvrilLavigne", 0, 10,
											ArtistsActivity.this);
							OnlineManagerEngine.getInstance(mActivity)
									.getSearchManager(mActivity)
									.searchMusicAsync("Lady GaGa", 0, 10,
											ArtistsActivity.this);
							OnlineManagerEngine.getInstance(mActivity)
									.getSearchManager(mActivity)
									.searchMusicAsync("TaylorSwift", 0, 10,
											ArtistsActivity.this);
							OnlineManagerEngine.getInstance(mActivity)
									.getSearchManager(mActivity)
									.searchMusicAsync("Britney Spears", 0, 10,
											ArtistsActivity.this);
						}
						if("3".equals(mSex)) {
							mRandomNumFlag = 0;
							// 搜索歌手的头像
							OnlineManagerEngine.getInstance(mActivity)
									.getSearchManager(mActivity)
									.searchMusicAsync("Westlife", 0, 10,
											ArtistsActivity.this);
							OnlineManagerEngine.getInstance(mActivity)
									.getSearchManager(mActivity)
									.searchMusicAsync("Maroon", 0, 10,
											ArtistsActivity.this);
							OnlineManagerEngine.getInstance(mActivity)
									.getSearchManager(mActivity)
									.searchMusicAsync("Groove Coverage", 0, 10,
											ArtistsActivity.this);
							OnlineManagerEngine.getInstance(mActivity)
									.getSearchManager(mActivity)
									.searchMusicAsync("LinkinPark", 0, 10,
											ArtistsActivity.this);
						}
						break;
						
					// Area 4 follows the same per-sex pattern as area 3, with different search
					// names.
					case 4:
						if("1".equals(mSex)) {
							mRandomNumFlag = 0;
							// 搜索歌手的头像
							OnlineManagerEngine.getInstance(mActivity)
									.getSearchManager(mActivity)
									.searchMusicAsync("G-Dragon", 0, 10,
											ArtistsActivity.this);
							OnlineManagerEngine.getInstance(mActivity)
									.getSearchManager(mActivity)
									.searchMusicAsync("PSY", 0, 10, ArtistsActivity.this);
							OnlineManagerEngine.getInstance(mActivity)
									.getSearchManager(mActivity)
									.searchMusicAsync("Rain", 0, 10, ArtistsActivity.this);
							OnlineManagerEngine.getInstance(mActivity)
									.getSearchManager(mActivity)
									.searchMusicAsync("李敏镐", 0, 10,
											ArtistsActivity.this);
						}
						if("2".equals(mSex)) {
							mRandomNumFlag = 0;
							// 搜索歌手的头像
							OnlineManagerEngine.getInstance(mActivity)
									.getSearchManager(mActivity)
									.searchMusicAsync("Sara", 0, 10, ArtistsActivity.this);
							OnlineManagerEngine.getInstance(mActivity)
									.getSearchManager(mActivity)
									.searchMusicAsync("李贞贤", 0, 10, ArtistsActivity.this);
							OnlineManagerEngine.getInstance(mActivity)
									.getSearchManager(mActivity)
									.searchMusicAsync("初音未来", 0, 10,
											ArtistsActivity.this);
							OnlineManagerEngine.getInstance(mActivity)
									.getSearchManager(mActivity)
									.searchMusicAsync("蔡妍", 0, 10, ArtistsActivity.this);
						}
						if("3".equals(mSex)) {
							mRandomNumFlag = 0;
							// 搜索歌手的头像
							OnlineManagerEngine.getInstance(mActivity)
									.getSearchManager(mActivity)
									.searchMusicAsync("少女时代", 0, 10,
											ArtistsActivity.this);
							OnlineManagerEngine.getInstance(mActivity)
									.getSearchManager(mActivity)
									.searchMusicAsync("T-ara", 0, 10, ArtistsActivity.this);
							OnlineManagerEngine.getInstance(mActivity)
									.getSearchManager(mActivity)
									.searchMusicAsync("EXO", 0, 10, ArtistsActivity.this);
							OnlineManagerEngine.getInstance(mActivity)
									.getSearchManager(mActivity)
									.searchMusicAsync("BigBang", 0, 10,
											ArtistsActivity.this);
						}
						break;
						
					// Area 5 starts the same four searches regardless of sex.
					case 5:
							mRandomNumFlag = 0;
							// 搜索歌手的头像
							OnlineManagerEngine.getInstance(mActivity)
									.getSearchManager(mActivity)
									.searchMusicAsync("佚名", 0, 10,
											ArtistsActivity.this);
							OnlineManagerEngine.getInstance(mActivity)
									.getSearchManager(mActivity)
									.searchMusicAsync("DJ", 0, 10, ArtistsActivity.this);
							OnlineManagerEngine.getInstance(mActivity)
									.getSearchManager(mActivity)
									.searchMusicAsync("儿歌", 0, 10, ArtistsActivity.this);
							OnlineManagerEngine.getInstance(mActivity)
									.getSearchManager(mActivity)
									.searchMusicAsync("纯音乐", 0, 10, ArtistsActivity.this);
						
						break;
					}
				}
					 
				
			}

		};
		
	
	/**
	 * Relies on mContentView having been set through setContentRootView by the time the superclass
	 * call returns, since every lookup below uses it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		initNetworkView();

		RelativeLayout rl = (RelativeLayout) mContentView.findViewById(R.id.singer_titlebar);
		rl.setVisibility(View.VISIBLE);
		TextView title = (TextView) mContentView
				.findViewById(R.id.singer_titlebar_title);

		// The "label" argument titles the page and also tags the statistics events on item clicks.
		title.setText(getArguments().getString("label"));

		RelativeLayout titlebar = (RelativeLayout) mContentView
				.findViewById(R.id.titlebar_back);
		titlebar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		ImageButton searchButton = (ImageButton) mContentView
				.findViewById(R.id.singer_titlebar_searchimage);
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CPFragmentManager.getInstance((CPBaseActivity) mActivity)
						.startFragment(SearchActivity.class, null);
			}
		});
		
		// When offline, the list is not built here; refreshViews builds it later once the network
		// view reports a connection.
		if (isNetworkEnable) {
			initDataAndView();
		}
		return v;
	}

	/**
	 * Requests the current page with size 100; mArea is passed for two parameters. It needs mSex
	 * and mArea from initDataAndView, so nothing is sent while offline.
	 */
	@Override
	public void onLoadData() {
		super.onLoadData();
		if (isNetworkEnable) {
			OnlineManagerEngine
					.getInstance(mActivity.getApplicationContext())
					.getArtistManager(mActivity)
					.getArtistListInArea(mActivity.getApplication(), mPageNo, 100,
							mSex, mArea, mArea, this);
		}
	}

	/**
	 * Rechecks the network. If no page has loaded yet, it shows the waiting layer and schedules a
	 * rebuild in 2000 ms; removing any pending message first keeps only one rebuild queued.
	 */
	@Override
	protected void refreshViews() {
		initNetworkView();
		
		if (isNetworkEnable) {
			if(!IsLoad) {
				
				mWaitingProgress = mContentView
						.findViewById(R.id.layer_waiting_load);
				mWaitingProgress.setVisibility(View.VISIBLE);

				if (mHandler.hasMessages(WHAT_INIT_VIEW)) {
					
					mHandler.removeMessages(WHAT_INIT_VIEW);
				}
				mHandler.sendEmptyMessageDelayed(WHAT_INIT_VIEW, 2000);
			}
		}
	}

	/**
	 * Calls show() first, then treats the network as usable exactly when the disabled-network UI
	 * is not displayed.
	 */
	private void initNetworkView() {
		mNetworkDisableView = ((NetworkDisableView) mContentView
				.findViewById(R.id.network_disable_layout));
		mNetworkDisableView.show();
		if (!mNetworkDisableView.isNetWorkDisableUIShow()) {
			isNetworkEnable = true;
		} else {
			isNetworkEnable = false;
		}
	}

	/**
	 * Builds the recommendation grid and adds it as the list header. Because of this header, list
	 * positions are shifted by one, which the list click handler undoes.
	 */
	private void initHotGridView() {
		mHotView = LayoutInflater.from(mActivity).inflate(
				R.layout.mmmusic_discovery_top_recommend, null);
		mHotGridView = (MyGridView) mHotView
				.findViewById(R.id.gv_recommend_singer);
		
		
		// The adapter starts with the same list object as mCutHotlists; later replacements reach
		// it through updateData.
		mAdapter = new ArtistTopAdapter(mCutHotlists);
		mHotGridView.setAdapter(mAdapter);

		
		mHotGridView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						
						StatisticUtils.StatisticCount(getActivity(), "count_discovery_Singer_Recommend",getArguments().getString("label"),true);
				
						// The grid has no header, so arg2 indexes mCutHotlists directly; entries
						// without an artist id do nothing.
						if (mCutHotlists.get(arg2) != null
								&& mCutHotlists.get(arg2).mArtistId != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString(SINGER_ID,mCutHotlists.get(arg2).mArtistId);							
							bundle.putString("label",mCutHotlists.get(arg2).mName);
							CPFragmentManager.getInstance((CPBaseActivity) mActivity)
											.startFragment(ArtistDetailsActivity.class, bundle);
						}
					}

				});
		mListView.addHeaderView(mHotView);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Captured once here; later network, database and inflater calls all use this activity.
		mActivity = getActivity();
	}

	@Override
	public void onDestroy() {
		// Closes the last cursor the list was using; earlier cursors were closed as they were
		// replaced.
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		super.onDestroy();
	}

	/**
	 * Asks for 100 hot artists, but only when getNetworkStatus returns 1; the reply arrives in
	 * mHotArtistListener.
	 */
	private void queryHotData() {
		// 获取热门歌手列表
		if (QueryLogic.getNetworkStatus(mActivity) == 1) {
			 QueryLogic.getHotArtistListAsync(mActivity,
			 mHotArtistListener, 100);
		}

	}

	/**
	 * Reads the area and sex, sets up the list, the footer and its click and scroll handling,
	 * shows the waiting layer, and adds the grid header. It is called from onCreateView and from
	 * the delayed handler.
	 */
	private void initDataAndView() {
		mSex = getArguments().getString(SEX);
		mArea = getArguments().getString(AREA);
		mListView = (LoadListView) mContentView.findViewById(R.id.song_list);

		mFootViewForMore = LayoutInflater.from(mActivity).inflate(
				R.layout.mmmusic_discovery_tingplaza_more_foot, null);
		mMoreTextView = (TextView) mFootViewForMore
				.findViewById(R.id.tingplaza_foot_text);
		mMoreTextView.setText(R.string.str_online_more_music);
		mMoreCircular = (ProgressBar) mFootViewForMore
				.findViewById(R.id.tingplaza_foot_circular);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
					// Position 0 is the header grid; for example, arg2 = 3 opens
					// mOrderArtists.get(2). The bounds check covers a click on a row beyond the
					// ordered list.
					if(arg2>0) {
				
								StatisticUtils.StatisticCount(getActivity(), "count_discovery_Singer_Normal",getArguments().getString("label"),true);	
								if (arg2 - 1 >= 0 && arg2 - 1 < mOrderArtists.size()) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString(SINGER_ID,mOrderArtists.get(arg2 - 1).mArtistId);
									bundle.putString("label",mOrderArtists.get(arg2-1).mName);
									CPFragmentManager.getInstance((CPBaseActivity) mActivity)
									.startFragment(ArtistDetailsActivity.class, bundle);
								}
					}

				

			}

		});
		// Paging is wired only for area "1" with sex "1" or "2"; other combinations load a single
		// page.
		if ("1".equals(mArea)
				&& ("1".equals(mSex) || "2".equals(mSex))) {
			mListView
					.setOnTopOrBottomListener(new LoadListView.OnScrollTopOrBottomListener() {

						@Override
						public void onScrollTop() {

						}

						@Override
						public void onScrollBottom() {


							// The footer is present only while more data is expected, and
							// getDataRequest blocks a second request while one is pending.
							if (mListView.getFooterViewsCount() != 0 && getDataRequest) {
								mPageNo++;
								// Only pages 2 to 5 are ever requested; mPageNo keeps growing past
								// 5 without sending anything.
								if (mPageNo <= 5) {
									firstPos = mListView
											.getFirstVisiblePosition();
									// An empty list has no child, so the offset falls back to 0.
									View firstChild = mListView.getChildAt(0);
									topPos = firstChild == null ? 0 : firstChild.getTop();
									// Closed before sending; onGetArtistInArea reopens it only
									// when the reply has items.
									getDataRequest = false;

									OnlineManagerEngine
											.getInstance(
													mActivity
															.getApplicationContext())
											.getArtistManager(mActivity)
											.getArtistListInArea(
													mActivity.getApplication(),
													mPageNo,
													PAGE_SIZE,
													mSex,
													mArea,
													mArea,
													ArtistsActivity.this);
									showMoreLoading();
								}
							}
						}
					});
		}

		// This layer stays visible until the first page arrives or turns out to be empty.
		mWaitingProgress = mContentView.findViewById(R.id.layer_waiting_load);
		mWaitingProgress.setVisibility(View.VISIBLE);
		mDataEmptyLayout = (RelativeLayout) mContentView
				.findViewById(R.id.empty_layout);

		// 初始化头部推荐
		initHotGridView();
	}

	/**
	 * Adds the footer only once, then resets its text to the "more" label.
	 */
	private void showFooterView(ListView view) {
		if (view.getFooterViewsCount() == 0) {
			view.addFooterView(mFootViewForMore);
		}
		mMoreTextView.setText(R.string.str_online_more_music);
	}

	/**
	 * Changes only the footer text; the circular progress view is left as it is.
	 */
	private void showMoreLoading() {
		mMoreTextView.setText(R.string.loading_wait);
	}

	/**
	 * Removes the footer from mListView; unlike the ListView overload, it leaves the progress view
	 * untouched.
	 */
	private void unShowFooterView() {
		if (mListView == null) {
			return;
		}
		if (mListView.getFooterViewsCount() == 0) {
			return;
		}
		mListView.removeFooterView(mFootViewForMore);

	}

	/**
	 * Hides and stops the progress view even when there is no footer to remove.
	 */
	private void unShowFooterView(ListView view) {
		if (mMoreCircular != null) {
			mMoreCircular.setIndeterminate(false);
			mMoreCircular.setVisibility(View.INVISIBLE);
		}
		if (mFootViewForMore == null) {
			return;
		}
		if (view.getFooterViewsCount() == 0) {
			return;
		}
		view.removeFooterView(mFootViewForMore);

	}

	/**
	 * The footer stays only while the total looks like a full set of pages. For example, on page 1
	 * a total of 100 keeps it and 60 removes it; on page 3 a total of 250 (below 3 × 100) removes
	 * it, while 300 keeps it.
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
	 * A non-empty page 1 replaces the stored artists for this fragment, while pages 2 to 5 append
	 * to them. After each page, the ordered list, the cursor and the indexer are rebuilt from the
	 * database.
	 */
	@Override
	public void onGetArtistInArea(ArtistList arg0) {
		if (arg0 != null && arg0.getItems() != null
				&& arg0.getItems().size() > 0) {

			DiscoveryDataBaseUtils dataBaseUtils = new DiscoveryDataBaseUtils(
					mActivity);

			if (mPageNo == 1) {
				mArtistList = arg0.getItems();
				
				Log.v("ArtistActivity", "artistlist.size(): " + mArtistList.size());

				// Clears the earlier stored rows first, so page 1 rebuilds the stored set rather
				// than adding to it.
				dataBaseUtils.deleteCurrentArtists();

				dataBaseUtils.addArtistLists(mArtistList, mSex, mArea);

				// The cursor below drives the row contents, and this list drives the click
				// mapping; both come from the same area and sex query.
				mOrderArtists = dataBaseUtils.queryArtists(mSex, mArea);
				

				// The old cursor stays open until the adapter has switched, so the list never
				// reads from a closed cursor.
				Cursor oldCursor = cursor;
				cursor = new DiscoveryDataBaseUtils(mActivity)
				.getArtist(mSex, mArea);

				// Requires a "pinyinForname" column in the cursor; sections are the 26 letters in
				// alphabet.
				indexer = new AlphabetIndexer(cursor, cursor
						.getColumnIndex("pinyinForname"),
						alphabet);
				
				mSingerAdapter = new SingerListAdapter(mActivity, mArtistList,
						cursor, indexer);

				if ("1".equals(mArea)
						&& ("1".equals(mSex) || "2".equals(mSex))) {
					updateFootview(mListView, mArtistList.size());
				}
				// Marks the first load as done, so refreshViews no longer schedules a rebuild.
				IsLoad = true;
				mListView.setAdapter(mSingerAdapter);
				if (oldCursor != null) {
					oldCursor.close();
				}
				mWaitingProgress.setVisibility(View.GONE);
				
				// 获取热门歌手的数据
				queryHotData();
				
			} else if (mPageNo <= 5) {
				mArtistList.addAll(arg0.getItems());

				dataBaseUtils
						.addArtistLists(arg0.getItems(),mSex, mArea);

				mOrderArtists = dataBaseUtils.queryArtists(mSex, mArea);
				
				Log.d("ArtistActivity", "arg0.getItems().size(): " + arg0.getItems().size());

				Cursor oldCursor = cursor;
				cursor = new DiscoveryDataBaseUtils(mActivity)
						.getArtist(mSex, mArea);

				indexer = new AlphabetIndexer(cursor, cursor
						.getColumnIndex("pinyinForname"),
						alphabet);
				mSingerAdapter.changeData(cursor, indexer, mArtistList);
				if (oldCursor != null) {
					oldCursor.close();
				}
				// Page 5 is the last one, so the footer is dropped without checking counts.
				if (mPageNo == 5) {
					unShowFooterView();
				} else {
					updateFootview(mListView, mArtistList.size());
				}
				mListView.setSelectionFromTop(firstPos, topPos);
			}
			// Reopened only after a non-empty page; an empty reply leaves it false and ends
			// paging.
			getDataRequest = true;
		} else {
			unShowFooterView();
			// An empty first page shows the empty layout, while an empty later page only removes
			// the footer.
			if (mPageNo == 1) {// 没有数据
				IsLoad = true;
				mDataEmptyLayout.setVisibility(View.VISIBLE);
				mWaitingProgress.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Layout that the superclass inflates; setContentRootView then receives its root.
	 */
	@Override
	public int getContentRootLayout() {
		return R.layout.mmmusic_discovery_song_list;

	}

	@Override
	public void setContentRootView(View mContentView) {
		this.mContentView = mContentView;

	}

	/**
	 * Rows are read from the cursor, not from mArtistList. The count comes from cursor.getCount,
	 * while getItemId indexes mArtistList by the same position, so both must hold rows in the same
	 * order.
	 */
	private class SingerListAdapter extends BaseAdapter {

		private Context mContext;
		LayoutInflater mInflater;
		private List<Artist> mArtistList;
		private Cursor cursor;
		private AlphabetIndexer indexer;

		public SingerListAdapter(Context context, List<Artist> objects,
				Cursor cursor, AlphabetIndexer indexer) {
			mContext = context;
			mArtistList = objects;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.cursor = cursor;
			this.indexer = indexer;
		}

		public void changeData(Cursor cursor, AlphabetIndexer indexer,
				List<Artist> objects) {
			this.cursor = cursor;
			this.indexer = indexer;
			mArtistList = objects;
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			   View view = convertView;
		        ViewHolder2 holder;                                  
		        if (view == null) {                          
		            view = mInflater.inflate(R.layout.mmmusic_discovery_singer_list_item, parent, false);
		            holder = new ViewHolder2();                        
		            holder.mIcon = (RoundedImageView) view                 
		                    .findViewById(R.id.icon);
		            holder.mTitle = (TextView) view                        
		            .findViewById(R.id.title);
		            
		            holder.mZimu = (TextView) view                        
		                    .findViewById(R.id.zimu);
		            view.setTag(holder);                          
		        } else {                                
		            holder = (ViewHolder2) view.getTag();                 
		        }   
		        
		        // Positions the shared cursor on this row before reading the name and avatar
		        // columns; an empty name shows the unknown-name string.
		        cursor.moveToPosition(position);
				
		        TextView title = holder.mTitle;                          
		        String name = cursor.getString(cursor                    
		                .getColumnIndex("mName"));
		        if (TextUtils.isEmpty(name)) {                     
		            title.setText(R.string.unknown_track_name);
		        } else {                                   	
		        	title.setText(name);  	                  
		        } 
		        
		        RoundedImageView icon = holder.mIcon;
		        String url = cursor.getString(cursor                   
		                .getColumnIndex("mAvatarMiddle"));
		        BasicImageManager.getInstance().displayImage(url, icon);             
		        
		        cursor.moveToPosition(position);
				// The letter is shown only on the first row of its section. For example, if rows 0
				// to 2 start with A and row 3 with B, getPositionForSection returns 0 for rows 0
				// to 2 and 3 for row 3, so only rows 0 and 3 show a letter. The letter is the
				// first character of pinyinForname.
				int section =  indexer.getSectionForPosition(position);
				int pos = indexer.getPositionForSection(section);

				if (pos == position) {
					holder.mZimu.setVisibility(View.VISIBLE);
					
					holder.mZimu.setText(cursor.getString(cursor                  
			                .getColumnIndex("pinyinForname")).substring(0, 1));
				
				
			} else {
				holder.mZimu.setVisibility(View.GONE);
				
			    
			}
		       
				return view;
		}

		@Override
		public int getCount() {
			return cursor.getCount();
		}

		@Override
		public Object getItem(int position) {
			// Returns the cursor moved to the row, not an Artist.
			cursor.moveToPosition(position);
			return cursor;
		}

		@Override
		public long getItemId(int position) {
			// An empty uid gives id -1; otherwise the uid is parsed as a long.
			Artist rcd = (Artist) mArtistList.get(position);
			long id = -1;
			if (!TextUtils.isEmpty(rcd.mUid)) {
				id = Long.parseLong(rcd.mUid);
			}
			return id;
		}

		private class ViewHolder2 {                           
	        public RoundedImageView mIcon;                             
	        public TextView mTitle;
	        public TextView mZimu;
	    }

	}

	/**
	 * The search callbacks other than onSearchMusic are left empty; only music search replies are
	 * used.
	 */
	@Override
	public void onGetSearchSuggestion(SearchSuggestion arg0) {

	}

	@Override
	public void onSearchAlbumPicture(String arg0) {

	}

	@Override
	public void onSearchArtistAvatar(String arg0) {

	}

	@Override
	public void onSearchLyric(String arg0) {

	}

	/**
	 * Each search reply adds at most one artist to the grid. If the reply carries an artist, that
	 * artist is appended. Otherwise, a random artist is taken from quarter number mRandomNumFlag
	 * of mArtistList; for example, with 100 artists and a flag of 2, the index is 50 +
	 * nextInt(25), so 50 to 74. Lists with fewer than 4 artists add nothing. The flag advances
	 * once per reply either way.
	 */
	@Override
	public void onSearchMusic(SearchResult arg0) { 
		Log.d("ArtistsActivity",
						"SearchResult about artist:  mSex: " + mSex +" mArea: "+ mArea + arg0.mArtist);
		if (arg0.mArtist != null && !("".equals(arg0.mArtist))) {
			mCutHotlists.add(arg0.mArtist);
		}else {
			if(mArtistList != null) {
				// 从列表的第 mRandomNumFlag 个四分之一中随机取一个歌手
				if(mArtistList.size()>=4) {
					Random random=new Random();  
					int seed=random.nextInt(mArtistList.size()/4);
					int randomIndex = mRandomNumFlag * ( mArtistList.size()/4 ) + seed;
					mCutHotlists.add(mArtistList.get(randomIndex));
				}
			}
				
		}
		
		mAdapter.updateData(mCutHotlists);
		mRandomNumFlag ++;
	}

	/**
	 * Holds the given list by reference; a null list at construction becomes an empty list, and
	 * updateData(null) keeps the current list.
	 */
	private class ArtistTopAdapter extends BaseAdapter{

		private List<Artist> lists;

		public ArtistTopAdapter(List<Artist> mHotArtistList) {
			if (mHotArtistList != null) {
					lists = mHotArtistList;
				
			}else{
				lists = new ArrayList<Artist>();
			}
			
		}

		public void updateData(List<Artist> mHotArtistList) {
			if (mHotArtistList != null) {
				lists = mHotArtistList;
				notifyDataSetChanged();
			}

		}

		@Override
		public int getCount() {
			return lists.size();

		}

		@Override
		public Object getItem(int arg0) {
			return lists.get(arg0);

		}

		@Override
		public long getItemId(int arg0) {
			// Every item reports id 0; clicks go by position instead.
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			ViewHolder holder;
			if (arg1 == null) {
				holder = new ViewHolder();
				arg1 = LayoutInflater.from(mActivity).inflate(
						R.layout.mmmusic_discovery_top_recommend_item, null);
				holder.iv = (RoundedImageView) arg1.findViewById(R.id.iv_singer);
				holder.tv = (TextView) arg1.findViewById(R.id.tv_singer);
				arg1.setTag(holder);
			} else {
				holder = (ViewHolder) arg1.getTag();

			}
			 // Entries that are null or have no name are not bound, so the row is left as inflated
			 // or recycled.
			 if (lists.get(arg0) != null &&  lists.get(arg0).mName != null) {
				holder.tv.setText( lists.get(arg0).mName);
				BasicImageManager.getInstance().displayImage(lists.get(arg0).mAvatarBig, holder.iv);
			}

			return arg1;

		}
		private class ViewHolder {
			RoundedImageView iv;
			TextView tv;
		}

	}
	 /**
	  * Which quarter of mArtistList the next fallback pick in onSearchMusic comes from; it is
	  * reset to 0 before each batch of searches.
	  */
	 private int mRandomNumFlag = 0;
	 /**
	  * Set once the first page has been handled, whether it had data or not; refreshViews checks
	  * it.
	  */
	 private boolean IsLoad = false;
	 private static final int WHAT_INIT_VIEW = 1000;
	 /**
	  * The no-argument Handler binds to the looper of the thread creating the fragment.
	  * WHAT_INIT_VIEW rebuilds the views and then requests page mPageNo with size 100.
	  */
	 private Handler mHandler = new Handler() {
		  @Override
			  public void handleMessage(Message msg) {
			  switch (msg.what) {
		  	case WHAT_INIT_VIEW:	
				  
				  initDataAndView();
				  OnlineManagerEngine
					.getInstance(mActivity.getApplicationContext())
					.getArtistManager(mActivity)
					.getArtistListInArea(mActivity.getApplication(), mPageNo, 100,
							mSex, mArea, mArea, ArtistsActivity.this);
		  		break;
		  	default:
		        break;
			  }
		  }
		  };
}
