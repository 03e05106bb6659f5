/*
 * Wraps the music library's Album model with an extra mId field and a rule for when two albums
 * match. The copy constructor takes over an existing album's fields, and equals matches by album
 * id, or by title when the other album has no usable id.
 */
package com.miraro.music.discovery.common;

import android.text.TextUtils;

import com.baidu.music.model.Album;

public class CPAlbum extends Album {
    private static final long serialVersionUID = -3801723294321551859L;
    public String mId;

    public CPAlbum() {

    }

    /**
     * Copies field by field; mItems is assigned, so both albums share one list, and mId stays
     * null.
     */
    public CPAlbum(Album album) {
        this.mAlbumId = album.mAlbumId;
        this.mArtistUid = album.mArtistUid;
        this.mArtist = album.mArtist;
        this.mTitle = album.mTitle;
        this.mArtistId = album.mArtistId;
        this.mMusicCount = album.mMusicCount;
        this.mDescription = album.mDescription;
        this.mPublishTime = album.mPublishTime;
        this.mPicSmall = album.mPicSmall;
        this.mPicBig = album.mPicBig;
        this.mPublisher = album.mPublisher;
        this.mPic1000 = album.mPic1000;
        this.mItems = album.mItems;
    }

    @Override
    public boolean equals(Object o) {
        boolean ret = false;
        if (o == null) {
            return ret;
        }
        if (o instanceof Album) {
            Album a = (Album) o;
            // An empty id, "0" or "-1" counts as no id, so the case-insensitive title decides, and
            // an empty title as well gives false. Prefixing "" turns a null own field into the
            // text "null" rather than throwing.
            if (TextUtils.isEmpty(a.mAlbumId) || a.mAlbumId.equals("0")
                    || a.mAlbumId.equals("-1")) {
                if (!TextUtils.isEmpty(a.mTitle)) {
                    ret = a.mTitle.equalsIgnoreCase("" + mTitle);
                }
            } else {
                ret = a.mAlbumId.equalsIgnoreCase("" + mAlbumId);
            }
        } else {
            ret = super.equals(o);
        }
        return ret;
    }

}
