package com.miraro.music.sdk.manager;

import com.miraro.music.sdk.manager.listener.CoolArtistListener;

public class CoolArtistManager implements manager {
	
	/**
	 * Fallback for unknown versions or a null context; cl is never called.
	 */
	public void getHotArtistListAsync(int start, int size, CoolArtistListener cl) {
		//default null to avoid null pointer
	}
	
}
