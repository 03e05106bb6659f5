package com.miraro.music.onlinemusic.asyncTask;

import android.os.AsyncTask;

import com.miraro.music.onlinemusic.utils.JavaBlurProcess;

/**
 * Blurs the request's bitmap off the main thread and hands the request, with its result, back to
 * the listener on the main thread (null when there was nothing to blur).
 */
public class AsyncGaussTask extends AsyncTask<GaussRequestParam, Void, GaussRequestParam> {

    private static final int BLUR_RADIUS = 100;

    private ESListener mListener;

    public AsyncGaussTask(ESListener listener) {
        mListener = listener;
    }

    @Override
    protected GaussRequestParam doInBackground(GaussRequestParam... params) {
        GaussRequestParam param = params[0];
        if (param == null || param.getBlurBitmap() == null) {
            return null;
        }
        param.setResult(new JavaBlurProcess().blur(param.getBlurBitmap(), BLUR_RADIUS));
        return param;
    }

    @Override
    protected void onPostExecute(GaussRequestParam result) {
        if (mListener != null) {
            mListener.handle(result);
        }
    }
}
