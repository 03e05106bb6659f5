/*
 * Adapts the Baidu online-data artist API to the CoolArtistManager interface.
 * getHotArtistListAsync stores the caller's listener and asks the Baidu engine for hot artists
 * from start with the given size, passing this object as the callback. onGetHotArtistList then
 * logs each returned artist, maps it to a CoolArtist and calls the stored listener.
 */
package com.miraro.music.sdk.manager.impl.baidu;

import android.content.Context;

import com.baidu.music.model.AlbumList;
import com.baidu.music.model.Artist;
import com.baidu.music.model.ArtistList;
import com.baidu.music.model.MusicList;
import com.baidu.music.onlinedata.ArtistManager;
import com.baidu.music.onlinedata.OnlineManagerEngine;
import com.miraro.music.sdk.manager.CoolArtistManager;
import com.miraro.music.sdk.manager.listener.CoolArtistListener;
import com.miraro.music.sdk.model.CoolArtist;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;

import java.util.List;

/**
 * 百度音乐账号SDK引擎封装
 */
public class BaiduArtistManager extends CoolArtistManager implements ArtistManager.ArtistListener {

    private final static String TAG = LogHelper.__FILE__();
	
    private Context mContext;
    /**
     * Set by each getHotArtistListAsync call and read when the callback arrives, so a second
     * request before the first answer replaces the listener for both.
     */
    private CoolArtistListener mCoolArtistListener;
	
	public BaiduArtistManager(Context context){
		this.mContext = context;
	}
	
	public void getHotArtistListAsync(int start, int size, CoolArtistListener cl) {
		CoolLog.d(TAG, "Enter getHotArtistListAsync");
		this.mCoolArtistListener = cl;
		// With a null context nothing is requested, so no callback and no listener call follows.
		if (mContext != null) {
		OnlineManagerEngine.getInstance(mContext).getArtistManager(mContext).getHotArtistListAsync(mContext, start, size, this);	
		}
	}
	
	@Override
	public void onGetHotArtistList(ArtistList artistHot) {
		CoolLog.d(TAG, "Enter onGetHotArtistList,data come in... ");
		// A null list or null item list skips conversion, but the listener call below still runs.
		if (artistHot != null && artistHot.mItems != null) {
			List<Artist> artists = artistHot.mItems;
			int i;
			int count = artists.size();
			CoolLog.d(TAG, "!!!!!!!!!!!artists size:" + count);
			for (i = 0; i < count; i++) {
				CoolLog.d(TAG, "onLine_artist_hot hot_artist:"+ artists.get(i).mName);
				toCoolArtist(artists.get(i));
			}
		}
		mCoolArtistListener.onGetHotArtistList(null);
	}
	
	/**
	 * Copies uid, name, album count, area and artist id; a null input yields a new CoolArtist with
	 * no setters called.
	 */
	private CoolArtist toCoolArtist(Artist baiduArtist) {
		CoolArtist coolArtist = new CoolArtist();
		if (baiduArtist != null) {
			coolArtist.setUid(baiduArtist.mUid);
			coolArtist.setName(baiduArtist.mName);
 			coolArtist.setAlbumCount(baiduArtist.mAlbumCount);
			coolArtist.setArea(baiduArtist.mArea);
 			coolArtist.setArtistId(baiduArtist.mArtistId);
		}
		
		return coolArtist;
	}
	
	@Override
	public void onGetArtist(Artist artist) {

	}

	@Override
	public void onGetArtistAlbumList(AlbumList albumList) {

	}

	@Override
	public void onGetArtistMusicList(MusicList musicList) {

	}

}
