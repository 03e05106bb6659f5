/*
 * Hosts the radio playback screen: once the base class hands over the root view, the activity
 * wires the title-bar buttons, inflates the layout holding the RadioViewPager into the player
 * container, shows the current blurred background if one exists, and selects the first page. Back
 * closes the screen without an exit animation, and the share controls only show a short toast.
 */
package com.miraro.music.onlinemusic.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.miraro.music.R;
import com.miraro.music.main.baseclass.AbstractBaseSlidingActivity;
import com.miraro.music.onlinemusic.logic.gaussBitmapManager.GaussBitmapManager;
import com.miraro.music.onlinemusic.view.RadioViewPager;
import com.miraro.music.utils.LogHelper;

/**
 * 功能简述：电台的总的Activity
 * 
 */
public class OnlineRadioActivity extends AbstractBaseSlidingActivity implements View.OnClickListener {

	private static final String TAG = LogHelper.__FILE__(); // Log输出的TAG

	private LayoutInflater mInflater; // LayoutInflater实例
	private OnlineRadioActivity mActivity; // 上下文Context的引用
	private ImageView mPlaybackBlurImage; // 模糊背景图

	private RadioViewPager mContentPager; // 内容的ViewPager

	private View mBackView;
	private View mShareButton; // 点击分享的整个区域
	private View mShareView; // 动画的分享按钮

	private TextView mSongTitleView; // 当前播放的歌曲名称
	private TextView mSongSubTitleView; // 当前播放的歌曲歌手
	private View mWaitingProgress; // 等待加载的图标
	private FrameLayout mPlayerContent; // 动态显示的View的父布局

	private View mContentView; // Activity的总的根的View

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initView dereferences mContentView, which is assigned only in setContentRootView, so the
		// root view must already have been supplied by the time super.onCreate returns.
		super.onCreate(savedInstanceState);
		mActivity = this;
		mInflater = getLayoutInflater();

		// initView has to run first because setupLayout needs mPlaybackBlurImage and
		// initDefaultWord needs mContentPager, and both are found there.
		initView();
		setupLayout();
		initDefaultWord();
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

		mSongTitleView = (TextView) mContentView.findViewById(R.id.playback_titlebar_songtitle);

		mPlaybackBlurImage = (ImageView) mContentView.findViewById(R.id.playback_blur_image);

		// 等待加载的图标
		mWaitingProgress = mContentView.findViewById(R.id.layer_waiting_load);
		mPlayerContent = (FrameLayout) mContentView.findViewById(R.id.player_content);

		// With a null parent, the layout's own root layout params are dropped. The explicit
		// MATCH_PARENT params passed to addView below are what make it fill the container.
		View v = mInflater.inflate(R.layout.mmmusic_radio_playback_content_layout, null);
		mContentPager = (RadioViewPager) v.findViewById(R.id.content_viewpager);
		mContentPager.initViews(this);

		// 向父容器添加View
		mPlayerContent.addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 
	 * 初始化布局
	 */
	private void setupLayout() {

		Bitmap bm = GaussBitmapManager.getInstance().getCurrentbkImage(mActivity);
		// With no bitmap, the background declared by the layout stays in place.
		if (bm != null) {
			mPlaybackBlurImage.setImageBitmap(bm);
		}
	}

	/**
	 * 
	 * 初始化默认文字
	 */
	private void initDefaultWord() {
		mContentPager.setCurrentItem(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back:
				doFinish();
				break;

			// The share icon and the area around it trigger the same action.
			case R.id.playback_titlebar_share:
			case R.id.playback_titlebar_shareimage:
				doShare();
				break;

		}
	}

	public RadioViewPager getContentPager() {
		return mContentPager;
	}

	/**
	 * 
	 * 分享（目前仅提示）
	 */
	private void doShare() {
		Toast.makeText(mActivity, "do share", Toast.LENGTH_SHORT).show();
	}

	@Override
	public int getContentRootLayout() {
		return R.layout.mmmusic_radio_playback_layout;
	}

	@Override
	public void doFinish() {
		finish();
		// Passing 0 for both animations suppresses the close transition. The call must follow
		// finish() to apply to it.
		overridePendingTransition(0, 0);
	}

	@Override
	public void setContentRootView(View mContentView) {
		this.mContentView = mContentView;
	}
}
