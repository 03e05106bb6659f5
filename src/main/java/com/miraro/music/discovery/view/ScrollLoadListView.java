package com.miraro.music.discovery.view;

import android.content.Context;
import android.util.AttributeSet;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

/**
 * Result list that reports reaching its top and bottom (LoadListView) and can hold back image
 * loading while it scrolls.
 */
public class ScrollLoadListView extends LoadListView {

    public ScrollLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Pauses the image loader while the list is dragged or flung and resumes it when it stops.
     */
    public void setPauseOnScrollListener() {
        setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }
}
