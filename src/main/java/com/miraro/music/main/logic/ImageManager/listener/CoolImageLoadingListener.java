package com.miraro.music.main.logic.ImageManager.listener;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Callback of BasicImageManager.loadImage: the image loader's loading events.
 */
public interface CoolImageLoadingListener extends ImageLoadingListener {
}
