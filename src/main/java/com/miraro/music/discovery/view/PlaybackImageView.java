/*
 * Shows a track's cover art and, when a companion ImageView is set and visible, a blurred copy of
 * the same picture in it. setImageMusic starts an ImageUrlTask on the thread pool. The task asks
 * an ImageUrlFetch for a local image path first, then for an online URL when the network is usable
 * and auto-download is on, and shows the default cover while it waits. Its result goes through
 * setImageUrl: local paths are decoded here, and remote URLs go to ImageLoader, whose
 * ImageBitmapDisplayer also paints the blur. mMusic and imageTask are shared with the task so that
 * late results for a replaced track are dropped.
 */
package com.miraro.music.discovery.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.baidu.music.model.Music;
import com.miraro.music.R;
import com.miraro.music.common.view.RoundedImageView;
import com.miraro.music.discovery.common.SystemDataUtils;
import com.miraro.music.discovery.utils.ImageUrlFetch;
import com.miraro.music.discovery.utils.MusicImageUrlFetch;
import com.miraro.music.discovery.utils.PlaybackUtils;
import com.miraro.music.onlinemusic.utils.JavaBlurProcess;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.io.File;
import java.util.concurrent.RejectedExecutionException;

public class PlaybackImageView extends RoundedImageView {

	private static final String TAG = LogHelper.__FILE__();
	private Context mContext;
	private ImageUrlFetch mUrlFetcher;
	/**
	 * The most recently started task; onPostExecute ignores any task that is no longer this one.
	 */
	private ImageUrlTask imageTask;
	private Integer mDefaultImage;
	/**
	 * Rebuilt by setDefaultImage, which every constructor calls through init, so it is set before
	 * any load.
	 */
	private DisplayImageOptions options;

	private Music mMusic;

	private ImageView mBlurImageView;
	/**
	 * The blur source is decoded at about 400×400 before blurring at this radius, rather than at
	 * full size.
	 */
	private int BLUR_RADIUS = 100;
	private int mBlurMapW = 400;
	private int mBlurMapH = 400;

	// 用来标记是否自动下载图片,默认true
	private boolean isSettingAutoDownloadPic = true;

	public PlaybackImageView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public PlaybackImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public PlaybackImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	private void init() {
		setDefaultImage(R.drawable.mmmusic_album_unknow);
	}

	public void setImageFetcher(ImageUrlFetch fetcher) {
		mUrlFetcher = fetcher;
	}

	private boolean isSettingAutoDownloadPic() {
		return isSettingAutoDownloadPic;
	}

	/**
	 * 设置自动下载图片
	 *
	 * @param enable
	 */
	public void setSettingAutoDownloadPic(boolean enable) {
		this.isSettingAutoDownloadPic = enable;
	}

	private boolean isxianWang() {
		return false;
	}

	private boolean isValid(String url) {
		return !TextUtils.isEmpty(url);
	}

	private boolean isLocalPath(String url) {
		return isValid(url) ? url.startsWith("/") : true;
	}

	private boolean isValid(long id) {
		return id != -1;
	}

	/**
	 * The default image covers the loading, empty-URI and failure cases. The custom displayer is
	 * what updates the blur view for images loaded by ImageLoader.
	 */
	public void setDefaultImage(Integer resid) {
		mDefaultImage = resid;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(mDefaultImage)
				.showImageForEmptyUri(mDefaultImage)
				.showImageOnFail(mDefaultImage)
				.displayer(new ImageBitmapDisplayer()).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.build();
	}

	/**
	 * The stock unknown cover uses a ready-made blurred drawable. Any other default is decoded at
	 * about 400 px and blurred at runtime.
	 */
	private void loadDefaultImage() {
		if (mDefaultImage != null) {
			setImageResource(mDefaultImage);
			if (mBlurImageView != null && mBlurImageView.getVisibility() == View.VISIBLE) {
				if (mDefaultImage == R.drawable.mmmusic_album_unknow) {
					mBlurImageView
							.setImageResource(R.drawable.mmmusic_playback_defaultcover_blur);
				} else {
					Bitmap map = getBitmapFromResource(mDefaultImage, mBlurMapW,
							mBlurMapW);
					Bitmap blurmap = new JavaBlurProcess().blur(map, BLUR_RADIUS);
					if (blurmap != null) {
						mBlurImageView.setImageBitmap(blurmap);
					}
					map.recycle();
				}
			}
		}
	}

	/**
	 * Local files are decoded on the calling thread. A remote URL is skipped when the network is
	 * unusable, which leaves the current image as it is. A null or empty URL shows the default.
	 */
	public void setImageUrl(String url) {
		if (isValid(url)) {
			if (isLocalPath(url)) {
				setImageFile(url);
			} else {
				if (SystemDataUtils.canSurfNetwork(mContext)) {
					ImageLoader.getInstance().displayImage(url, this, options);
				}
			}
		} else {
			loadDefaultImage();
		}
	}

	public void setBlurrImageView(ImageView view) {
		mBlurImageView = view;
	}

	/**
	 * A null track clears mMusic and shows the default at once; a task that is already running is
	 * not cancelled here.
	 */
	public void setImageMusic(Music music) {
		if (music == null) {
			CoolLog.e(TAG, "Failed to setImageMusic music is null");
			mMusic = null;
			loadDefaultImage();
			return;
		}
		mMusic = music;
		try {
		// Replacing imageTask makes an older task's onPostExecute return early. If the pool
		// refuses the task, the exception is swallowed and the image stays unchanged.
		imageTask = new ImageUrlTask();
		imageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mMusic);
		}catch (RejectedExecutionException ex){
			//do nothing
		}
	}

	/**
	 * The resource id goes through ImageLoader's drawable scheme, so the same options and blur
	 * displayer apply as for remote images.
	 */
	public void setImageDrawable(int DrawableID) {
		ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE + "://" + DrawableID,
				this, options);
	}

	public void setImageFile(String filepath) {
		// Before layout, the width and height are 0, so the screen size is used as the decode
		// bound. Example: a 0-wide view on a 1080-px screen asks for 1080.
		int w = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		int h = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
		Bitmap map = getBitmapFromFile(filepath, w, h);
		if (map == null) {
			loadDefaultImage();
		} else {
			setImageBitmap(map);
			if (mBlurImageView != null
					&& mBlurImageView.getVisibility() == View.VISIBLE) {
				// A second, smaller decode of the same file feeds the blur; the full-size bitmap
				// stays in the main view.
				map = getBitmapFromFile(filepath, mBlurMapW, mBlurMapW);
				Bitmap blurmap = new JavaBlurProcess().blur(map, BLUR_RADIUS);
				CoolLog.i(TAG, "getBlured:" + filepath);
				if (blurmap != null) {
					mBlurImageView.setImageBitmap(blurmap);
				}
			}
		}
	}

	public void cancelImageUrlTask() {
		if (imageTask != null) {
			// A task cancelled here never reaches onPostExecute, and clearing the field means no
			// later result counts as current.
			imageTask.cancel(true);
			imageTask = null;
		}
	}

	class ImageUrlTask extends AsyncTask<Music, Boolean, Tag> {
		
		private Music mSavedMusic;

		@Override
		protected Tag doInBackground(Music... musics) {
			Tag tag = null;
			if (musics != null && musics.length != 0) {
				boolean isXianWang = isxianWang();

				Music m = musics[0];
				mSavedMusic = m;
				if (m != null) {
					ImageUrlFetch fetch;
					// Without a shared fetcher, each task creates its own.
					if (mUrlFetcher == null) {
						fetch = new MusicImageUrlFetch(mContext);
					} else {
						fetch = mUrlFetcher;
					}
					fetch.setMusic(m);

					String result = fetch.getLocalImageData();

					if (isValid(result)) {
						tag = new Tag(m, result);
					} else if(!isXianWang && SystemDataUtils.canSurfNetwork(mContext)
							&& isSettingAutoDownloadPic()){
						// 如果图片未下载，则默认显示,然后在后台获取
						publishProgress(true);
						
						String url = null;
						try {
							url = fetch.getOnlineImageData();
							CoolLog.i("kangmin", "getOnlineImageData data:" + url);
						} catch (Exception e) {
							CoolLog.e("kangmin", "getOnlineImageData err:" + e);
						}
						//验证完整性,防止传入null对象
						if(isValid(url)){
							tag = new Tag(m, url);
						}
					}
				}
			}
			return tag;
		}

		@Override
		protected void onProgressUpdate(Boolean... values) {
			if(values != null && values.length != 0){
				boolean displayDefault = values[0];
				if(displayDefault){
					loadDefaultImage();
				}
			}
		}

		@Override
		protected void onPostExecute(Tag result) {
			// The result is dropped when a newer task has replaced this one, so a slow lookup
			// cannot overwrite a later track's cover.
			if (imageTask != this) {
				return;
			}
			if (result != null) {
				// 校验数据正确性
				String imageUrl = result.imageUrl;
				Music m = result.music;
				// The URL is used only if the task was not cancelled and its track still equals
				// the current one; every other case falls through to the default.
				if (!isCancelled() && PlaybackUtils.musicEquals(m, mMusic)) {
					setImageUrl(imageUrl);
					return;
				}
			}
			// A null URL makes setImageUrl load the default image.
			setImageUrl(null);
		}

	}

	private class ImageBitmapDisplayer implements BitmapDisplayer {

		@Override
		public void display(Bitmap bitmap, final ImageAware imageView,
				LoadedFrom loadedFrom) {
			// The blur is painted before the main bitmap. A null bitmap or target shows the
			// default instead.
			if (bitmap != null && imageView != null) {
				if (mBlurImageView != null
						&& mBlurImageView.getVisibility() == View.VISIBLE) {
					Bitmap blurmap = new JavaBlurProcess().blur(bitmap, BLUR_RADIUS);
					if (blurmap != null) {
						mBlurImageView.setImageBitmap(blurmap);
					}
				}
				setImageBitmap(bitmap);
			} else {
				loadDefaultImage();
			}
		}
	}

	/**
	 * Pairs a URL with the track it was fetched for, so onPostExecute can check it against mMusic.
	 */
	private class Tag {
		public Tag(Music m, String url) {
			music = m;
			imageUrl = url;
		}

		public Music music;
		public String imageUrl;
	}

	/**
	 * 根据指定的宽度和高度获取图片的信息
	 * 
	 * @param filepath
	 * @param requestW
	 * @param requestH
	 * @return
	 */
	private Bitmap getBitmapFromFile(String filepath, int requestW, int requestH) {

		// Two-pass decode: the first pass reads only the size, then the file is decoded once with
		// the computed sample size. Returns null for an empty path, a missing file or a decode
		// exception.
		Bitmap bitmap = null;
		if (TextUtils.isEmpty(filepath)) {
			Log.e(TAG, "Failed to setImageFile " + filepath
					+ ", falling back to default image");
		} else {
			File file = new File(filepath);
			if (!file.exists()) {
				Log.e(TAG, "Failed to setImageFile " + filepath
						+ ", falling back to default image");
			} else {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(filepath, options);

				// 计算缩放比例
				options.inSampleSize = calculateInSampleSize(options, requestW,
						requestH);

				// 将inJustDecodeBounds重新设置为false
				options.inJustDecodeBounds = false;

				try {
					bitmap = BitmapFactory.decodeFile(filepath, options);
				} catch (Exception e) {
					Log.e(TAG, "Failed to setImageFile " + filepath
							+ ", falling back to default image");
				}
			}
		}
		return bitmap;
	}

	/**
	 * 根据指定的宽度和高度获取图片的信息
	 * 
	 * @param mResourceID
	 * @param requestW
	 * @param requestH
	 * @return
	 */
	private Bitmap getBitmapFromResource(int mResourceID, int requestW,
			int requestH) {

		Bitmap bitmap = null;
		// A resource id of -1 is treated as no image and returns null.
		if (mResourceID == -1) {
			CoolLog.e(TAG, "Failed to getBitmapFromResource " + mResourceID
					+ ", falling back to default image");
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(mContext.getResources(), mResourceID, options);

			// 计算缩放比例
			options.inSampleSize = calculateInSampleSize(options, requestW,
					requestH);

			// 将inJustDecodeBounds重新设置为false
			options.inJustDecodeBounds = false;

			try {
				bitmap = BitmapFactory.decodeResource(mContext.getResources(),
						mResourceID, options);
			} catch (Exception e) {
				Log.e(TAG, "Failed to getBitmapFromResource " + mResourceID
						+ ", falling back to default image");
			}
		}
		return bitmap;
	}

	/**
	 * 返回图片缩放比例
	 * 
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// 获取原图片的宽高
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// 计算缩放比例
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}
}
