/*
 * Despite its name, this is a fragment: it uses onCreateView, getActivity and
 * getChildFragmentManager. It shows downloads as two pages in a MyViewPager, finished songs
 * through LocalDownloadFragmentLoader and in-progress ones through LocalDownloadingFragment. A
 * TabBar with two count titles stays in step with the pager. Tapping a tab goes through
 * setCurrentTab and onSelectedTabChanged to move the pager, and swiping moves the tab indicator
 * and updates mCurrentTab. onLoadData builds the pager without tabs, the handler path also builds
 * the tabs, and updata refreshes the tab counts.
 */
package com.miraro.music.mymusic.activity;

import android.app.Activity;
import android.content.Context;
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
import com.miraro.music.main.adapter.MainViewPagerAdapter;
import com.miraro.music.main.baseclass.CPBasePagerFragment;
import com.miraro.music.main.view.MyViewPager;
import com.miraro.music.mymusic.fragment.LocalDownloadFragmentLoader;
import com.miraro.music.mymusic.fragment.LocalDownloadingFragment;
import com.miraro.music.main.view.TabBar;
import com.miraro.music.mymusic.gjson.MyDatabaseUtils;
import com.miraro.music.mymusic.utils.DownloadUpdata;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.DownloadUtils;
import com.miraro.music.utils.LogHelper;
import com.miraro.music.utils.StatisticUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

/***
 * 本地主页面上对应页面的整个UI展示，包含TabView以及MainViewPager
 * 
 */
public class LocalDownloadActivity extends DownloadUpdata implements
		TabBar.IOnItemViewSelectedListener, View.OnClickListener {
	private static final String TAG = LogHelper.__FILE__();
	/**
	 * Pager index of the first page, which the handler also reuses as a message code.
	 */
	private static final int CONSTANT_FIRST_ITEM = 0;
	private Activity mActivity;

	private View mContentView;
	private final static TabState DEFAULT_TAB = TabState.ONE;// 默认显示的界面
	/**
	 * Mirrors the visible page; its ordinal is the page index that onSelectedTabChanged uses.
	 */
	private TabState mCurrentTab = DEFAULT_TAB;
	private MyViewPager mViewPager;
	public TabBar mTabBarView;
	private ArrayList<CPBasePagerFragment> mFragmentList;
	TextView download_done, download_undone;

	 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mContentView is used right after this call, so the base class must deliver the root view
		// through setContentRootView during it.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		mActivity = getActivity();
		((TextView) mContentView.findViewById(R.id.title_text)).setText(getString(R.string.local_download));
		mContentView.findViewById(R.id.Local_title_search).setVisibility(View.GONE);
		
		StatisticUtils.StatisticCount(getActivity(),
				"count_local_MyMusic", "my download", false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onLoadData() {
		// Builds only the back button and the pager here. The tab bar comes from createTabs, so
		// mTabBarView may still be null, which is why the page listener checks it.
		super.onLoadData();
		initView();
		initPagerViews();
	}

	/**
	 * 设置ViewPager是否可以响应滑动事件
	 * 
	 * @param flag
	 */
	public void setCanScroll(boolean flag) {
		mViewPager.setCanScroll(flag);
	}

	 

	private void initView() {
		this.mContentView.findViewById(R.id.back_b).setOnClickListener(this);
		 
	}

	private void initPagerViews() {
		mViewPager = (MyViewPager) mContentView.findViewById(R.id.mViewPager);
		mViewPager.setCanScroll(true);
		// Each call makes a new list and adapter, so the pager starts fresh on its first page.
		mFragmentList = new ArrayList<CPBasePagerFragment>();
		mFragmentList.add(new LocalDownloadFragmentLoader(this));
		mFragmentList.add(new LocalDownloadingFragment());

		mViewPager.setAdapter(new MainViewPagerAdapter(getChildFragmentManager(),
				mFragmentList));

		mViewPager.setCurrentItem(CONSTANT_FIRST_ITEM);
		mViewPager.setOnPageChangeListener(new myOnPageChangeListener());
	}

 
	public int getStatusBarHeight() {

		int statusBarHeight = 0;
		try {
			// Reads the framework's internal status_bar_height dimension id by reflection and
			// converts it to pixels; any failure in lookup or parsing leaves 0.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return statusBarHeight;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONSTANT_FIRST_ITEM:
				// Message 0 only schedules message 1 after 300 ms. Message 1 then builds the back
				// button, the tabs and the pager in that order.
				mHandler.sendEmptyMessageDelayed(1, 300);
				break;
			case 1:
				initView();
				createTabs();
				initPagerViews();
				break;

			}
		};
	};

	public void createTabs() {


		mTabBarView = new TabBar(mActivity);
		// -1 is MATCH_PARENT for both width and height.
		mTabBarView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));

		download_done = (TextView) LayoutInflater.from(mActivity).inflate(
				R.layout.mmmusic_local_tab_title, null);

		download_undone = (TextView) LayoutInflater.from(mActivity).inflate(
				R.layout.mmmusic_local_tab_title, null);
		// Tab titles are format strings filled with the downloaded count from the database and the
		// size of the pending download list.
		download_done.setText(getString(R.string.mmmusic_download_done,
				new MyDatabaseUtils(getActivity()).getDownloadSongsNum()));
		download_undone.setText(getString(R.string.mmmusic_download_undone,
				DownloadUtils.getDownMusicListSize()));

		mTabBarView.addCustomTabItemView(download_done, this);

		mTabBarView.addCustomTabItemView(download_undone, this);

		// The first tab starts in the selected colour because the pager opens on the first page.
		download_done.setTextColor(getResources().getColor(
				R.color.mmmusic_base_text_color));

		mTabBarView.setBottomBar(R.drawable.mmmusic_tab_bar_selected);

		mTabBarView
				.setTabBarListener(new TabBar.TabBarListener() {
					@Override
					public void onTabUnselected(int position) {
					}

					@Override
					public void onTabSelected(int item) {
						TabState state = TabState.ONE;
						switch (item) {
						case 0:
							state = TabState.ONE;
							break;
						case 1:
							state = TabState.TWO;
							break;
						// THREE falls through to the default branch, which only breaks, so it
						// stays THREE; any other index keeps ONE.
						case 2:
							state = TabState.THREE;
						default:
							break;
						}
						LocalDownloadActivity.this.setCurrentTab(state, true);
					}

					@Override
					public void onTabReselected(int position) {
					}

				});
		FrameLayout tabBarHead = (FrameLayout) mContentView
				.findViewById(R.id.tab_bar_head);
		tabBarHead.addView(mTabBarView);
	}

	public void setCurrentTab(TabState tab) {
		setCurrentTab(tab, true);
	}

	/**
	 * A null tab throws NullPointerException. With notifyListener false the tab is only recorded
	 * and the pager does not move. The soft keyboard is hidden in either case.
	 */
	public void setCurrentTab(TabState tab, boolean notifyListener) {

		if (tab == null) {
			throw new NullPointerException();
		}

		mCurrentTab = tab;
		CoolLog.d(TAG, "setCurrentTab", "mCurrentTab = " + mCurrentTab);

		if (notifyListener) {
			onSelectedTabChanged();
		}
		hideInputMethod();
	}

	public void onSelectedTabChanged() {
		TabState tab = mCurrentTab;
		int tabId = tab.ordinal();

		// Moves the pager only when the page differs; for example, TWO has ordinal 1, so the pager
		// goes to page 1.
		if (mViewPager.getCurrentItem() != tabId) {
			mViewPager.setCurrentItem(tabId);
		}

	}

	public void hideInputMethod() {
		try {

			// Hides the keyboard only when the input method is active and the focused view has a
			// window token; any exception is printed and ignored.
			InputMethodManager imm = (InputMethodManager) mActivity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null && imm.isActive()) {
				View currentFocus = mActivity.getCurrentFocus();
				if (currentFocus != null) {
					IBinder windowToken = currentFocus.getWindowToken();
					if (windowToken != null) {
						imm.hideSoftInputFromWindow(windowToken,
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			} else {
				Log.e(TAG, "the imm is not active!");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 这里是读取tabview中的两个按钮的选中状态，并根据不同的状态来显示不同的颜色
	 */
	@Override
	public void onItemViewSelectedStateChange(View v, int state) {
		TextView mTextView = (TextView) v;

		// State 1 marks the selected tab and gets the base text colour; every other state gets the
		// dimmed colour.
		switch (state) {
		case 1:
			mTextView.setTextColor(getResources().getColor(
					R.color.mmmusic_base_text_color));
			break;
		default:
			mTextView.setTextColor(getResources().getColor(
					R.color.mmmusic_player_text_color_60));
			break;
		}
	}

	private class myOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

			if (null != mTabBarView) {
				// Moves the tab underline by the swipe offset so it tracks the page between
				// positions.
				mTabBarView.scrollBottomBar(position, positionOffset);
			}

		}

		@Override
		public void onPageSelected(int position) {
			if (null != mTabBarView) {
				mTabBarView.setTabSelected(position);
			}

			// fromInt throws for indexes outside 0 to 2; the pager built here holds two pages, so
			// positions stay in range.
			mCurrentTab = TabState.fromInt(position);

		}
	}

	@Override
	public int getContentRootLayout() {
		return R.layout.mmmusic_local_download_main;
	}

	@Override
	public void setContentRootView(View mContentView) {
		this.mContentView = mContentView;
	}

	public View getContentView() {
		return mContentView;
	}

	public static enum TabState {
		ONE, TWO, THREE;

		public static TabState fromInt(int value) {
			if (ONE.ordinal() == value) {
				return ONE;
			}
			if (TWO.ordinal() == value) {
				return TWO;
			}

			if (THREE.ordinal() == value) {
				return THREE;
			}
			throw new IllegalArgumentException("Invalid value: " + value);

		}
	}

	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		
	}
	 

	@Override
	public void onFragmentPause() {
		super.onFragmentPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void updata() {
		// Uses a fresh getActivity() result so a detached fragment does nothing, and skips the
		// update when createTabs has not created the tab views yet.
		Activity mActivity;
		mActivity = getActivity();
		if (mActivity != null) {
			if (download_done != null) {

				download_done.setText(mActivity.getString(
						R.string.mmmusic_download_done,
						new MyDatabaseUtils(mActivity).getDownloadSongsNum()));
				download_undone.setText(mActivity.getString(
						R.string.mmmusic_download_undone, DownloadUtils
								.getDownMusicList(mActivity).size()));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// The back button closes the screen through finish().
		case R.id.back_b:
			this.finish();
			break;
			
		default:
			break;
		}

	}
}
