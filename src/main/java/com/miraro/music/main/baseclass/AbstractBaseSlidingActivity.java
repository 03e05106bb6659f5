/*
 * Hosts a subclass's content as the second page of a two-page pager whose first page is a
 * transparent view, so that swiping the content to the right darkens and then reveals the screen
 * behind it. Once the pager settles on page 0, the subclass's doFinish is called. onCreate asks
 * the subclass for its layout and hands back the inflated view before building the pager. Wifi
 * state broadcasts are received only between onStart and onStop, and two of those states are
 * turned into messages on mBaseHandler that reach the overridable BaseHandleMessage.
 */
package com.miraro.music.main.baseclass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.miraro.music.R;
import com.miraro.music.main.adapter.BaseSlidePagerAdapter;
import com.miraro.music.main.view.MyScrollableViewPager;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.ForceCloseAllActivities;
import com.miraro.music.utils.LogHelper;
import com.miraro.music.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractBaseSlidingActivity extends FragmentActivity {
	private static final String TAG = LogHelper.__FILE__();
	
	protected MyScrollableViewPager mPager;
	private BaseSlidePagerAdapter mSlideAdapter;
	
    /**
     * Stays -1 until onCreate stores the layout id returned by getContentRootLayout.
     */
    private int mContentLayoutID = -1;
    private View mContentView;
    private RelativeLayout mTransView;
    /**
     * This is the status bar height in pixels when the translucent status bar was applied, and 0
     * otherwise; hasTopStatus and getTopStatusHeight both read it.
     */
    private int mTopStatusHeight = 0;
    
    /**
     * handler, the class must extends Handler
     */
    protected BaseHandler mBaseHandler = new BaseHandler();
    /**
     * Called from onCreate with the view freshly inflated from getContentRootLayout, before that
     * view is placed in the pager, so subclasses can look up their child views here.
     */
    public abstract void setContentRootView(View v);
    public abstract int getContentRootLayout();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			boolean bHasTopStatus = false;
			// On API 19 and up the status bar becomes translucent, so content draws under it and
			// its height is recorded for padding; older versions go fullscreen and keep the height
			// at 0.
			if (Build.VERSION.SDK_INT >= 19) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				Log.i(TAG ,"VERSION.SDK_INT =" + Build.VERSION.SDK_INT);
				bHasTopStatus = true;
			} else {
				Log.i(TAG ,"SDK < 19");
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 
			}
			setContentView(R.layout.mmmusic_activity_main);
			mTopStatusHeight = 0;
			if (bHasTopStatus) {
			// If this returns 0, hasTopStatus reports false even on API 19 and up.
			int statusHeight = ScreenUtils.getStatusBarHeight(getBaseContext());
				mTopStatusHeight = statusHeight;
			}
			setContentView(R.layout.mmmusic_playback_slidelayout);
	        mContentLayoutID = getContentRootLayout();
	    	// Page order matters: index 0 is the transparent page and index 1 is the content, so
	    	// swiping right moves toward page 0.
	    	List<View> mViews = new ArrayList<View>(2);
	    	// Inflated with no parent, so the root's layout parameters come from the pager's
	    	// adapter rather than from a container.
	    	mContentView = getLayoutInflater().inflate(mContentLayoutID, null);
	    	setContentRootView(mContentView);
	    	mTransView = new RelativeLayout(this);
	    	mTransView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
	    	mTransView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
	    	mViews.add(mTransView);
	    	mViews.add(mContentView);
	    	mSlideAdapter= new BaseSlidePagerAdapter(this,mViews);
  
	    	mPager = (MyScrollableViewPager)findViewById(R.id.content_viewpager);        	
	    	mPager.setAdapter(mSlideAdapter);
	    	// Opens on the content page; page 0 is reached only by swiping.
	    	mPager.setCurrentItem(1);
	    	mPager.setCanScroll(true);
	    		    	
	    	mPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
	    	
	    	
	    	mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					// Selecting page 0 only hides the transparent page and locks the pager so the
					// user cannot swipe back; finishing waits for the idle state below.
					if (position == 0) { // to back
						/**
						 * here will not do finish, and will only be called
						 * before onPageScrollStateChanged
						 */
						if (mTransView != null) {
							mTransView.setVisibility(View.INVISIBLE);
							mTransView.setEnabled(false);
						}
						if (mPager != null) {
							mPager.setCanScroll(false);
							mPager.setEnabled(false);
						}
					}
					
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {
					// The backdrop's darkness follows the drag, and getBackgroundColor turns
					// positionOffset into an alpha value.
					mTransView.setBackgroundColor(getBackgroundColor(positionOffset));
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
					if (state == ViewPager.SCROLL_STATE_IDLE) {//屏幕切换停止时
						int cur = mPager.getCurrentItem();
						// Finishes only after the scroll has fully settled on page 0; a drag that
						// springs back to page 1 leaves the activity open.
						if (cur == 0) {
							doFinish();
						}
					}
					
				}
			});
	    	// Registered here and removed in onDestroy, so the shared registry holds the activity
	    	// for its whole life.
	    	ForceCloseAllActivities.getInstance().add(this);
	 }
	 @Override
    protected void onStart() {
     
        // Registered before super.onStart and unregistered in onStop, so wifi broadcasts arrive
        // only while the activity is started.
        registerReceiver();  
        super.onStart();        
    }
	@Override
	protected void onStop() {
		unregisterReceiver(mReceiver);
		super.onStop();
	}
	@Override
	protected void onDestroy(){
		Log.d(TAG, LogHelper.__FUNC__());
		ForceCloseAllActivities.getInstance().remove(this);
		super.onDestroy();
	}
	 
    /**
     * 
     *  receiver for wifi state changes
    **/
   protected BroadcastReceiver mReceiver = new myReceiver();
   protected class myReceiver extends BroadcastReceiver{
   	
       @Override
       public void onReceive(Context context, Intent intent) {
       	BaseOnReceive(context, intent);
       }
   }

   /**
    * For a wifi state change, only DISABLED and ENABLED post messages (641 and 640), while the
    * other states are only logged. Any other action is ignored.
    */
   protected void BaseOnReceive(Context context, Intent intent) {
       	if(intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)){
       		 int newInt = intent.getExtras().getInt("wifi_state");
       		 if (newInt == WifiManager.WIFI_STATE_DISABLED) {
       			 CoolLog.d(TAG, "WIFI_STATE_DISABLED");
       			 // sendMessage queues the code, and BaseHandler passes it to BaseHandleMessage
       			 // later on the handler's thread rather than inside onReceive.
       			 mBaseHandler.sendMessage(mBaseHandler.obtainMessage(641)); // wifi disabled
       		 	}else if(newInt ==  WifiManager.WIFI_STATE_ENABLED) {
       			CoolLog.d(TAG, "WIFI_STATE_ENABLED");
       			mBaseHandler.sendMessage(mBaseHandler.obtainMessage(640)); // wifi enabled
       			}else if(newInt == WifiManager.WIFI_STATE_ENABLING ) {
       				CoolLog.d(TAG, "WIFI_STATE_ENABLING");
       			}else if(newInt == WifiManager.WIFI_STATE_DISABLING) {
       				CoolLog.d(TAG, "WIFI_STATE_DISABLING");
       			}else if(newInt == WifiManager.WIFI_STATE_UNKNOWN) {
       				CoolLog.d(TAG, "WIFI_STATE_UNKNOWN");
       			}
       		}
       }
    
    /**
     * overridePendingTransition is called right after finish so that it applies to this exit: the
     * revealed screen gets no animation (0) and this one slides out to the right.
     */
    public void doFinishAnimation() {
    	finish(); 
    	overridePendingTransition(0,R.anim.mmmusic_slide_out_to_right);
    }

    private void registerReceiver() {
    	IntentFilter myIntentFilter = new IntentFilter();
    	myIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
    	registerReceiver(mReceiver, myIntentFilter);  
    }

    /**
     * Invoked when the pager comes to rest on page 0; implementations choose how to close, for
     * example doFinishAnimation.
     */
    public abstract void doFinish();
    protected class BaseHandler extends Handler{
        @Override
        public void handleMessage(Message msg){
        	super.handleMessage(msg);
        	BaseHandleMessage(msg);
        }
    }
   
    /**
     * Every code is ignored here, including 640 and 641; subclasses override this method to act on
     * them.
     */
    protected void BaseHandleMessage(Message msg){
    	switch (msg.what) {
    		default:
    			break;
    	}
    }
   
    public boolean hasTopStatus() {
		return (mTopStatusHeight > 0);
	}
	
	public int getTopStatusHeight() {
		return mTopStatusHeight; 
	}
    
    /**
     * The alpha is 156 times the offset, truncated, on black. Example: an offset of 0.5 gives
     * alpha 78, and an offset of 0 gives a fully transparent backdrop. While the content is
     * dragged from page 1 toward page 0, the offset falls from near 1 to 0, so the shade fades as
     * the content slides away.
     */
    private int getBackgroundColor(float positionOffset) {
    	int b = (int) (156.0f * positionOffset);//加重背景显示，
        return Color.argb(b, 0, 0, 0);
    }
    public MyScrollableViewPager getRootPager() {
    	return mPager;
    }
}
