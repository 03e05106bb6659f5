// Stand-in for the online music SDK: the radio channels.
package com.baidu.music.model;

public class RadioList extends ItemList<Channel> {
}
