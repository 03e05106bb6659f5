package com.miraro.music.player;

/**
 * An inclusive [begin, end] window of a play list, as PlayUtils.getSegment computes it. Both ends
 * start at -1; the window is usable only once both are set and begin does not pass end.
 */
public class ListSegment {
	private int begin = -1;
	private int end = -1;

	public int getBegin() {
		return begin;
	}

	public void setBegin(int begin) {
		this.begin = begin;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public boolean isOk() {
		return begin >= 0 && end >= begin;
	}
}
