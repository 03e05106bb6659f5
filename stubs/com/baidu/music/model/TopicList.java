// Stand-in for the online music SDK: topics.
package com.baidu.music.model;

public class TopicList extends ItemList<Topic> {
}
