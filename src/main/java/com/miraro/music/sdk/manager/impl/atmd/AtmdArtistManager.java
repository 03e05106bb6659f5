/*
 * Atmd artist manager that receives Baidu ArtistManager callbacks but does nothing with them. Its
 * two-argument getHotArtistListAsync overloads rather than overrides the base three-argument
 * method, so calls made through a CoolArtistManager reference with a listener reach the empty base
 * version.
 */
package com.miraro.music.sdk.manager.impl.atmd;

import android.content.Context;

import com.baidu.music.model.AlbumList;
import com.baidu.music.model.Artist;
import com.baidu.music.model.ArtistList;
import com.baidu.music.model.MusicList;
import com.baidu.music.onlinedata.ArtistManager;
import com.miraro.music.sdk.manager.CoolArtistManager;

public class AtmdArtistManager extends CoolArtistManager implements ArtistManager.ArtistListener{
		
    private Context mContext;

	public void getHotArtistListAsync(int start, int size) {
		
		return;
	}

	@Override
	public void onGetHotArtistList(ArtistList artistHot) {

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
