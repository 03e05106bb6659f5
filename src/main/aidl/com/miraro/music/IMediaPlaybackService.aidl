package com.miraro.music;

interface IMediaPlaybackService
{
    boolean isPlaying();
    boolean isInitialized();
    void play();
    void pause();
    void next();
    void prev();
    void playList(in long [] list, int position);
    long duration();
    long position();
    long seek(long pos);
    int getCachePercent();
    long getAudioId();
    String getTrackName();
    String getArtistName();
    String getPath();
    long [] getPlayingList();
    int getQueuePosition();
    void setQueuePosition(int index);
    int getRepeatMode();
    void setRepeatMode(int mode);
    boolean isOnline();
    boolean getIsPureOnline();
    void setIsPureOnline(boolean isPureOnline);
    String getPlayingListID();
    void setPlayingListID(String id);
    boolean isLove();
    void setLove(boolean love);
    void setShake(boolean on);
}
