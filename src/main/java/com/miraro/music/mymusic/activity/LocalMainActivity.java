/*
 * Hosts the local-music screen as a fragment. Once the base class has handed over the root view
 * through setContentRootView and called onLoadData, it wires the title buttons and fills a
 * four-page MyViewPager with song, singer, album and file loader fragments. createTabs later
 * builds a matching TabBar, hides the progress layout and links both directions: page swipes move
 * the tab indicator, and tab taps go through setCurrentTab to move the pager. mCurrentTab holds
 * the selected TabState, whose ordinal equals the page index. On resume the database song count
 * decides between the song list and an empty view, and pauses are forwarded to the attached pages.
 */
package com.miraro.music.mymusic.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miraro.music.R;
import com.miraro.music.discovery.activity.SearchActivity;
import com.miraro.music.main.adapter.MainViewPagerAdapter;
import com.miraro.music.main.baseclass.AbstractCPBaseSlidingBatchFragment;
import com.miraro.music.main.baseclass.CPBaseActivity;
import com.miraro.music.main.baseclass.CPBasePagerFragment;
import com.miraro.music.main.utils.CPFragmentManager;
import com.miraro.music.main.view.MyViewPager;
import com.miraro.music.mymusic.fragment.LocalAlbumFragmentLoader;
import com.miraro.music.mymusic.fragment.LocalFilesFragmentLoader;
import com.miraro.music.mymusic.fragment.LocalSingerFragmentLoader;
import com.miraro.music.mymusic.fragment.LocalSongsFragmentLoader;
import com.miraro.music.main.view.TabBar;
import com.miraro.music.mymusic.gjson.MyDatabaseUtils;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;
import com.miraro.music.utils.StatisticUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class LocalMainActivity extends AbstractCPBaseSlidingBatchFragment implements View.OnClickListener,
		TabBar.IOnItemViewSelectedListener {
	/**
	 * Index of the page shown first; it equals DEFAULT_TAB's ordinal, so mCurrentTab and the pager
	 * agree at start.
	 */
	private static final int CONSTANT_FIRST_ITEM = 0;
	private static final TabState DEFAULT_TAB = TabState.ONE;
	private static final String TAG = LogHelper.__FILE__();
	private MyViewPager mViewPager;
	private ArrayList<CPBasePagerFragment> mFragmentList;
	public TabBar mTabBarView;
	private View mContentView;
	private Activity mActivity;
	private long time = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base view is returned unchanged; only the host activity is captured for later
		// context calls, and a usage count is reported.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		mActivity = getActivity();
		time = System.currentTimeMillis();
		StatisticUtils.StatisticCount(mActivity, "count_local_MyMusic", "local music", false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onLoadData() {
		// Views are wired only here, so mContentView must already have been set through
		// setContentRootView, since initView and initPagerViews both look views up in it.
		super.onLoadData();
		initView();
		initPagerViews();
	}
			
	/**
	 * Needs initPagerViews to have run first; before that mViewPager is null.
	 */
	public void setCanScroll(boolean flag){
		mViewPager.setCanScroll(flag);
	}
	
	private void initView() {
		mContentView.findViewById(R.id.back_a).setOnClickListener(this);
		mContentView.findViewById(R.id.back_b).setOnClickListener(this);
		mContentView.findViewById(R.id.playlist_add_song).setOnClickListener(this);
		mContentView.findViewById(R.id.Local_title_search).setVisibility(View.VISIBLE);
		mContentView.findViewById(R.id.Local_title_search).setOnClickListener(this);
		// The progress layout stays visible until createTabs hides it.
		mContentView.findViewById(R.id.progressbar_layout).setVisibility(View.VISIBLE);
	}
	
	private void initPagerViews() {
		mViewPager = (MyViewPager) mContentView.findViewById(R.id.mViewPager);
		mViewPager.setCanScroll(true);
		
		mFragmentList = new ArrayList<CPBasePagerFragment>();
		// List order fixes page order and must stay in step with TabState ordinals and the tab
		// order in createTabs: songs 0, singer 1, album 2, files 3. Only the songs loader receives
		// a reference to this fragment.
		mFragmentList.add(new LocalSongsFragmentLoader(this));
		mFragmentList.add(new LocalSingerFragmentLoader());
		mFragmentList.add(new LocalAlbumFragmentLoader());
		mFragmentList.add(new LocalFilesFragmentLoader());
		
		
		// The child fragment manager ties the pages to this fragment's lifecycle rather than the
		// activity's.
		mViewPager.setAdapter(new MainViewPagerAdapter(getChildFragmentManager(), mFragmentList));
		mViewPager.setCurrentItem(CONSTANT_FIRST_ITEM);
		mViewPager.setOverScrollMode(0X00000002);
		mViewPager.setOnPageChangeListener(new myOnPageChangeListener());
		// With four pages, a limit of 3 keeps every other page alive whichever one is shown, so
		// switching tabs does not rebuild the loaders.
		mViewPager.setOffscreenPageLimit(3);
	};
	
	/**
	 * Relays pager motion to the tab bar; mTabBarView is null until createTabs runs, hence the
	 * null checks.
	 */
	private class myOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			if (null != mTabBarView) {
				mTabBarView.scrollBottomBar(arg0, arg1);
			}
		}

		@Override
		public void onPageSelected(int arg0) {
			if (null != mTabBarView) {
				mTabBarView.setTabSelected(arg0);
			}
			// Keeps mCurrentTab in step with swipes; the page index maps straight to the enum,
			// e.g. page 2 gives THREE.
			mCurrentTab = TabState.fromInt(arg0);
		}
	}
	
	private Handler mHandler = new Handler(){
		 @Override  
	        public void handleMessage(Message msg) {  
	            switch(msg.what){  
	            case 0:  
	            	mHandler.sendEmptyMessageDelayed(1, 300L);
	                break;  
	            case 1: 
	            	initView();
	        		initPagerViews();
	                break;  
	            }  
	        };  
	};

	/**
	 * Looks up the platform's internal status_bar_height resource id by reflection and converts it
	 * to pixels; any failure along the way is printed and the method returns 0.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(o).toString());
			result = getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public enum TabState {
		ONE, TWO, THREE, FOUR;
		/**
		 * Maps an index to the constant with that ordinal, e.g. 3 gives FOUR; anything outside 0
		 * to 3 throws IllegalArgumentException, so adding a fifth page without a fifth constant
		 * would make onPageSelected throw.
		 */
		public static TabState fromInt(int value) {
			final TabState result;
			if (ONE.ordinal() == value) {
				result = TabState.ONE;
			} else if (TWO.ordinal() == value) {
				result = TabState.TWO;
			} else if (THREE.ordinal() == value) {
				result = TabState.THREE;
			} else if (FOUR.ordinal() == value) {
				result = TabState.FOUR;
			} else {
				throw new IllegalArgumentException("Invalid value: " + value);
			}
			return result;
		}
	}

	private TabState mCurrentTab = DEFAULT_TAB;

	/**
	 * The order of the addCustomTabItemView calls sets the tab indices and must match the fragment
	 * order in initPagerViews. The variable names differ from the labels they show: recentsTv
	 * carries the songs label and becomes tab 0, and localsongsTv carries the files label and
	 * becomes tab 3.
	 */
	public void createTabs() {
		mContentView.findViewById(R.id.progressbar_layout).setVisibility(View.GONE);
		mTabBarView = new TabBar(mActivity);
		mTabBarView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		TextView localsongsTv = (TextView) LayoutInflater.from(mActivity).inflate(
				R.layout.mmmusic_local_tab_title, null);
		localsongsTv.setText(getString(R.string.local_files));
		TextView recentsTv = (TextView) LayoutInflater.from(mActivity).inflate(
				R.layout.mmmusic_local_tab_title, null);
		recentsTv.setText(getString(R.string.local_songs));
		TextView singerTv = (TextView) LayoutInflater.from(mActivity).inflate(
				R.layout.mmmusic_local_tab_title, null);
		singerTv.setText(getString(R.string.local_singer));
		TextView albumTv = (TextView) LayoutInflater.from(mActivity).inflate(
				R.layout.mmmusic_local_tab_title, null);
		albumTv.setText(getString(R.string.local_album));
		
		mTabBarView.addCustomTabItemView(recentsTv, this);
		mTabBarView.addCustomTabItemView(singerTv, this);
		mTabBarView.addCustomTabItemView(albumTv, this);
		mTabBarView.addCustomTabItemView(localsongsTv, this);

	
		// Tab 0 starts in the selected colour because the pager opens on page 0.
		recentsTv.setTextColor(getResources().getColor(R.color.mmmusic_base_text_color));
		
		mTabBarView.setBottomBar(R.drawable.mmmusic_tab_bar_selected);
		
		mTabBarView.setTabBarListener(new TabBar.TabBarListener() {
			@Override
			public void onTabUnselected(int item) {
			}

			@Override
			public void onTabSelected(int item) {
				// An unknown index falls through to default and keeps ONE, so it selects the first
				// page.
				TabState value = TabState.ONE;
				switch (item) {
				case 0:
					value = TabState.ONE;
					break;

				case 1:
					value = TabState.TWO;
					break;
				case 2:
					value = TabState.THREE;
					break;

				case 3:
					value = TabState.FOUR;
					break;

				default:
					break;
				}
				LocalMainActivity.this.setCurrentTab(value, true);
			}

			@Override
			public void onTabReselected(int item) {
			}
		});
		FrameLayout tabBarHead = (FrameLayout) mContentView.findViewById(R.id.tab_bar_head);
		tabBarHead.addView(mTabBarView);
	}

	public void setCurrentTab(TabState value) {
		setCurrentTab(value, true);
	}

	/**
	 * A null value throws NullPointerException. With bJumpPage false only mCurrentTab changes and
	 * the pager stays where it is; in both cases the soft keyboard is dismissed.
	 */
	public void setCurrentTab(TabState value, boolean bJumpPage) {
		if (value == null) {
			throw new NullPointerException();
		}
		mCurrentTab = value;
		CoolLog.d(TAG, "setCurrentTab", "mCurrentTab = " + mCurrentTab);
		if (bJumpPage)
			onSelectedTabChanged();
		hideInputMethod();
	}

	public void onSelectedTabChanged() {
		TabState value = mCurrentTab;
		final int index = value.ordinal();
		// The ordinal is the page index. The pager is moved only when it shows a different page,
		// so a tab tap that mirrors the current page does not set the same item again.
		if (mViewPager.getCurrentItem() != index) {
			mViewPager.setCurrentItem(index);
		}
	}

	/**
	 * Hides the soft keyboard from whichever view holds focus in the host activity. If the manager
	 * is not active it only logs, and any exception is printed and swallowed.
	 */
	public void hideInputMethod() {
		try {
			InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null && imm.isActive()) {
				View view = mActivity.getCurrentFocus();
				if (view != null) {
					IBinder ibinder = view.getWindowToken();
					if (ibinder != null)
						imm.hideSoftInputFromWindow(ibinder,
								InputMethodManager.HIDE_NOT_ALWAYS);
				}
			} else {
				Log.e(TAG, "the imm is not active!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onItemViewSelectedStateChange(View itemView, int state) {
		// The cast relies on the tab items being the TextViews added in createTabs.
		TextView tv = (TextView) itemView;
		// state 1 means the tab is selected
		if (state == 1) {
			tv.setTextColor(getResources().getColor(R.color.mmmusic_base_text_color));
		} else {
			tv.setTextColor(getResources()
					.getColor(R.color.mmmusic_player_text_color_60));
		}
	}

	@Override
	public int getContentRootLayout() {
		return R.layout.mmmusic_local_activity_main;
	}

	@Override
	public void setContentRootView(View contentView) {
		mContentView = contentView;
	}
	public View getContentView() {
		return mContentView;
	}
	
	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		// The song count is queried on every resume so the screen reflects changes made while it
		// was away; for example, a count of 0 hides all_song_layout and shows local_empty_layout.
		MyDatabaseUtils myDb = new MyDatabaseUtils(getActivity());
		if(myDb.getSongsNum() > 0){
			mContentView.findViewById(R.id.all_song_layout).setVisibility(View.VISIBLE);
			mContentView.findViewById(R.id.local_empty_layout).setVisibility(View.GONE);
		} else {
			mContentView.findViewById(R.id.all_song_layout).setVisibility(View.GONE);
			mContentView.findViewById(R.id.local_empty_layout).setVisibility(View.VISIBLE);
		}
	};
	
	@Override
	public void onFragmentPause() {
		super.onFragmentPause();
		// mFragmentList is null before onLoadData, and only fragments already added receive
		// onPauseCallback, so pages that were never attached are skipped.
		if(null != mFragmentList){
			for(CPBasePagerFragment fragmentItem : mFragmentList){
				if(null != fragmentItem && fragmentItem.isAdded()){
					fragmentItem.onPauseCallback();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.playlist_add_song:
			startActivity(new Intent(getActivity(), LocalScanActivity.class));
			break;
		case R.id.back_a:
			finish();
			break;
		case R.id.back_b:
			finish();
			break;
		case R.id.Local_title_search:
			// Search opens as a fragment through CPFragmentManager rather than an Intent; the cast
			// requires the host activity to be a CPBaseActivity, or a ClassCastException is
			// thrown.
			CPFragmentManager.getInstance((CPBaseActivity) getActivity()).startFragment(SearchActivity.class, null);
			break;
		default:
			break;
		}
	}
}
