// Stand-in for the online music SDK: a banner entry.
package com.baidu.music.model;

import java.io.Serializable;

public class FocusItem implements Serializable {

    public static final int TYPE_ARTIST = 1;
    public static final int TYPE_ALBUM = 2;
    public static final int TYPE_TOPIC = 3;

    public int mType;
    /** The id of the artist, album or topic the entry opens. */
    public String mCode;
    public String mImageUrl;
}
