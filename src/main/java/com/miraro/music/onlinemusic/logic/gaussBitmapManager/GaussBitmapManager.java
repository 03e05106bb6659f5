/*
 * Keeps a process-wide cache of blurred background bitmaps keyed by URL, plus the URL of the
 * current background. Callers store bitmaps with putbkImages, mark one as current with
 * setCurrentUrl, and getCurrentbkImage returns it. When no current URL is set or its bitmap is
 * missing, getCurrentbkImage decodes the bundled default drawable instead. The map and the current
 * URL are static, so every caller of getInstance shares them.
 */
package com.miraro.music.onlinemusic.logic.gaussBitmapManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.miraro.music.R;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;

import java.util.HashMap;

public class GaussBitmapManager {
	private static final String TAG = LogHelper.__FILE__();
	/**
	 * Sentinel meaning no current background; getCurrentbkImage treats it like null and returns
	 * the default image.
	 */
	public static String INVALID = "ivalid_current_url";	
	private static GaussBitmapManager mGaussBitmapManager = null;
	private static String mCurrentbkUrl = INVALID;
	/**
	 * Static and private, and nothing in this class removes entries, so a stored bitmap stays
	 * cached for the life of the process.
	 */
	private static HashMap<String, Bitmap> mBlurImageHashMap = new HashMap<String, Bitmap>();
	/**
	 * Creates the single instance lazily on the first call; the constructor argument is not
	 * stored.
	 */
	public static GaussBitmapManager getInstance(){
		if (mGaussBitmapManager == null){
			mGaussBitmapManager = new GaussBitmapManager(5);
			return mGaussBitmapManager;
		}else{
			return mGaussBitmapManager;
		}
	}
	
	private GaussBitmapManager(int size){
		CoolLog.d(TAG,"Enter GaussBitmapManager");
	}
	
	public boolean containsImages(String url){
		return mBlurImageHashMap.containsKey(url);
	}
	
	public void putbkImages(String url,Bitmap bmp){
		if(mBlurImageHashMap != null){ 
			mBlurImageHashMap.put(url, bmp); 
		}
	}
	
	public Bitmap getbkImages(String url){
		Bitmap bmp = null;		
		if(mBlurImageHashMap != null){ 
			bmp = mBlurImageHashMap.get(url); 
		}else {
			CoolLog.e(TAG,"getbkImages:url is null");
		}
		return bmp;
	}
	
	public Bitmap getDefaultbkImage(Context context){
		Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.mmmusic_gauss_default_red);	
		return defaultBitmap;	
	}
	
	/**
	 * Example: after setCurrentUrl(u) without a matching putbkImages(u, ...), the lookup yields
	 * null, so the default drawable is decoded and returned as a new bitmap on each call.
	 */
	public Bitmap getCurrentbkImage(Context context){
		if((mBlurImageHashMap != null) && (mCurrentbkUrl != null) && (!mCurrentbkUrl.equals(INVALID))){
			Bitmap currentBitmap = mBlurImageHashMap.get(mCurrentbkUrl);
			if(currentBitmap != null){
				return currentBitmap;
			}
		}
		Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.mmmusic_gauss_default_red);	
		return defaultBitmap;
	}
	
	public void setCurrentUrl(String currentUrl){
		mCurrentbkUrl = currentUrl;
	}
	
	public String getCurrentUrl(){
		return mCurrentbkUrl;		
	}
}
