/*
 * Process-wide holder of the selected online music SDK version, which starts as Baidu and decides
 * both the artist manager built here and the Auth built by CoolAuthFactory.
 */
package com.miraro.music.sdk.engine;

import android.content.Context;

import com.miraro.music.sdk.common.Constants;
import com.miraro.music.sdk.manager.CoolArtistManager;
import com.miraro.music.sdk.manager.impl.atmd.AtmdArtistManager;
import com.miraro.music.sdk.manager.impl.baidu.BaiduArtistManager;
import com.miraro.music.sdk.manager.impl.xiami.XiaMiArtistManager;
import com.miraro.music.utils.LogHelper;

public class CoolOnlineManagerEngine  {


    private final static String TAG = LogHelper.__FILE__();

    public Context mContext;


    private static CoolOnlineManagerEngine mCoolOnlineManagerEngine = null;
    private static String mSdkVersion = Constants.BAIDU;


    /**
     * Creates the single instance on the first call and returns that same one afterwards.
     */
    public static CoolOnlineManagerEngine getEngine() {
        if(mCoolOnlineManagerEngine  == null) {
            mCoolOnlineManagerEngine = new CoolOnlineManagerEngine();
        }
        return mCoolOnlineManagerEngine;
    }
    
    public CoolArtistManager getCoolArtistManager(Context context){
    	if(context != null){
	    	// Matches versions in the same order as CoolAuthFactory, but an unknown version or a
	    	// null context falls back to the base manager, whose hot-artist call does nothing.
	    	return CoolOnlineManagerEngine.getSDKVersion().equals(Constants.BAIDU)
					? new BaiduArtistManager(context)
					: CoolOnlineManagerEngine.getSDKVersion().equals(Constants.ATMD)
					? new AtmdArtistManager()
					: CoolOnlineManagerEngine.getSDKVersion().equals(Constants.XIAMI)
					? new XiaMiArtistManager()
					: new CoolArtistManager();
    	}
    	return new CoolArtistManager();
    	
    }
    
    
    public static String getSDKVersion(){
    	return mSdkVersion;
    }
    
    /**
     * Although an instance method, it writes the static field, so every later getSDKVersion caller
     * sees the new value.
     */
    public void setSDKVersion(String sdkVersion){
    	mSdkVersion = sdkVersion;
    }


}
