/*
 * Shows the local scan screen as an activity holding a one-page MyViewPager with a
 * LocalScanFragment, drawn over a background image supplied by GaussBitmapManager. onCreate runs
 * initView and then initPagerViews, and both depend on mContentView having been handed over
 * through setContentRootView before they run. Tab handling follows the same TabState and
 * setCurrentTab path as the local main screen, with mCurrentTab tracking the page. Back, from
 * either the key or the back_a button, ends in doFinishAnimation, and the key path first lets the
 * scan fragment react when it is in one particular status.
 */
package com.miraro.music.mymusic.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miraro.music.R;
import com.miraro.music.main.baseclass.AbstractBaseSlidingActivity;
import com.miraro.music.main.view.MyViewPager;
import com.miraro.music.mymusic.fragment.LocalScanFragment;
import com.miraro.music.main.view.TabBar;
import com.miraro.music.onlinemusic.logic.gaussBitmapManager.GaussBitmapManager;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;

import java.util.ArrayList;

public class LocalScanActivity extends AbstractBaseSlidingActivity implements
		TabBar.IOnItemViewSelectedListener, View.OnClickListener {
	private static final int CONSTANT_FIRST_ITEM = 0;
	private static final TabState DEFAULT_TAB = TabState.ONE;
	private static final String TAG = LogHelper.__FILE__();
	private MyViewPager mViewPager;
	private ArrayList<Fragment> mFragmentList;
	private TabBar mTabBarView;
	
	private LocalScanFragment mScanFragment;
	private View mContentView;
	private LocalScanActivity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Passing null instead of savedInstanceState makes the base class start fresh rather than
		// restore saved state such as fragments.
		super.onCreate(null);

		mActivity = this;

		// initView must come first, because it looks up mViewPager, which initPagerViews then
		// fills.
		initView();
		initPagerViews();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings action is consumed and does nothing.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public enum TabState {
		ONE, TWO, THREE;
		/**
		 * Accepts only 0 to 2, e.g. 1 gives TWO; any other value throws IllegalArgumentException.
		 */
		public static TabState fromInt(int value) {
			final TabState result;
			if (ONE.ordinal() == value) {
				result = TabState.ONE;
			} else if (TWO.ordinal() == value) {
				result = TabState.TWO;
			} else if (THREE.ordinal() == value) {
				result = TabState.THREE;
			} else {
				throw new IllegalArgumentException("Invalid value: " + value);
			}
			return result;
		}
	}
	
	/**
	 * Must not be called before initView has looked up mViewPager.
	 */
	public void setCanScroll(boolean flag){
		mViewPager.setCanScroll(flag);
	}

	private TabState mCurrentTab = DEFAULT_TAB;


	private void initView() {
		// When the activity reports a top status area, the spacer is set to that height so the
		// content starts below it.
		if (mActivity.hasTopStatus()) {
			LinearLayout ll_top_status = (LinearLayout) mContentView
					.findViewById(R.id.top_status);
			ViewGroup.LayoutParams params = ll_top_status.getLayoutParams();
			params.height = mActivity.getTopStatusHeight();
			ll_top_status.setLayoutParams(params);
		}

		ImageView mImageBackground = (ImageView) mContentView
				.findViewById(R.id.background);
		Bitmap bitmap = GaussBitmapManager.getInstance()
				.getCurrentbkImage(mActivity);
		// If either the view or the bitmap is missing, the layout keeps its default background.
		if (null != mImageBackground && null != bitmap) {
			mImageBackground.setImageBitmap(bitmap);
		}
		
		mContentView.findViewById(R.id.back_a).setOnClickListener(this);
		mViewPager = (MyViewPager) mContentView.findViewById(R.id.mViewPager);
		mViewPager.setCanScroll(true);
		TextView title_text = (TextView) mContentView.findViewById(R.id.title_text);
		title_text.setText(getString(R.string.local_scan));

	}

	private void initPagerViews() {
		mFragmentList = new ArrayList<Fragment>();
		mScanFragment = new LocalScanFragment();
		// The scan page is also kept in mScanFragment so onKeyDown can reach it.
		mFragmentList.add(mScanFragment);

		// This uses the nested adapter declared below, not the one in the main adapter package.
		mViewPager.setAdapter(new MainViewPagerAdapter(
				getSupportFragmentManager(), mFragmentList));
		mViewPager.setCurrentItem(CONSTANT_FIRST_ITEM);
		mViewPager.setOnPageChangeListener(new myOnPageChangeListener());
	}
	
	/**
	 * mTabBarView stays null unless createTabs runs, so each callback checks it before moving the
	 * tab bar; page indices still update mCurrentTab.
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
			mCurrentTab = TabState.fromInt(arg0);
		}
	}

	/**
	 * Serves fragments straight from the shared list, so list order is page order.
	 */
	public class MainViewPagerAdapter extends FragmentPagerAdapter {

		ArrayList<Fragment> fragmentlists = null;

		public MainViewPagerAdapter(FragmentManager fm,
				ArrayList<Fragment> fragmentlists) {
			super(fm);
			this.fragmentlists = fragmentlists;
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragmentlists.get(arg0);
		}

		@Override
		public int getCount() {
			return fragmentlists.size();
		}

		/**
		 * The empty body keeps a page's fragment attached rather than letting FragmentPagerAdapter
		 * detach it when the page leaves the offscreen range.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

	};

	private void createTabs() {
		mTabBarView = new TabBar(this);
		mTabBarView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		TextView scanTv = (TextView) LayoutInflater.from(this).inflate(
				R.layout.mmmusic_local_tab_title, null);
		scanTv.setText(getString(R.string.mmmusic_scan));

		TextView speedTv = (TextView) LayoutInflater.from(this).inflate(
				R.layout.mmmusic_local_tab_title, null);
		speedTv.setText(getString(R.string.mmmusic_speed));

		mTabBarView.addCustomTabItemView(scanTv, this);
		mTabBarView.addCustomTabItemView(speedTv, this);

		speedTv.setTextColor(getResources().getColor(R.color.mmmusic_base_text_color));
		mTabBarView.setBottomBar(R.drawable.mmmusic_tab_bar_selected);
		mTabBarView.setTabBarListener(new TabBar.TabBarListener() {
			@Override
			public void onTabUnselected(int item) {}
			@Override
			public void onTabSelected(int item) {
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
				default:
					break;
				}
				LocalScanActivity.this.setCurrentTab(value, true);
			}

			@Override
			public void onTabReselected(int item) {}
		});
		FrameLayout tabBarHead = (FrameLayout) mContentView.findViewById(R.id.tab_bar_head);
		tabBarHead.addView(mTabBarView);
	}

	public void setCurrentTab(TabState value) {
		setCurrentTab(value, true);
	}

	/**
	 * A null value throws NullPointerException. With bJumpPage false the tab is recorded without
	 * moving the pager; in both cases the keyboard is hidden.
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
		// The ordinal equals the page index, and the pager is moved only when it shows a different
		// page.
		if (mViewPager.getCurrentItem() != index) {
			mViewPager.setCurrentItem(index);
		}
	}

	/**
	 * Uses the window token of this activity's focused view. An inactive manager is only logged,
	 * and exceptions are printed and never rethrown.
	 */
	public void hideInputMethod() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null && imm.isActive()) {
				View view = getCurrentFocus();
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
		// The cast assumes every tab item passed here is a TextView.
		TextView tv = (TextView)itemView;
		// state 1 means the tab is selected
		if (state == 1) {
			tv.setTextColor(getResources().getColor(R.color.mmmusic_base_text_color));
		} else {
			tv.setTextColor(getResources()
					.getColor(R.color.mmmusic_player_text_color_60));
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_a:
			// Takes the same exit path as the back key.
			doFinishAnimation();
			break;
		default :
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here and always ends in doFinishAnimation, whether or
		// not the fragment acted first; other keys go to the base class.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// let the scan fragment handle the back key while it is in status 17
			if(null != mScanFragment && mScanFragment.isAdded() && mScanFragment.getCurrentStatus() == 17) {
				mScanFragment.onBackKey();
			}
			doFinishAnimation();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public int getContentRootLayout() {
		return R.layout.mmmusic_local_scan_main;
	}

	@Override
	public void doFinish() {
		// Passing 0 for both animations closes the activity with no window transition.
		finish();
		overridePendingTransition(0,0);
	}
	
	@Override
	public void setContentRootView(View contentView) {
		mContentView = contentView;
	}
}
