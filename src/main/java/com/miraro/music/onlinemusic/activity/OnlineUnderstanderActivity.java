/*
 * Empty activity subclass of BaseActivity that adds no behaviour of its own.
 */
package com.miraro.music.onlinemusic.activity;

import com.miraro.music.main.baseclass.BaseActivity;

public class OnlineUnderstanderActivity extends BaseActivity {
}
