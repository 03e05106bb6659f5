package com.miraro.music.sdk.manager.listener;

import com.miraro.music.sdk.model.CoolArtistList;

/**
 * Callback for hot-artist results. CoolArtistList declares no members, so only the instance itself
 * arrives.
 */
public interface CoolArtistListener {
	

	/**
	 * Called with the list of hot artists.
	 * @param oalArtistList
	 */
	public void onGetHotArtistList(CoolArtistList oalArtistList);

}
