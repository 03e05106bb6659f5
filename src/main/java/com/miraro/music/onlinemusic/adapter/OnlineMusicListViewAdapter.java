/*
 * Supplies a fixed list of 3 rows, or 4 when a particular file exists under Utils.PATH_SAVE_TRACK
 * at construction time. Each row is an OnlineFragmentListDataGetter created for its position,
 * started with onConnected() and cached in a map by position. getView returns that cached object
 * instead of the recycled convertView, so a row and its loaded state survive scrolling.
 * onConnected() on the adapter asks the cached rows at positions 1 and 2 to refresh.
 */
package com.miraro.music.onlinemusic.adapter;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;
import com.miraro.music.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class OnlineMusicListViewAdapter extends BaseAdapter {

    private String TAG = LogHelper.__FILE__();
    private Handler mHandler;
    private Activity mContext;
    /**
     * Cache of row objects keyed by position, filled by getView and read again by onConnected.
     */
    private Map<Integer, ViewHolder> views = new HashMap<Integer, ViewHolder>();
    /**
     * Starts true and is cleared the first time a row is created from the recycled-convertView
     * path once enough rows exist.
     */
    private boolean isFirstInitializaton ;//判断是否第一次初始化多个view
    private boolean isNewOn = false;
    public OnlineMusicListViewAdapter(Activity context, Handler handler) {
        mHandler = handler;
        mContext = context;
        
        // Checked once here, so creating or deleting the file later does not change getCount for
        // this adapter.
        File file = new File(Utils.PATH_SAVE_TRACK + "/test_new_fresh_fgsd.mp3");
        if (file.exists()) {
            isNewOn = true;
        }
        
        isFirstInitializaton = true;
    }

    @Override
    public int getCount() {
        return isNewOn ? 4 : 3;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself as a boxed Integer; rows carry no separate data object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d("ly_debug_online_adapter", "OnlineMusicListViewAdapter getView() position :" + position);
        
        OnlineFragmentListDataGetter view;
        
        if (views == null) {
            view = null;
        } else {
            // With no convertView a new row is always built and replaces any cached entry for this
            // position.
            if (convertView == null) {
                view = new OnlineFragmentListDataGetter(mContext,position, mHandler);
                view.onConnected();
                ViewHolder holder = new ViewHolder();
                holder.view = view;
                views.put(position, holder);
                Log.d("ly_debug_online_adapter", "OnlineMusicListViewAdapter getView() null and will new");
            } else {
                CoolLog.d(TAG, "OnlineMusicListViewAdapter getView() not null and will getTag,isFirstInitializaton:" + isFirstInitializaton);

                if (!isNewOn) {
                    // Even with a recycled convertView, rows are still created during first
                    // initialization until the cache fills. After that, the cached view for the
                    // position is reused, or built if no entry exists for it yet.
                    if ((views.size() < 3 && isFirstInitializaton) || views.get(position) == null) {
                        CoolLog.d(TAG, "type is hot music,isFirstInitializaton:" + isFirstInitializaton);
                        view = new OnlineFragmentListDataGetter(mContext,position, mHandler);
                        view.onConnected();
                        ViewHolder holder = new ViewHolder();
                        holder.view = view;
                        views.put(position, holder);
                        isFirstInitializaton = false;
                    } else {
                        view = views.get(position).view;
                    }
                } else {
                    // With 4 rows: while fewer than 3 entries exist during first initialization,
                    // rows are built without clearing the flag. Example: entries {0,1,2} exist and
                    // position 3 arrives with a convertView; size 3 is below 4 and the flag is
                    // set, so row 3 is built and the flag cleared. After that, only a missing
                    // entry causes a new row.
                    if (views.size() < 3 && isFirstInitializaton) {
                        CoolLog.d(TAG, "line 97 type is hot music,isFirstInitializaton:" + isFirstInitializaton);
                        view = new OnlineFragmentListDataGetter(mContext,position, mHandler);
                        view.onConnected();
                        ViewHolder holder = new ViewHolder();
                        holder.view = view;
                        views.put(position, holder);
                    } else if ((views.size() < 4 && isFirstInitializaton) || views.get(position) == null) {
                        CoolLog.d(TAG, "line 105 type is new song,isFirstInitializaton:" + isFirstInitializaton);
                        view = new OnlineFragmentListDataGetter(mContext,position, mHandler);
                        view.onConnected();
                        ViewHolder holder = new ViewHolder();
                        holder.view = view;
                        views.put(position, holder);
                        isFirstInitializaton = false;
                    } else {
                        view = views.get(position).view;
                    }
                }
            }
        }
        
        // The convertView passed in is never returned; the result is always the cached or newly
        // built row for this position.
        return view;
    }

    /**
     * Only the cached rows at positions 1 and 2 are told to refresh; rows 0 and 3 are left
     * unchanged. The size and null checks skip rows not yet created.
     */
    public void onConnected() {
        Log.d("ly_debug_player_online_net","OnlineMusicListViewAdapter onConnected()");
        
        
        if (views != null) {
            
            if (views.size() > 1 && views.get(1) != null && views.get(1).view != null) {
                Log.d("ly_debug_player_online_net", "OnlineMusicListViewAdapter The second view will be refreshed .");
                views.get(1).view.neededFreshView(true);
            }
            
            if (views.size() >= 3 && views.get(2) != null && views.get(2).view != null) {
                Log.d("ly_debug_player_online_net","OnlineMusicListViewAdapter The Third view will be refreshed .");
                views.get(2).view.neededFreshView(true);
            }
            
        }
    }
    
    /**
     * Wraps the row object stored in the cache map.
     */
    private class ViewHolder {
        public OnlineFragmentListDataGetter view;
    }

}
