/*
 * Shows a new-album screen as a sliding fragment: setContentRootView supplies the inflated root,
 * then onCreateView binds the title bar, waiting layer and network view and paints a blurred
 * background. The album content is a view built by one shared NewAlbumView and placed in the
 * player_content frame. That happens at once from onLoadData, or 2000 ms after refreshViews
 * through the handler. Both paths remove the previously added album view before adding the new one
 * and then hide the waiting layer. Pending handler messages are dropped in onDestroy.
 */
package com.miraro.music.onlinemusic.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miraro.music.R;
import com.miraro.music.common.view.NetworkDisableView;
import com.miraro.music.discovery.activity.SearchActivity;
import com.miraro.music.main.baseclass.AbstractCPBaseSlidingBatchFragment;
import com.miraro.music.main.baseclass.CPBaseActivity;
import com.miraro.music.main.utils.CPFragmentManager;
import com.miraro.music.onlinemusic.logic.gaussBitmapManager.GaussBitmapManager;
import com.miraro.music.onlinemusic.view.NewAlbumView;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;

public class OnlineNewAlbumActivity extends AbstractCPBaseSlidingBatchFragment implements View.OnClickListener {
    private static final String TAG = LogHelper.__FILE__();

    private Fragment mFragment;
    private LayoutInflater mInflater;

    private View mContentView;

    private View mWaitingProgress;
    private View mBackView;
    private View mShareButton;
    private View mShareView;
    private View mSearchButton;

    private Activity mActivity;

    private NetworkDisableView mNetworkDisableView;
    
    private TextView mSongTitleView;
    private TextView mSongSubTitleView;
    
    private ImageView mPlaybackBlurImage;
    private FrameLayout mPlayerContent;
    
    /**
     * One instance serves every rebuild: createView is called anew for each load or refresh, and
     * mAlbumContentView keeps the latest result so the next rebuild can remove it.
     */
    private NewAlbumView mNewAlbumView = new NewAlbumView();
    private View mAlbumContentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView reads mContentView, which only setContentRootView assigns; it must be set by
        // the time initView runs, or the first findViewById throws a NullPointerException.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        CoolLog.d(TAG, "Enter OnlineNewAlbumActivity onCreateView ");
        mActivity = getActivity();
        mFragment = this;
        initView();
        setupLayout();
        return v;
    }
    /**
     * Handles message 1000, which refreshViews posts 2000 ms after it is called. Every delivery
     * replaces the NewAlbumView child in player_content and hides the waiting layer.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    if (mAlbumContentView != null) {
                        mPlayerContent.removeView(mAlbumContentView);
                    }
                    View view = mNewAlbumView.createView(mActivity);
                    mAlbumContentView = view;
                    mPlayerContent.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    mWaitingProgress.setVisibility(View.GONE);
                    break;
            }
            
        }
    };
    
	/**
	 * Skipped while the network-disabled UI is showing, which leaves the waiting layer as initView
	 * set it; otherwise it runs the same view swap as handler message 1000, without the 2000 ms
	 * delay.
	 */
	public void onLoadData() {
		super.onLoadData(); 
        if (!mNetworkDisableView.isNetWorkDisableUIShow()
        ) {
            if (mAlbumContentView != null) {
                mPlayerContent.removeView(mAlbumContentView);
            }
        	View view = mNewAlbumView.createView(mActivity);
            mAlbumContentView = view;
            mPlayerContent.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            mWaitingProgress.setVisibility(View.GONE);
        }
    }
    /**
     * Back, search, and both share targets (icon and area) all route to onClick.
     */
    private void initView() {
        mBackView = mContentView.findViewById(R.id.back);
        mBackView.setOnClickListener(this);
        mShareButton = mContentView.findViewById(R.id.playback_titlebar_shareimage);
        mShareView = mContentView.findViewById(R.id.playback_titlebar_share);
        mShareButton.setOnClickListener(this);
        mShareView.setOnClickListener(this);
        mSearchButton = mContentView.findViewById(R.id.playback_actionbar_search);
        mSearchButton.setOnClickListener(this);
        
        mWaitingProgress = mContentView.findViewById(R.id.layer_waiting_load);
        
        mSongTitleView = (TextView)mContentView.findViewById(R.id.playback_titlebar_songtitle);
        
        mPlaybackBlurImage = (ImageView)mContentView.findViewById(R.id.playback_blur_image);
               
        mPlayerContent = (FrameLayout)mContentView.findViewById(R.id.player_content);
        

        mNetworkDisableView = (NetworkDisableView) mContentView.findViewById(R.id.network_disable_layout);
        // show() runs before the check, so the branch reads the state show() leaves; only when the
        // network-disabled UI is hidden does the waiting layer appear.
        mNetworkDisableView.show();
        if (mNetworkDisableView.isNetWorkDisableUIShow()) {

        } else {
            mWaitingProgress.setVisibility(View.VISIBLE);
        }

    }

    /**
     * When GaussBitmapManager has no current background bitmap, the image view keeps whatever the
     * layout gave it.
     */
    private void setupLayout() {

        Bitmap bm = GaussBitmapManager.getInstance().getCurrentbkImage(mActivity);
        if (bm != null) {
            mPlaybackBlurImage.setImageBitmap(bm);
        }
    }

       

    @Override
    protected void refreshViews() {
        CoolLog.d(TAG, "Enter refreshViews...");
        // Nothing is scheduled while the network-disabled UI is showing, so no album view is built
        // from this path in that state.
        if (!mNetworkDisableView.isNetWorkDisableUIShow()
                ) {
            mNetworkDisableView.show();
            mWaitingProgress.setVisibility(View.VISIBLE);
            // Earlier posts are cancelled, so repeated refreshes leave one pending message, and
            // its delivery replaces the existing child view.
            mHandler.removeMessages(1000);
            mHandler.sendEmptyMessageDelayed(1000, 2000);
        }
    }

    @Override
    public void onFragmentResume() {
        CoolLog.d(TAG, "onFragmentResume");
        super.onFragmentResume();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        CoolLog.d(TAG, "onPause");
    }
    

    @Override
    public void onDestroy() {
        // Passing null removes every pending message and callback, so a delayed 1000 cannot touch
        // player_content after the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    /**
     * Both share ids go to doShare; the search case then reaches the default break, which does
     * nothing more.
     */
    public void onClick(View v) {
        final int viewId = v.getId();
        switch (viewId) {
        case R.id.playback_titlebar_share:
        case R.id.playback_titlebar_shareimage:
            doShare();
            break;
        case R.id.back:
            doFinish();
            break;
        case R.id.playback_actionbar_search:
            doSearch();
        default:
            break;
        }
    }

    private void doShare() {
    }

    private void doSearch() {
        // The hosting activity must be a CPBaseActivity or this cast throws ClassCastException;
        // the search fragment is started with null arguments.
        CPBaseActivity mActivity2 = (CPBaseActivity) mActivity;
        CPFragmentManager.getInstance(mActivity2).startFragment(SearchActivity.class, null);
    }

    @Override
    public int getContentRootLayout() {
        return R.layout.mmmusic_new_ablum_playback_layout;
    }
    public void doFinish(){
    	finish();
    }

    

    

    

    @Override
    public void setContentRootView(View contentView) {
        // Stores the inflated root that every findViewById in initView depends on.
        mContentView = contentView;
    }
}
