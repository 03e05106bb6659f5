/*
 * Builds the grid around an initially empty album list, sends taps to the album detail screen,
 * then asks the online engine for new albums. The engine's reply replaces the list and pushes it
 * to the adapter. Taps read from mAlbums, the same list most recently handed to the adapter, so a
 * tap's position is looked up in what the grid was last given.
 */
package com.miraro.music.onlinemusic.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.baidu.music.model.Album;
import com.baidu.music.model.AlbumList;
import com.baidu.music.onlinedata.AlbumManager;
import com.baidu.music.onlinedata.OnlineManagerEngine;
import com.miraro.music.R;
import com.miraro.music.main.baseclass.CPBaseActivity;
import com.miraro.music.main.utils.CPFragmentManager;
import com.miraro.music.onlinemusic.activity.OnlineNewAlbumDetailActivity;
import com.miraro.music.onlinemusic.adapter.NewAlbumGridViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The new-album grid: asks the online engine for the new albums and shows their covers; a tap
 * opens the album's songs (OnlineNewAlbumDetailActivity with albumId).
 */
public class NewAlbumView implements AlbumManager.AlbumListener {

    /**
     * Number of albums asked for in the single request that createView makes.
     */
    private static final int NEW_ALBUM_COUNT = 60;

    private NewAlbumGridViewAdapter mAdapter;
    /**
     * Starts empty so the adapter has a list before any reply; the reply swaps in a new reference
     * instead of filling this one.
     */
    private List<Album> mAlbums = new ArrayList<Album>();

    public View createView(final Activity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.mmmusic_new_ablum_content_layout, null);
        GridView gridView = (GridView) view.findViewById(R.id.new_ablum_browse_view);
        mAdapter = new NewAlbumGridViewAdapter(activity, mAlbums);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("albumId", mAlbums.get(position).mAlbumId);
                CPFragmentManager.getInstance((CPBaseActivity) activity).startFragment(OnlineNewAlbumDetailActivity.class, bundle);
            }
        });
        OnlineManagerEngine.getInstance(activity).getAlbumManager(activity)
                .getNewAlbumListAsync(activity, NEW_ALBUM_COUNT, this);
        return view;
    }

    @Override
    public void onGetNewAlbumList(AlbumList albumList) {
        // A null reply, or a reply without items, leaves the list shown unchanged.
        if (albumList != null && albumList.getItems() != null) {
            mAlbums = albumList.getItems();
            mAdapter.updateData(mAlbums);
        }
    }

    /**
     * Only the new-album reply matters here; the other callbacks ignore their results.
     */
    @Override
    public void onGetAlbum(Album album) {
    }

    @Override
    public void onGetAlbumList(AlbumList albumList) {
    }
}
