package com.miraro.music.onlinemusic.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.java.LruCache2;
import com.baidu.music.R;
import com.baidu.music.manager.Image;
import com.baidu.music.manager.ImageThreadPool;
import com.baidu.music.manager.Job;
import com.baidu.music.net.MIMEException;
import com.baidu.music.net.NetClient;
import com.baidu.utils.FileUtil;
import com.baidu.utils.ImageUtil;
import com.baidu.utils.LogUtil;
import com.baidu.utils.MD5Util;
import com.baidu.utils.OutOfMemoryHandler;
import com.baidu.utils.TextUtil;
import com.miraro.music.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpResponse;

/**
 * 图片管理工具类 负责加载、缓存、管理、显示图片
 */
public class OnlineImageManager {
	private static final String TAG = "CustomImageManager";
	private static String CACHE_DIR;
	private static OnlineImageManager instance;

	private OutOfMemoryBroadcastReceiver mOutOfMemoryBroadcastReceiver;
	private Context mContext;
	private String mPostfix = POSTFIX_JPG;
	private static String sCacheDir;

	private static final int MAX_CACHE_SIZE = 30;

	private static final String IMAGE_DIGEST = "image_digest";
	private static final String IMAGE = "image";
	private static final String URL = "url";
	private static final String SEPARATOR = "-";

	public static final String POSTFIX_JPG = ".jpg";
	public static final String POSTFIX_PNG = ".png";

	// image_max_cache_space 50M
	private static long sMaxSpaceSize = 50 * 1024 * 1024;
	public static final String ACTION_OOM_OCCURRED = "com.baidu.travel.OOM_OCCURRED";
	/**
	 * Pending callbacks are keyed by the per-request digest with a time suffix. Two requests for
	 * the same image and size each keep their own callback unless they start in the same
	 * millisecond.
	 */
	protected static ConcurrentHashMap<String, IImageLoadCallback> callbacks = new ConcurrentHashMap<String, IImageLoadCallback>();
	/**
	 * This handler is created without a looper argument, so it delivers on the looper of the
	 * thread that first loads this class. Views are touched only from there.
	 */
	protected static Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Bundle extras = msg.getData();
			String url = extras.getString(URL);
			String filepath = extras.getString("filepath");
			String digest = extras.getString(IMAGE_DIGEST);
			Image img = extras.getParcelable(IMAGE);

			IImageLoadCallback callback = callbacks.get(digest);
			if (null != callback) {
				Log.d("ly_debug_player_online_net",
						"OnlineImagheManager handleMessage() callback is not null.");
				callback.onLoad(url, img, filepath);
			}
			// The entry is removed even when no callback was found, so each key is delivered at
			// most once and the map does not keep finished requests.
			callbacks.remove(digest);
		}
	};

	/**
	 * when a image loaded completely, this callback will be called
	 * 
	 */
	public interface IImageLoadCallback {
		/**
		 * load
		 * 
		 * @param image
		 */
		void onLoad(String url, Image image, String filePath);
	}

	protected LruCache2<String, SoftReference<Image>> mCache;

	private OnlineImageManager(Context context) {
		// Evicted entries have their bitmaps recycled at once, so an Image handed out earlier may
		// become recycled later. load() checks for that before reusing a cached one.
		mCache = new LruCache2<String, SoftReference<Image>>(MAX_CACHE_SIZE, 10) {

			@Override
			public void recycleEldestEntry(SoftReference<Image> reference) {
				if (reference != null) {
					final Image img = reference.get();
					if (img != null) {
						LogUtil.d(TAG, "remove from cache digest : "
								+ img.getDigest());
						img.recycle();
					}
				}
			}
		};

		mContext = context;
		// cache lives under the app's private files dir
		CACHE_DIR = context.getFilesDir().getAbsolutePath()
				+ "/baidu/music_sdk/cache";

		sCacheDir = CACHE_DIR;
		registerOutOfMemoryBroadcastReceiver();
	}

	/**
	 * When an instance already exists it is returned and the context is ignored. Only the first
	 * caller's context is kept and registers the out-of-memory receiver.
	 */
	private static OnlineImageManager getInstance(Context context) {
		if (instance != null) {
			return instance;
		}
		OutOfMemoryHandler.setContext(context);
		synchronized (OnlineImageManager.class) {
			if (instance == null) {
				instance = new OnlineImageManager(context);
			}
		}
		return instance;
	}

	/**
	 * 设置缓存图片存储路径
	 * 
	 * @param path
	 */
	public static void setCacheDir(String path) {
		sCacheDir = path;
		validate();
	}

	/**
	 * 设置图片缓存最大的空间
	 * 
	 * @param size
	 */
	public static void setMaxSpaceSize(long size) {
		sMaxSpaceSize = size;
		validate();
	}

	/**
	 * 初始化，使用<br>
	 * 图片默认存储位置：应用私有目录/baidu/music_sdk/cache<br>
	 * 图片默认后缀：POSTFIX_JPG<br>
	 * 图片最大空间：50 * 1024 * 1024<br>
	 * 
	 * @param context
	 * @param postfix
	 *            图片后缀，仅POSTFIX_JPG POSTFIX_PNG 可用
	 * @param path
	 *            图片路径，为空时使用当前缓存路径
	 * @param maxSpaceSize
	 *            缓存空间
	 */
	public static void init(Context context, String postfix, String path,
			long maxSpaceSize) {
		getInstance(context);
		if (instance != null) {
			instance.mPostfix = postfix;
		} else {
			return;
		}
		// An empty path keeps the current directory, which is why the shorter overloads pass
		// sCacheDir through.
		if (!TextUtil.isEmpty(path)) {
			sCacheDir = path;
		}
		sMaxSpaceSize = maxSpaceSize;
		validate();
	}

	/**
	 * cache dir
	 * 
	 * @param context
	 * @param postfix
	 * @param maxSpaceSize
	 */
	public static void init(Context context, String postfix, long maxSpaceSize) {
		init(context, postfix, sCacheDir, maxSpaceSize);
	}

	/**
	 * max space
	 * 
	 * @param context
	 * @param postfix
	 */
	public static void init(Context context, String postfix) {
		init(context, postfix, sCacheDir, sMaxSpaceSize);
	}

	/**
	 * default
	 * 
	 * @param context
	 */
	public static void init(Context context) {
		init(context, POSTFIX_JPG, sCacheDir, sMaxSpaceSize);
	}

	/**
	 * This trims the disk cache: when the directory holds more than the limit, old files are
	 * removed to free the excess. For 60 MB on disk and a 50 MB limit, 10 MB is requested.
	 */
	private static void validate() {
		LogUtil.d(TAG, "validate()");

		boolean available = FileUtil.checkDir(sCacheDir);

		if (available) {
			long length = FileUtil.getDirLength(sCacheDir);
			int numOfFiles = 0;
			LogUtil.d(TAG, "dir length of " + sCacheDir + " is : " + length);
			if (length > sMaxSpaceSize) {
				numOfFiles = FileUtil.removeOldFiles(sCacheDir, length
						- sMaxSpaceSize);
			}
			LogUtil.d(TAG, "number of files removed : " + numOfFiles);
		}
	}

	/**
	 * a UI method : render a image to an imageView At UI thread
	 * 
	 * @param url
	 * @param iv
	 * @param width
	 * @param height
	 * @param radius
	 *            rounded corner
	 * @param needCrop
	 * @param needScale
	 */
	public static void render(final Context mContext ,final String url, final ImageView iv, int width, int height,
			int radius, boolean needCrop, boolean needScale) {
		// Only this overload creates the manager on demand. The others do nothing until init() has
		// run.
		if (instance == null) {
			Log.d("ly_debug_player_online_net",
					"OnlineImageManager render instance is null and will getInstance()");
			instance = getInstance(mContext);
		}
		IImageLoadCallback mCallBack =  new IImageLoadCallback() {

			@Override
			public void onLoad(String paramString, Image paramImage,
					String paramString2) {
				Log.d("ly_debug_player_online_net",
						"OnlineImageManager render() call back start .");
				if (iv != null) {
					Log.d("ly_debug_player_online_net",
							"OnlineImageManager render() call back iv not null .");
					if (paramImage != null) {
						Log.d("ly_debug_player_online_net",
								"OnlineImageManager render() call back paramImage not null .");
								Bitmap bmp = paramImage.getBitmap();
								if (bmp != null) {
									Log.d("ly_debug_player_online_net",
											"OnlineImageManager render() will set the imageView bit map.");
									iv.setImageBitmap(bmp);
						     	}
					}

				}
			}

		};
		instance.setImage(url, null, iv,
				mCallBack, width, height, radius, needCrop, needScale);
	}
	
	/**
	 * a UI method : render a image to an imageView At UI thread
	 * 
	 * @param url
	 * @param iv
	 * @param width
	 * @param height
	 * @param radius
	 *            rounded corner
	 * @param needCrop
	 * @param needScale
	 */
	public static void render(String url, ListView lv, ImageView iv, int width, int height,
			int radius, boolean needCrop, boolean needScale) {
		if (instance != null) {
			instance.setImage(url, lv, iv,
					null, width, height, radius, needCrop, needScale);
		}
	}

	/**
	 * this method : request a image, will callback when image loaded completely At UI thread
	 * 
	 * @param url
	 * @param callback
	 * @param width
	 * @param height
	 * @param radius
	 *            rounded corner
	 */
	public static void request(String url, IImageLoadCallback callback,
			int width, int height, int radius, boolean needCrop, boolean needScale) {
		if (instance != null) {
			instance.setImage(url, null, null, callback, width, height, radius,
					needCrop, needScale);
		}
	}

	/**
	 * a method with default image : render a image to an imageView At UI thread
	 * 
	 * @param url
	 * @param iv
	 * @param width
	 * @param height
	 * @param radius
	 *            rounded corner
	 * @param needCrop
	 * @param needScale
	 * @param defaultImageResId
	 */
	public static void render(String url, ImageView iv, int width, int height,
			int radius, boolean needCrop, boolean needScale, int defaultImageResId) {
		if (instance != null) {
			if (iv != null) {
				// The placeholder is shown first and stays if loading fails.
				iv.setImageResource(defaultImageResId);
			}
			instance.setImage(url, null, iv,
					null, width, height, radius, needCrop, needScale);
		}
	}

	/**
	 * a method with default image : render a image to an imageView At UI thread
	 * 
	 * @param url
	 * @param iv
	 * @param width
	 * @param height
	 * @param radius
	 *            rounded corner
	 * @param needCrop
	 * @param needScale
	 * @param defaultImageResId
	 */
	public static void render(String url, ListView lv, ImageView iv, int width, int height,
			int radius, boolean needCrop, boolean needScale, int defaultImageResId) {
		if (instance != null) {
			if (iv != null) {
				iv.setImageResource(defaultImageResId);
			}
			instance.setImage(url, lv, iv,
					null, width, height, radius, needCrop, needScale);
		}
	}

	/**
	 * a method with default image : request a image, will callback when image
	 * loaded completely At UI thread
	 * 
	 * @param url
	 * @param callback
	 * @param width
	 * @param height
	 * @param radius
	 *            rounded corner
	 * @param needCrop
	 * @param needScale
	 * @param defaultImageResId
	 */
	public static void request(String url, IImageLoadCallback callback,
			int width, int height, int radius, boolean needCrop,
			boolean needScale, int defaultImageResId) {
		if (instance != null) {
			instance.setImage(url, null, null, callback, width, height, radius,
					needCrop, needScale);
		}
	}

	/**
	 * Evict the memory cache
	 * 
	 */
	public void clear() {

		// Nothing happens on an empty cache, and the receiver stays registered.
		if (mCache != null && !mCache.isEmpty()) {
			LogUtil.d(TAG, mCache.toString());

			mCache.evictAll();
			unRegisterOutOfMemoryBroadcastReceiver();

		}
	}

	/**
	 * Clear cache.
	 * 
	 */
	public static void finish() {
		if (instance != null) {
			instance.clear();
		}
	}

	private void setImage(final String url, final ListView lv,
			final ImageView view, final IImageLoadCallback callback, int width,
			int height, int radius, boolean needCrop, boolean needScale) {
		// Without a view or a callback there is nothing to deliver to, and no key or file name can
		// be built from an empty URL.
		if ((view == null && callback == null) || TextUtil.isEmpty(url)) {
			return;
		}

		Log.d("ly_debug_player_online_net",
				"OnlineImageManager setImage() all things is ok  will download from the web");

		// The key is built from the raw sizes. When one size is 0 it differs from the key load()
		// caches under, because load() fills in the zero size first.
		final String digest = getDigest(url, width, height, radius, needCrop,
				needScale);
		final String digestWithTime = digest
				+ Long.toString(System.currentTimeMillis());

		if (view != null) {
			// The view tag holds the per-request key, so a later request on the same view replaces
			// it.
			view.setTag(digestWithTime);
		}
		
		// With no caller callback, the default one renders into the list view when one is given,
		// otherwise into the image view.
		callbacks
		.put(digestWithTime, (null == callback) ? getCallback(lv != null ? lv : view,
						digestWithTime) : callback);

		final int w = width;
		final int h = height;
		final int r = radius;
		final boolean needC = needCrop;
		final boolean needS = needScale;

		Job job = new Job() {

			@Override
			public void run() {
				String filepath = getFilePath(url);
				Image img = load(url, w, h, r, needC, needS, filepath);
				onImageLoad(img, filepath);
			}

			@Override
			public int getMaxTime() {
				return 10 * 1000;
			}

			@Override
			public void onTimeOut() {
				// A timed-out job still posts a message, so the pending callback is removed. That
				// callback gets a null image.
				onImageLoad(null, null);
			}

			private void onImageLoad(Image image, String filepath) {
				if (image != null) {
					LogUtil.d(Job.class.getSimpleName(), "onImageLoad image "
							+ image + " loaded, digest : " + image.getDigest());
				}
				Log.d("ly_debug_player_online_net",
						"OnlineImageManager setImage() : onImageLoad()");

				// run() executes on a pool thread, so results go through the handler instead of
				// being delivered here.
				Message msg = handler.obtainMessage();
				Bundle bundle = msg.getData();
				bundle.putString(URL, url);
				bundle.putString("filepath", filepath);
				bundle.putString(IMAGE_DIGEST, digestWithTime);
				bundle.putParcelable(IMAGE, image);
				handler.sendMessage(msg);

			}
		};
		
		ImageThreadPool.submits(job);
	}

	/**
	 * clear the cache directory
	 * 
	 */
	public void clearCache() {
		FileUtil.clearDir(sCacheDir);
	}

	/**
	 * Get the digest of the url and the parameters. Note that: we use a digest
	 * to identify a image. If URL and other parameters are same ,MD5 digest
	 * will be the same
	 * 
	 * @param url
	 * @param width
	 * @param height
	 * @param radius
	 *            rounded corner
	 * @param needCrop
	 * @param needScale
	 * @return
	 */
	private String getDigest(String url, int width, int height, int radius,
			boolean needCrop, boolean needScale) {
		if (TextUtil.isEmpty(url)) {
			return null;
		} else {
			StringBuilder sb = new StringBuilder();
			// For a URL u, 100 by 100, radius 0, crop on and scale off, the hashed text is
			// "u-100-100-0-true-false". Any change in size or options gives a different key.
			sb.append(url)
					.append(SEPARATOR)
					.append(String.valueOf(width))
					.append(SEPARATOR)
					.append(String.valueOf(height))
					.append(SEPARATOR)
					.append(String.valueOf(radius))
					.append(SEPARATOR)
					.append(String.valueOf(needCrop))
					.append(SEPARATOR)
					.append(String.valueOf(needScale));
			return MD5Util.encode(sb.toString());
		}
	}

	protected IImageLoadCallback getCallback(final View view, final String tag) {
		return new IImageLoadCallback() {

			@Override
			public void onLoad(String url, Image image, String filepath) {
				if (view != null && image != null) {
					if (view instanceof ImageView) {
						ImageView iv = (ImageView) view;
						image.renderTo(iv, R.id.img_tag);
					}

					if (view instanceof ListView) {
						ListView lv = (ListView) view;
						image.renderToListView(lv, tag, R.id.img_tag);
					}

				}
			}

		};
	}

	/**
	 * this method loads the specified image to cache. if not exists, try to
	 * download
	 * 
	 * @param url
	 * @param width
	 * @param height
	 * @param radius
	 *            rounded corner
	 * @param needCrop
	 * @param needScale
	 * @param filepath
	 * @return
	 */
	private Image load(String url, int width, int height, int radius,
			boolean needCrop, boolean needScale, String filepath) {
		if (TextUtil.isEmpty(url)) {
			return null;
		}

		// A zero size takes the other one, so 0 by 120 becomes 120 by 120. When both are zero they
		// stay zero.
		if (width == 0) {
			width = height;
		}
		if (height == 0) {
			height = width;
		}

		String digest = getDigest(url, width, height, radius, needCrop,
				needScale);
		Image img = null;
		SoftReference<Image> ref = mCache.get(digest);
		if (ref != null) {
			img = ref.get();
		}
		if (img == null) {
			LogUtil.d(TAG, "image not found in cache : " + digest);
		}

		if (img != null) {
			LogUtil.d(TAG, "load from memory : " + digest);
			LogUtil.d(TAG, "mImages.size() : " + mCache.size());
			if (!img.isRecycled()) {
				return img;
			} else {
				// A recycled bitmap cannot be drawn, so the stale entry is dropped and the image
				// is rebuilt from disk or the network.
				mCache.remove(digest);
				LogUtil.d(TAG, "img recycled! digest: " + digest);
			}
		}
		// if the cache dir is unavailable, the downloaded file is only temporary
		boolean available = FileUtil.checkDir(sCacheDir);

		// The disk file is tried first. A missing or undecodable file falls through to the
		// download.
		Bitmap bitmap = ImageUtil.revise(filepath, width, height, radius,
				needCrop, needScale);
		if (bitmap != null) {
			LogUtil.d(TAG, "load from file : " + digest + " filepath : "
					+ filepath);
		}
		// load a file which might not exists yet
		if (bitmap == null) {
			try {
				LogUtil.d(TAG, "load from net : " + digest);
				download(url, filepath);
				bitmap = ImageUtil.revise(filepath, width, height, radius,
						needCrop, needScale);
				// Without a usable cache directory the file was written under a random name, so it
				// is deleted once decoded.
				if (!available) {
					FileUtil.deleteFile(filepath);
				}
			} catch (Exception e) {
				LogUtil.d(TAG, "load() Exception : " + e.getMessage());
			}
		}

		if (bitmap == null) {
			return null;
		}

		img = Image.create(bitmap, digest);
		put(img);

		return img;
	}

	/**
	 * put image into cache
	 * 
	 * @param img
	 */
	private void put(Image img) {
		if (img != null && mCache != null
				&& !TextUtil.isEmpty(img.getDigest())) {
			LogUtil.d(TAG, "put into cache digest : " + img.getDigest());
			mCache.put(img.getDigest(), new SoftReference<Image>(img));
		}
	}

	/**
	 * download image
	 * 
	 * @param url
	 * @param filepath
	 */
	private String download(String url, String filepath)
			throws MalformedURLException, IOException {
		String imgFilePath = null;
		if (!TextUtil.isEmpty(url)) {
			long rawLength = 0;
			 // The content length is passed to the save step. It stays 0 when no response comes
			 // back.
			 HttpResponse htpRes = NetClient.getResponseFromUrl(url);
             if (htpRes != null) {
                 rawLength = htpRes.getEntity().getContentLength();
             }
			LogUtil.d(TAG, "download url:" + url + ",filepath:" + filepath + " rawLength: " + rawLength);

			InputStream is;
			try {
				is = NetClient.getStreamFromUrl(mContext, url,
						"image");
				imgFilePath = Utils.saveDownloadFile(filepath, is, rawLength);
			} catch (MIMEException e) {
				e.printStackTrace();
			}
		}
		return imgFilePath;
	}

	/**
	 * get the file path of a url which exists or will exit
	 * 
	 * @param url
	 * @return
	 */
	private String getFilePath(String url) {
		boolean available = FileUtil.checkDir(sCacheDir);
		// The file name depends only on the URL and the postfix, so all sizes of one URL share one
		// file. Resizing happens at decode time.
		String filepath = sCacheDir + File.separator
				+ ImageUtil.getImageNameFromUrl(url, mPostfix) + mPostfix;
		if (!available) {
			// When the directory check fails, each download gets its own random name under the
			// default directory.
			filepath = CACHE_DIR + File.separator + UUID.randomUUID();
		}
		return filepath;
	}

	private void registerOutOfMemoryBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter(ACTION_OOM_OCCURRED);
		mOutOfMemoryBroadcastReceiver = new OutOfMemoryBroadcastReceiver();
		this.mContext.registerReceiver(mOutOfMemoryBroadcastReceiver,
				intentFilter);
		LogUtil.d(TAG, "registerOutOfMemoryBroadcastReceiver ");
	}

	private void unRegisterOutOfMemoryBroadcastReceiver() {
		if (mOutOfMemoryBroadcastReceiver != null) {
			this.mContext.unregisterReceiver(mOutOfMemoryBroadcastReceiver);
			mOutOfMemoryBroadcastReceiver = null;
		}
		LogUtil.d(TAG, "unRegisterOutOfMemoryBroadcastReceiver ");
	}

	class OutOfMemoryBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context paramContext, Intent paramIntent) {
			LogUtil.d(TAG, "OutOfMemoryBroadcastReceiver :onReceive");
			if (mCache != null) {
				// An out-of-memory broadcast only trims the memory cache. Files on disk are kept.
				mCache.trim();
			}
		}
	}
}
