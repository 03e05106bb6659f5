// Stand-in for the online music SDK: radio channels from the catalogue.
package com.baidu.music.onlinedata;

import com.baidu.music.Catalogue;
import com.baidu.music.model.Artist;
import com.baidu.music.model.Channel;
import com.baidu.music.model.RadioList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RadioManager {

    public interface RadioListener {
        void onGetRadioList(RadioList radioList);

        void onGetPublicChannel(Channel channel);

        void onGetArtistChannel(Channel channel);
    }

    /** The public channels, without their songs. */
    public void getRadioListAsync(RadioListener listener) {
        Request.submit(() -> {
            RadioList list = new RadioList();
            JSONArray channels = Catalogue.get().list("channels");
            for (int i = 0; i < channels.length(); i++) {
                list.mItems.add(toChannel(channels.optJSONObject(i)));
            }
            return list;
        }, listener::onGetRadioList);
    }

    /** The channel with page pageNo of its songs; null for an unknown channel. */
    public void getPublicChannelAsync(final long channelId, final int size, final int pageNo, RadioListener listener) {
        Request.submit(() -> {
            JSONObject json = Catalogue.get().find("channels", "id", String.valueOf(channelId));
            if (json == null) {
                return null;
            }
            Channel channel = toChannel(json);
            channel.mItems = Catalogue.page(Catalogue.get().songs(json.optJSONArray("songs")), pageNo, size);
            return channel;
        }, listener::onGetPublicChannel);
    }

    /** The artist's channel: page pageNo of the artist's songs; null for an unknown artist. */
    public void getArtistChannelAsync(final long artistId, final int size, final int pageNo, RadioListener listener) {
        Request.submit(() -> {
            Artist artist = Catalogue.get().artist(String.valueOf(artistId));
            if (artist == null) {
                return null;
            }
            Channel channel = new Channel();
            channel.mChannelId = artist.mArtistId;
            channel.mName = artist.mName;
            channel.mThumb = artist.mAvatarMiddle;
            channel.mItems = Catalogue.page(ArtistManager.songsOf(artist.mArtistId), pageNo, size);
            return channel;
        }, listener::onGetArtistChannel);
    }

    private static Channel toChannel(JSONObject json) {
        Channel channel = new Channel();
        channel.mChannelId = json.optString("id");
        channel.mName = json.optString("name");
        channel.mThumb = json.optString("thumb");
        return channel;
    }
}
