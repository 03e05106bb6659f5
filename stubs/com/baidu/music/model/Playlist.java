// Stand-in for the online music SDK: a page of playlists.
package com.baidu.music.model;

public class Playlist extends ItemList<PlaylistItems> {
}
