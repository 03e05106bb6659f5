// Stand-in for the online music SDK: playlist tags.
package com.baidu.music.model;

public class TagList extends ItemList<String> {
}
