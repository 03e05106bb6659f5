/*
 * Plain holder: the getter returns whatever MusicCommonBean was last set, and null until the
 * setter is called.
 */
package com.miraro.music.onlinemusic.entity;

/**
 * One page of the banner carousel.
 */
public class RecommendBean {
    private MusicCommonBean musiccommonbean;

    public MusicCommonBean getMusiccommonbean() {
        return musiccommonbean;
    }

    public void setMusiccommonbean(MusicCommonBean musiccommonbean) {
        this.musiccommonbean = musiccommonbean;
    }
}
