package com.miraro.music.player;

/**
 * Receives PlayConstants codes, both CMD_ values and MSG_PLAYSTATE_CHANGED.
 */
public interface PlayComplementListener {
	
	 /**
	  * used to notify the listener that the current task has finished.
	  * @param what.
	  */
	 public void onComplete(int what);
}
