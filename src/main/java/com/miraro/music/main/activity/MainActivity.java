/*
 * Hosts the app's main screen: a tab bar above a ViewPager that holds either one local-music page
 * or, when the application says the online module is needed, three pages (local, online,
 * discovery) whose list positions match the TabState ordinals. Tab taps and swipes are kept in
 * step: a tap goes through setCurrentTab to move the pager, and a swipe updates the tab bar and
 * calls setCurrentTab, which also starts or clears the message loops of the online and discovery
 * pages. A custom dialog opened from the menu key handles exit, settings and an online-mode switch
 * that restarts the app through WelcomeActivity. Stored play and running-time counters are
 * reported and zeroed in onCreate, and running time is written back on pause and destroy.
 */
package com.miraro.music.main.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miraro.music.R;
import com.miraro.music.common.view.dialog.AlertDialog;
import com.miraro.music.database.DatabaseUtils;
import com.miraro.music.discovery.common.SystemDataUtils;
import com.miraro.music.discovery.fragment.DiscoveryFragment;
import com.miraro.music.discovery.net.QueryLogic;
import com.miraro.music.main.adapter.MainViewPagerAdapter;
import com.miraro.music.main.application.MediaApplication;
import com.miraro.music.main.baseclass.CPBaseFragmentActivity;
import com.miraro.music.main.baseclass.CPBasePagerFragment;
import com.miraro.music.main.utils.CPFragmentManager;
import com.miraro.music.main.utils.FileOpenUtils;
import com.miraro.music.main.view.MyViewPager;
import com.miraro.music.main.view.TabBar;
import com.miraro.music.mymusic.activity.NoOnlineModuleSettingActivity;
import com.miraro.music.mymusic.activity.SettingActivity;
import com.miraro.music.mymusic.fragment.MyMusicFragment;
import com.miraro.music.onlinemusic.fragment.OnlineMusicFragment;
import com.miraro.music.onlinemusic.logic.gaussBitmapManager.GaussBitmapManager;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.ForceCloseAllActivities;
import com.miraro.music.utils.LogHelper;
import com.miraro.music.utils.MusicUtils;
import com.miraro.music.utils.SharedData;
import com.miraro.music.utils.StatisticUtils;
import com.miraro.music.utils.Utils;

import java.util.ArrayList;

/**
 * @description 点开app后的第一界面
 */
public class MainActivity extends CPBaseFragmentActivity implements TabBar.IOnItemViewSelectedListener,
        View.OnClickListener{

    /**
     * 三个模块， 对应状态
     *
     */
    public enum TabState {
        ONE, TWO, THREE;

        /**
         * Maps a pager position to its tab by ordinal, so 0 gives ONE, 1 gives TWO and 2 gives
         * THREE; any other value, such as 3 or -1, throws IllegalArgumentException instead of
         * returning null.
         */
        public static TabState fromInt(int value) {
            final TabState state;
            if (TabState.ONE.ordinal() == value) {
                state = TabState.ONE;
            } else if (TabState.TWO.ordinal() == value) {
                state = TabState.TWO;
            } else if (TabState.THREE.ordinal() == value) {
                state = TabState.THREE;
            } else {
                throw new IllegalArgumentException("Invalid value: " + value);
            }
            return state;
        }
    }

    /**
     * Keeps the tab bar and the page loops in step with swipes and programmatic page changes.
     */
    private class myOnPageChengeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int state) {
        }

        /**
         * Passes the fractional offset so the tab bar's indicator can slide between tabs, e.g.
         * position 0 with offset 0.5 sits halfway between the first and second tab.
         */
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mTabBarView != null) {
                mTabBarView.scrollBottomBar(position, positionOffset);
            }
        }

        public void onPageSelected(int position) {
            CoolLog.d(TAG, "onPageSelected:" + position);
            if (mTabBarView != null) {
                mTabBarView.setTabSelected(position);
            }
            
            // The pager is already on this position, so onSelectedTabChanged will not call
            // setCurrentItem again and no second page change is fired; this call only records the
            // tab, hides the keyboard and tells the online page.
            mCurrentTab = TabState.fromInt(position);
            setCurrentTab(mCurrentTab);
            // Position 1 is the online page: it sets the application flag, sends message 1537 to
            // the online page's loop handler and drops every pending message of the discovery
            // page's handler.
            if (position == 1) {
                MediaApplication.getApplication().isOnlineMusicViewPagerRun = true;
                mOnlineMusicFragment.getLoopHandler().sendEmptyMessage(1537);
                mDiscoveryFragment.getLoopHandler().removeCallbacksAndMessages(null);
                if (mOnlineMusicFragment != null && mOnlineMusicFragment.isAdded()) {
                    // isInitViews is reset whenever a new online page is created, so the online
                    // page's views are built once per page instance.
                    if (!isInitViews) {
                        mOnlineMusicFragment.initViews();
                        isInitViews = true;
                    }
                    mOnlineMusicFragment.onResumeCallback();
                }
                
            } else if (position == 0) {
                // Leaving for the local page only clears the online page's queued messages; the
                // discovery handler is not touched here.
                mOnlineMusicFragment.getLoopHandler().removeCallbacksAndMessages(null);
            } else if (position == 2) {
                // Position 2 mirrors position 1 with the roles swapped: the discovery loop gets
                // message 1537 and the online queue is cleared.
                MediaApplication.getApplication().isDiscoveryViewPagerRun = true ;
                mOnlineMusicFragment.getLoopHandler().removeCallbacksAndMessages(null);
                mDiscoveryFragment.getLoopHandler().sendEmptyMessage(1537);
            }
        }

    }

    /** Log标识*/
    private static final String TAG = LogHelper.__FILE__();
    
    /**
     * Static elapsed-realtime stamp, in milliseconds, taken in onCreate; savaRunningTime measures
     * the session length from it.
     */
    private static long StartRuningTime = 0;
    public static String TAB_1 = "Tab_1";
    public static String TAB_2 = "Tab_2";
    public static String TAB_3 = "Tab_3";
    
    private static final TabState DEFAULT_TAB = TabState.ONE;

    protected static final int REFRESHUI = 10;

    private TabBar mTabBarView;

    private TabState mCurrentTab = DEFAULT_TAB;
    private MyViewPager mViewPager;// 选项切换对象
    private ArrayList<CPBasePagerFragment> mFragmentList;
    private MyMusicFragment mMyMusicFragment;// 本地音乐模块界面
 
    /**
     * Static, so it is shared by every MainActivity instance in the process rather than held per
     * activity.
     */
    public static boolean isInitViews = false;

    private OnlineMusicFragment mOnlineMusicFragment;
    private DiscoveryFragment mDiscoveryFragment;
    private ImageView mImageBlur;
    public static String key;
    private boolean isNeedOnlineModule;

    /**
     * Static copy of the menu dialog, shared across instances; mMenuDialog holds the dialog this
     * instance built so onDestroy can tell whether the static one is still its own.
     */
    static AlertDialog MenuDialog;
    private AlertDialog mMenuDialog;
    private TextView menuText;
	private View view;
	private RelativeLayout onlineModeSwitch;

    static final String VICE_LIB_DIR = "/data/app-lib/CP_Player";

    static String[] menu;



/*****************************     生命周期    *********************************************/
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of the saved state means the base FragmentActivity restores no old
        // fragments, so the pages built in initViews are the only ones attached to the pager.
        super.onCreate(null);

        initViews();
        
        //音乐启动时统计相关的设置
        if(DatabaseUtils.getBooleanSetting(MainActivity.this, 15) && SystemDataUtils.canSurfNetwork(MainActivity.this) && (QueryLogic.getNetworkStatus(MainActivity.this)==1)){
            StatisticUtils.enableEncrypt(true);
            StatisticUtils.updateInit(MainActivity.this, true, true, true, -1,null);
            boolean Isupdate_for_me = StatisticUtils.updateCheck(MainActivity.this);      
            if(Isupdate_for_me){
                StatisticUtils.update(MainActivity.this, false);
            }
        }
        // ---------------处理调用程序intent
        FileOpenUtils.getInstance(this).prepareToPlayFile();
        StartRuningTime = SystemClock.elapsedRealtime() ;
        Log.d(TAG,"StartRuningTime="+StartRuningTime);
        
        // The menu view is inflated once here and must exist before createMenuDialog runs, because
        // that method writes into menuText, shows onlineModeSwitch and uses this view as the
        // dialog's content.
        LayoutInflater inflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.mmmusic_menu, null);
		menuText = (TextView)view.findViewById(R.id.text3);
		onlineModeSwitch = (RelativeLayout)view.findViewById(R.id.RelativeLayout3);
		onlineModeSwitch.setOnClickListener(this);
		createMenuDialog();
		
		// Reports and zeroes the counters left by the previous session, including the running time
		// saved by savaRunningTime.
		SendStatistic();

	}

    
    
    @Override
    protected void onResume() {
        super.onResume();

       StatisticUtils.StatisticOnResume(this);

    }

    @Override
    protected void onPause() {
    	super.onPause();
    	StatisticUtils.StatisticOnPause(this);
        // Writes the seconds elapsed since onCreate; onDestroy calls it again, and that later
        // value replaces this one.
        savaRunningTime() ;
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
        savaRunningTime() ;
        FileOpenUtils.getInstance(this).onDestroy();
        // Only dismisses and clears the static dialog when it still points to this instance's
        // dialog, so a dialog created by a newer MainActivity is left alone.
        if (MenuDialog != null && MenuDialog == mMenuDialog) {
            MenuDialog.dismiss();
            MenuDialog = null;
        }
        mMenuDialog = null;
    	// When the base class reports a configuration change, the shared fragment manager is torn
    	// down and every tracked activity is finished at once.
    	if(isConfigChanged()){
    		CoolLog.d(TAG, "onDestroy isChanged");
    		CPFragmentManager.getInstance(this).onDestroy();
    		ForceCloseAllActivities.getInstance().finishAllImmediate(this);
    	}
    	
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	CoolLog.d(TAG, "onNewIntent intent:" + intent);
    	setIntent(intent);
    	FileOpenUtils.getInstance(this).prepareToPlayFile();
    }

    /*****************************     封装    *********************************************/


    /**
     * 重写父类方法
     * 
     * @see com.miraro.music.main.baseclass.CPBaseFragmentActivity#onActivityResume()
     */
    public void onActivityResume() {
        super.onActivityResume();
        CoolLog.d(TAG, "onActivityResume ");
        // Forwards the base class's resume to each page that is attached; the online and discovery
        // pages are only considered when the online module was built.
        if (mMyMusicFragment != null && mMyMusicFragment.isAdded()){
            mMyMusicFragment.onResumeCallback();
        }
        if(isNeedOnlineModule){
            if (mMyMusicFragment != null && mOnlineMusicFragment.isAdded()) {
                mOnlineMusicFragment.onResumeCallback();
        }
            if (mMyMusicFragment != null && mDiscoveryFragment.isAdded() ){
                mDiscoveryFragment.onResumeCallback();
    }
    }
    }
    
    /**
     * 重写父类方法
     * 
     * @see com.miraro.music.main.baseclass.CPBaseFragmentActivity#onActivityPause()
     */
    public void onActivityPause() {
        // Same pattern as onActivityResume, forwarding the pause to each attached page.
        super.onActivityPause();
        CoolLog.d(TAG, "onActivityPause ");
        if (mMyMusicFragment != null && mMyMusicFragment.isAdded()) {
            mMyMusicFragment.onPauseCallback();
        }
        if(isNeedOnlineModule){
            if (mOnlineMusicFragment != null && mOnlineMusicFragment.isAdded()) {
                mOnlineMusicFragment.onPauseCallback();
            }
            if (mDiscoveryFragment != null && mDiscoveryFragment.isAdded() ){
                mDiscoveryFragment.onPauseCallback();
            }
        }

    }
    
    

    @Override
    protected void onStart() {
        super.onStart();
        // Any exception from switching the track storage directory is swallowed so onStart still
        // completes; the flag passed is the negation of MusicUtils.getIsExternalDownloadPath.
        try{
        	Utils.changeAvailableTrackStorageDirectory(this,!MusicUtils.getIsExternalDownloadPath(this,false));
        }catch (Exception e) {
		}
        
    }

    /*****************************     私有函数    *********************************************/
    private void initViews() {
        mImageBlur = ((ImageView) findViewById(R.id.image_blur));
        // Read once and used for both the tabs and the pages, so tab index and page index refer to
        // the same module.
        isNeedOnlineModule = MediaApplication.getApplication().isNeedOnlineModule();
        CoolLog.d(TAG, "The value of isNeedOnlineModule:" + isNeedOnlineModule);
        createTabs(isNeedOnlineModule);
        initPagerViews(isNeedOnlineModule);
    }

    /**
     * The order in which fragments are added is the page order, and it must match the tab order in
     * createTabs and the TabState ordinals used by onSelectedTabChanged.
     */
    private void initPagerViews(boolean isNeedOnlineModule) {
        mViewPager = (MyViewPager) findViewById(R.id.mViewPager);
        mFragmentList = new ArrayList<CPBasePagerFragment>();
        if (isNeedOnlineModule) {
            mMyMusicFragment = new MyMusicFragment();
            mMyMusicFragment.setIsNeedOnlineMode(isNeedOnlineModule);
            mOnlineMusicFragment = new OnlineMusicFragment();
            // A new online page has not built its views yet, so the shared flag is reset for
            // onPageSelected to build them on the first visit to position 1.
            isInitViews = false;
            // The online page receives the activity's background ImageView so it can change the
            // blurred backdrop itself.
            mOnlineMusicFragment.setBlurImage(mImageBlur);
            mDiscoveryFragment = new DiscoveryFragment();
            mFragmentList.add(mMyMusicFragment);
            mFragmentList.add(mOnlineMusicFragment);
            mFragmentList.add(mDiscoveryFragment);
        } else {
            mMyMusicFragment = new MyMusicFragment();
            mFragmentList.add(mMyMusicFragment);
        }
        // If GaussBitmapManager has no current background bitmap, the ImageView keeps whatever the
        // layout gives it.
        Bitmap bm  =  GaussBitmapManager.getInstance().getCurrentbkImage(this);
        if(bm != null ){
            mImageBlur.setImageBitmap(bm);
        }
        mViewPager.setAdapter(new MainViewPagerAdapter(getSupportFragmentManager(), mFragmentList));
        mViewPager.setCanScroll(true);
        mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The listener is attached before the pager is set to the first page, so page changes from
        // here on keep the tab bar in step.
        mViewPager.setOnPageChangeListener(new myOnPageChengeListener());
        mViewPager.setCurrentItem(TabState.ONE.ordinal());
    }

    /**
     * set the Tabs for music local and online
     */
    private void createTabs(boolean isNeedOnlineModule) {
        // Each tab is a TextView inflated from the same title layout and added in page order; the
        // first tab is given the selected text color up front.
        mTabBarView = new TabBar(this);
        mTabBarView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
        if (isNeedOnlineModule) {
            TextView mymusicView = (TextView) LayoutInflater.from(this).inflate(R.layout.mmmusic_tab_title, null);
            mymusicView.setText(getString(R.string.online_v_mymusic));
            TextView onlinevideoView = (TextView) LayoutInflater.from(this).inflate(R.layout.mmmusic_tab_title, null);
            onlinevideoView.setText(getString(R.string.online_v_onlinemusic));
            mTabBarView.addCustomTabItemView(mymusicView, this);
            mTabBarView.addCustomTabItemView(onlinevideoView, this);
            mymusicView.setTextColor(getResources().getColor(R.color.mmmusic_base_text_color));
            
            TextView discoveryView = (TextView) LayoutInflater.from(this).inflate(R.layout.mmmusic_tab_title, null);
            discoveryView.setText(getString(R.string.online_v_discovery));
            mTabBarView.addCustomTabItemView(discoveryView, this);
            mTabBarView.setBottomBar(R.drawable.mmmusic_tab_bar_selected);
            
            mTabBarView.setTabBarListener(new TabBar.TabBarListener() {

                @Override
                public void onTabUnselected(int pos) {

                }

                @Override
                public void onTabSelected(int pos) {
                    CoolLog.d(TAG, "enter onTabSelected");
                    // Position 0 gives ONE, 1 gives TWO, and 2 gives THREE by falling into the
                    // default branch, which only breaks; any other position keeps ONE.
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
                        default:
                            break;
                    }
                    // Passing true moves the pager through onSelectedTabChanged; the page change
                    // then fires onPageSelected, which updates the tab bar and the page loops.
                    setCurrentTab(tab, true);
                }

                @Override
                public void onTabReselected(int pos) {

                }
            });
        } else {
            // Single-page layout: only the local-music tab is added, with the same listener
            // mapping as the three-tab case.
            TextView mymusicView = (TextView) LayoutInflater.from(this).inflate(R.layout.mmmusic_tab_title, null);
            mymusicView.setText(getString(R.string.online_v_mymusic));
            mTabBarView.addCustomTabItemView(mymusicView, this);

            mymusicView.setTextColor(getResources().getColor(R.color.mmmusic_base_text_color));

            mTabBarView.setTabBarListener(new TabBar.TabBarListener() {

                @Override
                public void onTabUnselected(int pos) {

                }

                @Override
                public void onTabSelected(int pos) {
                    CoolLog.d(TAG, "enter onTabSelected");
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
                        default:
                            break;
                    }
                    setCurrentTab(tab, true);
                }

                @Override
                public void onTabReselected(int pos) {

                }
            });
        }

        // The tab bar is added to the header frame from the activity's layout after all of its
        // tabs are set up.
        FrameLayout tabBarHead = (FrameLayout) findViewById(R.id.tab_bar_head);
        tabBarHead.addView(mTabBarView);
    }




    /**
     * Besides updating the pager, the online page is told the new tab when it exists.
     */
    public void setCurrentTab(TabState tab) {
        setCurrentTab(tab, true);
        if(mOnlineMusicFragment != null)mOnlineMusicFragment.setCurrentTab(tab);
    }

    /**
     * Sets the current tab and, if notifyListener is true, moves the pager
     * to the matching page. Hides the soft input afterwards.
     */
    public void setCurrentTab(TabState tab, boolean notifyListener) {
        // A null tab is rejected before mCurrentTab is overwritten, so the field always keeps a
        // usable tab.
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
        final TabState tab = mCurrentTab;
        // The tab's ordinal is used directly as the pager index, e.g. THREE has ordinal 2 and
        // selects the third page.
        final int index = tab.ordinal();

        // Skipping an unchanged index avoids firing the page listener again when the change
        // already came from a swipe.
        if (mViewPager.getCurrentItem() != index) {
            mViewPager.setCurrentItem(index);
        }
    }

    /**
     * 隐藏输入框
     */
    public void hideInputMethod() {
        // The keyboard is only hidden when the input manager is active and the focused view has a
        // window token; any exception is printed and ignored.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && imm.isActive()) {
                View view = getCurrentFocus();
                if (view != null) {
                    IBinder ibinder = view.getWindowToken();
                    if (ibinder != null) {
                        imm.hideSoftInputFromWindow(ibinder, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            } else {
                Log.e(TAG, "the imm is not active!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemViewSelectedStateChange(View view, int state) {
        final TextView tv = (TextView) view;
        // State 1 means selected and gets the base text color; every other state gets the 60
        // percent player text color.
        if (state == 1) {
            tv.setTextColor(getResources().getColor(R.color.mmmusic_base_text_color));

        } else {
            tv.setTextColor(getResources().getColor(R.color.mmmusic_player_text_color_60));
        }
    }


    private void createMenuDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    boolean isChinaMobile = MusicUtils.isChinaMobile();

		// When any of the three MusicUtils checks applies (isXiangWangOrRuWang, isSecureSystem, or
		// isChinaMobile returning false), the switch row keeps the visibility from its layout and
		// its text is left unchanged.
		if(MusicUtils.isXiangWangOrRuWang()||MusicUtils.isSecureSystem() ||	!isChinaMobile){
		}else{
			
	    	
	    	// The row offers turning the online part on when it is absent and turning it off when
	    	// it is present.
	    	if(!isNeedOnlineModule){
	    		//开启在线模式
	    		menuText.setText(R.string.str_add_online_part);
	    	}else{
	    		//取消在线模式
	    		menuText.setText(R.string.str_del_online_part);
	    	}

	    	onlineModeSwitch.setVisibility(View.VISIBLE);
	    }
		
		builder.setView(view);
		// Both the static and the instance field get the same dialog, which onDestroy relies on
		// when deciding whether to dismiss it.
		MenuDialog = mMenuDialog = builder.create();
		MenuDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Pressing the menu key while the dialog is up closes it; returning false leaves
				// the key event unconsumed.
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					dialog.dismiss();
				}
				return false;
			}
		});

	}

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
	
    	boolean isChinaMobile = MusicUtils.isChinaMobile();

		// The same three checks as createMenuDialog decide whether the custom dialog is offered at
		// all.
		if(MusicUtils.isXiangWangOrRuWang()||MusicUtils.isSecureSystem() ||	!isChinaMobile){
			return false;
		}
		
		// The dialog is rebuilt when the static reference was cleared, e.g. after another
		// instance's onDestroy; returning false in every case stops the system options menu from
		// being shown.
		if(MenuDialog==null){
			createMenuDialog();
			MenuDialog.show();
			Log.d("menu_debug", "MenuDialog == null");
		}else{
			MenuDialog.show();
		}
		
		return false;
    }
    


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("");//必须有这个不然onMenuOpened不执行
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Sends the stop command broadcast to the music service, then finishes every tracked
		// activity.
		case R.id.RelativeLayout1:
			getApplicationContext().sendBroadcast(new Intent("com.android.music.musicservicecommand.stop"));
			ForceCloseAllActivities.getInstance().finishAll(this);
			break;
		case R.id.RelativeLayout2:
			// Opens the settings screen that matches whether the online module is present, with
			// the same slide animation either way.
			if(isNeedOnlineModule){
				startActivity(new Intent(this, SettingActivity.class));
				overridePendingTransition(R.anim.mmmusic_slide_in_from_right, R.anim.mmmusic_slide_out_to_right);
			}else{
				startActivity(new Intent(this, NoOnlineModuleSettingActivity.class));
				overridePendingTransition(R.anim.mmmusic_slide_in_from_right, R.anim.mmmusic_slide_out_to_right);
			}
			break;
		case R.id.RelativeLayout3:
			// Stored setting 14 is set to true when the online module is absent and to false when
			// it is present, and WelcomeActivity is started in both cases.
			if(!isNeedOnlineModule){
				DatabaseUtils.setBooleanSetting(this,
						14, true);

				Intent mIntent2 = new Intent(this,
						com.miraro.music.main.activity.WelcomeActivity.class);
				startActivity(mIntent2);
			}else{
				
				DatabaseUtils.setBooleanSetting(this,
						14, false);
				Intent mIntent2 = new Intent(this, WelcomeActivity.class);
				startActivity(mIntent2);
				
				// When turning the module off while MusicUtils reports online playback, the stop
				// command is broadcast as well.
				if(MusicUtils.isOnLine()){
					Log.d("menu_debug","isOnLine");
				  Intent mIntent= new Intent();
			      mIntent.setAction("com.android.music.musicservicecommand.stop");
			      sendBroadcast(mIntent);
				}
				
			}

			//结束进程
			android.os.Process.killProcess(android.os.Process.myPid());
			// The process is ended right after the start request, so the app comes back up in a
			// new process through WelcomeActivity.
			break;
		}
	}
	

	/**********************音乐统计相关操作**************************/
	private void SendStatistic(){

    	// Each counter defaults to 0 when nothing is stored, so a first launch reports nothing.
    	int PlayCountLocal = SharedData.getInst(this).readData("count_Play_Countlocal", 0);
    	int PlayCountOnline = SharedData.getInst(this).readData("count_Play_Countonline", 0);
    	int PlayTimeLocal   = SharedData.getInst(this).readData("time_Play_Timelocal", 0);
    	int PlayTimeOnline  = SharedData.getInst(this).readData("time_Play_Timeonline", 0);
    	int RunningTime  = SharedData.getInst(this).readData("time_RunningTime", 0);
    	

    	
    	// Only positive counters are sent; e.g. a local count of 3 and an online count of 0 send
    	// one count_Play_Count event with label local and value 3.
    	if(PlayCountLocal>0){
    	  StatisticUtils.StatisticonEventValue(this, "count_Play_Count", "local", PlayCountLocal);
    	}
    	
    	if(PlayCountOnline>0){
      	  StatisticUtils.StatisticonEventValue(this, "count_Play_Count", "online", PlayCountOnline);
    	}
        if(PlayTimeLocal>0){
        	StatisticUtils.StatisticonEventValue(this, "time_Play_Time", "local", PlayTimeLocal);
        }
      	
        if(PlayTimeOnline>0){
        	StatisticUtils.StatisticonEventValue(this, "time_Play_Time", "online", PlayTimeOnline);
        }

        if(RunningTime>0){
        	StatisticUtils.StatisticonEventValue(this, "time_RunningTime", "RuningTime", RunningTime);
        }
        
        // All five counters are reset to 0 whether or not they were reported, so each value is
        // sent at most once.
        SharedData.getInst(this).saveData("count_Play_Countlocal", 0);
        SharedData.getInst(this).saveData("count_Play_Countonline", 0);
        SharedData.getInst(this).saveData("time_Play_Timelocal", 0);
        SharedData.getInst(this).saveData("time_Play_Timeonline", 0);
        SharedData.getInst(this).saveData("time_RunningTime", 0);
        
    }
	
    private void savaRunningTime(){
    	
    	// Integer seconds since onCreate, e.g. 125400 ms gives 125; under one second gives 0 and
    	// nothing is written.
    	int RuningTime = (int) ((SystemClock.elapsedRealtime()-StartRuningTime)/1000);
    	if(RuningTime>0){
    	// The stored value is replaced, not added to, so it holds the running time of the latest
    	// session only.
    	SharedData.getInst(this).saveData("time_RunningTime", RuningTime);
    	}
    }
    
     
}
