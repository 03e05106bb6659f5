// Stand-in for the online music SDK: a banner entry.
package com.baidu.music.model;

import java.io.Serializable;

public class FocusItem implements Serializable {

    /** 1 artist, 2 album, 3 topic. */
    public int mType;
    /** The id of the artist, album or topic the entry opens. */
    public String mCode;
    public String mImageUrl;
}
