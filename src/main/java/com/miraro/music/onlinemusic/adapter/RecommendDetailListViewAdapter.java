/*
 * Binds a list of Music entries to rows that show title and artist, each with a popup menu for
 * share, download and add to playlist. A tap plays the list from the tapped row after a delay,
 * through a Handler. A long press starts an ActionMode whose callback swaps the host activity's
 * title bar and bottom bars into a batch layout. Selection is kept as row positions in
 * mSelecttedSet, which the click listeners, getItemView and the callback all share. mSelectionMode
 * is non-null only between onCreateActionMode and onDestroyActionMode, and the item listeners
 * branch on it.
 */
package com.miraro.music.onlinemusic.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.music.model.Music;
import com.miraro.music.R;
import com.miraro.music.common.view.popbar.DefaultMenuCallback;
import com.miraro.music.common.view.popbar.DefaultPopupWindow;
import com.miraro.music.main.application.MediaApplication;
import com.miraro.music.mymusic.utils.LocalUtil;
import com.miraro.music.onlinemusic.activity.OnlineRecommendDetailActivity;
import com.miraro.music.onlinemusic.utils.OnlineFunctionUtils;
import com.miraro.music.player.PlayUtils;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;
import com.miraro.music.utils.StatisticUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class RecommendDetailListViewAdapter extends BaseAdapter {

    private static final String TAG = LogHelper.__FILE__();
    /**
     * Positions (indexes into mList) of rows checked in selection mode; being a HashSet, a row
     * counts once however often it is added, and iteration order is not click order.
     */
    private final HashSet<Integer> mSelecttedSet = new HashSet<Integer>();
    Activity mContext;
    Fragment mFragment;
    LayoutInflater mInflater;
    List<Music> mList;
    int mItemWidth;
    String mTitle;
    private DefaultPopupWindow mDefaultPopupWindow;
    /**
     * Wall-clock time in ms of the last tap handled by onItemClick; 0 means no tap has been
     * handled yet.
     */
    private long mDelayed = 0;
    /**
     * Callback of the most recently started action mode; finishActionMode acts only when both it
     * and mSelectionMode are set.
     */
    private BaseSelectionModeCallback mLastSelectionModeCallback;
    /**
     * Set in onCreateActionMode and nulled in onDestroyActionMode, so non-null means selection
     * mode is live; the click listeners use it to choose between toggling and playing.
     */
    private ActionMode mSelectionMode;
    /**
     * Decides whether rows show the checkbox or the menu button; changed through setSelectedMode
     * so that a real change triggers a redraw.
     */
    private boolean isSelectedMode;
    int mItemHeight;

    /**
     * build() must run after mContext is assigned because it inflates the popup from it; the popup
     * callbacks read mList only when clicked, so they see any later updateData.
     */
    public RecommendDetailListViewAdapter(Activity context, Fragment fragment, List<Music> list) {
        CoolLog.d(TAG, "Enter RadioDetailListViewAdapter...");
        this.mContext = context;
        this.mFragment = fragment;
        mList = list;
        mInflater = LayoutInflater.from(context);
        build();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself, so ids follow positions rather than entries.
        return position;
    }

    /**
     * Stores the given list reference and redraws every visible row from it.
     */
    public void updateData(List<Music> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Reuses convertView when given; the ViewHolder is kept under the R.id.tab_songs_item tag key,
     * so a recycled row must come from this adapter to carry one.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final View itemLayout;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so the inflater applies no layout params from the XML
            // root.
            itemLayout = mInflater.inflate(R.layout.mmmusic_radio_detail_list_item, null);
            RelativeLayout talSongItem = (RelativeLayout) itemLayout.findViewById(R.id.tab_songs_item);
            viewHolder.zimuLayout = (RelativeLayout) itemLayout.findViewById(R.id.zimu_layout);
            viewHolder.itemLayout = itemLayout;
            viewHolder.mCheckBox = (CheckBox) itemLayout.findViewById(R.id.radio_detail_actionMode_checkbox);
            viewHolder.line1 = (TextView) itemLayout.findViewById(R.id.line1);
            viewHolder.line2 = (TextView) itemLayout.findViewById(R.id.line2);
            viewHolder.menuView = (LinearLayout) itemLayout.findViewById(R.id.display_menu);
            itemLayout.setTag(R.id.tab_songs_item, viewHolder);
        } else {
            itemLayout = convertView;
            viewHolder = (ViewHolder) itemLayout.getTag(R.id.tab_songs_item);
        }
        // Rebinds the position tags and listeners on every call, since a recycled row may last
        // have shown another position.
        getItemView(viewHolder, position, true);
        Music mMusic = (Music) getItem(position);
        viewHolder.line1.setText(mMusic.mTitle);
        viewHolder.line2.setText(mMusic.mArtist);
        return itemLayout;
    }

    /**
     * Tags both the menu button and the whole row with the position, so the shared listeners can
     * tell which entry was hit.
     */
    public void getItemView(final ViewHolder viewHolder, int position, boolean isExpanded) {
        viewHolder.menuView.setTag(position);
        viewHolder.menuView.setOnClickListener(menuClickListener);

        viewHolder.itemLayout.setTag(position);
        viewHolder.itemLayout.setOnClickListener(itemOnClickListener);
        viewHolder.itemLayout.setOnLongClickListener(itemLongClickListener);

        // In selection mode the checkbox replaces the menu button and takes its state from
        // mSelecttedSet; e.g. with {0,2} selected, rows 0 and 2 show checked and row 1 unchecked.
        if (isSelectedMode()) {
            viewHolder.mCheckBox.setVisibility(View.VISIBLE);
            viewHolder.menuView.setVisibility(View.GONE);
            if (isItemSelected(position)) {
                viewHolder.mCheckBox.setChecked(true);
            } else {
                viewHolder.mCheckBox.setChecked(false);
            }
        } else {
            viewHolder.menuView.setVisibility(View.VISIBLE);
            viewHolder.mCheckBox.setVisibility(View.GONE);
        }

    }

    public boolean isSelectedMode() {
        return isSelectedMode;
    }

    /**
     * Only a real change redraws, so repeated calls with the same value do nothing.
     */
    public void setSelectedMode(boolean isSelectedMode) {
        if (this.isSelectedMode != isSelectedMode) {
            this.isSelectedMode = isSelectedMode;
            notifyDataSetChanged();
        }
    }

    private boolean isItemSelected(int position) {
        CoolLog.d(TAG, "enter isItemSelected");
        return mSelecttedSet.contains(position);
    }

    /**
     * Adds three entries to one shared popup. Each callback gets showPosition, the position that
     * menuClickListener passed to showMenu. It looks that entry up in mList, closes the popup and
     * counts the action under "count_Function_PopupWindow".
     */
    void build() {
        // A final local that shadows the field, so the anonymous callbacks can capture it.
        final Activity mContext = this.mContext;
        View mView = LayoutInflater.from(this.mContext).inflate(R.layout.mmmusic_default_popup, null);
        mDefaultPopupWindow = new DefaultPopupWindow(this.mContext, mView);

        mDefaultPopupWindow.addCenterImageWithTitle(R.drawable.mmmusic_more_share, R.drawable.mmmusic_more_share_pressed,
                R.string.mmmusic_more_share, new DefaultMenuCallback() {
                    @Override
                    public void iCMenuItemClick(View v, Object file, int showPosition) {
                        LocalUtil.doShare(mContext, mList.get(showPosition));
                        mDefaultPopupWindow.dismiss();
                        StatisticUtils.StatisticCount(mContext, "count_Function_PopupWindow", "share", false);

                    }
                });
        mDefaultPopupWindow.addCenterImageWithTitle(R.drawable.mmmusic_more_download, R.drawable.mmmusic_more_download_pressed,
                R.string.mmmusic_more_download, new DefaultMenuCallback() {
                    @Override
                    public void iCMenuItemClick(View v, Object file, int showPosition) {
                        LocalUtil.download(mContext, mList.get(showPosition));
                        mDefaultPopupWindow.dismiss();
                        StatisticUtils.StatisticCount(mContext, "count_Function_PopupWindow", "download", false);
                    }
                });
        mDefaultPopupWindow.addCenterImageWithTitle(R.drawable.mmmusic_more_add, R.drawable.mmmusic_more_add_pressed,
                R.string.mmmusic_more_add, new DefaultMenuCallback() {
                    @Override
                    public void iCMenuItemClick(View v, Object file, int showPosition) {
                        LocalUtil.addtoPlaylistDialog(mContext, mList.get(showPosition));
                        mDefaultPopupWindow.dismiss();
                        StatisticUtils.StatisticCount(mContext, "count_Function_PopupWindow", "add", false);
                    }
                });
    }

    /**
     * Reads the position tag set in getItemView and opens the shared popup anchored at that row's
     * button.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        public void onClick(final View v) {
            int groupPosition = (Integer) v.getTag();
            mDefaultPopupWindow.showMenu(v, groupPosition);
        }
    };

    /**
     * With an action mode live, a tap toggles the row in mSelecttedSet and its checkbox directly,
     * and invalidate() makes onPrepareActionMode refresh the count and the select-all icon;
     * otherwise the tap queues playback through onItemClick.
     */
    private View.OnClickListener itemOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            CoolLog.d(TAG, "@@@@@enter onItemClick,position:" + position);
            if (mSelectionMode != null) {
                CoolLog.d(TAG, "mSelectionMode is not null");
                CheckBox mCheckBox = (CheckBox) v.findViewById(R.id.radio_detail_actionMode_checkbox);
                if (isItemSelected(position)) {
                    CoolLog.d(TAG, "enter onItemClick setChecked false");
                    mSelecttedSet.remove(position);
                    mCheckBox.setChecked(false);
                } else {
                    CoolLog.d(TAG, "enter onItemClick setChecked true");
                    mSelecttedSet.add(position);
                    mCheckBox.setChecked(true);
                }
                mSelectionMode.invalidate();
            } else {
                onItemClick(position);
                CoolLog.d(TAG, "mSelectionMode is null");
            }
            CoolLog.d(TAG, "@@@@@leave onItemClick,position:" + position);
        }
    };

    /**
     * Outside selection mode, a long press selects the pressed row before the mode starts, so its
     * count first reads 1; inside the mode it toggles like a tap. Returning true consumes the
     * event, so no click follows.
     */
    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            int groupPosition = (Integer) v.getTag();

            if (mSelectionMode == null) {
                // A fresh callback each time, whose constructor at once switches the host's bars
                // to the batch layout.
                mLastSelectionModeCallback = new BaseSelectionModeCallback();

                CheckBox mCheckBox = (CheckBox) v.findViewById(R.id.radio_detail_actionMode_checkbox);

                mSelecttedSet.add(groupPosition);
                mCheckBox.setChecked(true);

                ((OnlineRecommendDetailActivity) mFragment).startActionMode(mLastSelectionModeCallback);
            } else {

                CheckBox mCheckBox = (CheckBox) v.findViewById(R.id.radio_detail_actionMode_checkbox);
                if (isItemSelected(groupPosition)) {
                    mSelecttedSet.remove(groupPosition);
                    mCheckBox.setChecked(false);
                } else {
                    mSelecttedSet.add(groupPosition);
                    mCheckBox.setChecked(true);
                }
                mSelectionMode.invalidate();

            }
            return true;
        }
    };

    // Playback starts after a delay; a click within that delay replaces the pending one.
    public void onItemClick(int position) {
        // Message code 1001 carries the row position in arg1 to mHandler.
        Message mMsg = mHandler.obtainMessage();
        mMsg.what = 1001;
        mMsg.arg1 = position;
        // If the last tap was less than MediaApplication.time ago, any still-pending 1001 is
        // removed first, so quick taps on rows 3 then 5 play only from row 5; both branches then
        // post with the same delay.
        if (mDelayed != 0 && System.currentTimeMillis() - mDelayed < MediaApplication.time) {
            if (mHandler.hasMessages(mMsg.what)) {
                mHandler.removeMessages(mMsg.what);
            }
            mHandler.sendMessageDelayed(mMsg, MediaApplication.time);
        } else {
            mHandler.sendMessageDelayed(mMsg, MediaApplication.time);
        }
        // Recorded after posting, so the next tap measures its gap from this one.
        mDelayed = System.currentTimeMillis();
    }

    /**
     * The no-argument constructor binds the Handler to the looper of the thread that builds the
     * adapter, so playback starts on that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int groupId = msg.arg1;
            switch (msg.what) {
                case 1001:
                    // Plays the whole current list, starting at the row taken from arg1.
                    PlayUtils.playAll(mContext, mList, groupId);
                    break;
            }
        }
    };

    /**
     * Does nothing unless a mode is live; clearing mSelecttedSet after finish() leaves no
     * selection behind.
     */
    public void finishActionMode() {
        CoolLog.d(TAG, "Enter finishActionMode");
        if (mSelectionMode != null && mLastSelectionModeCallback != null) {
            mSelectionMode.finish();
            mSelecttedSet.clear();
        }
    }

    /**
     * The constructor hides the back button, the description and the now-playing bar in the host
     * activity, and shows the batch back button, the select-all icon and the batch bottom bar;
     * onDestroyActionMode reverses each of these. The title view shows the selected count during
     * the mode and mTitle afterwards, so setTitle must be called before the mode ends for the
     * title to return.
     */
    public class BaseSelectionModeCallback implements ActionMode.Callback {
        private ImageView mDetailDownloadImageView;
        private ImageView mDetailAddImageView;

        private ImageView mTopShareImageView;
        private ImageView mBackView;
        private ImageView mBatchBackView;
        private View mTopShareView;
        private TextView mSelectItemNum;

        private View mDescriptionLayout;
        private View mBottomPlayingLayout;
        private View mBottomMenuLayout;

        /**
         * Looks views up on mContext, so the host layout must hold every id used here;
         * findViewById returns null for a missing id and the setVisibility calls that follow would
         * then throw.
         */
        public BaseSelectionModeCallback() {
            mBackView = (ImageView) mContext.findViewById(R.id.back);
            mBackView.setVisibility(View.GONE);
            mBatchBackView = (ImageView) mContext.findViewById(R.id.batch_back);
            mBatchBackView.setVisibility(View.VISIBLE);
            mTopShareView = mContext.findViewById(R.id.playback_titlebar_share);
            mTopShareImageView = (ImageView) mTopShareView.findViewById(R.id.playback_titlebar_shareimage);

            mTopShareImageView.setVisibility(View.VISIBLE);
            mTopShareImageView.setOnClickListener(myClickListener);

            mSelectItemNum = (TextView) mContext.findViewById(R.id.playback_titlebar_songtitle);

            mDescriptionLayout = mContext.findViewById(R.id.album_description_layout);
            mDescriptionLayout.setVisibility(View.GONE);

            mBottomPlayingLayout = mContext.findViewById(R.id.mmmusic_now_playing_bottom_bar);
            mBottomPlayingLayout.setVisibility(View.GONE);
            mBottomMenuLayout = mContext.findViewById(R.id.radio_detail_batch_bottom_layout);
            mBottomMenuLayout.setVisibility(View.VISIBLE);
            mDetailDownloadImageView = (ImageView) mBottomMenuLayout.findViewById(R.id.detail_ui_download_iv);
            mDetailDownloadImageView.setOnClickListener(myClickListener);
            mDetailAddImageView = (ImageView) mBottomMenuLayout.findViewById(R.id.detail_ui_add_iv);
            mDetailAddImageView.setOnClickListener(myClickListener);

        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            CoolLog.d(TAG, "enter onCreateActionMode...");
            // Storing the mode here is what switches the item listeners from playing to toggling.
            mSelectionMode = mode;
            setSelectedMode(true);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // e.g. with 3 of 10 selected, the plural string gets 3 and the icon stays select-all;
            // at 10 of 10 it becomes cancel-all, matching the toggle in myClickListener.
            int num_selectted = mSelecttedSet.size();
            int num_all = mList.size();
            mSelectItemNum.setText(mContext.getResources().getQuantityString(R.plurals.music_item_selected_count,
                    num_selectted, num_selectted));
            if (mSelecttedSet.size() == num_all) {
                mTopShareImageView.setImageResource(R.drawable.mmmusic_cancel_all);
            } else {
                mTopShareImageView.setImageResource(R.drawable.mmmusic_select_all);
            }
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // The mode uses no menu items; the batch buttons are plain views wired to
            // myClickListener.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            CoolLog.d(TAG, "enter onDestroyActionMode...");
            // Nulled before the redraw, so rows rebuilt by setSelectedMode(false) and any later
            // taps see the non-selection state.
            mSelectionMode = null;
            setSelectedMode(false);
            mBottomPlayingLayout.setVisibility(View.VISIBLE);
            mDescriptionLayout.setVisibility(View.VISIBLE);
            mBottomMenuLayout.setVisibility(View.GONE);
            mTopShareImageView.setVisibility(View.GONE);
            mBackView.setVisibility(View.VISIBLE);
            mBatchBackView.setVisibility(View.GONE);
            mSelectItemNum.setText(mTitle);
            mSelecttedSet.clear();
        }

        /**
         * Handles the three batch buttons. Download and add collect the selected entries in set
         * iteration order and, if there are any, hand them off and end the mode; with none
         * selected they show a toast and keep the mode. The select-all button clears the set when
         * every row is selected and otherwise fills in each missing position, then refreshes both
         * the mode header and the rows.
         */
        View.OnClickListener myClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.detail_ui_download_iv:
                        CoolLog.d(TAG, "select delete...");
                        List<Music> deleteList = new ArrayList<Music>();
                        for (Integer value : mSelecttedSet) {
                            deleteList.add(mList.get(value));
                        }
                        if (deleteList == null || deleteList.size() == 0) {
                            Toast.makeText(mContext, R.string.selected_empty, Toast.LENGTH_SHORT).show();
                        } else {
                            LocalUtil.download(mContext, deleteList);
                            finishActionMode();
                        }
                        break;
                    case R.id.detail_ui_add_iv:
                        CoolLog.d(TAG, "select add to...");
                        if (mSelecttedSet.isEmpty() || mSelecttedSet.size() == 0) {
                            Toast.makeText(mContext, R.string.selected_empty, Toast.LENGTH_SHORT).show();
                        } else {
                            List<Music> addToList = new ArrayList<Music>();
                            for (Integer value : mSelecttedSet) {
                                addToList.add(mList.get(value));
                            }
                            OnlineFunctionUtils.addOnlineSongstoPlaylistDialogBD(mContext, addToList);
                            finishActionMode();
                        }
                        break;
                    case R.id.playback_titlebar_shareimage:
                        CoolLog.d(TAG, "select all...");
                        int num_selected = mList.size();
                        if (mSelecttedSet.size() == num_selected) {
                            mSelecttedSet.clear();
                            mSelectionMode.invalidate();
                            RecommendDetailListViewAdapter.this.notifyDataSetChanged();
                        } else {
                            // e.g. size 4 with {1} selected adds 0, 2 and 3, giving {0,1,2,3}.
                            for (int i = 0; i < num_selected; i++) {
                                if (!mSelecttedSet.contains(i)) {
                                    mSelecttedSet.add(i);
                                }
                            }
                            mSelectionMode.invalidate();
                            RecommendDetailListViewAdapter.this.notifyDataSetChanged();
                        }
                        break;

                }

            }
        };

    }

    /**
     * Caches the row views so recycled rows skip findViewById; stored as a view tag under
     * R.id.tab_songs_item.
     */
    private class ViewHolder {
        RelativeLayout zimuLayout;
        LinearLayout menuView;
        CheckBox mCheckBox;
        TextView line1;
        TextView line2;
        View itemLayout;
    }

}
