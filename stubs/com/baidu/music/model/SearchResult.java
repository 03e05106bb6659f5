// Stand-in for the online music SDK: a page of songs matching a query, with the artist and album the query names best.
package com.baidu.music.model;

public class SearchResult extends ItemList<Music> {

    public String mQuery;
    /** Total matches over all pages. */
    public String mCount;
    public Artist mArtist;
    public Album mAlbum;
}
