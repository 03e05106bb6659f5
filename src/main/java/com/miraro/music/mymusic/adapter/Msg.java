/*
 * Carries one playlist's image view, id and, once looked up, its image url between the two stages
 * of PlaylistAdapter's handler; the two-argument constructor leaves url null.
 */
package com.miraro.music.mymusic.adapter;

import com.miraro.music.common.view.RoundedImageView;

class Msg {
	RoundedImageView playlist_image;
	String url;
	String id;
	public Msg(RoundedImageView playlist_image,String url,String id) {
		super();
		this.playlist_image = playlist_image;
		this.url = url;
		this.id = id;
	}
	public Msg(RoundedImageView playlist_image, String id) {
		super();
		this.playlist_image = playlist_image;
		this.id = id;
	}
	@Override
	public String toString() {
		return "Msg [playlist_image=" + playlist_image + ", url=" + url + ", id=" + id + "]";
	}
}
