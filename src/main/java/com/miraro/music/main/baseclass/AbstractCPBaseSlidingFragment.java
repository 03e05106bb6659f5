/*
 * The fragment form of the sliding screen. onCreateView places the subclass content as page 1 next
 * to a transparent page 0, and settling on page 0 finishes the fragment. It also pads the
 * content's top_status view to the host's status bar height, sets a blurred background bitmap and
 * shows the host's bottom view. Between onCreate and onDestroy it listens for the app's
 * net_changed broadcast and calls refreshViews. It delays onLoadData until its enter animation
 * ends, using mDataloaded, which is reset whenever the view is created or destroyed.
 */
package com.miraro.music.main.baseclass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.miraro.music.R;
import com.miraro.music.main.adapter.BaseSlidePagerAdapter;
import com.miraro.music.main.utils.CPFragmentManager;
import com.miraro.music.main.view.MyScrollableViewPager;
import com.miraro.music.onlinemusic.logic.gaussBitmapManager.GaussBitmapManager;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractCPBaseSlidingFragment extends  CPBaseFragment {
	private static final String TAG = LogHelper.__FILE__();
	
	private MyScrollableViewPager mPager;
	private BaseSlidePagerAdapter mSlideAdapter;
	/**
	 * False after each onCreateView and onDestroyView, and set true just before onLoadData, so
	 * data loads once per view.
	 */
	private boolean mDataloaded;
    private int mContentLayoutID = -1;
    private View mContentView;
    private RelativeLayout mTransView;
    /**
     * The activity captured in onCreate; registration and unregistration both use it so that they
     * match.
     */
    private Context mContext;
    public abstract int getContentRootLayout();
    public abstract void setContentRootView(View v);
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	mContext = getActivity();
    	registerNetWorkListener();
    }
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		unRegisterNetwork();
	}
	private void registerNetWorkListener() {
        IntentFilter iFilter = new IntentFilter();
        // A broadcast sent by the app itself rather than by the system.
        iFilter.addAction("com.miraro.music.online.net_changed");
        mContext.registerReceiver(mNetWorkChanged, iFilter);
    }
	private void unRegisterNetwork() {
		// The field is assigned at construction and never cleared, so this check always passes and
		// unregistration is always attempted.
		if (mNetWorkChanged != null)
			mContext.unregisterReceiver(mNetWorkChanged);
	}
	
	private BroadcastReceiver mNetWorkChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("ly_debug_player_online_net", "CPOnlineBatchBaseFragment mNetWorkChanged .");
            if (action.equals("com.miraro.music.online.net_changed")) {
                String s = intent.getStringExtra("net_status");
                 // Only the "available" status calls refreshViews; any other status is ignored.
                 if (s.equals("available")) {
                     Log.d("ly_debug_player_online_net", "CPOnlineBatchBaseFragment Will update online page views .");
                     refreshViews();
                 }
            }
        }
    };
	/**
	 * Empty hook run when the network returns; subclasses override it to reload their views.
	 */
	protected void refreshViews() {
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		long start = System.currentTimeMillis();
        // The container layout supplies the pager found below by content_viewpager.
        View mRoot = inflater.inflate(R.layout.mmmusic_fragment_slidelayout, null);
        mContentLayoutID = getContentRootLayout();
    	List<View> mViews = new ArrayList<View>(2);
    	mContentView = inflater.inflate(mContentLayoutID, null);
    		
    	setContentRootView(mContentView);
    	// The host must be a CPBaseActivity for these casts. top_status is resized only when the
    	// manager reports a status bar height, so content can sit below a translucent status bar.
    	if (CPFragmentManager.getInstance((CPBaseActivity)getActivity()).hasTopStatusHeight()) {
			LinearLayout topStatus = (LinearLayout)mContentView.findViewById(R.id.top_status);
			if (topStatus != null) {
				ViewGroup.LayoutParams topParams  = topStatus.getLayoutParams();
				topParams.height = CPFragmentManager.getInstance((CPBaseActivity)getActivity()).getTopStatusHeight();
				topStatus.setLayoutParams(topParams);
			}
		}
    	// gauss blurred background image
		ImageView bgView = (ImageView)mContentView.findViewById(R.id.background);
		// The image is left unchanged if either the background view or the bitmap is missing.
		Bitmap map = GaussBitmapManager.getInstance().getCurrentbkImage(mContext);
		if(null!=bgView&&null!=map)
			bgView.setImageBitmap(map);
		FragmentActivity mActivity = getActivity();
		// Makes sure the host's bottom view is visible each time this view is created.
		if(mActivity instanceof CPBaseFragmentActivity){
			View bottomView = ((CPBaseFragmentActivity)mActivity).getBottomView();
			if (null != bottomView && View.VISIBLE != bottomView.getVisibility())
				bottomView.setVisibility(View.VISIBLE);
		}
    	
    	mTransView = new RelativeLayout(getActivity());
    	mTransView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
    	mTransView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
    	mViews.add(mTransView);
    	mViews.add(mContentView);
    	mSlideAdapter= new BaseSlidePagerAdapter(getActivity(),mViews);

    	mPager = (MyScrollableViewPager)mRoot.findViewById(R.id.content_viewpager);        	
    	mPager.setAdapter(mSlideAdapter);
    	// Opens on the content page, just as the activity version does.
    	mPager.setCurrentItem(1);
    	mPager.setCanScroll(true);
    	mPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
    	mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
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
				mTransView.setBackgroundColor(getBackgroundColor(positionOffset));
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_IDLE) {//屏幕切换停止时
					int cur = mPager.getCurrentItem();
					if (cur == 0) {
						// Hands touch interception back to the parent and locks the pager before
						// finishing, so no further drag reaches this pager.
						if (null != mPager) {
							mPager.getParent().requestDisallowInterceptTouchEvent(false);
							mPager.setCanScroll(false);
						}
						CoolLog.d(TAG, "fragment finish");
						finish();
					}
				}
				
			}
		});
    	CoolLog.d(TAG,"oncreateview used time:"+(System.currentTimeMillis()-start));		
		// Cleared so that this view's enter animation triggers onLoadData.
		mDataloaded = false;
        return mRoot;
	}

	/**
	 * Same mapping as the activity: alpha is 156 times the offset, so 0.25 gives 39.
	 */
	private int getBackgroundColor(float positionOffset) {
    	int b = (int) (156.0f * positionOffset);//加重背景显示，
        return Color.argb(b, 0, 0, 0);
    }
	  public MyScrollableViewPager getRootPager() {
	    	return mPager;
	    }
	 public void setDataLoaded(boolean load) {
	    	mDataloaded = load;
	    }
	    public boolean isDataLoaded() {
	    	return mDataloaded;
	    }

	    @Override
	    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
	    	Animation animation = null;
	            // Only enter transitions are animated; with no supplied animation (0 or less) the
	            // default slide-in from the right is used. Exit transitions return null and never
	            // trigger loading.
	            if (enter) {
		            if (nextAnim <= 0) {
		                animation = AnimationUtils.loadAnimation(getActivity(), R.anim.mmmusic_slide_in_from_right);
		            } else {
		                animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
		            }
	            }
	            if (animation != null) {
	                animation.setRepeatCount(0);
	               
	                animation.setAnimationListener(new Animation.AnimationListener() {
	                	
	    				@Override
	    				public void onAnimationStart(Animation animation) {
	    					
	    				}
	    				
	    				@Override
	    				public void onAnimationRepeat(Animation animation) {
	    					
	    				}
	    				
	    				@Override
	    				public void onAnimationEnd(Animation animation) {
	    					CoolLog.d(TAG, "onAnimationEnd :" + animation);
	    						// The guard keeps onLoadData to one call per view even if the
	    						// animation ends more than once.
	    						if (!isDataLoaded()) {
	    							mDataloaded = true;
	    							onLoadData();
	    							
	    						} 
	    				}
	    			});
	            }
	            
	        
	        return animation;
	    }
	    /**
	     * Empty hook, run after the enter animation; subclasses load their data here.
	     */
	    public void onLoadData() {
		}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Reset so that a recreated view loads its data again.
		mDataloaded = false;
	}
}
