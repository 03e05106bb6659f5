package com.miraro.music.main.logic.ImageManager;

import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;

/**
 * An artist or album picture request decoded from an image uri (BasicImageManager.artistDeCompress):
 * its scheme, the name (artist, or "artist-album") and the id, which may be null.
 */
public class Art {
    private static final String TAG = LogHelper.__FILE__();

    private BasicImageManager.Scheme mScheme;
    private String mName;
    private String mId;

    public BasicImageManager.Scheme getScheme() {
        return mScheme;
    }

    public void setScheme(BasicImageManager.Scheme scheme) {
        mScheme = scheme;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public void print() {
        CoolLog.d(TAG, "Art scheme:" + mScheme + " name:" + mName + " id:" + mId);
    }
}
