/*
 * Lists songs as rows showing title and artist, and lets the user play, act on one song, or select
 * several songs at once. A tap schedules playback of the whole list from the tapped row through a
 * Handler, so quick repeated taps collapse into one play. Each row's menu button opens a shared
 * popup for share, download and add-to-playlist. A long press starts an ActionMode whose callback
 * switches the host activity into a batch layout. While that mode is active, rows show checkboxes
 * driven by a shared set of selected positions. mSelectionMode being non-null is what routes taps
 * to toggling instead of playing.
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
import com.miraro.music.onlinemusic.activity.OnlineNewSongDetailActivity;
import com.miraro.music.onlinemusic.utils.OnlineFunctionUtils;
import com.miraro.music.player.PlayUtils;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;
import com.miraro.music.utils.StatisticUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class NewSongDetailListViewAdapter extends BaseAdapter {
    private static final String TAG = LogHelper.__FILE__();
    Activity mContext;
    LayoutInflater mInflater;
    List<Music> mList;
    int mItemWidth;
    int mItemHeight;
    private boolean isSelectedMode;
    Fragment mFragment;
    /**
     * Time in milliseconds of the last tap handled by onItemClick; 0 means no tap has happened
     * yet.
     */
    private long mDelayed = 0;
    /**
     * Positions in mList chosen in selection mode; they are indices, so they refer to whatever
     * list mList holds when they are read.
     */
    private final HashSet<Integer> mSelecttedSet = new HashSet<Integer>();
    private BaseSelectionModeCallback mLastSelectionModeCallback;
    /**
     * Set in onCreateActionMode and cleared in onDestroyActionMode; the click listeners test it to
     * decide between toggling and playing.
     */
    private ActionMode mSelectionMode;
    private DefaultPopupWindow mDefaultPopupWindow;
    String mTitle;
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the row position set in getItemView; showMenu hands it back as
            // showPosition to the callbacks registered in build().
            int groupPosition = (Integer) v.getTag();
            mDefaultPopupWindow.showMenu(v, groupPosition);
        }
    };
    private View.OnClickListener itemOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            CoolLog.d(TAG, "@@@@@enter onItemClick,position:" + position);
            // In selection mode a tap toggles the row; invalidate makes the ActionMode call
            // onPrepareActionMode, which refreshes the count and the select-all icon.
            if (mSelectionMode != null) {
                CoolLog.d(TAG, "mSelectionMode is not null");

                // v is the whole row, because itemLayout is the inflated convertView, so the
                // checkbox is looked up inside it.
                CheckBox mCheckBox = (CheckBox)v
                        .findViewById(R.id.radio_detail_actionMode_checkbox);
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
     * The first long press seeds the set with the pressed row before starting the mode, so the
     * first onPrepareActionMode already counts 1; returning true consumes the press so no click is
     * also delivered.
     */
    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            int groupPosition = (Integer) v.getTag();
            if (mSelectionMode == null) {
                mLastSelectionModeCallback = new BaseSelectionModeCallback();
                CheckBox mCheckBox = (CheckBox)v
                        .findViewById(R.id.radio_detail_actionMode_checkbox);
                mSelecttedSet.add(groupPosition);
                mCheckBox.setChecked(true);
                ((OnlineNewSongDetailActivity) mFragment).startActionMode(mLastSelectionModeCallback);
            } else {
                CheckBox mCheckBox = (CheckBox)v.findViewById(R.id.radio_detail_actionMode_checkbox);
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

    /**
     * Message 1001 carries the tapped position in arg1 and plays all of mList starting there; it
     * is posted only by onItemClick.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int position = msg.arg1;
            switch (msg.what) {
                case 1001: {
                    PlayUtils.playAll(mContext, mList, position);
                }
                    break;

                default:
                    break;
            }
        }

    };

    public NewSongDetailListViewAdapter(Activity context, Fragment fragment, List<Music> list) {
        CoolLog.d(TAG, "Enter RadioDetailListViewAdapter...");
        mContext = context;
        mFragment = fragment;
        mList = list;
        mInflater = LayoutInflater.from(context);
        // The popup is built once here and shared by every row; rows only pass their position to
        // it.
        build();
    }

    @Override
    public int getCount() {
        // mList must not be null, since it is read without a check here and in getView.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the list reference and redraws; mSelecttedSet is left as it is, so stored positions
     * then index the new list.
     */
    public void updateData(List<Music> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;

        if (convertView == null) {
            vh = new ViewHolder();

            // The ViewHolder is stored under the key R.id.tab_songs_item so the row's plain tag
            // stays free for the position set in getItemView.
            convertView = mInflater.inflate(R.layout.mmmusic_radio_detail_list_item, null);
            RelativeLayout header = (RelativeLayout)convertView.findViewById(R.id.tab_songs_item);
            vh.zimuLayout = (RelativeLayout)convertView.findViewById(R.id.zimu_layout);
            vh.itemLayout = convertView;
            vh.mCheckBox = (CheckBox)convertView.findViewById(R.id.radio_detail_actionMode_checkbox);
            vh.line1 = (TextView)convertView.findViewById(R.id.line1);
            vh.line2= (TextView)convertView.findViewById(R.id.line2);
            vh.menuView = (LinearLayout)convertView.findViewById(R.id.display_menu);
            convertView.setTag(R.id.tab_songs_item, vh);
        } else {
            vh = (ViewHolder) convertView.getTag(R.id.tab_songs_item);
        }
        // Tags and listeners are rebound on every call because a recycled row may last have shown
        // a different position.
        getItemView(vh, position, true);
        Music mMusic = (Music) getItem(position);
        vh.line1.setText(mMusic.mTitle);
        vh.line2.setText(mMusic.mArtist);

        return convertView;
    }

    /**
     * Binds the row's position to its menu button and to the row itself, and shows either the
     * checkbox or the menu button depending on selection mode.
     */
    public void getItemView(ViewHolder vh, int position, boolean isExpanded) {
        vh.menuView.setTag(position);
        vh.menuView.setOnClickListener(menuClickListener);

        vh.itemLayout.setTag(position);
        vh.itemLayout.setOnClickListener(itemOnClickListener);
        vh.itemLayout.setOnLongClickListener(itemLongClickListener);

        // Checked state comes from the set every time, so a recycled row never keeps the check of
        // the position it showed before.
        if (isSelectedMode()) {
            vh.mCheckBox.setVisibility(View.VISIBLE);
            vh.menuView.setVisibility(View.GONE);
            if (isItemSelected(position)) {
                vh.mCheckBox.setChecked(true);
            } else {
                vh.mCheckBox.setChecked(false);
            }
        } else {
            vh.menuView.setVisibility(View.VISIBLE);
            vh.mCheckBox.setVisibility(View.GONE);
        }
    }

    public boolean isSelectedMode() {
        return isSelectedMode;
    }

    /**
     * Only redraws when the mode actually changes, so repeated calls with the same value cost
     * nothing.
     */
    public void setSelectedMode(boolean isSelectedMode) {
        if (this.isSelectedMode != isSelectedMode) {
            this.isSelectedMode = isSelectedMode;
            // trigger refresh the ui by notifyDataSetChanged
            notifyDataSetChanged();
        }
    }

    private boolean isItemSelected(int position) {
        CoolLog.d(TAG, "enter isItemSelected");
        return mSelecttedSet.contains(position);
    }

    /**
     * Registers three popup entries; each uses showPosition to pick the song from mList, dismisses
     * the popup, then records a statistics count.
     */
    void build() {
        
        View mView = LayoutInflater.from(mContext).inflate(R.layout.mmmusic_default_popup, null);
        mDefaultPopupWindow = new DefaultPopupWindow(mContext, mView);
        mDefaultPopupWindow.addCenterImageWithTitle(R.drawable.mmmusic_more_share,
                R.drawable.mmmusic_more_share_pressed,
                R.string.mmmusic_more_share,
                new DefaultMenuCallback() {
                    @Override
                    public void iCMenuItemClick(View v, Object object, int showPosition) {
                        LocalUtil.doShare(mContext, mList.get(showPosition));
                        mDefaultPopupWindow.dismiss();
                        StatisticUtils.StatisticCount(mContext, "count_Function_PopupWindow", "share", false);
                    }
                });
        mDefaultPopupWindow.addCenterImageWithTitle(R.drawable.mmmusic_more_download,
                R.drawable.mmmusic_more_download_pressed,
                R.string.mmmusic_more_download,
                new DefaultMenuCallback() {
                    @Override
                    public void iCMenuItemClick(View v, Object object, int showPosition) {
                        LocalUtil.download(mContext, mList.get(showPosition));
                        mDefaultPopupWindow.dismiss();
                        StatisticUtils.StatisticCount(mContext, "count_Function_PopupWindow", "download", false);
                    }
                });
        mDefaultPopupWindow.addCenterImageWithTitle(R.drawable.mmmusic_more_add,
                R.drawable.mmmusic_more_add_pressed,
                R.string.mmmusic_more_add,
                new DefaultMenuCallback() {
                    @Override
                    public void iCMenuItemClick(View v, Object object, int showPosition) {
                        LocalUtil.addtoPlaylistDialog(mContext, mList.get(showPosition));
                        mDefaultPopupWindow.dismiss();
                        StatisticUtils.StatisticCount(mContext, "count_Function_PopupWindow", "add", false);
                    }
                });
    }

    /**
     * Debounces taps with delay T = MediaApplication.time: a tap at 0 posts play for T; a second
     * tap at 0.3T falls within T, removes the pending message and posts a new one for 1.3T, so
     * only the last tap plays.
     */
    public void onItemClick(int position) {
        Message mMsg = mHandler.obtainMessage();
        mMsg.what = 1001;
        mMsg.arg1 = position;
        if (mDelayed != 0 &&
            System.currentTimeMillis() - mDelayed < MediaApplication.time) {
            if (mHandler.hasMessages(mMsg.what)) {
                mHandler.removeMessages(mMsg.what);
            }
            mHandler.sendMessageDelayed(mMsg, MediaApplication.time);
        } else {
            // More than T has passed since the last tap, or this is the first tap, so the earlier
            // message has fired or is due and nothing is removed.
            mHandler.sendMessageDelayed(mMsg, MediaApplication.time);
        }
        mDelayed = System.currentTimeMillis();
    }

    /**
     * Does nothing unless a mode is active; finish() leads to onDestroyActionMode, which also
     * restores the layout and clears the set.
     */
    public void finishActionMode() {
        CoolLog.d(TAG, "Enter finishActionMode");
        if (mSelectionMode != null && mLastSelectionModeCallback != null) {
            mSelectionMode.finish();
            mSelecttedSet.clear();
        }
    }
    
    /**
     * Switches the activity's title bar and bottom bars into batch mode in its constructor and
     * restores them in onDestroyActionMode. Each view is looked up on mContext and used without a
     * null check, so the activity layout must contain all these ids.
     */
    public class BaseSelectionModeCallback implements ActionMode.Callback {
        private ImageView mBackView, mTopShareImageView, mDetailDownloadImageView, mDetailAddImageView, mBatchBackView;
        private TextView mSelectItemNum;
        private View mTopShareView, mDescriptionLayout, mBottomPlayingLayout, mBottomMenuLayout;

        View.OnClickListener myClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.detail_ui_download_iv:
                        CoolLog.d(TAG, "select delete...");
                        List<Music> tempList = new ArrayList<Music>();
                        // HashSet iteration has no defined order, so the songs are collected in no
                        // particular row order.
                        for (int index : mSelecttedSet) {
                            tempList.add(mList.get(index));
                        }
                        if (tempList == null || tempList.size() == 0) {
                            Toast.makeText(mContext, R.string.selected_empty,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            LocalUtil.download(mContext, tempList);
                            finishActionMode();
                        }
                        break;
                    case R.id.detail_ui_add_iv:
                        CoolLog.d(TAG, "select add to...");
                        // Both tests check the same thing; an empty selection shows a toast and
                        // keeps the mode open.
                        if (mSelecttedSet.isEmpty() ||
                            mSelecttedSet.size() == 0) {
                            Toast.makeText(mContext, R.string.selected_empty,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            List<Music> addToList = new ArrayList<Music>();
                            for (int index : mSelecttedSet) {
                                addToList.add(mList.get(index));
                            }
                            OnlineFunctionUtils.addOnlineSongstoPlaylistDialogBD(mContext, addToList);
                            finishActionMode();
                        }
                        break;
                    // Toggles select-all: with 5 rows and the set {1,3}, positions 0, 2 and 4 are
                    // added; if all 5 are already chosen, the set is cleared. notifyDataSetChanged
                    // redraws the checkboxes and invalidate refreshes the count and icon.
                    case R.id.playback_titlebar_shareimage: {
                        CoolLog.d(TAG, "select all...");
                        int num_selected = mList.size();
                        if (mSelecttedSet.size() == num_selected) {
                            mSelecttedSet.clear();
                            mSelectionMode.invalidate();
                            notifyDataSetChanged();
                        } else {
                            for (int i = 0; i < num_selected; i++) {
                                if (!mSelecttedSet.contains(i)) {
                                    mSelecttedSet.add(i);
                                }
                            }
                            mSelectionMode.invalidate();
                            notifyDataSetChanged();
                        }
                    }
                        break;
                    default:
                        break;
                }
            }
        };

        public BaseSelectionModeCallback() {
            mBackView = (ImageView) mContext.findViewById(R.id.back);
            mBackView.setVisibility(View.GONE);
            mBatchBackView = (ImageView) mContext.findViewById(R.id.batch_back);
            mBatchBackView.setVisibility(View.VISIBLE);
            mTopShareView = mContext.findViewById(R.id.playback_titlebar_share);
            mTopShareImageView = (ImageView) mTopShareView
                    .findViewById(R.id.playback_titlebar_shareimage);
            mTopShareImageView.setVisibility(View.VISIBLE);
            mTopShareImageView.setOnClickListener(myClickListener);
            mSelectItemNum = (TextView) mContext.findViewById(R.id.playback_titlebar_songtitle);
            mDescriptionLayout = mContext.findViewById(R.id.album_description_layout);
            mDescriptionLayout.setVisibility(View.GONE);
            // the check select mode,need hide
            mBottomPlayingLayout = mContext.findViewById(R.id.mmmusic_now_playing_bottom_bar);
            mBottomPlayingLayout.setVisibility(View.GONE);
            // the check select mode,need show
            mBottomMenuLayout = mContext.findViewById(R.id.radio_detail_batch_bottom_layout);
            mBottomMenuLayout.setVisibility(View.VISIBLE);
            mDetailDownloadImageView = (ImageView) mBottomMenuLayout
                    .findViewById(R.id.detail_ui_download_iv);
            mDetailDownloadImageView.setOnClickListener(myClickListener);
            mDetailAddImageView = (ImageView) mBottomMenuLayout.findViewById(R.id.detail_ui_add_iv);
            mDetailAddImageView.setOnClickListener(myClickListener);
        }

        /**
         * Storing the mode here is what makes later taps toggle selection; setSelectedMode(true)
         * redraws rows with checkboxes.
         */
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            CoolLog.d(TAG, "enter onCreateActionMode...");
            mSelectionMode = mode;
            setSelectedMode(true);
            return true;
        }

        /**
         * Runs on each invalidate; the plural string gets the count twice, once to choose the form
         * and once as its argument. The icon shows cancel-all only when every row is chosen, e.g.
         * 5 of 5.
         */
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            int num_selectted = mSelecttedSet.size();
            int num_all = mList.size();
            mSelectItemNum.setText(mContext.getResources().getQuantityString(
                    R.plurals.music_item_selected_count, num_selectted, num_selectted));
            if (mSelecttedSet.size() == num_all) {
                mTopShareImageView.setImageResource(R.drawable.mmmusic_cancel_all);
            } else {
                mTopShareImageView.setImageResource(R.drawable.mmmusic_select_all);
            }
            return true;
        }

        /**
         * No menu items are added in onCreateActionMode; the batch actions come from the
         * activity's own views wired in the constructor.
         */
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        /**
         * Puts the normal layout back and resets the title to mTitle, so setTitle must have been
         * called for the title to show.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            CoolLog.d(TAG, "enter onDestroyActionMode...");
            mSelectionMode = null;
            setSelectedMode(false);
            mBottomPlayingLayout.setVisibility(View.VISIBLE);
            mDescriptionLayout.setVisibility(View.VISIBLE);
            // the back to normal mode,need hide .
            mBottomMenuLayout.setVisibility(View.GONE);
            // the back to normal mode,need hide .
            mTopShareImageView.setVisibility(View.GONE);
            mBackView.setVisibility(View.VISIBLE);
            mBatchBackView.setVisibility(View.GONE);
            mSelectItemNum.setText(mTitle);
            mSelecttedSet.clear();
        }

    }
    
    private class ViewHolder {
        RelativeLayout zimuLayout;
        View itemLayout;
        CheckBox mCheckBox;
        TextView line1;
        TextView line2;
        LinearLayout menuView;
    }

}
