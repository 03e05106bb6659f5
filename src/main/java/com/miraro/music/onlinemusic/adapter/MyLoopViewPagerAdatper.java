/*
 * Supplies the pages of a recommendation carousel with five page positions. Each position gets one
 * inflated poster view, which is kept per position and reused whenever that position is
 * instantiated again, and it shows the recommendation's picture or a default poster. When a poster
 * finishes loading, it is drawn with rounded corners, center-cropped to the screen's aspect ratio
 * and handed to an asynchronous task; the result the task reports is stored in GaussBitmapManager
 * under the picture URL. setGaussBlurEffect later reads that store to paint the shared background
 * view for a page, falling back to default images. In the Online module, tapping a page opens a
 * detail fragment with arguments chosen by the item's focus type.
 */
package com.miraro.music.onlinemusic.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miraro.music.R;
import com.miraro.music.main.activity.MainActivity;
import com.miraro.music.main.baseclass.CPBaseActivity;
import com.miraro.music.main.logic.ImageManager.BasicImageManager;
import com.miraro.music.main.utils.CPFragmentManager;
import com.miraro.music.onlinemusic.activity.OnlineRecommendDetailActivity;
import com.miraro.music.onlinemusic.asyncTask.AsyncGaussTask;
import com.miraro.music.onlinemusic.asyncTask.ESListener;
import com.miraro.music.onlinemusic.asyncTask.GaussRequestParam;
import com.miraro.music.onlinemusic.entity.RecommendBean;
import com.miraro.music.onlinemusic.logic.gaussBitmapManager.GaussBitmapManager;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;
import com.miraro.music.utils.ScreenUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class MyLoopViewPagerAdatper extends HomeMPagerAdapterAbstract {
	private DisplayImageOptions options;
	private Activity mCtx;
	private static final String TAG = LogHelper.__FILE__();
	/**
	 * One listener instance is shared by every page, so all poster loads funnel into the same
	 * background-processing path.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * May be null when the adapter is built; setGaussBlurEffect then looks it up in MainActivity
	 * the first time it is needed.
	 */
	private ImageView mBlurView;
	private ArrayList<RecommendBean> mRecommmendList;
	private Module mModule;

	public enum Module {
		Online, Discovery
	}

	/**
	 * Page views keyed by position; entries are never removed, even after destroyItem detaches a
	 * view, so a revisited position gets back the same view and the click listener that captured
	 * its position.
	 */
	private HashMap<Integer, View> mHashMap;

	public MyLoopViewPagerAdatper(Activity ctx, ImageView blurView, ArrayList<RecommendBean> recommmendList, Module module) {
		mCtx = ctx;
		mModule = module;
		mBlurView = blurView;
		mRecommmendList = recommmendList;
		initImageCache();
		mHashMap = new HashMap<Integer, View>();
	}

	private void initImageCache() {
		// Empty URIs and failed loads both fall back to the big default poster, and images are
		// cached in memory and on disk; the displayer rounds corners with radius 20.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.mmmusic_default_poster_big)
				.showImageOnFail(R.drawable.mmmusic_default_poster_big)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(20)).build();

	}

	/**
	 * Cached page views are not rebuilt, but instantiateItem rebinds each picture from the new
	 * list whenever a position is instantiated again.
	 */
	public void updateList(ArrayList<RecommendBean> list) {
		this.mRecommmendList = list;
		notifyDataSetChanged();

	}

	class ViewHolder {
		private LinearLayout mLayout;
		private ImageView imageView;

	}

	@Override
	public int getCount() {
		// Fixed at five whatever the list size; positions at or past the list's end show the
		// default poster, and their clicks do nothing.
		return 5;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key returned by instantiateItem is the view itself, so identity comparison is
		// enough.
		return view == (View) object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View v;
		ViewHolder vh;
		if (!mHashMap.containsKey(position)) {
			vh = new ViewHolder();
			v = LayoutInflater.from(mCtx).inflate(R.layout.mmmusic_onlinemusic_home_topviewpager_item, null);

			vh.imageView = (ImageView) v.findViewById(R.id.viewpager_top_image);
			vh.mLayout = (LinearLayout) v.findViewById(R.id.viewpager_top_layout);
			vh.mLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CoolLog.i(TAG, LogHelper.__FUNC__() + "击了viewpager的position = " + position + ",mRecommmendList.size = " + mRecommmendList.size());
					// pages beyond the list show the default poster and have no item to open
					if (mModule == Module.Online && position < mRecommmendList.size()) {
						// The focus type selects which id keys go into the bundle; every type also
						// gets recommendType.
						int itemType = mRecommmendList.get(position).getMusiccommonbean().getFocusItemType();
						
						CoolLog.d(TAG, "itemType:"+itemType);
						
						Intent intent = null;
						intent = new Intent(mCtx, OnlineRecommendDetailActivity.class);

						Bundle bundle = new Bundle();

						// Type 1 adds no id or url, so only recommendType reaches the detail
						// screen.
						if (itemType == 1) {
							CoolLog.d(TAG, "type is FOCUS_IMAGE_TYPE_ARTIST");
						}
						else if(itemType == 2){                            //专辑
							bundle.putString("albumId", mRecommmendList.get(position).getMusiccommonbean().getCode());
                            bundle.putString("url", mRecommmendList.get(position).getMusiccommonbean().getPictureurl());
						}
						else if(itemType == 3){
							bundle.putString("topicId", mRecommmendList.get(position).getMusiccommonbean().getCode());
							bundle.putString("url", mRecommmendList.get(position).getMusiccommonbean().getPictureurl());
						}
						
						bundle.putInt("recommendType", itemType);

						// Requires mCtx to be a CPBaseActivity, because the detail screen is
						// started as a fragment through CPFragmentManager rather than through the
						// intent built above.
						CPFragmentManager.getInstance((CPBaseActivity) mCtx).startFragment(OnlineRecommendDetailActivity.class, bundle);
					}

				}
			});

			mHashMap.put(position, v);
			// The holder is stored as the tag so the reuse branch can recover the image view
			// without another lookup.
			v.setTag(vh);
		} else {

			v = mHashMap.get(position);
			vh = (ViewHolder) v.getTag();
		}

		String picUrl = "";
		// A null list, an empty list or a position past the end leaves the URL empty, which
		// selects the default poster below.
		if (mRecommmendList != null && mRecommmendList.size() > 0 && position < mRecommmendList.size()) {
			picUrl = mRecommmendList.get(position).getMusiccommonbean().getPictureurl();
		}

		if (picUrl != null && !picUrl.equals("")) {
			CoolLog.d(TAG, "picUrl:"+picUrl);
			// The load is asynchronous, and the rounding and background processing happen in the
			// listener's callback.
			BasicImageManager.getInstance().displayImage(picUrl, vh.imageView, options, animateFirstListener);
		} else {
			vh.imageView.setImageResource(R.drawable.mmmusic_default_poster_big);
		}

		// A reused view can only be added here after destroyItem has detached it from the
		// container.
		container.addView(v);

		return v;
	}

	/**
	 * Center-crops horizontally to the screen's width-to-height ratio, keeping the full height.
	 * For a 1080x1920 screen the factor is 0.5625, so an 800x400 bitmap gets a crop width of
	 * min(225, 800) = 225 and a startX of 400 - 112.5 = 287.5, which truncates to 287. If the
	 * bitmap is narrower than the target, the crop width is w and startX is 0.
	 */
	private Bitmap ImageCrop(Bitmap bitmap) {
		int w = bitmap.getWidth(); // 得到图片的宽，高
		int h = bitmap.getHeight();

		float mScreenWidth = mCtx.getResources().getDisplayMetrics().widthPixels;
		float mScreenHeight = mCtx.getResources().getDisplayMetrics().heightPixels;
		float factor = mScreenWidth / mScreenHeight;
		CoolLog.d(TAG, "factor:" + factor);

		float mCropImageWidth = Math.min(h * factor, w);

		float startX = w / 2.0f - mCropImageWidth / 2.0f;

		return Bitmap.createBitmap(bitmap, (int) startX, 0, (int) mCropImageWidth, h, null, false);
	}

	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Only stores the task's result by URL; the background view changes later, when
		 * setGaussBlurEffect finds the stored bitmap.
		 */
		ESListener mGaussProcessListener = new ESListener() {

			@Override
			public void handle(GaussRequestParam msgs) {

				CoolLog.d(TAG, "Enter GaussProcessListener handle");

				if (msgs != null) {

					CoolLog.d(TAG, "setGaussBlurEffect compute...:" + msgs.getUrl());
					GaussBitmapManager.getInstance().putbkImages(msgs.getUrl(), msgs.getResult());

				}

			}
		};

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;

				// Replaces the displayer's output with a drawable of the same radius 20 and no
				// margin.
				imageView.setImageDrawable(new RoundedBitmapDisplayer.RoundedDrawable(loadedImage, 20, 0));

				// Each URL is processed once; later loads of the same poster reuse the stored
				// result.
				if (!GaussBitmapManager.getInstance().containsImages(imageUri)) {

					GaussRequestParam mGaussRequestParam = new GaussRequestParam();
					mGaussRequestParam.setUrl(imageUri);
					// The crop runs on the calling thread before the task is started.
					mGaussRequestParam.setBlurBitmap(ImageCrop(loadedImage));
					mGaussRequestParam.setBlurImageView(mBlurView);
					AsyncGaussTask task = new AsyncGaussTask(mGaussProcessListener);
					task.execute(mGaussRequestParam);

				}

			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			CoolLog.d(TAG, "onLoadingFailed***************");

		}
	}

	@Override
	public void setGaussBlurEffect(ViewGroup container, int position, Object object) {

		if (mModule == Module.Online) {
			String picUrl = "";
			// Here the size check alone covers the empty list, since any position fails position <
			// 0.
			if (mRecommmendList != null && position < mRecommmendList.size()) {
				picUrl = mRecommmendList.get(position).getMusiccommonbean().getPictureurl();
			}
			if (picUrl != null && !picUrl.equals("")) {

				if(mBlurView==null && mCtx instanceof MainActivity){
					mBlurView = (ImageView) ((MainActivity)mCtx).findViewById(R.id.image_blur);
				}
				
				// A stored URL shows its bitmap, or the manager's current background if the stored
				// bitmap is null; a URL not yet processed shows the default background and marks
				// the current URL as INVALID.
				if (GaussBitmapManager.getInstance().containsImages(picUrl)) {

					if (mBlurView != null) {

						Bitmap b = GaussBitmapManager.getInstance().getbkImages(picUrl);
						
						if(b!=null){
							mBlurView.setImageBitmap(GaussBitmapManager.getInstance().getbkImages(picUrl));
							GaussBitmapManager.getInstance().setCurrentUrl(picUrl);
						}else{
							mBlurView.setImageBitmap(GaussBitmapManager.getInstance().getCurrentbkImage(mCtx));
						}
						

					}

				} else {
					if (mBlurView != null) {

						mBlurView.setImageBitmap(GaussBitmapManager.getInstance().getDefaultbkImage(mCtx));
						GaussBitmapManager.getInstance().setCurrentUrl(GaussBitmapManager.INVALID);
					}

				}

			} else {
				// With no picture URL, the current URL is still marked INVALID and the fixed red
				// default is shown.
				GaussBitmapManager.getInstance().setCurrentUrl(GaussBitmapManager.INVALID);
				if (mBlurView != null) {
					mBlurView.setImageResource(R.drawable.mmmusic_gauss_default_red);
				}
			}
		}
	}

	@Override
	public void startUpdate(ViewGroup container) {

	}

	@Override
	public void finishUpdate(ViewGroup container) {

	}

}
