/*
 * Holds one artist's profile as a mutable bean of string fields. Each field has a getter that
 * returns it as stored and a setter that replaces it, with no validation, trimming or conversion,
 * so any field not yet set reads as null.
 */
package com.miraro.music.sdk.model;

/**
 * No constructor is declared, so the default no-argument one leaves every field null and callers
 * fill it through the setters.
 */
public class CoolArtist {
    /**
     * Three separate identifiers are kept, and nothing here links mUid to mArtistId or checks that
     * either is set.
     */
    private String mUid;        // artist uid
    private String mName;        // artist name
    private String mArtistId;        // artist id
    private String mArea;
    private String mCountry;
    /**
     * The four avatar fields are independent, so setting one size does not fill the others.
     */
    private String mAvatarBig;        // big avatar
    private String mAvatarMiddle;        // middle avatar
    private String mAvatarSmall;        // small avatar
    private String mAvatarMini;        //mini avatar
    private String mCompany;
    /**
     * Counts are stored as text, so a caller that needs a number must parse it and handle null or
     * non-numeric values itself.
     */
    private String mAlbumCount;
    private String mMusicCount;
    /**
     * Birthday, height and weight are also raw strings, with no format enforced here.
     */
    private String mBirthday;
    private String mConstellation; 
    private String mIntro;
    private String mHeight;
    private String mWeight;
    private String mBloodType;
    private String mPic1000;


	public String getUid() {
		return mUid;
	}
	/**
	 * Each setter parameter has the same name as its field, so the this. prefix is what makes the
	 * assignment reach the field.
	 */
	public void setUid(String mUid) {
		this.mUid = mUid;
	}
	public String getName() {
		return mName;
	}
	public void setName(String mName) {
		this.mName = mName;
	}
	public String getArtistId() {
		return mArtistId;
	}
	public void setArtistId(String mArtistId) {
		this.mArtistId = mArtistId;
	}
	public String getArea() {
		return mArea;
	}
	public void setArea(String mArea) {
		this.mArea = mArea;
	}
	public String getCountry() {
		return mCountry;
	}
	public void setCountry(String mCountry) {
		this.mCountry = mCountry;
	}
	public String getAvatarBig() {
		return mAvatarBig;
	}
	public void setAvatarBig(String mAvatarBig) {
		this.mAvatarBig = mAvatarBig;
	}
	public String getAvatarMiddle() {
		return mAvatarMiddle;
	}
	public void setAvatarMiddle(String mAvatarMiddle) {
		this.mAvatarMiddle = mAvatarMiddle;
	}
	public String getAvatarSmall() {
		return mAvatarSmall;
	}
	public void setAvatarSmall(String mAvatarSmall) {
		this.mAvatarSmall = mAvatarSmall;
	}
	public String getAvatarMini() {
		return mAvatarMini;
	}
	public void setAvatarMini(String mAvatarMini) {
		this.mAvatarMini = mAvatarMini;
	}
	public String getCompany() {
		return mCompany;
	}
	public void setCompany(String mCompany) {
		this.mCompany = mCompany;
	}
	public String getAlbumCount() {
		return mAlbumCount;
	}
	public void setAlbumCount(String mAlbumCount) {
		this.mAlbumCount = mAlbumCount;
	}
	public String getMusicCount() {
		return mMusicCount;
	}
	public void setMusicCount(String mMusicCount) {
		this.mMusicCount = mMusicCount;
	}
	public String getBirthday() {
		return mBirthday;
	}
	public void setBirthday(String mBirthday) {
		this.mBirthday = mBirthday;
	}
	public String getConstellation() {
		return mConstellation;
	}
	public void setConstellation(String mConstellation) {
		this.mConstellation = mConstellation;
	}
	public String getIntro() {
		return mIntro;
	}
	public void setIntro(String mIntro) {
		this.mIntro = mIntro;
	}
	public String getHeight() {
		return mHeight;
	}
	public void setHeight(String mHeight) {
		this.mHeight = mHeight;
	}
	public String getWeight() {
		return mWeight;
	}
	public void setWeight(String mWeight) {
		this.mWeight = mWeight;
	}
	public String getBloodType() {
		return mBloodType;
	}
	public void setBloodType(String mBloodType) {
		this.mBloodType = mBloodType;
	}
	public String getPic1000() {
		return mPic1000;
	}
	public void setPic1000(String mPic1000) {
		this.mPic1000 = mPic1000;
	}


}
