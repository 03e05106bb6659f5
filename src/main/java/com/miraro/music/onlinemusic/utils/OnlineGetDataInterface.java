/*
 * Callback: one method signals that lists are ready; another receives a RadioList.
 */
package com.miraro.music.onlinemusic.utils;

import com.baidu.music.model.RadioList;

public interface OnlineGetDataInterface {
    public void onGetDataList();
    public void testInterface(RadioList radioList);
}
