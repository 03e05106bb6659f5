/*
 * Supplies a one-row list for the discovery home page. The row is inflated once, with its search
 * and singer entries wired to a shared click listener and two other entries hidden. The listener
 * switches on the clicked view's id and opens the matching screen, using CPFragmentManager for
 * fragments, which requires the adapter's context to be a CPBaseActivity.
 */
package com.miraro.music.discovery.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.miraro.music.R;
import com.miraro.music.discovery.activity.CPMediaPlaybackActivity;
import com.miraro.music.discovery.activity.SearchActivity;
import com.miraro.music.discovery.activity.SingerActivity;
import com.miraro.music.main.baseclass.CPBaseActivity;
import com.miraro.music.main.utils.CPFragmentManager;
import com.miraro.music.utils.LogHelper;

public class DiscoveryMusicListViewAdapter extends BaseAdapter {
    private String TAG = LogHelper.__FILE__();
    Context mCtx;

    public DiscoveryMusicListViewAdapter(Context context) {
        mCtx = context;
        initDefaultData();
    }

    private void initDefaultData() {

    }

    @Override
    public int getCount() {
        // A single row holds all the entry points, so the count is fixed at 1.
        return 1;
    }

    @Override
    public Object getItem(int arg0) {
        return 1;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int arg0, View v, ViewGroup arg2) {
        View view;
        // Listeners and visibility are set only on first inflation; a recycled view already
        // carries them and is returned unchanged.
        if (v == null) {
            view = LayoutInflater.from(mCtx).inflate(
                    R.layout.mmmusic_discovery_home_listitem, null);
            view.findViewById(R.id.recommend_ui_search_launcher)
                    .setOnClickListener(mOnClickListerner);
            view.findViewById(R.id.recommend_ui_entry_singer)
                    .setOnClickListener(mOnClickListerner);
            view.findViewById(R.id.recommend_ui_entry_cailing)
                    .setVisibility(View.GONE);
            view.findViewById(R.id.recommend_ui_entry_tingqu)
                    .setVisibility(View.GONE);
        } else {
            view = v;
        }
        return view;
    }

    private View.OnClickListener mOnClickListerner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // The fragment cases pass a null bundle, so the screens they start receive no
            // arguments from here.
            switch (v.getId()) {
                case R.id.recommend_ui_search_launcher:
                    CPFragmentManager
                            .getInstance((CPBaseActivity) mCtx)
                            .startFragment(SearchActivity.class, null);
                    break;
                case R.id.recommend_ui_entry_singer:
                    CPFragmentManager
                            .getInstance((CPBaseActivity) mCtx).startFragment(
                                    SingerActivity.class, null);
                    break;
                // Starts CPMediaPlaybackActivity with an explicit Intent built on the clicked
                // view's context.
                case R.id.recommend_ui_entry_cailing:
                    intent.setClass(v.getContext(),
                            CPMediaPlaybackActivity.class);
                    v.getContext().startActivity(intent);
                    break;
                case R.id.recommend_ui_entry_tingqu:
                    Toast.makeText(v.getContext(), "start TingGeShiQu activity",
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
