/*
 * Lists songs from the music content URI, skipping rows whose mOid is -1, sorted by title key and
 * loaded through a CursorLoader. A short delayed handler message builds the views, the row popup
 * menu and then the loader, so the adapter exists before onLoadFinished fills it; later data
 * changes arrive through updata, which restarts the same loader. The loaded cursor, the SongInfo
 * list built from it and the indexer of first positions per title key are shared by the row
 * clicks, the letter bar, the scroll listener and the menu callbacks. A long press starts a
 * selection action mode whose set of row positions drives batch delete, share and add-to-playlist.
 */
package com.miraro.music.mymusic.fragment;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.miraro.music.R;
import com.miraro.music.common.YLMusic;
import com.miraro.music.common.view.popbar.DefaultMenuCallback;
import com.miraro.music.common.view.popbar.DefaultPopupWindow;
import com.miraro.music.database.Constants;
import com.miraro.music.main.application.MediaApplication;
import com.miraro.music.main.baseclass.AbstractCPBaseSlidingBatchFragment;
import com.miraro.music.main.baseclass.CPBaseFragmentActivity;
import com.miraro.music.main.view.MyViewPager;
import com.miraro.music.mymusic.activity.LocalDownloadActivity;
import com.miraro.music.mymusic.adapter.SongInfo;
import com.miraro.music.mymusic.adapter.SongsAdapter;
import com.miraro.music.mymusic.gjson.MyDatabaseUtils;
import com.miraro.music.mymusic.utils.DownloadUpdataFragment;
import com.miraro.music.mymusic.utils.LocalUtil;
import com.miraro.music.player.PlayUtils;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.MusicUtils;
import com.miraro.music.utils.StatisticUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Runs as a child fragment: getParentFragment is cast both to LocalDownloadActivity and to
 * AbstractCPBaseSlidingBatchFragment, and the constructor argument is used only after each load,
 * to create the parent's tabs when it has none.
 */
public class LocalDownloadFragmentLoader extends DownloadUpdataFragment implements
        View.OnTouchListener {
    private View fragView;
    private TextView random_num;
    private ListView mExpandableListView;
    private LetterView letterView;
    private SongsAdapter mMySongsAdapter;
    private DefaultPopupWindow mDefaultPopupWindow;
    private View random_title;
    private Activity mActivity;
    /**
     * Stays null until handler message 0 runs, so updata does nothing before the first load has
     * been started.
     */
    CursorLoaderCallBack mCursorLoaderCallBack;
    private GestureDetector mygesture;
    private ActionMode mSelectionMode;
    private SelectionModeCallback mLastSelectionModeCallback;
    /**
     * Time in milliseconds of the last row tap that queued playback; 0 means no tap yet, which
     * sends the first tap down its own branch in itemOnClickListener.
     */
    protected long time;

    /**
     * Holds list positions, not song ids; ids are read from the cursor at these positions only
     * when a batch action runs. The adapter is handed this same set in onLoadFinished, so edits
     * here show on its next redraw.
     */
    private final HashSet<Integer> mSelecttedSet = new HashSet<Integer>();

    private List<SongInfo> mSongInfos = new ArrayList<SongInfo>();
    /**
     * Last cursor delivered by the loader. Its row positions match list positions because
     * getSongInfos builds one SongInfo per row in cursor order, which is what lets a row's tag be
     * used as a cursor position.
     */
    private Cursor cursor;
    /**
     * Maps each distinct mTitleKey to the first list position holding it; the letter bar jumps to
     * these positions.
     */
    private HashMap<String, Integer> indexer = new HashMap<String, Integer>();

    private LocalDownloadActivity mLocalDownloadActivity;

    public LocalDownloadFragmentLoader(LocalDownloadActivity localDownloadActivity) {
        mLocalDownloadActivity = localDownloadActivity;    
    }

    /**
     * 开启Handler
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The adapter must exist before the loader starts, because onLoadFinished
                    // hands it the new list.
                    initView();
                    moreMenu(getActivity());
                    mCursorLoaderCallBack = new CursorLoaderCallBack();
                    // The layout resource id doubles as the loader id; onDestroy and updata use
                    // the same id to reach this loader.
                    mActivity.getLoaderManager().initLoader(R.layout.mmmusic_local_download_layout, null,
                            mCursorLoaderCallBack);
                    break;
                case 4:
                    // Reached only through itemOnClickListener's delayed messages, so rapid taps
                    // can replace one another before playback begins.
                    PlayUtils.playAll(getActivity(), cursor, msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 初始化View
     */
    void initView() {
        // Needs fragView from onCreateView; runs from the handler, so the view tree is already
        // inflated.
        mExpandableListView = (ListView) fragView
                .findViewById(R.id.local_list_view);
        letterView = (LetterView) fragView.findViewById(R.id.letterView);
        random_title = fragView.findViewById(R.id.random_title);
        fragView.findViewById(R.id.local_songs_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Random play uses the whole loaded cursor, not the selection.
                LocalUtil.PlayRandom(getActivity(),cursor);
                StatisticUtils.StatisticCount(mActivity, "count_Function_RandomPlay", false);
            }
        });
        random_num = (TextView) fragView.findViewById(R.id.random_num);
        // Whole-row clicks act only in selection mode, where they flip the row's checkbox and set
        // membership; invalidate makes onPrepareActionMode refresh the count and select-all icon.
        mExpandableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if (mSelectionMode != null) {
                    CheckBox mCheckBox = (CheckBox) view
                            .findViewById(R.id.actionMode_checkbox);
                    if (isItemSelected(position)) {
                        mSelecttedSet.remove(position);
                        mCheckBox.setChecked(false);
                    } else {
                        mSelecttedSet.add(position);
                        mCheckBox.setChecked(true);
                    }
                    mSelectionMode.invalidate();
                }
            }
        });
        letterView.setOnLetterChangeListener(letterChangeListener);
        mExpandableListView.setOnScrollListener(scrollListener);
        // While a finger is on the letter bar, the floating letter follows it and the parent view
        // pager cannot swipe; lifting the finger hides the letter and lets the pager swipe again.
        letterView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((CPBaseFragmentActivity) getActivity())
                                .getFloatLetterView().setVisibility(View.VISIBLE);
                        ((CPBaseFragmentActivity) getActivity())
                                .updateLocation(v, event);
                        ((MyViewPager) getParentContentView()
                                .findViewById(R.id.mViewPager)).setCanScroll(false);
                        break;
                    case MotionEvent.ACTION_UP:
                        ((CPBaseFragmentActivity) getActivity())
                                .getFloatLetterView().setVisibility(View.INVISIBLE);
                        ((MyViewPager) getParentContentView()
                                .findViewById(R.id.mViewPager)).setCanScroll(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        ((CPBaseFragmentActivity) getActivity())
                                .updateLocation(v, event);
                        break;
                }

                // Returning false lets the event go on to the letter bar's own touch handling,
                // which reports the chosen letter.
                return false;
            }
        });

        // The adapter receives the three listeners below, so row taps, long presses and menu taps
        // carry the row position in the view tag.
        mMySongsAdapter = new SongsAdapter(getActivity(),
                R.layout.mmmusic_local_recent_item, itemOnClickListener, itemLongClickListener, menuClickListener,
                mSongInfos, indexer);
        mExpandableListView.setAdapter(mMySongsAdapter);

    }

    /**
     * Saved by scrollListener when scrolling stops and restored after each reload, so a restarted
     * loader keeps the list where the user left it.
     */
    int mFirstItem = 0;// 去除抖动机制
    int mFirstItemTop = 0;// 去除抖动机制
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass is given null instead of savedInstanceState.
        super.onCreate(null);
        mActivity = this.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        fragView = inflater.inflate(R.layout.mmmusic_local_download_layout, container,
                false);
        // If the download count is positive, the spinner shows until onLoadFinished hides it; if
        // it is zero, the empty view shows at once and the list and its title are hidden.
        if(new MyDatabaseUtils(getActivity()).getDownloadSongsNum()>0){
            fragView.findViewById(R.id.progressbar_layout).setVisibility(View.VISIBLE);
            }
            else {
                fragView.findViewById(R.id.progressbar_layout).setVisibility(View.GONE);
                fragView.findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
                fragView.findViewById(R.id.local_songs).setVisibility(View.GONE);
                fragView.findViewById(R.id.local_songs_title).setVisibility(View.GONE);              
            }
        return fragView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup is posted with a 10 ms delay instead of being run here; message 0 then builds
        // views, menu and loader.
        mHandler.sendEmptyMessageDelayed(0, 10);
    }

    @Override
    public void onResumeCallback() {
        super.onResumeCallback();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Both parent accessors cast getParentFragment, so this fragment must be hosted inside a
     * LocalDownloadActivity fragment.
     */
    public View getParentContentView() {
        return ((LocalDownloadActivity) getParentFragment()).getContentView();
    }

    public AbstractCPBaseSlidingBatchFragment getLocalParentFragment() {
        return (AbstractCPBaseSlidingBatchFragment) getParentFragment();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping leaves selection mode so the header and tab views it hid are shown again; the
        // selected positions are dropped.
        if (mSelectionMode != null) {
            mSelectionMode.finish();
            mSelecttedSet.clear();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();   
        mActivity.getLoaderManager().destroyLoader(R.layout.mmmusic_local_download_layout);
    }

    private boolean isItemSelected(int position) {
        return mSelecttedSet.contains(position);
    }

    /**
     * Returns the _id of each selected row in HashSet iteration order, or null outside selection
     * mode; the cursor must be loaded. An empty selection gives an empty array.
     */
    private long[] getSelectAudioID() {
        int i = 0;
        int size = mSelecttedSet.size();
        long[] list = new long[size];
        if (mSelectionMode != null) {
            for (Integer k : mSelecttedSet) {
                cursor.moveToFirst();
                cursor.moveToPosition(k);
                // Column looked up by name here, while the menu callbacks read _id by its index 1
                // in the projection.
                list[i++] = cursor.getLong(cursor.getColumnIndex("_id"));
            }

        } else {
            list = null;
        }
        return list;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // When a touch on this view ends, the floating letter is hidden before the event goes to
        // the gesture detector.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            ((CPBaseFragmentActivity) getActivity()).getFloatLetterView()
                    .setVisibility(View.GONE);
            if (mSelectionMode == null) {
            }
        }
        return mygesture.onTouchEvent(event);
    }


    /**
     * Sends a media scanner request for the root of external storage.
     */
    public void audioScan() {
        String mPath;
        mPath = Environment.getExternalStorageDirectory().getPath();
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mActivity.sendBroadcast(new Intent(scanIntent.setData(Uri
                .fromFile(new File(mPath)))));
    }
  

    /**
     * Converts density-independent pixels to pixels, rounding to nearest: at density 1.5, 7 dip
     * gives 7 * 1.5 + 0.5 = 11.0, so 11.
     */
    public static int dip2px(Context context, int dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 赋予dialog里itemClick事件
     * 
     * @param mContext
     */

    void moreMenu(Context mContext) {
        // 默认菜单popwindow定义
        View mView = LayoutInflater.from(mContext)
                .inflate(R.layout.mmmusic_default_popup, null);
        // Each entry's callback gets the YLMusic and row position passed to showMenu by
        // menuClickListener.
        mDefaultPopupWindow = new DefaultPopupWindow(mContext, mView);
        // 添加popwindow菜单选项
        mDefaultPopupWindow.addCenterImageWithTitle(
                R.drawable.mmmusic_more__bell,
                R.drawable.mmmusic_more__bell_pressed,
                R.string.mmmusic_more_bell, new DefaultMenuCallback() {

                    @Override
                    public void iCMenuItemClick(View v, Object object,
                            int showPosition) {
                        // The cursor is moved to the row but the ringtone dialog uses the file URL
                        // from the passed YLMusic.
                        cursor.moveToFirst();
                        cursor.moveToPosition(showPosition);
                        LocalUtil.setRindDialog(getActivity(),
                                ((YLMusic) object).mFileUrl, new Handler());
                        mDefaultPopupWindow.dismiss();
                        StatisticUtils.StatisticCount(mActivity, "count_Function_PopupWindow","ring", false);
                    }
                });

        mDefaultPopupWindow.addCenterImageWithTitle(
                R.drawable.mmmusic_more_share,
                R.drawable.mmmusic_more_share_pressed,
                R.string.mmmusic_more_share, new DefaultMenuCallback() {

                    @Override
                    public void iCMenuItemClick(View v, Object object,
                            int showPosition) {
                        cursor.moveToFirst();
                        cursor.moveToPosition(showPosition);
                        // Column 1 is _id in the loader's projection; the song is re-read by that
                        // id for sharing.
                        YLMusic mYLMusic = new MyDatabaseUtils(getActivity()).getYLmusicSong(cursor.getInt(1)+"");
                        LocalUtil.doShare(getActivity(),  mYLMusic);
                        mDefaultPopupWindow.dismiss();
                        StatisticUtils.StatisticCount(mActivity, "count_Function_PopupWindow","share", false);
                    }
                });

        mDefaultPopupWindow.addCenterImageWithTitle(
                R.drawable.mmmusic_more_delete,
                R.drawable.mmmusic_more_delete_pressed,
                R.string.mmmusic_more_delete, new DefaultMenuCallback() {

                    @Override
                    public void iCMenuItemClick(View v, Object object,
                            int showPosition) {
                        cursor.moveToFirst();
                        cursor.moveToPosition(showPosition);
                        // Deletes just this row's song, by its _id from cursor column 1.
                        LocalUtil.deleteDialog(getActivity(), new long[] {cursor.getInt(1)},
                                new Handler());
                        mDefaultPopupWindow.dismiss();
                    }
                });

        mDefaultPopupWindow.addCenterImageWithTitle(R.drawable.mmmusic_more_add,
                R.drawable.mmmusic_more_add_pressed, R.string.mmmusic_more_add,
                new DefaultMenuCallback() {

                    @Override
                    public void iCMenuItemClick(View v, Object object,
                            int showPosition) {
                        long[] list = new long[1];
                        // Uses the ID field of the passed YLMusic rather than the cursor.
                        list[0] = ((YLMusic) object).ID;
                        LocalUtil.addtoPlaylistDialog(getActivity(),
                                list, new Handler());
                        mDefaultPopupWindow.dismiss();
                        StatisticUtils.StatisticCount(mActivity, "count_Function_PopupWindow","add", false);
                    }
                });
      
        mDefaultPopupWindow.addCenterImageWithTitle(
                R.drawable.mmmusic_more_details,
                R.drawable.mmmusic_more_details_pressed,
                R.string.mmmusic_more_details, new DefaultMenuCallback() {

                    @Override
                    public void iCMenuItemClick(View v, Object object,
                            int showPosition) {
                        // Details come wholly from the passed YLMusic; the cursor is not touched.
                        LocalUtil.detailDialog(getActivity(), ((YLMusic) object));
                        mDefaultPopupWindow.dismiss();
                        StatisticUtils.StatisticCount(mActivity, "count_Function_PopupWindow","detail", false);
                    }
                });

    }

    /**
     * Each instance is built just before an action mode starts. The constructor swaps the normal
     * headers for the selection bars, and onDestroyActionMode swaps them back and resets the
     * selection state.
     */
    private class SelectionModeCallback implements ActionMode.Callback {
        /**
         * Field initializers, including myClickListener below, run before the constructor body, so
         * the listener already exists when the constructor attaches it.
         */
        private View local_title = getParentContentView().findViewById(
                R.id.local_title);
        
        private View shortcurBar;
        private View bottom_layout;
        private View select_bottom_a;
        private View select_delete;
        private View select_share;
        private View select_add_to;
        private View select_title;
        private ImageView eixt;
        private ImageView select_all;
        private TextView select_text;

        /**
         * Hides the parent's title and tab bar and this fragment's random-play title, then shows
         * the selection title and bottom bar and wires their buttons.
         */
        public SelectionModeCallback() {
            local_title.setVisibility(View.GONE);
            shortcurBar = getParentContentView().findViewById(R.id.tab_bar_head);
            shortcurBar.setVisibility(View.GONE);
            random_title =getView()
                    .findViewById(R.id.local_songs_title);
            random_title.setVisibility(View.GONE);
            bottom_layout = getView().findViewById(
                    R.id.bottom_layout_songs);
            select_bottom_a = bottom_layout
                    .findViewById(R.id.select_bottom_a);
            select_bottom_a.setVisibility(View.VISIBLE);
            select_delete = select_bottom_a.findViewById(R.id.select_delete);
            select_share = select_bottom_a.findViewById(R.id.select_share);
            select_add_to = select_bottom_a.findViewById(R.id.select_add_to);
            
            select_delete.setOnClickListener(myClickListener);
            select_share.setOnClickListener(myClickListener);
            select_add_to.setOnClickListener(myClickListener);

            select_title = getParentContentView().findViewById(
                    R.id.select_title);
            select_title.setVisibility(View.VISIBLE);
            eixt = (ImageView) select_title.findViewById(R.id.back);
            select_all = (ImageView) select_title.findViewById(R.id.select_all);
            select_all.setOnClickListener(myClickListener);
            select_text = (TextView) select_title.findViewById(R.id.select_text);
            select_text.setOnClickListener(myClickListener);
            eixt.setOnClickListener(myClickListener);
        }

        /**
         * One listener serves every selection button and switches on the view id.
         */
        View.OnClickListener myClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ids are read before the switch, while selection mode is still active; after
                // finish, getSelectAudioID would return null.
                final long[] mList = getSelectAudioID();
                switch (v.getId()) {
                    case R.id.back:
                        mSelectionMode.finish();
                        mSelecttedSet.clear();
                        break;
                    case R.id.select_delete:
                        // Each batch action runs only when something is selected, then ends
                        // selection mode; an empty selection just shows a toast.
                        if (!mSelecttedSet.isEmpty() && mSelecttedSet.size()!=0) {
                            LocalUtil.deleteDialog(getActivity(), mList,
                                    new Handler());
                            mSelectionMode.finish();
                            mSelecttedSet.clear();
                        } else {
                            Toast.makeText(mActivity, R.string.selected_empty, Toast.LENGTH_SHORT)
                                    .show();
                        }
                        break;
                    case R.id.select_share:
                        if (!mSelecttedSet.isEmpty() && mSelecttedSet.size()!=0) {
                             final long[] select_list = getSelectAudioID();
                             MusicUtils.shareTracks(mActivity, select_list);
                            
                        
                            mSelectionMode.finish();
                            mSelecttedSet.clear();
                        } else {
                            Toast.makeText(mActivity,R.string.selected_empty, Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case R.id.select_add_to:
                        if (!mSelecttedSet.isEmpty() && mSelecttedSet.size()!=0) {
                            LocalUtil.addtoPlaylistDialog(getActivity(),  mList,
                                    new Handler());
                            mSelectionMode.finish();
                            mSelecttedSet.clear();
                        } else {
                            Toast.makeText(mActivity,R.string.selected_empty, Toast.LENGTH_SHORT).show();
                        }
                        
                        break;
                    // Toggles: if every row is selected, clears the set; otherwise adds every
                    // missing position. With 5 rows and positions 1 and 3 selected, positions 0, 2
                    // and 4 are added. notifyDataSetChanged redraws the checkboxes.
                    case R.id.select_all:
                        int num_selected = itemsCount;
                        if (mSelecttedSet.size() == num_selected) {
                            mSelecttedSet.clear();
                            mSelectionMode.invalidate();
                            mMySongsAdapter.notifyDataSetChanged();
                            break;
                        } else {
                            for (int i = 0; i < num_selected; i++) {
                                if (!mSelecttedSet.contains(i)) {
                                    mSelecttedSet.add(i);
                                }
                            }
                            mSelectionMode.invalidate();
                            mMySongsAdapter.notifyDataSetChanged();
                            break;
                        }
                }
            }
        };

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Storing the mode is what turns selection mode on for the row listeners, which check
            // mSelectionMode to choose between playing and toggling.
            mSelectionMode = mode;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Runs on every invalidate: shows the plural selected count and picks the select-all
            // or cancel-all icon by whether the count equals itemsCount.
            int num_selectted = mSelecttedSet.size();
            int num_all = itemsCount;

            select_text.setText(getResources().getQuantityString(R.plurals.music_item_selected_count, num_selectted, num_selectted));
            if (mSelecttedSet.size() != num_all) {
                select_all.setImageResource(R.drawable.mmmusic_select_all);
            } else {
                select_all.setImageResource(R.drawable.mmmusic_cancel_all);
            }
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Restores every view the constructor hid, clears the mode and selection, takes the
            // adapter out of selected mode and lets the view pager swipe again.
            local_title.setVisibility(View.VISIBLE);
            shortcurBar.setVisibility(View.VISIBLE);
            random_title.setVisibility(View.VISIBLE);
            select_title.setVisibility(View.GONE);
            select_bottom_a.setVisibility(View.GONE);
            letterView.setVisibility(View.VISIBLE);
            mSelectionMode = null;
            mSelecttedSet.clear();
            mMySongsAdapter.setSelectedMode(false);
            ((MyViewPager) getParentContentView()
                    .findViewById(R.id.mViewPager)).setCanScroll(true);
        }
    }

    /**
     * The first long press enters selection mode with the pressed row checked; later long presses
     * toggle rows like plain taps.
     */
    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // The adapter stores the row's list position in the view tag.
            int groupPosition = (Integer) v.getTag();
            if (mSelectionMode == null) {
                mLastSelectionModeCallback = new SelectionModeCallback();
                ((MyViewPager) getParentContentView().findViewById(R.id.mViewPager)).setCanScroll(false);
                 if (mMySongsAdapter != null) {
                 mMySongsAdapter.setSelectedMode(true);
                 }
                 CheckBox mCheckBox = (CheckBox) v.findViewById(R.id.actionMode_checkbox);
                 mSelecttedSet.add(groupPosition);
                 mCheckBox.setChecked(true);
                // mSelectionMode stays null until onCreateActionMode runs for this call.
                getLocalParentFragment().startActionMode(mLastSelectionModeCallback);
            } else {
                CheckBox mCheckBox = (CheckBox) v.findViewById(R.id.actionMode_checkbox);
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
     * Outside selection mode a tap queues playback from that row; inside it, the tap toggles the
     * row like a long press.
     */
    private View.OnClickListener itemOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int groupPosition = (Integer) v.getTag();
            if (mSelectionMode == null) {
                if (cursor == null || !cursor.isClosed()) {
                    Message mMsg1 = new Message();
                    mMsg1.what = 4;
                    mMsg1.arg1 = groupPosition;

                    // Playback waits MediaApplication.time ms. A tap within that window of the
                    // previous one first removes the pending message, so only the last of quick
                    // taps plays: with a 500 ms window, taps at 0 and 300 ms play the second row
                    // at 800 ms.
                    if (time == 0) {
                        mHandler.sendMessageDelayed(mMsg1, MediaApplication.time);

                    } else if (System.currentTimeMillis() - time < MediaApplication.time) {
                        if(mHandler.hasMessages(mMsg1.what)){
                          mHandler.removeMessages(mMsg1.what);
                      }
                        mHandler.sendMessageDelayed(mMsg1, MediaApplication.time);

                    } else {
                        mHandler.sendMessageDelayed(mMsg1, MediaApplication.time);
                    }
                    // Recorded after queueing so the next tap is measured from this one.
                    time = System.currentTimeMillis();
                }
            } else {
                CheckBox mCheckBox = (CheckBox) v
                        .findViewById(R.id.actionMode_checkbox);
                if (isItemSelected(groupPosition)) {
                    mSelecttedSet.remove(groupPosition);
                    mCheckBox.setChecked(false);
                } else {
                    mSelecttedSet.add(groupPosition);
                    mCheckBox.setChecked(true);
                }
                mSelectionMode.invalidate();
            }

        }

    };

    /**
     * Opens the popup for the tapped row with a YLMusic fetched by that row's _id.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int groupPosition = (Integer) v.getTag();
            if (cursor == null || !cursor.isClosed()) {
                // From the first row, moving by the row position lands on that position.
                cursor.moveToFirst();
                cursor.move(groupPosition);
                YLMusic mYLMusic = new MyDatabaseUtils(getActivity()).getYLmusicSong(cursor.getInt(1)+"");
                mDefaultPopupWindow.showMenu(v, mYLMusic, groupPosition);
            }

        }
    };
    
    @Override
    public void updata() {
        if (mCursorLoaderCallBack != null) {
            getActivity().getLoaderManager().restartLoader(R.layout.mmmusic_local_download_layout, null,
                    mCursorLoaderCallBack);
        }
    }
    
    
    private class CursorLoaderCallBack implements
    LoaderManager.LoaderCallbacks<Cursor> {
@Override
public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    CoolLog.d("temp6", "enter onCreateLoader");
    // Projection order fixes the column indexes used by getSongInfos (0 title key through 8 mOid)
    // and by the menus (1 is _id). Sorting by mTitleKey keeps equal keys together, so the
    // indexer's first position starts each run.
    return new CursorLoader(
            getActivity(),
            Constants.CONTENT_MUSIC_URI,
            new String[] { "mTitleKey",
                    "_id",
                    "mTitle", 
                    "mArtist",
                    "mAlbumTitle",
                    "mFileSize",
                    "mFilePath",
                    "mAddedDate",
                    "mOid"},
            "mTitleKey is not null and mFilePath is not null AND mOid != ?",
            new String[] { "-1" }, "mTitleKey");

}

@Override
public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    // The spinner shown by onCreateView is hidden on every load result.
    fragView.findViewById(R.id.progressbar_layout).setVisibility(View.GONE);
    // itemsCount is taken from data. A null cursor counts as zero rows.
    cursor = data;
    if (cursor != null) {
        //数据库出错或没数据--点击按钮以后，数据库就是没数据，导致空指针
        itemsCount = cursor.getCount();
    } else {
        itemsCount = 0;
    }
    if (itemsCount > 0) {
        fragView.findViewById(R.id.empty_layout).setVisibility(View.GONE);
        fragView.findViewById(R.id.local_songs).setVisibility(View.VISIBLE);
        fragView.findViewById(R.id.local_songs_title).setVisibility(View.VISIBLE);
        // Reset the scroll listener's list before replacing it; getSongInfos also rebuilds the
        // indexer, which the adapter then receives.
        mSongInfos.clear();
        mSongInfos = getSongInfos(cursor);
        random_num.setText("("+mSongInfos.size()+mActivity.getString(R.string.mmmusic_local_shou)+")");
        
        mMySongsAdapter.setmSelecttedSet(mSelecttedSet);
        mMySongsAdapter.setIndexer(indexer);
        mMySongsAdapter.changeList(mSongInfos);
        // Restores the scroll position saved when scrolling last stopped.
        mExpandableListView.setSelectionFromTop(mFirstItem, mFirstItemTop);
    } else {
        fragView.findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
        fragView.findViewById(R.id.local_songs).setVisibility(View.GONE);
        fragView.findViewById(R.id.local_songs_title).setVisibility(View.GONE);
    }
    CoolLog.d("temp6", "leave onLoadFinished");
    // Tabs on the parent are created once, after the first load with the parent attached.
    if(mLocalDownloadActivity!= null && mLocalDownloadActivity.isAdded()){
        CoolLog.d("temp6", "is add true");
        if(mLocalDownloadActivity.mTabBarView == null)
            mLocalDownloadActivity.createTabs();
    }else{
        CoolLog.d("temp6", "is add false"); 
    }
}

@Override
public void onLoaderReset(Loader<Cursor> loader) {
    // The old cursor is going away, so the list is emptied to keep the adapter from showing its
    // rows.
    mSongInfos.clear();
    mMySongsAdapter.changeList(mSongInfos);
}
}
    
    /**
     * Expects at least one row, since the do-while reads the first row before any check;
     * onLoadFinished calls it only when itemsCount is positive.
     */
    private List<SongInfo> getSongInfos(Cursor mCursor) {
        indexer.clear();
        List<SongInfo> mSongInfos = new ArrayList<SongInfo>();
        mCursor.moveToFirst();
        do {
            String s = mCursor.getString(0);
            SongInfo mSongInfo = new SongInfo();
            mSongInfo.setmTitleKey(s);
            mSongInfo.setmMid(mCursor.getString(1));
            mSongInfo.setmTitle(mCursor.getString(2));
            mSongInfo.setmArtist(mCursor.getString(3));
            mSongInfo.setmAlbumTitle(mCursor.getString(4));
            mSongInfo.setmFileSize(mCursor.getString(5));
            mSongInfo.setmFilePath(mCursor.getString(6));
            mSongInfo.setmAddedDate(mCursor.getString(7));
            mSongInfo.setmOid(mCursor.getString(8));
            mSongInfos.add(mSongInfo);
            // Keeps only the first position per key: keys A, A, B give A at 0 and B at 2.
            if (indexer.get(s) == null) {
                indexer.put(s, mCursor.getPosition());
            }
        } while (mCursor.moveToNext());
        return mSongInfos;
    }
    /**
     * Row count of the last load; select-all and the selected-count display compare against it.
     */
    private int itemsCount=0;
    /**
     * The chosen letter is shown in the floating view, with "~" shown as "*", and the list jumps
     * to the first row whose title key equals that one character; with no such row the list stays
     * put.
     */
    private LetterView.OnLetterChangeListener letterChangeListener = new LetterView.OnLetterChangeListener() {
        @Override
        public void onLetterChange(int selectedIndex) {
            String s = "" + MediaApplication.alphabet.charAt(selectedIndex);
            if (s.equals("~")) {
                ((CPBaseFragmentActivity) getActivity())
                        .getFloatLetterView().setText("*");
            } else {
                ((CPBaseFragmentActivity) getActivity())
                        .getFloatLetterView().setText(s);
            }
            Integer position = indexer.get(s);
            if (position != null) {
                mExpandableListView.setSelection(position);
            }

        }
    };
    /**
     * Scrolling updates the letter bar to the first visible row's key and, when scrolling stops,
     * saves the position that onLoadFinished restores.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Saved only when idle so the restored position is a resting one; the top offset keeps
            // the first row's partial scroll.
            if(scrollState==SCROLL_STATE_IDLE){
                mFirstItem = view.getFirstVisiblePosition();
                if (view.getChildAt(0) != null) {
                    mFirstItemTop = view.getChildAt(0).getTop();
                }
            }
        }
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            // indexOf finds the title key within the alphabet string and gives -1 when the key is
            // absent from it.
            if (mSongInfos.size() > 0) {
                letterView.setSelectedIndex(MediaApplication.alphabet.indexOf(mSongInfos
                        .get(firstVisibleItem).getmTitleKey()));
            }
        }
    };
}
