// Stand-in for the online music SDK: a radio channel and a page of its songs.
package com.baidu.music.model;

public class Channel extends ItemList<Music> {

    public String mChannelId;
    public String mName;
    public String mThumb;
}
