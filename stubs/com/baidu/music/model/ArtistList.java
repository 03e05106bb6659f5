// Stand-in for the online music SDK: a page of artists.
package com.baidu.music.model;

public class ArtistList extends ItemList<Artist> {
}
