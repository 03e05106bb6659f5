/*
 * Runs a music search screen as a sliding fragment with three display states: a default list of
 * hot words and search history, a live suggestion list, and a three-page result pager. Typing in
 * the field calls showDropDownList, which puts suggestions in the list and starts a background
 * lookup. Pressing Enter, or tapping a suggestion, hot word or history entry, reaches
 * showSearchData, which shows the result container and starts an asynchronous query. That query's
 * callback, onSearchFilterMusic, fills the pager, moves the query to the front of history and
 * hides the waiting bars. ShowType holds the current state, hot words and history are loaded in
 * onLoadData, and both lists are written back in onFragmentPause.
 */
package com.miraro.music.discovery.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.music.model.Music;
import com.baidu.music.model.MusicList;
import com.baidu.music.model.TopListDescriptionList;
import com.baidu.utils.TextUtil;
import com.miraro.music.R;
import com.miraro.music.common.view.LoadListView;
import com.miraro.music.common.view.progressbar.CircularProgressBar;
import com.miraro.music.discovery.adapter.SearchResultPagerAdapter;
import com.miraro.music.discovery.adapter.SearchResultPagerAdapter.OnScrollBottomListener;
import com.miraro.music.discovery.adapter.SearchSuggestAdapter;
import com.miraro.music.discovery.common.CPSearchResultData;
import com.miraro.music.discovery.common.SearchWordsBean;
import com.miraro.music.discovery.common.SystemDataUtils;
import com.miraro.music.discovery.net.QueryLogic;
import com.miraro.music.discovery.net.QueryLogic.CSearchListener;
import com.miraro.music.discovery.net.QueryLogic.CSearchSuggestion;
import com.miraro.music.discovery.net.QueryLogic.CTopListListener;
import com.miraro.music.discovery.utils.SearchPageChangeListener;
import com.miraro.music.discovery.view.EditTextEx;
import com.miraro.music.main.baseclass.AbstractCPBaseSlidingFragment;
import com.miraro.music.main.baseclass.CPBaseActivity;
import com.miraro.music.main.baseclass.CPBaseFragment;
import com.miraro.music.main.utils.CPFragmentManager;
import com.miraro.music.main.view.MyViewPager;
import com.miraro.music.mymusic.activity.LocalMainActivity;
import com.miraro.music.mymusic.activity.LocalMainActivity.TabState;
import com.miraro.music.main.view.TabBar;
import com.miraro.music.main.view.TabBar.IOnItemViewSelectedListener;
import com.miraro.music.main.view.TabBar.TabBarListener;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;
import com.miraro.music.utils.ScreenUtils;
import com.miraro.music.utils.StatisticUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends AbstractCPBaseSlidingFragment implements
		CSearchListener, IOnItemViewSelectedListener {
	/**
	 * Log tag built by the project's LogHelper and used by every CoolLog call below.
	 */
	private static final String TAG = LogHelper.__FILE__();

	private LoadListView mSearchListView = null;

	/**
	 * Search field; its fresh flag is read and reset in afterTextChanged to decide whether a text
	 * change starts a suggestion lookup.
	 */
	private EditTextEx mSearchAutoComplete;
	private ImageButton mSearchDelButton;
	private View mSearchBackImageView;

	private ProgressBar mResultUIWaitingBar;
	private Activity mActivity;

	private DefaultAdapter mDefaultAdapter = null;

	/**
	 * Hot words shown in the default list; this reference is replaced by initDefaultWord and
	 * onGetTopList and cleared by doRefresh.
	 */
	private List<SearchWordsBean> mHotWordItems = new ArrayList<SearchWordsBean>();

	/**
	 * Recent queries, newest first and capped at 10 by onSearchFilterMusic; row positions in
	 * DefaultAdapter map onto this list.
	 */
	private List<SearchWordsBean> mHistoryWordItems = new ArrayList<SearchWordsBean>();

	private static final int MSG_REFRESH = 16;

	/**
	 * Message codes handled by mRefreshHandler, which is also passed to SearchResultPagerAdapter;
	 * they are public so other code can use the same values.
	 */
	public static final int MSG_SHOW_INPUT = 17;
        
	public static final int MSG_HIDE_INPUT = 18;

	private InputMethodManager imm;// 输入法管理器
	private MyViewPager mViewPager;

	private TabBar mTabBarView;	
	private SearchResultPagerAdapter mSearchPageAdapter;
	
	private CircularProgressBar waitProgressBar;
	
	private View mContentView;
	
	private View mHotHistoryContainerView;
	private View mSearchResultContainerView;
	
	/**
	 * The three display states: hot words and history and the suggestion list share one container
	 * and differ only by the adapter on mSearchListView, while the result state swaps to the pager
	 * container.
	 */
	private final int HOT_HISTORY_TYPE = 0;
	private final int SUGESSTION_TYPE = 1;
	private final int SEARCH_RESULT_TYPE = 2;
	
	/**
	 * Current display state; showWaiting, Search, onSearchFilterMusic and onFragmentKeyDown all
	 * branch on it.
	 */
	private int ShowType = HOT_HISTORY_TYPE;
	
	/**
	 * Runs on the thread that creates the fragment, so keyboard show and hide requests posted here
	 * run on the UI thread.
	 */
	private Handler mRefreshHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {			
			case MSG_SHOW_INPUT:
				// Drops any queued copies of the same request, so a burst of posts shows or hides
				// the keyboard only once.
				if (hasMessages(MSG_SHOW_INPUT)) {
					removeMessages(MSG_SHOW_INPUT);
				}
				showInputMethod();
				break;
			case MSG_HIDE_INPUT:
				if (hasMessages(MSG_HIDE_INPUT)) {
					removeMessages(MSG_HIDE_INPUT);
				}
				hideInputMethod();
				break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 * Container visibility changes only when the state moves into or out of SEARCH_RESULT_TYPE;
	 * for example, going from HOT_HISTORY_TYPE to SUGESSTION_TYPE updates ShowType but leaves both
	 * containers as they were.
	 */
	private void changeShowType(int type) {
		if (ShowType == HOT_HISTORY_TYPE
				|| ShowType == SUGESSTION_TYPE) {
			if (type == SEARCH_RESULT_TYPE) {
				mHotHistoryContainerView.setVisibility(View.GONE);
				mSearchResultContainerView.setVisibility(View.VISIBLE);
			}
		} else if (ShowType == SEARCH_RESULT_TYPE) {
			if (type == HOT_HISTORY_TYPE
					|| type == SUGESSTION_TYPE) {
				mHotHistoryContainerView.setVisibility(View.VISIBLE);
				mSearchResultContainerView.setVisibility(View.GONE);
			}
		}
		ShowType = type;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The superclass builds the root view, and initView then reads every child from
		// mContentView, which only setContentRootView assigns.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		mActivity = getActivity();
		initView();
		return v;
	}

	@Override
	public void onLoadData() {
		super.onLoadData();
		initDefaultWord();
	}

	/**
	 * Does nothing until initView has bound the list; dropping mDefaultAdapter makes showHotWord,
	 * reached through Search(""), build a new adapter over the reloaded lists.
	 */
	public void doRefresh() {
		if (mSearchListView != null) {
			mHotWordItems.clear();
			mDefaultAdapter = null;
			initDefaultWord();
			Search("");
		}
	}

	private void initView() {
		
		waitProgressBar =(CircularProgressBar) mContentView
				.findViewById(R.id.progressBar_wait);
		
		mHotHistoryContainerView = mContentView.findViewById(R.id.common_search_suggesstion_container);
		mSearchResultContainerView = mContentView.findViewById(R.id.common_search_result_container);

		mHotHistoryContainerView.setVisibility(View.VISIBLE);
		mSearchResultContainerView.setVisibility(View.GONE);

		mViewPager = (MyViewPager)mContentView.findViewById(R.id.mViewPager);
		mResultUIWaitingBar = (ProgressBar)mContentView.findViewById(R.id.result_ui_waitingbar);

		mSearchAutoComplete = (EditTextEx)mContentView.findViewById(R.id.recommend_ui_searchview_input);
		mSearchDelButton = (ImageButton)mContentView.findViewById(R.id.recommend_ui_search_delete);
		mSearchBackImageView = mContentView.findViewById(R.id.back);
		mSearchListView=(LoadListView)mContentView.findViewById(R.id.search_listview);
		// Hides the keyboard once the list stops scrolling, so it does not cover rows the user has
		// just scrolled to.
		mSearchListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		//滚动停止时隐藏虚拟键盘
		mSearchListView
		.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(
					AbsListView view, int scrollState) {

				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_FLING:
					break;
				case OnScrollListener.SCROLL_STATE_IDLE:
					hideInputMethod();
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				default:
					break;
				}
				
			}

			public void onScroll(AbsListView view,
					int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
		

		mSearchAutoComplete.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0,
					int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable text) {
				// Empty text hides the delete button and resets the fresh flag without changing
				// the list shown.
				String querySuggest = text.toString();
				if (TextUtils.isEmpty(querySuggest)) {
					mSearchDelButton.setVisibility(View.INVISIBLE);
					if (!mSearchAutoComplete.isFresh()) {
						mSearchAutoComplete
								.setFresh(true);
					}
					return;
				} else {
					if (mSearchDelButton.getVisibility() == View.INVISIBLE) {
						mSearchDelButton.setVisibility(View.VISIBLE);
					}
					
					// When the field reports not fresh, this one change is skipped and the flag is
					// reset, so only the next change starts a suggestion lookup.
					if (!mSearchAutoComplete.isFresh()) {
						mSearchAutoComplete
								.setFresh(true);
						return;
					}
					
					showDropDownList(querySuggest);
				}

			}
		});

		mSearchAutoComplete.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-up half of Enter triggers the search, so a single press searches
				// once; returning false leaves the key to the default handling.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_UP) {
					if (mSearchAutoComplete != null) {
						hideInputMethod();
						Search(mSearchAutoComplete.getText().toString());
					}
				} else if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_UP) {
					if (mSearchAutoComplete != null
							&& mSearchAutoComplete.hasFocus()) {
						mSearchAutoComplete.clearFocus();
					}
				}
				return false;
			}
		});

		// Search("") returns to the hot-word view and clears the last query before the field is
		// emptied and the keyboard opened again.
		mSearchDelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Search("");
				mSearchAutoComplete.setText("",false);
				showInputMethod();
			}
		});
		
		// Hides the keyboard before finishing so it does not stay open over the screen underneath.
		mSearchBackImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				hideInputMethod();
				finish();
			}
		});
		
		
		createTabs();
		initPagerViews();
		
		// The input manager is fetched last; a hide or show call made before this point hits a
		// null inside their try blocks and is only logged.
		imm = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);

	}

	/**
	 * 初始化分页控件
	 */
	private void initPagerViews() {
		// Inflates one result page for each tab, so page index 0, 1 and 2 matches the song, artist
		// and album tabs.
		LayoutInflater lf = getActivity().getLayoutInflater();
		List<View> views = new ArrayList<View>(3);
		for(int i = 0;i<3;i++){
			views.add(lf.inflate(R.layout.mmmusic_search_result_list, null));
		}
		
		mSearchPageAdapter = new SearchResultPagerAdapter(mActivity,views,mRefreshHandler);
		// At the bottom of a result list, the next page of the last query is requested and a
		// loading footer is shown; the callback arrives again in onSearchFilterMusic.
		mSearchPageAdapter.setOnScrollListener(new OnScrollBottomListener() {
			
			@Override
			public void onScrollBottom(ListView v) {
				
				if (v != null) {
					changeShowType(SEARCH_RESULT_TYPE);
					QueryLogic.increasePageNo(mActivity);
					QueryLogic.searchOnlineMusicAsync(mActivity, QueryLogic.getLastQuery(mActivity),
							SearchActivity.this);
					showMoreLoading();
				}
				
			}
		});
		
		mViewPager.setAdapter(mSearchPageAdapter);
		// A limit of 3 keeps all three result pages alive while the user swipes between them.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setCanScroll(true);
		mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
		
		// Keeps the tab bar highlight in step when the user swipes the pager.
		mViewPager.setOnPageChangeListener(new SearchPageChangeListener(mTabBarView));
		
		mViewPager.setCurrentItem(0);
	}
	private boolean isResultUI() {
		return ShowType == SEARCH_RESULT_TYPE;
	}
	
	private boolean isSuggesstionUI() {
		return ShowType == SUGESSTION_TYPE;
	}


	/**
	 * 初始化标签栏
	 */
	private void createTabs() {
		// Builds the tab bar in code and places it in the tab_bar_head frame at the end of this
		// method.
		mTabBarView = new TabBar(getActivity());
		mTabBarView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		
		TextView mSongView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.mmmusic_local_tab_title, null);
		mSongView.setText(getString(R.string.search_bartitle_song));
		TextView mArtistView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.mmmusic_local_tab_title, null);
		mArtistView.setText(getString(R.string.search_bartitle_artist));
		TextView mAlbumView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.mmmusic_local_tab_title, null);
		mAlbumView.setText(getString(R.string.search_bartitle_album));
		
		mTabBarView.addCustomTabItemView(mSongView, this);
		mTabBarView.addCustomTabItemView(mArtistView, this);
		mTabBarView.addCustomTabItemView(mAlbumView, this);
		
		// Only the first tab gets the selected colour at start, matching the pager's initial page
		// 0.
		mSongView.setTextColor(getResources().getColor(R.color.mmmusic_base_text_color));	
		mTabBarView.setBottomBar(R.drawable.mmmusic_tab_bar_selected);
		
		mTabBarView.setTabBarListener(new TabBarListener() {

			@Override
			public void onTabUnselected(int pos) {
			}

			@Override
			public void onTabSelected(int pos) {
				// Maps the tab position to a TabState; onSelectedTabChanged turns it back into a
				// pager index with ordinal(), which assumes TabState declares ONE, TWO and THREE
				// in that order.
				TabState tab = TabState.ONE;
				switch (pos) {
				case 0:
					tab = TabState.ONE;
					break;
				case 1:
					tab = TabState.TWO;
					break;
				case 2:
					tab = TabState.THREE;
					break;
				case 3:
					tab = TabState.FOUR;
					break;
				}
				setCurrentTab(tab, true);
			}

			@Override
			public void onTabReselected(int pos) {

			}
		});
		FrameLayout tabBarHead = (FrameLayout)mContentView.findViewById(R.id.tab_bar_head);
		tabBarHead.addView(mTabBarView);
	}
	
	public void setCurrentTab(LocalMainActivity.TabState tab) {
		setCurrentTab(tab, true);
	}
	
	/**
	 * A null tab throws; with notifyListener false the pager is not moved and only the keyboard is
	 * hidden.
	 */
	public void setCurrentTab(LocalMainActivity.TabState tab,
			boolean notifyListener) {
		if (tab == null) {
			throw new NullPointerException();
		}
		if (notifyListener) {
			onSelectedTabChanged(tab);
		}
		hideInputMethod();
	}
	
	public void onSelectedTabChanged(LocalMainActivity.TabState tab) {
		// Skips setCurrentItem when the pager already shows this page, so a selection that came
		// from a swipe does not move it again.
		int index = tab.ordinal();
		if (mViewPager.getCurrentItem() != index) {
			mViewPager.setCurrentItem(index);
		}
	}

	@Override
	public void onItemViewSelectedStateChange(View view, int state) {
		TextView tv = (TextView) view;
		// State 1 means selected and gets the base colour; any other state gets the dimmer colour.
		if (state == 1) {
			tv.setTextColor(getResources().getColor(
					R.color.mmmusic_base_text_color));

		} else {
			tv.setTextColor(getResources().getColor(
					R.color.mmmusic_player_text_color_60));
		}
	}
	
	@Override
	public void onFragmentResume() {
		CoolLog.d(TAG, "onFragmentResume :" + isVisible());
		super.onFragmentResume();
		CPBaseFragment f = CPFragmentManager.getInstance(
				(CPBaseActivity) mActivity).getTopFragment();
		// The keyboard is opened only when this fragment is on top of the fragment stack, after a
		// 550 ms delay; hideInputMethod cancels the message if it runs first.
		if (f == this) {
			mRefreshHandler.sendEmptyMessageDelayed(MSG_SHOW_INPUT, 550);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		hideInputMethod();
	}
	
	private void showMoreLoading() {
		mSearchPageAdapter.showMoreLoading();
	}

	private void initDefaultWord() {
		mHotWordItems = SystemDataUtils.getHotWordRecord(mActivity);
		// The hot-word list is fetched again only when the cached record is missing, empty or no
		// longer valid, and only when a network is present; onGetTopList handles the reply.
		if ((mHotWordItems == null || mHotWordItems.size() == 0 || !SystemDataUtils
				.isHotWordRecordValid(mActivity))
				&& SystemDataUtils.hasNetWork(mActivity)) {
			QueryLogic.getTopListAsync(mActivity, "2", 1, 10,hotSearchListener);
		}

		mHistoryWordItems = SystemDataUtils.getHistoryList(mActivity);

		// The 100 ms delay lets the views settle before the search manager is set up and the
		// hot-word view shown; the keyboard then opens 50 ms later.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				QueryLogic.initSearchMusicManager(getActivity());
				Search("");
				mSearchAutoComplete.postDelayed(new Runnable() {

					@Override
					public void run() {
						showInputMethod();
					}
				}, 50);
			}
		}, 100);
	}

	@Override
	public void onFragmentPause() {
		super.onFragmentPause();
		CoolLog.d(TAG, "onPause");
		// Saves both lists on every pause so edits made on this screen survive it.
		if (mHistoryWordItems != null) {
			SystemDataUtils.saveHistoryList(mActivity, mHistoryWordItems);
		}
		if (mHotWordItems != null) {
			SystemDataUtils.putHotWordRecord(mActivity, mHotWordItems);
		}
		hideInputMethod();
	}
	
	private void showHotWord(){
		changeShowType(HOT_HISTORY_TYPE);
		// Clearing the last query means a later search for the same words runs again instead of
		// hitting Search's same-query shortcut.
		QueryLogic.clearLastQuery(mActivity);
		if (mDefaultAdapter == null) {
			mDefaultAdapter = new DefaultAdapter(mActivity, hotWordClickListener, historyClickListener);
		}
		mSearchListView.setAdapter(mDefaultAdapter);
		mDefaultAdapter.notifyDataSetChanged();
		
		// The default list has no paging, so the result footers are hidden.
		mSearchPageAdapter.unShowAllFilterFooterView();
		
		showWaiting(false);
	}
	
	/**
	 * A null or empty query shows the hot-word view; a trimmed query equal to the last one only
	 * returns to the results, or does nothing if they are already shown.
	 */
	public void Search(final String queryString) {
		
		if(queryString!=null && !queryString.equals("")){
			if(!isResultUI()){
				// For example, after a search for "abc", typing "abc " opens suggestions; pressing
				// Enter then trims to "abc", which matches, so the old results are shown again
				// without a new request.
				if(queryString.trim().equals(QueryLogic.getLastQuery(mActivity))){
					changeShowType(SEARCH_RESULT_TYPE);
					return;
				}
			} else {
				if(queryString.trim().equals(QueryLogic.getLastQuery(mActivity))){
					return;
				}
			}
		} else {
			
			showHotWord();
			return;
		}

		// Only a new, non-empty query gets here; the untrimmed text is passed on to the search.
		hideInputMethod();
		showSearchData(queryString);

		StatisticUtils.StatisticCount(mActivity, "count_discovery_Search",false);

	}
	
	/**
	 * Suggestion rows shared by showDropDownList and GetSuggestionThread; the typed text is always
	 * the first row.
	 */
	private ArrayList<String> dropDownList = new ArrayList<String>();
	/**
	 * The latest typed text; the background task checks it before applying its results.
	 */
	private String querySuggeString = "";
	private GetSuggestionThread mDownloadThread;
	public void showDropDownList(String querySuggest) {
		
		// Shows the typed text at once as the first row, then adds server suggestions when the
		// background task finishes.
		changeShowType(SUGESSTION_TYPE);
		
		querySuggeString = querySuggest;
		
		dropDownList.clear();
		dropDownList.add(querySuggest);
		
		SearchSuggestAdapter mAutoCompleteAdapter = new SearchSuggestAdapter(
				mActivity, dropDownList);
		mSearchListView.setAdapter(mAutoCompleteAdapter);
		mSearchListView.setOnItemClickListener(searchSuggestItemClickListener);
		
		// Cancels the previous lookup, so its onPostExecute does not run and only the latest
		// text's suggestions reach the list.
		if (mDownloadThread != null) {
			mDownloadThread.cancel(true);
			mDownloadThread = null;
		}

		mDownloadThread = new GetSuggestionThread();
		mDownloadThread.execute(querySuggest);

		mSearchPageAdapter.unShowAllFilterFooterView();
		showWaiting(false);
	}
	
	/**
	 * Stays on the list after showHotWord swaps in DefaultAdapter; the adapter check below makes
	 * it act only while suggestions are shown.
	 */
	private OnItemClickListener searchSuggestItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			hideInputMethod();
			
			Adapter searchSuggestAdapter = mSearchListView.getAdapter();
			
			if (searchSuggestAdapter != null && searchSuggestAdapter instanceof SearchSuggestAdapter) {
				
				int dataSize = mSearchListView.getAdapter().getCount();
				
				// Ignores positions past the adapter count, such as footer rows.
				if (position >= dataSize) {
					return;
				}
				
				
				try {
					// A suggestion row's item is its text; it is searched first and then put in
					// the field with the cursor at the end.
					String queryString = (String) mSearchListView.getAdapter().getItem(position);
					Search(queryString);
					
					mSearchAutoComplete.setText(queryString,false);
					if (!TextUtils.isEmpty(queryString)) {
						
						Selection.setSelection(
								mSearchAutoComplete.getText(),
								queryString.length());
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}			
				
			}
			
		}
	};

	/**
	 * Fetches suggestions off the UI thread and merges them into dropDownList on the UI thread.
	 */
	private class GetSuggestionThread extends
			AsyncTask<String, Void, ArrayList<String>> {
		@Override
		protected ArrayList<String> doInBackground(String... params) {
			CSearchSuggestion suggestion = null;
			try {
				suggestion = QueryLogic.getSearchSuggestion(
						mActivity, params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (suggestion == null) {
				return null;
			}
			ArrayList<String> array = suggestion.mSearchSuggestion.getItems();
			if (array == null || array.size() <= 0) {
				return null;
			}
			return array;
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			
			if (result != null && result.size()>0) {				
				// Drops late results when the field has been cleared or the screen has moved on
				// from suggestions.
				if (TextUtils.isEmpty(querySuggeString) || !isSuggesstionUI() ){
					return;
				}	
					
				// Merges without duplicates and stops at 50 rows including the typed text; for
				// example, with the typed row plus 60 new results, 49 are added.
				for (String item : result) {
					if (dropDownList.contains(item)) {
						continue;
					}
					dropDownList.add(item);
					if(dropDownList.size() >= 50){
						break;
					}
				}
				
				// A new adapter is set rather than notifying the old one, and the click listener
				// is attached again with it.
				SearchSuggestAdapter mAutoCompleteAdapter = new SearchSuggestAdapter(
						mActivity, dropDownList);
				mSearchListView.setAdapter(mAutoCompleteAdapter);
				mSearchListView.setOnItemClickListener(searchSuggestItemClickListener);
			}
		}
	}

	QueryLogic.CTopListListener hotSearchListener=new CTopListListener() {
		
		@Override
		public void onGetTopList(MusicList musiclist) {
			// Re-reads the stored record and inserts up to 10 new titles at the front in order,
			// skipping titles already present (contains relies on SearchWordsBean equality).
			if(musiclist != null){
				if (musiclist.getItems() != null
						&& !musiclist.getItems().isEmpty()) {
					QueryLogic.avoidNullSongId(musiclist);
					List<Music> music = musiclist.getItems();

	 				// For example, stored [a, b] and titles [c, a, d] give [c, a, b] after c, then
	 				// a is skipped, then d goes to index 2, giving [c, a, d, b].
	 				int size =Math.min(music.size(), 10);

					mHotWordItems = SystemDataUtils.getHotWordRecord(mActivity);
					if (mHotWordItems == null) {
						mHotWordItems = new ArrayList<SearchWordsBean>();
					}
					for (int i = 0; i < size; i++) {

						if (!mHotWordItems.contains(new SearchWordsBean(music.get(i).mTitle))) {
							mHotWordItems.add(i, new SearchWordsBean(music.get(i).mTitle));
						}
					}
					if (mDefaultAdapter != null) {
						mDefaultAdapter.notifyDataSetChanged();
					}
				}
			}
		}
		
		@Override
		public void onGetDescriptionList(TopListDescriptionList arg0) {
			
			
		}
	};
	
	/**
	 * Expects the clicked view's tag to be an Integer index into mHotWordItems, and starts the
	 * search on page 1.
	 */
	private OnClickListener hotWordClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			QueryLogic.setPageNo(mActivity, 1);
			int position = (Integer) v.getTag();
			String mQuery="";
			mQuery= mHotWordItems.get(position).getKeyWord();
			hideInputMethod();
			showSearchData(mQuery);
			mSearchAutoComplete.setText(mQuery,false);
			if (!TextUtils.isEmpty(mQuery)) {
				
				Selection.setSelection(
						mSearchAutoComplete.getText(),
						mQuery.length());
			}
		}
	};
	
	/**
	 * The tag is the history index set in bindHistoryList; the search starts from page 1.
	 */
	private OnClickListener historyClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			QueryLogic.setPageNo(mActivity, 1);
			int position = (Integer) v.getTag();
			String mQuery="";			
			
			mQuery = mHistoryWordItems.get(position).getKeyWord();
			hideInputMethod();
			showSearchData(mQuery);
			mSearchAutoComplete.setText(mQuery,false);
			if (!TextUtils.isEmpty(mQuery)) {
				
				Selection.setSelection(
						mSearchAutoComplete.getText(),
						mQuery.length());
			}
			
			StatisticUtils.StatisticCount(mActivity, "count_discovery_Search",true);
		
			
		}
	};
	
	/**
	 * Row 0 is the hot-word header, row 1 holds the hot words in two lines, row 2 is the history
	 * header, and rows from 3 on are history entries, or a single placeholder row when there is
	 * none.
	 */
	private class DefaultAdapter extends BaseAdapter {
		private static final int HOT_WORD_TAG = 0;
		private static final int HOT_WORD_CONTENT = 1;
		private static final int HISTORY_TAG = 2;
		private static final int HISTORY_LIST = 3;

		/**
		 * TAG_ID stores a recycled row's view type, and VIEW_ID stores its view holder.
		 */
		private static final int TAG_ID = R.id.common_tagid_1;
		private static final int VIEW_ID = R.id.common_viewid_1;

		private Context mContext;
		private String noHistory;
		private String noHotWord;

		private String HotWordSearchHint;
		private String HistorySearchHint;

		private OnClickListener hotWordClickListener;
		private OnClickListener historyClickListener;

		private LayoutInflater inflater = null;

		public DefaultAdapter(Context context,
				OnClickListener hotWordClickListener,
				OnClickListener historyClickListener) {
			this.mContext = context;
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			noHistory = context.getString(R.string.search_no_history);
			noHotWord = context.getString(R.string.search_no_hot_word);

			HotWordSearchHint = context.getString(R.string.search_hot_word);
			HistorySearchHint = context.getString(R.string.search_history);

			this.hotWordClickListener = hotWordClickListener;
			this.historyClickListener = historyClickListener;
		}

		/**
		 * Two hot rows, at least one history row and the history header; for example, 0 entries
		 * give 4 rows and 5 entries give 8.
		 */
		@Override
		public int getCount() {
			int count = 2;
			if (mHistoryWordItems == null) {
				count += 2;
			} else {
				count += Math.max(1, mHistoryWordItems.size()) + 1;
			}

			return count;
		}

		private int getViewMode(int position) {
			int viewType = 1;
			if (position == 0) {
				viewType = HOT_WORD_TAG;
			} else if (position == 1) {
				viewType = HOT_WORD_CONTENT;
			} else if (position == 2) {
				viewType = HISTORY_TAG;
			} else {
				viewType = HISTORY_LIST;
			}
			return viewType;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return getViewMode(position);
		}

		@Override
		public int getViewTypeCount() {
			return 4;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View mConvertView = convertView;
			int viewType = getItemViewType(position);

			// A recycled view is reused only if the view type stored on it matches, so a header is
			// never bound as a history row.
			if (mConvertView == null
					|| (Integer) mConvertView.getTag(TAG_ID) != viewType) {
				switch (viewType) {
				case HOT_WORD_TAG: {
					HotTagViewHolder mHotTag = new HotTagViewHolder();
					mConvertView = inflater.inflate(
							R.layout.mmmusic_search_common_tagview, null);
					mHotTag.mText = (TextView) mConvertView
							.findViewById(R.id.common_tagview_title);
					mHotTag.mClearText = (TextView) mConvertView
							.findViewById(R.id.common_tagview_clear);
					mConvertView.setTag(VIEW_ID, mHotTag);
					break;
				}
				case HOT_WORD_CONTENT: {
					HotWordContentViewHolder mHotContent = new HotWordContentViewHolder();
					mConvertView = inflater.inflate(
							R.layout.mmmusic_search_hotword_layout, null);
					mHotContent.mContentView1 = (LinearLayout) mConvertView
							.findViewById(R.id.common_hotword_content1);
					mHotContent.mContentView2 = (LinearLayout) mConvertView
							.findViewById(R.id.common_hotword_content2);
					mHotContent.mEmptyView = (TextView) mConvertView
							.findViewById(R.id.common_hotword_empty);
					mConvertView.setTag(VIEW_ID, mHotContent);
					break;
				}
				case HISTORY_TAG: {
					HistoryTagViewHolder mHistoryTag = new HistoryTagViewHolder();
					mConvertView = inflater.inflate(
							R.layout.mmmusic_search_common_tagview, null);
					mHistoryTag.mText = (TextView) mConvertView
							.findViewById(R.id.common_tagview_title);
					mHistoryTag.mClearText = (TextView) mConvertView
							.findViewById(R.id.common_tagview_clear);
					mConvertView.setTag(VIEW_ID, mHistoryTag);
					break;
				}
				case HISTORY_LIST: {
					HistoryListViewHolder mHistoryList = new HistoryListViewHolder();
					mConvertView = inflater
							.inflate(
									R.layout.mmmusic_search_history_listitem,
									null);
					mHistoryList.mContainer = mConvertView
							.findViewById(R.id.common_history_listitem);
					mHistoryList.mText = (TextView) mConvertView
							.findViewById(R.id.common_listitem_text);
					mHistoryList.mDelView = (ImageView) mConvertView
							.findViewById(R.id.common_listitem_righticon);
					mConvertView.setTag(VIEW_ID, mHistoryList);
					break;
				}
				default:
					break;
				}
				mConvertView.setTag(TAG_ID, viewType);
			}
			// Binds by holder class, which each branch above sets along with the view type.
			Object mHolder = mConvertView.getTag(VIEW_ID);
			if (mHolder instanceof HotTagViewHolder) {
				bindHotWordTag((HotTagViewHolder) mHolder);
			} else if (mHolder instanceof HotWordContentViewHolder) {
				bindHotWordContent((HotWordContentViewHolder) mHolder, position);
			} else if (mHolder instanceof HistoryTagViewHolder) {
				bindHistoryTag((HistoryTagViewHolder) mHolder);
			} else if (mHolder instanceof HistoryListViewHolder) {
				bindHistoryList((HistoryListViewHolder) mHolder, position);
			}

			return mConvertView;
		}

		/**
		 * The hot-word header never offers a clear action.
		 */
		private void bindHotWordTag(HotTagViewHolder mHotTag) {
			mHotTag.mClearText.setVisibility(View.GONE);
			mHotTag.mText.setText(HotWordSearchHint);
		}

		private void bindHotWordContent(
				HotWordContentViewHolder mHotWordContent, int position) {
			if (mHotWordItems == null) {
				mHotWordContent.mContentView2.setVisibility(View.GONE);
				mHotWordContent.mEmptyView.setVisibility(View.VISIBLE);
			} else if (mHotWordItems.size() == 0) {
				mHotWordContent.mContentView2.setVisibility(View.GONE);
				mHotWordContent.mEmptyView.setVisibility(View.VISIBLE);
			} else {
				mHotWordContent.mEmptyView.setVisibility(View.GONE);

				// Lays out the hot words afresh on each bind, since onHotWordLayout removes the
				// old children first.
				onHotWordLayout(mHotWordContent.mContentView1,
						mHotWordContent.mContentView2, mHotWordItems);

			}
		}

		private void bindHistoryTag(HistoryTagViewHolder mHistoryTag) {
			mHistoryTag.mText.setText(HistorySearchHint);

			if (mHistoryWordItems == null) {
				mHistoryTag.mClearText.setVisibility(View.GONE);

			} else if (mHistoryWordItems.size() == 0) {
				mHistoryTag.mClearText.setVisibility(View.GONE);

			} else {
				mHistoryTag.mClearText.setVisibility(View.VISIBLE);
				// Clears the in-memory and the stored history, then sets the adapter again so the
				// list shows the "no history" row.
				mHistoryTag.mClearText.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								if (mHistoryWordItems != null) {
									mHistoryWordItems.clear();
									SystemDataUtils.clearHostoryList(mActivity);
									if (mSearchListView != null && mDefaultAdapter != null) {
										mSearchListView.setAdapter(mDefaultAdapter);
										mDefaultAdapter.notifyDataSetChanged();
									}
								}
							}
						});
			}
		}

		private void bindHistoryList(HistoryListViewHolder mHistoryList,
				int position) {
			if (mHistoryWordItems == null) {
				mHistoryList.mDelView.setVisibility(View.GONE);
				mHistoryList.mText.setText(noHistory);
				// Colour 0 is fully transparent, so the placeholder row shows no pressed
				// background.
				mHistoryList.mContainer.setBackgroundColor(0);
			} else if (mHistoryWordItems.size() == 0) {
				mHistoryList.mDelView.setVisibility(View.GONE);
				mHistoryList.mText.setText(noHistory);
				mHistoryList.mContainer.setBackgroundColor(0);
			} else {
				// Subtracts the three rows above the history (two hot rows and the header); for
				// example, position 3 maps to history index 0.
				int mHistoryIndex = position - 2 - 1;
				mHistoryList.mDelView.setVisibility(View.VISIBLE);
				mHistoryList.mDelView.setTag(mHistoryIndex);
				OnClickListener onClick = new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (mHistoryWordItems != null) {
							// The tag is unboxed to an int, so List.remove(int) removes by
							// position rather than by object.
							int index = (Integer) arg0.getTag();
							mHistoryWordItems.remove(index);
							SystemDataUtils.saveHistoryList(mActivity,mHistoryWordItems);
							if (mSearchListView != null &&  mDefaultAdapter != null) {
								mSearchListView.setAdapter(mDefaultAdapter);
								mDefaultAdapter.notifyDataSetChanged();
							}
							
						}
					}
				};
				mHistoryList.mDelView.setOnClickListener(onClick);

				String mItem = mHistoryWordItems.get(mHistoryIndex)
						.getKeyWord();
				mHistoryList.mText.setText(mItem);

				mHistoryList.mContainer
						.setBackgroundResource(R.drawable.mmmusic_common_trans_bgdrawable);
				// The same index goes on the row container so historyClickListener can look up the
				// query.
				mHistoryList.mContainer.setTag(mHistoryIndex);
				mHistoryList.mContainer.setOnClickListener(historyClickListener);
			}
		}

		private class HotTagViewHolder {
			public TextView mText;
			public TextView mClearText;
		}

		private class HotWordContentViewHolder {
			public LinearLayout mContentView1;
			public LinearLayout mContentView2;
			public TextView mEmptyView;
		}

		private class HistoryTagViewHolder {
			public TextView mText;
			public TextView mClearText;
		}

		private class HistoryListViewHolder {
			public View mContainer;
			public TextView mText;
			public ImageView mDelView;
		}
		
		/**
		 * Fills up to two lines of hot words: the second line starts at the first word the first
		 * line could not fit. Each line stays hidden until a word is added, and mContext must be
		 * an Activity for the cast below.
		 */
		public void onHotWordLayout(LinearLayout mHotWordLayout1,
				LinearLayout mHotWordLayout2, List<SearchWordsBean> mDatas) {

			mHotWordLayout1.removeAllViews();
			mHotWordLayout2.removeAllViews();

			int textviewmargindip = 20;

			DisplayMetrics dmDisplayMetrics = new DisplayMetrics();
			((Activity) mContext).getWindowManager().getDefaultDisplay()
					.getMetrics(dmDisplayMetrics);
			mHotWordLayout1.setVisibility(View.GONE);
			mHotWordLayout2.setVisibility(View.GONE);
			int index = fillOneline(mHotWordLayout1, dmDisplayMetrics,
					textviewmargindip, mDatas, 0);
			fillOneline(mHotWordLayout2, dmDisplayMetrics, textviewmargindip,
					mDatas, index);
		}

		/**
		 * Packs words greedily into one line whose usable width is the screen width minus 16 dp on
		 * each side, adding a 20 dp gap after each word, and returns the index of the first word
		 * not placed.
		 */
		public int fillOneline(LinearLayout layout1,
				DisplayMetrics dmDisplayMetrics, int margindip,
				List<SearchWordsBean> mHotWords, int start) {
			int i = start;
			int size = 0;
			float size2 = 0;
			int screenSize = dmDisplayMetrics.widthPixels;
			float density = dmDisplayMetrics.density;
			// dp values are turned into pixels by multiplying by density and rounding half up.
			int margin = (int) (margindip * density + 0.5);
			int screen_side_margin = (int) (16.0f * density + 0.5); //首先左右均有16dp的边距
			final int width = screenSize - screen_side_margin * 2;
			CoolLog.e(TAG,"screen size " + screenSize);
			Paint p1 = new Paint();
			while (mHotWords != null && size < width && i < mHotWords.size()) {
				LinearLayout item = new LinearLayout(mContext);
				item.setBackgroundResource(R.drawable.mmmusic_common_trans_bgdrawable);
				LinearLayout.LayoutParams lParams1 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						ScreenUtils.dip2px(mContext, 45));
				lParams1.gravity = Gravity.CENTER;
				item.setLayoutParams(lParams1);
				// 内容项，如果符合要求的话，外面的LinearLayout添加内容
				// 填充数据
				TextView text = new TextView(mContext);
				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				text.setTextColor(Color.argb(204, 255, 255, 255));
				text.setMaxWidth((screenSize-screen_side_margin*2)/2); //搜索词汇的长度最长为屏幕宽度一半
				text.setSingleLine(true);
				LinearLayout.LayoutParams lParams2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lParams2.gravity = Gravity.CENTER;
				text.setLayoutParams(lParams2);
				text.setText(mHotWords.get(i).getKeyWord());

				item.setTag(text.getText());
				item.addView(text);
				p1.setTextSize(text.getTextSize());
				// Measures only the text with a Paint set to the same size; container padding is
				// not counted.
				size2 = p1.measureText(text.getText().toString());
				// For example, with density 2 on a 720 px screen the width is 656 and the gap 40:
				// words of 200 and 250 px fit (size 240, then 530), but a 180 px word reaches 710
				// and stops the line, returning 2.
				if (size + size2 < width) {
					size += size2;
				} else {
					CoolLog.e(TAG,"break 2 size " + size + " size2 " + size2
							+ ", i " + i);
					break;
				}
				layout1.addView(item);
				if (layout1.getVisibility() != View.VISIBLE) {
					layout1.setVisibility(View.VISIBLE);
				}
				
				// 为每个项添加触屏事件
				item.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The click reads the query from the tag set above, not from any index, so
						// it does not depend on the list order.
						LinearLayout item = (LinearLayout) arg0;
						String mQuery = (String) item.getTag();

						hideInputMethod();
						showSearchData(mQuery);
						mSearchAutoComplete.setText(mQuery,false);
						if (!TextUtils.isEmpty(mQuery)) {
							
							Selection.setSelection(
									mSearchAutoComplete.getText(),
									mQuery.length());
						}
						StatisticUtils.StatisticCount(mActivity, "count_discovery_Search",false);
						
					}
				});
				i++;
				// The gap is counted after each placed word; the right margin is set only when
				// room is left, so the last word on a line gets none.
				size += margin;
				if(size >= width) {
					break;
				}
				LinearLayout.LayoutParams lParams11 = (LinearLayout.LayoutParams)item.getLayoutParams();
				lParams11.rightMargin = margin;
				item.setLayoutParams(lParams11);
			}
			return i;
		}
	}

	/**
	 * Cancels any pending delayed show first, so the keyboard does not reopen after being hidden;
	 * failures, such as a null input manager, are only logged.
	 */
	public void hideInputMethod() {
		
		if(mRefreshHandler.hasMessages(MSG_SHOW_INPUT)){
			mRefreshHandler.removeMessages(MSG_SHOW_INPUT);
		}
		try {
			mSearchAutoComplete.clearFocus();
			imm.hideSoftInputFromWindow(
					mSearchAutoComplete.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Focus is requested before SHOW_FORCED, since showSoftInput acts on the field given to it.
	 */
	public void showInputMethod() {		
		try {	
			mSearchAutoComplete.requestFocus();
			imm.showSoftInput(
					mSearchAutoComplete, InputMethodManager.SHOW_FORCED);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	private void showSearchData(final String queryString) {
		// Switching the state first makes showWaiting take the result-pager branch below.
		changeShowType(SEARCH_RESULT_TYPE);
		QueryLogic.initSearchMusicManager(mActivity);
		
		// Clears the old results and shows the first page before the new request starts; the reply
		// arrives in onSearchFilterMusic.
		mSearchPageAdapter.notifySearchResultUpdate(null);
		
		mViewPager.setCurrentItem(0);
		
		QueryLogic.searchMusicAsync(mActivity, queryString, SearchActivity.this);
		showWaiting(true);
	}

	/**
	 * Toggles the spinner against the list in the list states, or the result bar against the pager
	 * lists in the result state, where it returns early if either view is not yet created.
	 */
	private void showWaiting(boolean isloading) {
		if(!isResultUI()){
			if (isloading) {
				waitProgressBar.setVisibility(View.VISIBLE);
				mSearchListView.setVisibility(View.GONE);
			} else {
				waitProgressBar.setVisibility(View.GONE);
				mSearchListView.setVisibility(View.VISIBLE);
			}
		} else {
			if(mResultUIWaitingBar == null || mSearchPageAdapter == null){
				return;
			}
			if (isloading) {
				mResultUIWaitingBar.setVisibility(View.VISIBLE);
				mSearchPageAdapter.setListVisibility(View.GONE);
			} else {
				mResultUIWaitingBar.setVisibility(View.GONE);
				mSearchPageAdapter.setListVisibility(View.VISIBLE);
			}
		}
		
	}

	@Override
	public void onSearchFilterMusic(CPSearchResultData searchResultData) {
		// Replies that arrive after the user has left the result view are dropped.
		if (searchResultData == null) {
			return;
		} else {
			if(!isResultUI()){
				return;
			}
		}
		
		
		// searchfilter前台请求过滤后返回数据
		if (searchResultData != null) {
			updateFootview(searchResultData);
	
			mSearchPageAdapter.notifySearchResultChanged(searchResultData);
			mSearchPageAdapter.setSelectionFromTop(mViewPager.getCurrentItem());
		
		// The last query is moved to the front of history, or added there; for example, a new
		// query with 10 entries already stored grows the list to 11, and the entry at index 10 is
		// then removed.
		String querystring = QueryLogic.getLastQuery(mActivity);
		// 更新历史数据
		if (!TextUtil.isEmpty(querystring)) {
			if (mHistoryWordItems == null) {
				mHistoryWordItems = new ArrayList<SearchWordsBean>();
			}
			if (!mHistoryWordItems.contains(new SearchWordsBean(querystring))) {
				mHistoryWordItems.add(0, new SearchWordsBean(querystring));
				if (mHistoryWordItems.size() > 10) {
					mHistoryWordItems.remove(10);
				}
			} else {
				mHistoryWordItems.remove(new SearchWordsBean(querystring));
				mHistoryWordItems.add(0, new SearchWordsBean(querystring));
			}
			if (mDefaultAdapter != null) {
				mDefaultAdapter.notifyDataSetChanged();
			}
		}
	
		// A negative online count keeps the waiting bar up unless there is no network or some song
		// data has already arrived.
		if (searchResultData.getOnlineSearchResultCount() < 0) {
				if (!SystemDataUtils.hasNetWork(mActivity) || (searchResultData.mSongData != null && searchResultData.mSongData.size() > 0)) {
				
				// 无网或已有歌曲数据
				showWaiting(false);
			}
		} else {
			showWaiting(false);
		}
		}
	}

	/**
	 * Shows the paging footers only when the online total reaches the page size; for example, with
	 * a page size of 20, a total of 15 hides them.
	 */
	private void updateFootview(CPSearchResultData searchResultData) {
		if (searchResultData.getOnlineSearchResultCount() >= 0) {
			int total = searchResultData.getOnlineSearchResultCount(); 
			if (total < QueryLogic.getPageSize(mActivity)) {
				mSearchPageAdapter.unShowAllFilterFooterView();
			} else {
				mSearchPageAdapter.showAllFilterFooterView();
			}
		}
	}

	/**
	 * Only logs, and the superclass is not called.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		CoolLog.d(TAG, "setUserVisibleHint :" + isVisibleToUser);
	}

	@Override
	public boolean onFragmentKeyDown(int keyCode, KeyEvent event) {
		boolean r = true;
		// Back on the result view returns to the hot-word view and consumes the key; in every
		// other case the superclass handles it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {			
			if(isResultUI()) {
				Search("");
			} else {
				r = super.onFragmentKeyDown(keyCode, event);
			}
		} else {
			r = super.onFragmentKeyDown(keyCode, event);
		}
		return r;
	}

	@Override
	public int getContentRootLayout() {
		return R.layout.mmmusic_search_layout;
	}

	@Override
	public void setContentRootView(View mContentView) {
		this.mContentView = mContentView;
	}

}
