/*
 * Builds the channel grid around an initially empty list, sends taps to the channel detail screen,
 * and asks the online engine for the radio list once per createView. The reply replaces the list
 * and hands it to the adapter. Taps index mChannels, the list the adapter was last given, and put
 * that channel's mChannelId into the detail screen's bundle.
 */
package com.miraro.music.onlinemusic.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.baidu.music.model.Channel;
import com.baidu.music.model.RadioList;
import com.baidu.music.onlinedata.OnlineManagerEngine;
import com.baidu.music.onlinedata.RadioManager;
import com.miraro.music.R;
import com.miraro.music.main.baseclass.CPBaseActivity;
import com.miraro.music.main.utils.CPFragmentManager;
import com.miraro.music.onlinemusic.activity.OnlineRadioDetailActivity;
import com.miraro.music.onlinemusic.adapter.RadioGridViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The radio channel grid: asks the online engine for the channels and shows them; a tap opens the
 * channel's songs (OnlineRadioDetailActivity with channelId).
 */
public class RadioView implements RadioManager.RadioListener {

    private RadioGridViewAdapter mAdapter;
    /**
     * Starts empty so the grid can be shown before the reply; onGetRadioList replaces the
     * reference rather than adding to it.
     */
    private List<Channel> mChannels = new ArrayList<Channel>();

    public View createView(final Activity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.mmmusic_radio_playback_infopager_layout, null);
        GridView gridView = (GridView) view.findViewById(R.id.radio_browse_view);
        mAdapter = new RadioGridViewAdapter(activity, mChannels);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("channelId", mChannels.get(position).mChannelId);
                CPFragmentManager.getInstance((CPBaseActivity) activity).startFragment(OnlineRadioDetailActivity.class, bundle);
            }
        });
        // Requested only after the adapter and click listener are in place, so the reply finds
        // mAdapter set.
        OnlineManagerEngine.getInstance(activity).getRadioManager(activity).getRadioListAsync(this);
        return view;
    }

    @Override
    public void onGetRadioList(RadioList radioList) {
        // A null reply, or one with no item list, keeps whatever was shown.
        if (radioList != null && radioList.getItems() != null) {
            mChannels = radioList.getItems();
            mAdapter.updateData(mChannels);
        }
    }

    /**
     * The single-channel callbacks are not used by this grid.
     */
    @Override
    public void onGetPublicChannel(Channel channel) {
    }

    @Override
    public void onGetArtistChannel(Channel channel) {
    }
}
