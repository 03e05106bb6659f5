package com.miraro.music.discovery.lyric;

/**
 * One timed line of an LRC lyric. Rows sort by start time; LyricParser sets the index (position
 * after sorting) and the total time (start time of the next row, 0 for the last row).
 */
public class LrcRow implements Comparable<LrcRow> {

    private int mTime;
    private int mIndex;
    private int mTotalTime;
    private String mContent;

    public LrcRow(int time) {
        mTime = time;
    }

    public int getTime() {
        return mTime;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public int getTotalTime() {
        return mTotalTime;
    }

    public void setTotalTime(int totalTime) {
        mTotalTime = totalTime;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    @Override
    public int compareTo(LrcRow another) {
        return mTime < another.mTime ? -1 : (mTime == another.mTime ? 0 : 1);
    }

    @Override
    public String toString() {
        return "[" + mTime + "]" + mContent;
    }
}
