/*
 * Adds an mId field to the library's Artist model and defines when two artists match. The copy
 * constructor takes over the fields of an existing Artist, and equals compares the artist id,
 * falling back to the name when the other artist's id is empty, "0" or "-1".
 */
package com.miraro.music.discovery.common;

import android.text.TextUtils;

import com.baidu.music.model.Artist;

public class CPArtist extends Artist {
    private static final long serialVersionUID = 3501374059490213602L;

    public String mId;

    public CPArtist() {
    }

    /**
     * Copies field by field, leaving mId null.
     */
    public CPArtist(Artist artist) {
        this.mUid = artist.mUid;
        this.mName = artist.mName;
        this.mArtistId = artist.mArtistId;
        this.mArea = artist.mArea;
        this.mCountry = artist.mCountry;
        this.mAvatarBig = artist.mAvatarBig;
        this.mAvatarMiddle = artist.mAvatarMiddle;
        this.mAvatarSmall = artist.mAvatarSmall;
        this.mAvatarMini = artist.mAvatarMini;
        this.mCompany = artist.mCompany;
        this.mAlbumCount = artist.mAlbumCount;
        this.mMusicCount = artist.mMusicCount;
        this.mBirthday = artist.mBirthday;
        this.mConstellation = artist.mConstellation;
        this.mIntro = artist.mIntro;
        this.mHeight = artist.mHeight;
        this.mWeight = artist.mWeight;
        this.mBloodType = artist.mBloodType;
        this.mPic1000 = artist.mPic1000;
    }

    @Override
    public boolean equals(Object o) {
        boolean ret = false;
        if (o == null) {
            return ret;
        }
        if (o instanceof Artist) {
            // Only the argument's id chooses the branch: an argument with id "-1" and name "blue"
            // matches this artist named "Blue" whatever its own id, while an argument with id "17"
            // matches only an own id of "17".
            Artist a = (Artist) o;
            if (TextUtils.isEmpty(a.mArtistId) || a.mArtistId.equals("0")
                    || a.mArtistId.equals("-1")) {
                if (!TextUtils.isEmpty(a.mName)) {
                    ret = a.mName.equalsIgnoreCase("" + mName);
                }
            } else {
                ret = a.mArtistId.equalsIgnoreCase("" + mArtistId);
            }
        } else {
            // Objects that are not an Artist fall back to the inherited equals.
            ret = super.equals(o);
        }
        return ret;
    }
}
