// Stand-in for the online music SDK: a topic: a described set of songs.
package com.baidu.music.model;

public class Topic extends ItemList<Music> {

    public String mName;
    public String mDescription;
}
