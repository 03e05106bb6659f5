// Stand-in for the online music SDK: topics from the catalogue.
package com.baidu.music.onlinedata;

import android.content.Context;

import com.baidu.music.Catalogue;
import com.baidu.music.model.Topic;
import com.baidu.music.model.TopicList;

import org.json.JSONObject;

public class TopicManager {

    public interface TopicListener {
        void onGetTopic(Topic topic);

        void onGetTopicList(TopicList topicList);
    }

    /** The topic with its songs; null for an unknown id. */
    public void getTopicAsync(Context context, final String topicId, TopicListener listener) {
        Request.submit(() -> {
            JSONObject json = Catalogue.get().find("topics", "id", topicId);
            if (json == null) {
                return null;
            }
            Topic topic = new Topic();
            topic.mName = json.optString("name");
            topic.mDescription = json.optString("description");
            topic.mItems.addAll(Catalogue.get().songs(json.optJSONArray("songs")));
            return topic;
        }, listener::onGetTopic);
    }
}
