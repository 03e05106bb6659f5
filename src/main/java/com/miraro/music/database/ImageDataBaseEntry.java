/*
 * Holds one serializable image record: a name or numeric name ID, an artist flag, a source, a size
 * type, a picture URL with a validity flag, and a last-modified time. Every constructor passes its
 * arguments to the five-argument one and fills in the key it was not given with defaultName or
 * defaultID. isValid rejects records with no source or type, or with neither key set. equals
 * relies on isValid and compares case-insensitively.
 */
package com.miraro.music.database;

import android.text.TextUtils;

import java.io.Serializable;

public class ImageDataBaseEntry implements Serializable {

	private static final long serialVersionUID = -8010954050804529428L;

	/**
	 * Sentinel values for "no name" and "no ID". isValid treats a record that has both sentinels
	 * as having no identity.
	 */
	public static final String defaultName = "UnknowName";
	public static final long defaultID = -1;

    public static final String BAIDU_SOURCE = "baidu";
    public static final String COOLYUN_SOURCE = "coolyun";
    public static final String ATMD_SOURCE = "atmd";

    public static final String SMALL_TYPE = "small";
    public static final String MIDDLE_TYPE = "middle";
    public static final String BIG_TYPE = "big";

	// 数据库,主键
	public long ID;

	// 所属名字
	public String mName;

	// 所属ID
	public long mNameID;

	// 是否为艺术家图片
	public boolean mIsArtist;

	// 下载图片的URL
	public String mPicUrl;

	// 图片URL是否有效
	public boolean mPicUrlValid;

	// 图片来源
	public String mSource;

	// Image 大小等属性
	public String mType;

	// 最近一次修改时间
	public long mLastModifyTime;

	/**
	 * Name-only constructor: mNameID becomes defaultID and mIsArtist becomes true.
	 */
	public ImageDataBaseEntry(String name, String from, String type) {
		this(name, ImageDataBaseEntry.defaultID, from, type, true);
	}

	public ImageDataBaseEntry(long nameID, String from, String type) {
		this(ImageDataBaseEntry.defaultName, nameID, from, type, true);
	}

	public ImageDataBaseEntry(String name, String from, String type, boolean isArtist) {
		this(name, ImageDataBaseEntry.defaultID, from, type, isArtist);
	}

	public ImageDataBaseEntry(long nameID, String from, String type, boolean isArtist) {
		this(ImageDataBaseEntry.defaultName, nameID, from, type, isArtist);
	}

	/**
	 * Target of every other constructor. mPicUrlValid starts true, while mPicUrl and
	 * mLastModifyTime keep their field defaults of null and 0.
	 */
	public ImageDataBaseEntry(String name, long nameID, String from, String type, boolean isArtist) {
		mNameID = nameID;
		mSource = from;
		mType = type;
		mName = name;
		mPicUrlValid = true;
		mIsArtist = isArtist;
	}

	public String toString() {
		return "ImageData [  name: " + mName + ",mNameID:" + mNameID + ", from:" + mSource + "],mPicUrl:" + mPicUrl
		        + ",valid:" + mPicUrlValid + ",type:" + mType;
	}

	// 判断当前记录是否有效
	public boolean isValid() {
		// mName must be non-null here, because equalsIgnoreCase is called on it. An entry named
		// "unknowname" counts as unnamed, since the match ignores case.
		if (TextUtils.isEmpty(mSource) || TextUtils.isEmpty(mType)
		 || (mName.equalsIgnoreCase(ImageDataBaseEntry.defaultName) && mNameID == ImageDataBaseEntry.defaultID)) {
			return false;
		}
		return true;
	}

	/**
	 * Only the other entry's validity is checked, not this one's. Example: this is (defaultID,
	 * "Adele") and another is (5, "Adele"), with the same artist flag, source and type. The IDs
	 * differ and this name is not the default, so the names are compared and the result is true.
	 */
	public boolean equals(Object o) {
		if (o == null) {
			// A null argument is handed to Object.equals, which returns false.
			return super.equals(o);
		} else if (o instanceof ImageDataBaseEntry) {
			ImageDataBaseEntry another = (ImageDataBaseEntry) o;
			if (!another.isValid()) {
				return false;
			}

			// 1. 对比是否艺术家
			// 2. 对比来源
			// 3. 对比类型
			// 4. 对比NameID
			// 5. 对比Name
			if (mIsArtist == another.mIsArtist && mSource.equalsIgnoreCase(another.mSource)
			 && mType.equalsIgnoreCase(another.mType)) {
				// 对比ID
				if (mNameID == ImageDataBaseEntry.defaultID && another.mNameID == ImageDataBaseEntry.defaultID) {
					// ID都不存在时对比Name
					return mName.equalsIgnoreCase(another.mName);
				} else {
					// 至少一个ID存在,如果ID相同
					if (mNameID == another.mNameID) {
						return true;
					}
					// 如果ID不同,查看Name
					return !mName.equalsIgnoreCase(ImageDataBaseEntry.defaultName)
					 && mName.equalsIgnoreCase(another.mName);
				}
			}
			// o不是相等的
			return false;
		}
		// Any object that is not an ImageDataBaseEntry falls back to identity comparison.
		return super.equals(o);
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public long getmNameID() {
		return mNameID;
	}

	public void setmNameID(long mNameID) {
		this.mNameID = mNameID;
	}

	public String getmPicUrl() {
		return mPicUrl;
	}

	public void setmPicUrl(String mPicUrl) {
		this.mPicUrl = mPicUrl;
	}

	public boolean ismPicUrlValid() {
		return mPicUrlValid;
	}

	public void setmPicUrlValid(boolean mPicUrlValid) {
		this.mPicUrlValid = mPicUrlValid;
	}

	public String getmSource() {
		return mSource;
	}

	public void setmSource(String mSource) {
		this.mSource = mSource;
	}

	public String getmType() {
		return mType;
	}

	public void setmType(String mType) {
		this.mType = mType;
	}

	public boolean ismIsArtist() {
		return mIsArtist;
	}

	public void setmIsArtist(boolean mIsArtist) {
		this.mIsArtist = mIsArtist;
	}

	public long getmLastModifyTime() {
		return mLastModifyTime;
	}

	public void setmLastModifyTime(long mLastModifyTime) {
		this.mLastModifyTime = mLastModifyTime;
	}
}
