/*
 * Declares three no-argument callbacks, one each for the down, up and cancel stages of an action.
 */
package com.miraro.music.common.event;

public interface CoolEventListener {
    
    void onActionDownEvent();
    
    void onActionUpEvent();

    void onActionCancelEvent();
}
