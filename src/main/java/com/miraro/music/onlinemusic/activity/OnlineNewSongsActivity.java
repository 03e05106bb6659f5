/*
 * Activity with no members of its own; all behaviour comes from BaseActivity.
 */
package com.miraro.music.onlinemusic.activity;

import com.miraro.music.main.baseclass.BaseActivity;

public class OnlineNewSongsActivity extends BaseActivity {
}
