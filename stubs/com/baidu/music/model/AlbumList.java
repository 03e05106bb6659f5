// Stand-in for the online music SDK: a page of albums.
package com.baidu.music.model;

public class AlbumList extends ItemList<Album> {
}
