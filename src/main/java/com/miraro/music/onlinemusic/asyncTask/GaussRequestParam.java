package com.miraro.music.onlinemusic.asyncTask;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * One blur request: the picture's url (the cache key), the bitmap to blur, the view the blurred
 * background is for, and the result once AsyncGaussTask has run.
 */
public class GaussRequestParam {
    private String url;
    private Bitmap blurBitmap;
    private ImageView blurImageView;
    private Bitmap result;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Bitmap getBlurBitmap() {
        return blurBitmap;
    }

    public void setBlurBitmap(Bitmap blurBitmap) {
        this.blurBitmap = blurBitmap;
    }

    public void setBlurImageView(ImageView blurImageView) {
        this.blurImageView = blurImageView;
    }

    public Bitmap getResult() {
        return result;
    }

    public void setResult(Bitmap result) {
        this.result = result;
    }
}
