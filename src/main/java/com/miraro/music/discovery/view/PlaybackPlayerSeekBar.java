/*
 * A SeekBar subclass adding no behaviour, only the Context and AttributeSet constructor for layout
 * inflation.
 */
package com.miraro.music.discovery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class PlaybackPlayerSeekBar extends SeekBar {

    public PlaybackPlayerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
