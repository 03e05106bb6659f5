// Stand-in for the online music SDK: a song.
package com.baidu.music.model;

import java.io.Serializable;

public class Music implements Serializable {

    public String mId;
    public String mTitle;
    public String mArtist;
    public String mArtistId;
    public String mUid;
    public String mAlbumId;
    public String mAlbumNo;
    public String mAlbumTitle;
    public String mLanguage;
    public String mCountry;
    public String mArea;
    public String mCompose;
    public String mLyricist;
    public String mPublishTime;
    /** Seconds. */
    public String mFileDuration;
    public String mCopyType;
    public String mVersion;
    public String mDescription;
    public String mAutoId;
    public String mUpdateDate;
    public String mIsNew;
    public String mRank;
    public String mResouceType;
    public String mRelateStatus;
    public String mLrcLink;
    public String mPicSmall;
    public String mPicBig;
    public String mPicHuge;
    public String mPicPremium;
    public String bitrate;
}
