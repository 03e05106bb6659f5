// Stand-in for the online music SDK: an album with its songs.
package com.baidu.music.model;

public class Album extends ItemList<Music> {

    public String mAlbumId;
    public String mTitle;
    public String mArtist;
    public String mArtistId;
    public String mArtistUid;
    public String mMusicCount;
    public String mDescription;
    public String mPublishTime;
    public String mPublisher;
    public String mPicSmall;
    public String mPicBig;
    public String mPic1000;
}
