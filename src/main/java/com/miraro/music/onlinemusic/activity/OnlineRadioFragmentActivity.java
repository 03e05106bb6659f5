/*
 * Shows the radio screen by placing a view built by RadioView into the player container, at most
 * once per fragment instance. onCreateView finds the views and applies the blurred background. The
 * content is added either when the base class calls onLoadData or two seconds after refreshViews,
 * provided the network-disabled view is not showing. The isAddView flag is shared by these paths
 * and keeps the container from receiving a second copy.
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
import com.miraro.music.common.view.progressbar.CircularProgressBar;
import com.miraro.music.discovery.activity.SearchActivity;
import com.miraro.music.main.baseclass.AbstractCPBaseSlidingBatchFragment;
import com.miraro.music.main.baseclass.CPBaseActivity;
import com.miraro.music.main.utils.CPFragmentManager;
import com.miraro.music.onlinemusic.logic.gaussBitmapManager.GaussBitmapManager;
import com.miraro.music.onlinemusic.view.RadioView;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;

/**
 * 功能简述：电台界面
 */
public class OnlineRadioFragmentActivity extends AbstractCPBaseSlidingBatchFragment implements View.OnClickListener {

    private static final String TAG = LogHelper.__FILE__();// Log输出的TAG

    private Activity mActivity; // 上下文的Activity的引用
    private Fragment mFragment;// 上下文的Fragment的引用

    private View mBackView; // 返回按钮 
    private TextView mSongTitleView; // Title部分的Title
    private TextView mSongSubTitleView; // Title部分的SubTitle
    private ImageView mPlaybackBlurImage; // 请求高斯模糊图
    private View mContentView; // 根View
    private View mWaitingProgress; // 等待加载的图标
    private NetworkDisableView mNetworkDisableView; // 网络不可用界面
    private CircularProgressBar mCommonProgressbar; // 进度条
    private FrameLayout mPlayerContent; // RadioView的父容器View
    private View mShareButton; // 点击分享的整个区域
    private View mShareView; // 动画的分享按钮
    private View mSearchButton; // 点击搜索的整个区域

    /**
     * Created together with the field. Thanks to isAddView, createView is called on it at most
     * once.
     */
    private RadioView mContentPager = new RadioView();// RadioView的引用

    /**
     * Set after the first add and never reset, so later load or refresh calls only hide the
     * waiting icon.
     */
    private boolean isAddView = false; // 先用一个变量来控制mPlayerContent不要加入太多的子View
    private static final int REFRESH_UI_TIME = 2 * 1000; // 更新UI的时间
    /**
     * Serves only as a message code; its value 1000 carries no timing meaning, since the delay
     * comes from REFRESH_UI_TIME.
     */
    private static final int MSG_REFRESH_UI = 1 * 1000; // 更新UI
    private LayoutInflater mInflater;// 填充器

    /** 用于加载UI */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 更新UI
                case MSG_REFRESH_UI:
                    // Same guarded add as in onLoadData: whichever runs first adds the view, and
                    // the other only hides the waiting icon.
                    if (isAddView == false) {
                        View v = mContentPager.createView(mActivity);
                        mPlayerContent.addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT));
                    }
                    isAddView = true;
                    mWaitingProgress.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        };
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView reads mContentView, which is assigned only in setContentRootView, so it must
        // already be set when super.onCreateView returns.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        CoolLog.d(TAG, "Enter OnlineRadioDetailActivity onCreateView ");
        mActivity = getActivity();
        mFragment = this;
        // initView must come before setupLayout, which uses mPlaybackBlurImage found there.
        initView();
        setupLayout();
        return v;
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        // With the network unavailable, nothing is added and the waiting icon keeps its state. A
        // later refreshViews can add the view once the disabled view is gone.
        if (!mNetworkDisableView.isNetWorkDisableUIShow()) {
        if (isAddView == false) {
            View v = mContentPager.createView(mActivity);
            mPlayerContent.addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }
        isAddView = true;
        mWaitingProgress.setVisibility(View.GONE);}
    }

    /**
     * 
     * 初始化View，获取控件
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

        mSongTitleView = (TextView) mContentView.findViewById(R.id.playback_titlebar_songtitle);

        // 等待加载的图标
        mWaitingProgress = mContentView.findViewById(R.id.layer_waiting_load);
        // 进度条
        mCommonProgressbar = (CircularProgressBar) mContentView.findViewById(R.id.common_progress);
        mPlaybackBlurImage = (ImageView) mContentView.findViewById(R.id.playback_blur_image);

        // RadioView的父容器View
        mPlayerContent = (FrameLayout) mContentView.findViewById(R.id.player_content);
        // 网络不可用时,友好界面提示
        mNetworkDisableView = (NetworkDisableView) mContentView.findViewById(R.id.network_disable_layout);
        mNetworkDisableView.show();
        // The waiting icon is shown only while the network-disabled view is hidden.
        if (!mNetworkDisableView.isNetWorkDisableUIShow()) {
            // 等待加载的图标
            mWaitingProgress.setVisibility(View.VISIBLE);
        }
    }

    private void setupLayout() {

        /** 设置高斯模糊背景 */
        Bitmap bm = GaussBitmapManager.getInstance().getCurrentbkImage(mActivity);
        if (bm != null)
            mPlaybackBlurImage.setImageBitmap(bm);
    }

    /**
     * 填充内部的布局
     */
    @Override
    protected void refreshViews() {
        mNetworkDisableView.show();
        CoolLog.d(TAG, "Enter refreshViews...");
        // Pending messages are not removed first, so several refreshes can queue several messages.
        // The isAddView check in the handler still limits this to a single added view.
        if (!mNetworkDisableView.isNetWorkDisableUIShow() && isAddView == false) {
            // 等待加载的图标
            mWaitingProgress.setVisibility(View.VISIBLE);
            mHandler.sendEmptyMessageDelayed(MSG_REFRESH_UI, REFRESH_UI_TIME);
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
        // Drops a queued delayed add so the handler does not touch views after destruction.
        mHandler.removeMessages(MSG_REFRESH_UI);
        super.onDestroy();
    }

    /**
     * 顶栏按钮的点击事件
     * @param view 顶栏View对象
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.playback_titlebar_share:
            case R.id.playback_titlebar_shareimage:
                doShare();
                break;
            case R.id.playback_actionbar_search:
                doSearch();
                break;

        }

    }

    /**
     * do share
     */
    private void doShare() {
    }

    /**
     * do search
     */
    private void doSearch() {
        // The cast requires the hosting activity to be a CPBaseActivity; any other host throws
        // ClassCastException.
        CPFragmentManager.getInstance((CPBaseActivity) mActivity).startFragment(SearchActivity.class, null);
    }

    @Override
    public int getContentRootLayout() {
        return R.layout.mmmusic_radio_playback_layout;
    }

    @Override
    public void setContentRootView(View mContentView) {
        this.mContentView = mContentView;
    }

}
