// Stand-in for the online music SDK: an artist.
package com.baidu.music.model;

import java.io.Serializable;

public class Artist implements Serializable {

    public String mArtistId;
    public String mUid;
    public String mName;
    /** 1 Chinese, 3 Western, 4 Korean, 5 Japanese. */
    public String mArea;
    /** 1 male, 2 female, 3 group, 4 other. */
    public String mSex;
    public String mCountry;
    public String mCompany;
    public String mAlbumCount;
    public String mMusicCount;
    public String mBirthday;
    public String mConstellation;
    public String mIntro;
    public String mHeight;
    public String mWeight;
    public String mBloodType;
    public String mAvatarMini;
    public String mAvatarSmall;
    public String mAvatarMiddle;
    public String mAvatarBig;
    public String mPic1000;
}
