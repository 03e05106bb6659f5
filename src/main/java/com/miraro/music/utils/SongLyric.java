package com.miraro.music.utils;

import com.miraro.music.discovery.lyric.LrcRow;
import com.miraro.music.discovery.lyric.LyricParser;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The timed lines of one song's LRC file, keyed by start time in milliseconds, for the desktop
 * lyric. A line at time 0 is always present (empty when the file has none), so real lines start
 * at index 1 for files that begin later.
 */
public class SongLyric {

	private final TreeMap<Long, String> mLines = new TreeMap<Long, String>();
	private Long[] mTimes = new Long[0];
	private boolean mHasLyric = false;
	private long mCurrLineTime = 0;

	/**
	 * A null path, a missing file or a file without timed lines gives a lyric without lines.
	 */
	public SongLyric(String lrcPath) {
		List<LrcRow> rows = LyricParser.startParse(lrcPath);
		if (rows == null || rows.isEmpty()) {
			return;
		}
		mLines.put(0L, "");
		for (LrcRow row : rows) {
			mLines.put((long) row.getTime(), row.getContent());
		}
		mTimes = mLines.keySet().toArray(new Long[mLines.size()]);
		mHasLyric = true;
	}

	public boolean isHasLyric() {
		return mHasLyric;
	}

	/**
	 * True when there is at least one timed line after the leading one.
	 */
	public boolean isValid() {
		return mTimes.length > 1;
	}

	public Long[] getAllTimes() {
		return mTimes;
	}

	public String get(long time) {
		return mLines.get(time);
	}

	/**
	 * Index of the last line starting at or before time, or -1 without lines. Also records how
	 * long that line has been playing, read by getCurrLineTime.
	 */
	public int getIndexWith(long time) {
		Map.Entry<Long, String> line = mLines.floorEntry(time);
		if (line == null) {
			mCurrLineTime = 0;
			return mTimes.length == 0 ? -1 : 0;
		}
		mCurrLineTime = time - line.getKey();
		return mLines.headMap(line.getKey()).size();
	}

	public long getCurrLineTime() {
		return mCurrLineTime;
	}
}
