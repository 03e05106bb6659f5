package com.miraro.music.onlinemusic.entity;

/**
 * One banner entry: its picture, the id it opens (album or topic code) and the focus item type
 * (1 artist, 2 album, 3 topic).
 */
public class MusicCommonBean {
    private String title;
    private String pictureurl;
    private String code;
    private int focusItemType;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPictureurl() {
        return pictureurl;
    }

    public void setPictureurl(String pictureurl) {
        this.pictureurl = pictureurl;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getFocusItemType() {
        return focusItemType;
    }

    public void setFocusItemType(int focusItemType) {
        this.focusItemType = focusItemType;
    }
}
