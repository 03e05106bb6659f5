// Stand-in for the online music SDK: the top lists there are.
package com.baidu.music.model;

public class TopListDescriptionList extends ItemList<MusicList> {
}
