/*
 * Shows the songs stored on the device as a list sorted by title key. The list is filled from a
 * CursorLoader over the music content URI, with a letter sidebar for jumping, a popup menu on each
 * row and a long-press multi-select mode. Attaching posts message 0 to mHandler, which builds the
 * views and starts the loader. Each finished load rebuilds mSongInfos and the indexer from the
 * cursor, swaps the adapter list and restores the saved scroll spot. The cursor, mSongInfos and
 * list positions share one row order, so a position taken from a row's view tag indexes all three.
 * While mSelectionMode is non-null, chosen positions live in mSelecttedSet, and
 * SelectionModeCallback swaps the header and bottom bars and turns positions into song IDs for
 * delete, share or add-to-playlist.
 */
package com.miraro.music.mymusic.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.ActionMode;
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
import com.miraro.music.database.DatabaseUtils;
import com.miraro.music.main.application.MediaApplication;
import com.miraro.music.main.baseclass.AbstractCPBaseSlidingBatchFragment;
import com.miraro.music.main.baseclass.CPBaseFragmentActivity;
import com.miraro.music.main.view.MyViewPager;
import com.miraro.music.mymusic.activity.LocalBaseFragment;
import com.miraro.music.mymusic.activity.LocalMainActivity;
import com.miraro.music.mymusic.activity.LocalScanActivity;
import com.miraro.music.mymusic.adapter.SongInfo;
import com.miraro.music.mymusic.adapter.SongsAdapter;
import com.miraro.music.mymusic.gjson.MyDatabaseUtils;
import com.miraro.music.mymusic.utils.LocalUtil;
import com.miraro.music.player.PlayUtils;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.MusicUtils;
import com.miraro.music.utils.StatisticUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * @Description: 数据查询，CursorLoader更新数据
 */
public class LocalSongsFragmentLoader extends LocalBaseFragment implements View.OnClickListener,View.OnTouchListener {

    /**
     * Cached in onCreate and used for toasts, strings, the adapter and statistics calls.
     */
    private Activity mActivity;

    /**
     * Created in handler case 0 and reused by updata() to restart the same loader.
     */
    private CursorLoaderCallBack mCursorLoaderCallBack;

    /**
     * The song list; its adapter is mMySongsAdapter, and its scroll spot is tracked in mFirstItem
     * and mFirstItemTop.
     */
    private ListView mExpandableListView;

    /**
     * Latest cursor from the loader. Random play and play-from-position read it directly, so its
     * row order must match mSongInfos.
     */
    private Cursor cursor;
    // 多选选中的条目
    private final HashSet<Integer> mSelecttedSet = new HashSet<Integer>();
    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode; every click handler uses
     * it to choose between playing and toggling selection.
     */
    private ActionMode mSelectionMode;
    private SelectionModeCallback mLastSelectionModeCallback;

    private SongsAdapter mMySongsAdapter;
    private LetterView letterView;
    /**
     * Row count of the last load; select-all and the select-all icon compare the selection size
     * against it.
     */
    private int itemsCount = 0;
    /**
     * Rebuilt from the cursor on each load in cursor order, so position i here is cursor row i.
     */
    List<SongInfo> mSongInfos = new ArrayList<SongInfo>();
    /**
     * Maps a title key to the first list position that has it; filled by getSongInfos and read by
     * the letter sidebar and the adapter.
     */
    HashMap<String, Integer> indexer = new HashMap<String, Integer>();

    private TextView random_num;
    private View random_title;
    /**
     * Time in milliseconds of the last play click, 0 before the first; used to collapse quick
     * repeated taps into one play.
     */
    long time = 0;
    private LocalMainActivity mLocalMainActivity;

    /**
     * Keeps the owning LocalMainActivity so a finished load can ask it to build its tabs.
     */
    public LocalSongsFragmentLoader(LocalMainActivity localMainActivity) {
        mLocalMainActivity = localMainActivity;
    }

    /**
     * Reads fragView, so it must run after onCreateView has inflated it. Wires the clicks, the
     * letter sidebar and scroll tracking, and builds the popup menu. It then creates the adapter,
     * which shares mSongInfos and indexer with this fragment.
     */
    void initView() {
        mExpandableListView = (ListView) fragView.findViewById(R.id.local_list_view);
        letterView = (LetterView) fragView.findViewById(R.id.letterView);
        random_title = fragView.findViewById(R.id.random_title);
        //空界面点击事件
        fragView.findViewById(R.id.scanning_layout).setOnClickListener(this);


        //随机播放按钮
        fragView.findViewById(R.id.random_title).setOnClickListener(this);


        random_num=(TextView) fragView.findViewById(R.id.random_num);
        mExpandableListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Only selection mode acts here: the tapped position is toggled in the set
                        // and its checkbox is kept in step. Outside that mode a list-level click
                        // does nothing.
                        if (null != mSelectionMode) {
                            CheckBox mCheckBox = (CheckBox) view.findViewById(R.id.actionMode_checkbox);
                            if (isItemSelected(position)) {
                                mSelecttedSet.remove(position);
                                mCheckBox.setChecked(false);
                            } else {
                                mSelecttedSet.add(position);
                                mCheckBox.setChecked(true);
                            }
                            // invalidate() makes the framework call onPrepareActionMode, which
                            // redraws the count and the select-all icon.
                            mSelectionMode.invalidate();
                        }
                    }
                });
        letterView.setOnLetterChangeListener(letterChangeListener);
        mExpandableListView.setOnScrollListener(scrollListener);
        letterView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // While a finger is on the sidebar, the floating letter follows it and the
                    // view pager stops paging, so sideways drift does not switch tabs.
                    case MotionEvent.ACTION_DOWN:
                        ((CPBaseFragmentActivity) getActivity()).getFloatLetterView().setVisibility(View.VISIBLE);
                        ((CPBaseFragmentActivity) getActivity()).updateLocation(v, event);
                        ((MyViewPager) getParentContentView().findViewById(R.id.mViewPager)).setCanScroll(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        ((CPBaseFragmentActivity) getActivity()).updateLocation(v, event);
                        break;
                    // Lifting the finger restores paging and hides the floating letter.
                    case MotionEvent.ACTION_UP:
                        ((MyViewPager) getParentContentView().findViewById(R.id.mViewPager)).setCanScroll(true);
                        ((CPBaseFragmentActivity) getActivity()).getFloatLetterView().setVisibility(View.INVISIBLE);
                        break;
                }
                // Returning false leaves the event unconsumed, so the LetterView's own touch
                // handling still runs.
                return false;
            }
        });
        // Builds the popup that menuClickListener shows for a row.
        moreMenu(getActivity());
        mMySongsAdapter = new SongsAdapter(mActivity,
                R.layout.mmmusic_local_recent_item, itemOnClickListener,
                itemLongClickListener, menuClickListener, mSongInfos, indexer);
        mExpandableListView.setAdapter(mMySongsAdapter);
    }

    /**
     * Loader callbacks that turn the music query into the list, the letter index and the empty or
     * list layout.
     */
    private class CursorLoaderCallBack implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The projection order fixes the column indices getSongInfos reads: 0 title key, 1
            // _id, through 8 mime type. Rows without a title key are excluded and the rest are
            // sorted by it, which keeps equal keys next to each other for the indexer.
            return new CursorLoader(getActivity(),
                    Constants.CONTENT_MUSIC_URI, new String[] {
                    "mTitleKey", "_id", "mTitle",
                    "mArtist", "mAlbumTitle", "mFileSize",
                    "mFilePath", "mAddedDate",
                    "mMineType" }, "mTitleKey"
                    + " is not null AND " + DatabaseUtils.getLocalMusicQuerySelection(), null, "mTitleKey");
        }

        @Override
        public void onLoaderReset(Loader<Cursor> arg0) {
            // Empties the shown list when the loader's data is about to become unavailable.
            mSongInfos.clear();
            mMySongsAdapter.changeList(mSongInfos);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> arg0, Cursor arg1) {
            try {
                CoolLog.d("temp6","set gone");
                // Hides the progress layout on every finished load, even one that yields no rows.
                fragView.findViewById(R.id.progressbar_layout).setVisibility(View.GONE);
                cursor = arg1;
                if (cursor != null) {
                    // A null cursor counts as zero rows. The selection code also uses
                    // itemsCount as the total row count.
                    itemsCount = cursor.getCount();
                } else {
                    itemsCount = 0;
                }
                // No rows shows the empty layout, whose scanning area opens the scan screen.
                // Otherwise the song list is shown.
                if (itemsCount == 0) {

                    //空界面显示
                    fragView.findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
                    fragView.findViewById(R.id.local_songs).setVisibility(View.GONE);

                } else {
                    //列表界面显示
                    fragView.findViewById(R.id.empty_layout).setVisibility(View.GONE);
                    fragView.findViewById(R.id.local_songs).setVisibility(View.VISIBLE);
                    // The adapter gets the fresh list, the selection set and the indexer. The list
                    // then returns to the spot the scroll listener saved when it last went idle.
                    mSongInfos.clear();
                    mSongInfos = getSongInfos(cursor);
                    // Shows the song count in parentheses with the unit string, for example "(12"
                    // + unit + ")".
                    random_num.setText("(" + mSongInfos.size() + mActivity.getString(R.string.mmmusic_local_shou) + ")");
                    mMySongsAdapter.setmSelecttedSet(mSelecttedSet);
                    mMySongsAdapter.setIndexer(indexer);
                    mMySongsAdapter.changeList(mSongInfos);
                    mExpandableListView.setSelectionFromTop(mFirstItem,mFirstItemTop);
                }
            } catch (Exception e) {
                // Any failure while filling the list is logged and swallowed so the tab step below
                // still runs.
                Log.e("temp6", "onLoadFinished failed to fill the list", e);
            }
            CoolLog.d("temp6","onLoadFinished..>!!!");
                // Asks the parent to build its tabs after a load, only while the parent is added
                // and only if mTabBarView is still null.
                if(mLocalMainActivity!=null && mLocalMainActivity.isAdded()){
                    CoolLog.d("temp6","is add true");
                    if(mLocalMainActivity.mTabBarView == null){
                        mLocalMainActivity.createTabs();
                    }
                }else{
                    CoolLog.d("temp6","is add false");
                }
            }

    }

    /**
     * @Description: 多选模式处理
     */
    private class SelectionModeCallback implements ActionMode.Callback {
        /**
         * Shadows the outer letterView and is found in this fragment's own view, so getView() must
         * be non-null when the callback is constructed.
         */
        private View letterView = getView().findViewById(R.id.letterView);
        /**
         * Lives in the parent's content view, like the tab head and selection title below.
         */
        private View local_title = getParentContentView().findViewById(R.id.local_title);
        private View shortcurBar;
        private View bottom_layout;
        private View select_bottom_a;
        private View select_delete;
        private View select_share;
        private View select_add_to;
        private ImageView eixt;
        private View select_title;
        private TextView select_text;
        private ImageView select_all;

        /**
         * The UI switch happens at construction, not in onCreateActionMode. The parent's title and
         * tab head and this list's header hide, the selection title and bottom bar appear, and
         * each bar button gets myClickListener.
         */
        public SelectionModeCallback() {
            local_title.setVisibility(View.GONE);
            shortcurBar = getParentContentView().findViewById(R.id.tab_bar_head);
            shortcurBar.setVisibility(View.GONE);
            // Replaces the outer random_title with the list header, so onDestroyActionMode later
            // shows this header again.
            random_title = getView().findViewById(R.id.local_songs_title);
            random_title.setVisibility(View.GONE);
            bottom_layout = getView().findViewById(R.id.bottom_layout_songs);
            select_bottom_a = bottom_layout.findViewById(R.id.select_bottom_a);
            select_bottom_a.setVisibility(View.VISIBLE);
            select_delete = select_bottom_a.findViewById(R.id.select_delete);
            select_share = select_bottom_a.findViewById(R.id.select_share);
            select_add_to = select_bottom_a.findViewById(R.id.select_add_to);
            select_delete.setOnClickListener(myClickListener);
            select_share.setOnClickListener(myClickListener);
            select_add_to.setOnClickListener(myClickListener);
            select_title = getParentContentView().findViewById(R.id.select_title);
            select_title.setVisibility(View.VISIBLE);
            eixt = (ImageView) select_title.findViewById(R.id.back);
            select_all = (ImageView) select_title.findViewById(R.id.select_all);
            select_all.setOnClickListener(myClickListener);
            select_text = (TextView) select_title.findViewById(R.id.select_text);
            select_text.setOnClickListener(myClickListener);
            eixt.setOnClickListener(myClickListener);
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Storing the mode tells the rest of the fragment it is in selection mode; returning
            // true lets the mode start.
            mSelectionMode = mode; // 注入
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode arg0, Menu arg1) {
            // With 3 of 5 rows chosen, the text uses the plural form for 3 and the icon offers
            // select-all. At 5 of 5 it offers cancel-all.
            int num_selectted = mSelecttedSet.size();
            int num_all = itemsCount;
            select_text.setText(getResources().
                    getQuantityString(R.plurals.music_item_selected_count, num_selectted, num_selectted));
            if (mSelecttedSet.size() != num_all) {
                select_all.setImageResource(R.drawable.mmmusic_select_all);
            } else {
                select_all.setImageResource(R.drawable.mmmusic_cancel_all);
            }
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode arg0, MenuItem arg1) {
            // No menu items are used; the bar buttons act through myClickListener.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode arg0) {
            // Undoes the constructor's view changes, then clears the selection state. This runs
            // however the mode ends, including finish() from the bar buttons and from onStop.
            local_title.setVisibility(View.VISIBLE);
            shortcurBar.setVisibility(View.VISIBLE);
            random_title.setVisibility(View.VISIBLE);
            select_title.setVisibility(View.GONE);
            select_bottom_a.setVisibility(View.GONE);
            letterView.setVisibility(View.VISIBLE);
            mSelectionMode = null;
            mSelecttedSet.clear();
            mMySongsAdapter.setSelectedMode(false);
            ((MyViewPager) getParentContentView().findViewById(R.id.mViewPager)).setCanScroll(true);
        }

        //多选操作栏按钮点击事件
        View.OnClickListener myClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // IDs are taken before any branch calls finish(). onDestroyActionMode clears
                // mSelecttedSet and nulls mSelectionMode, after which getSelectAudioID would
                // return null.
                long[] list = getSelectAudioID();
                switch (v.getId()){
                    // finish() already clears the set through onDestroyActionMode; the explicit
                    // clear repeats it.
                    case R.id.back:
                        if (null != mSelectionMode) {
                            mSelectionMode.finish();
                            mSelecttedSet.clear();
                        }
                        break;
                    case R.id.select_delete:
                        // An empty selection only shows a toast and leaves the mode open.
                        if (mSelecttedSet.isEmpty() || mSelecttedSet.size() == 0) {
                            Toast.makeText(
                                    mActivity,
                                    R.string.selected_empty, Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            // Opens the delete confirmation for the chosen IDs, then ends the mode
                            // right away without waiting for the dialog.
                            LocalUtil.deleteSongsDialog(getActivity(), list, new Handler(){
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                }
                            });
                            mSelectionMode.finish();
                            mSelecttedSet.clear();
                        }
                        break;
                    case R.id.select_share:
                        if (mSelecttedSet.isEmpty() || mSelecttedSet.size() == 0) {
                            Toast.makeText(mActivity, R.string.selected_empty, Toast.LENGTH_SHORT).show();
                        } else {
                            // Re-reads the IDs, still before finish() clears the selection.
                            long[] select_list = getSelectAudioID();
                            MusicUtils.shareTracks(mActivity,select_list);
                            mSelectionMode.finish();
                            mSelecttedSet.clear();
                            StatisticUtils.StatisticCount(mActivity,"count_Function_Batch","share",false);
                        }
                        break;
                    case R.id.select_add_to:
                        if (mSelecttedSet.isEmpty() || mSelecttedSet.size() == 0) {
                            Toast.makeText(mActivity, R.string.selected_empty, Toast.LENGTH_SHORT).show();
                        } else {
                            // Opens the playlist chooser with the chosen IDs and records the batch
                            // add.
                            LocalUtil.addtoPlaylistDialog(getActivity(), list, new Handler());
                            mSelectionMode.finish();
                            mSelecttedSet.clear();
                            StatisticUtils.StatisticCount(mActivity,"count_Function_Batch","add",false);
                        }
                        break;
                    case R.id.select_all:
                        // Toggles against itemsCount. With 5 rows and 2 chosen, positions 0 to 4
                        // all end up in the set; with all 5 chosen the set is emptied.
                        int num_selected = itemsCount;
                        if (mSelecttedSet.size() == num_selected) {
                            mSelecttedSet.clear();
                            mSelectionMode.invalidate();
                            // 暂时这样刷新界面
                            mMySongsAdapter.notifyDataSetChanged();
                        } else {
                            int i = 0;
                            while (i < num_selected) {
                                if (!mSelecttedSet.contains(i)) {
                                    mSelecttedSet.add(i);
                                }
                                i++;
                            }
                            mSelectionMode.invalidate();
                            mMySongsAdapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saved state is not passed to the superclass; the host activity is cached for later UI
        // calls.
        super.onCreate(null);
        mActivity = getActivity();
    }

    View fragView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in fragView for the view lookups in initView and onLoadFinished.
        fragView = inflater.inflate(R.layout.mmmusic_local_songs_layout,
                container, false);
        CoolLog.d("temp6","set visible");
        return fragView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResumeCallback() {
        super.onResumeCallback();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    public View getParentContentView() {
        // Requires the parent fragment to be a LocalMainActivity; the cast throws otherwise.
        return ((LocalMainActivity) getParentFragment()).getContentView();
    }

    public AbstractCPBaseSlidingBatchFragment getLocalParentFragment() {
        // The parent fragment is what starts the selection action mode.
        return (AbstractCPBaseSlidingBatchFragment) getParentFragment();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ending the mode here restores the hidden bars and re-enables paging before the fragment
        // leaves the screen.
        if (mSelectionMode != null) {
            mSelectionMode.finish();
            mSelecttedSet.clear();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The layout id doubles as the loader id, matching initLoader and restartLoader.
        getActivity().getSupportLoaderManager().destroyLoader(
                R.layout.mmmusic_local_songs_layout);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Posting message 0 instead of calling directly defers initView and the loader start until
        // the handler runs, by which time onCreateView has normally set fragView.
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPauseCallback() {
        super.onPauseCallback();
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * Bound to the looper of the thread that constructs the fragment. Message 0 initialises, 3
     * starts random play, and 4 plays the cursor from position arg1.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 0:
                    initView();
                    mCursorLoaderCallBack = new CursorLoaderCallBack();
                    // initLoader reuses a loader with this id if one exists, so a reattached
                    // fragment can receive the existing cursor.
                    getActivity()
                            .getSupportLoaderManager()
                            .initLoader(R.layout.mmmusic_local_songs_layout,
                                    null, mCursorLoaderCallBack);
                    break;
                case 3:
                    // 随机播放
                    LocalUtil.PlayRandom(mActivity, cursor);
                    break;
                case 4:
                    // Plays the whole cursor starting at the tapped row.
                    PlayUtils.playAll(getActivity(), cursor, msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };


    //点击事件
    private View.OnClickListener itemOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The row position comes from the view's tag.
            int groupPosition = (Integer) v.getTag();
            v.getParent();
            if (null == mSelectionMode) {
                //播放音乐
                Message mMsg = new Message();
                mMsg.what = 4;
                mMsg.arg1 = groupPosition;
                // Play is always delayed by MediaApplication.time ms. A tap inside that window
                // removes the pending play first, so a burst of taps plays only the last row. With
                // a 500 ms window, taps at 0 and 300 ms leave one play, due at 800 ms.
                if (time == 0) {
                    mHandler.sendMessageDelayed(mMsg, MediaApplication.time);
                } else {
                    if (System.currentTimeMillis() - time < MediaApplication.time) {
                        if (mHandler.hasMessages(mMsg.what)) {
                            mHandler.removeMessages(mMsg.what);
                        }
                        mHandler.sendMessageDelayed(mMsg, MediaApplication.time);
                    } else {
                        mHandler.sendMessageDelayed(mMsg, MediaApplication.time);
                    }
                }
                // Stored after scheduling, so the next tap measures from this one.
                time = System.currentTimeMillis();
            } else {
                // In selection mode a row tap toggles that row, as a list click does.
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

        }
    };

    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            final int groupPosition = (Integer) v.getTag();
            if (null == mSelectionMode) {
                // Constructing the callback switches the bars at once. The pager is locked and the
                // adapter enters selection mode before the pressed row is marked as the first
                // choice.
                mLastSelectionModeCallback = new SelectionModeCallback();
                //设置多选状态下viewpager不会滑动
                ((MyViewPager) getParentContentView().findViewById(R.id.mViewPager)).setCanScroll(false);
                if (mMySongsAdapter != null) {
                    mMySongsAdapter.setSelectedMode(true);
                }
                CheckBox mCheckBox = (CheckBox) v.findViewById(R.id.actionMode_checkbox);
                mSelecttedSet.add(groupPosition);
                mCheckBox.setChecked(true);
                //触发长按操作
                getLocalParentFragment().startActionMode(mLastSelectionModeCallback);

            } else {
                // In selection mode a long press toggles the row like a normal tap.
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

            // Consuming the long press keeps a click from following it.
            return true;
        }
    };

    private boolean isItemSelected(int position) {
        return mSelecttedSet.contains(position);
    }

    /**
     * Maps each chosen position to its song's mMid parsed as a long, in HashSet iteration order
     * rather than list order. For example, positions {0, 2} with mMids "17" and "40" give 17 and
     * 40. Returns null outside selection mode, and a non-numeric mMid makes Long.parseLong throw.
     */
    private long[] getSelectAudioID() {
        int size = mSelecttedSet.size();
        long[] list = new long[size];
        if (mSelectionMode != null) {
            int k = 0;
            for (Integer value : mSelecttedSet) {
                list[k++] = Long.parseLong(mSongInfos.get(value).getmMid());
            }
        } else {
            list = null;
        }
        return list;
    }

    @Override
    public boolean onTouch(View arg0, MotionEvent arg1) {
        // On finger-up the floating letter is hidden; the event is never consumed.
        if (arg1.getAction() == MotionEvent.ACTION_UP) {
            ((CPBaseFragmentActivity)getActivity()).getFloatLetterView().setVisibility(View.GONE);

            if(mSelectionMode==null){

            }
        }
        return false;
    }

    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The tag position indexes mSongInfos; the popup is shown for that row's song and
            // position.
            int groupPosition = (Integer) v.getTag();
            SongInfo mSongInfo = mSongInfos.get(groupPosition);
            if (mSongInfo != null) {
                mDefaultPopupWindow.showMenu(v, mSongInfo, groupPosition);
            } else {
                Toast.makeText(getActivity(), "error!!!", Toast.LENGTH_LONG)
                        .show();
            }
        }
    };


    /**
     * Adding 0.5 before truncating rounds to the nearest pixel. At density 1.5, 3 dp gives 4.5 +
     * 0.5 = 5 px, and 10 dp gives 15.5, truncated to 15 px.
     */
    public static int dip2px(Context context, int dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }

    /**
     * Built once in moreMenu and reused for every row.
     */
    DefaultPopupWindow mDefaultPopupWindow;

    /**
     * Adds five entries in order: ringtone, share, delete, add to playlist and details. Share and
     * delete look the song up by pos in mSongInfos; the others cast the passed object to SongInfo.
     */
    void moreMenu(final Context mContext) {

        View mView = LayoutInflater.from(mContext).inflate(
                R.layout.mmmusic_default_popup, null);

        mDefaultPopupWindow = new DefaultPopupWindow(mContext, mView);
        // 设置为电话铃声
        mDefaultPopupWindow.addCenterImageWithTitle(R.drawable.mmmusic_more__bell, R.drawable.mmmusic_more__bell_pressed, R.string.mmmusic_more_bell,
                new DefaultMenuCallback() {
                    @Override
                    public void iCMenuItemClick(View v, Object object, int pos) {
                        // Loads the full song record by mMid and offers its audio path as the
                        // ringtone.
                        YLMusic mYLMusic = new MyDatabaseUtils(getActivity()).getYLmusicSong(((SongInfo) object).getmMid());
                        LocalUtil.setRindDialog(getActivity(), mYLMusic.getAudioPath(), new Handler());
                        mDefaultPopupWindow.dismiss();
                        StatisticUtils.StatisticCount(mActivity,"count_Function_PopupWindow","ring",false);

                    }
                });
        // 把当前歌曲分享出去
        // add sharing option to menu
        mDefaultPopupWindow.addCenterImageWithTitle(R.drawable.mmmusic_more_share, R.drawable.mmmusic_more_share_pressed, R.string.mmmusic_more_share,
                new DefaultMenuCallback() {
                    @Override
                    public void iCMenuItemClick(View v, Object object, int pos) {
                        // Builds the share from the full record of the song at pos.
                        YLMusic mYLMusic = new MyDatabaseUtils(getActivity()).getYLmusicSong(mSongInfos.get(pos).getmMid());
                        LocalUtil.doShare(getActivity(), mYLMusic);
                        mDefaultPopupWindow.dismiss();
                        StatisticUtils.StatisticCount(mActivity,"count_Function_PopupWindow","share",false);
                    }
                });
        //删除歌曲
        mDefaultPopupWindow.addCenterImageWithTitle(R.drawable.mmmusic_more_delete, R.drawable.mmmusic_more_delete_pressed, R.string.mmmusic_more_delete,
                new DefaultMenuCallback() {
                    @Override
                    public void iCMenuItemClick(View v, Object object, int pos) {
                        // Deletes just this song, passing this fragment's mHandler to the dialog
                        // instead of a fresh one.
                        long[] lists = new long[]{Long.parseLong(mSongInfos.get(pos).getmMid())};
                        LocalUtil.deleteSongsDialog(getActivity(), lists, mHandler);
                        mDefaultPopupWindow.dismiss();

                    }
                });
        // add to playlist option
        mDefaultPopupWindow.addCenterImageWithTitle(R.drawable.mmmusic_more_add, R.drawable.mmmusic_more_add_pressed, R.string.mmmusic_more_add,
                new DefaultMenuCallback() {
                    @Override
                    public void iCMenuItemClick(View v, Object object, int pos) {
                        // A null object skips the dialog, but the popup is still dismissed and the
                        // action counted.
                        if (object != null) {
                            long[] list = new long[]{Long.parseLong(((SongInfo) object).getmMid())};
                            LocalUtil.addtoPlaylistDialog(getActivity(), list, new Handler());

                        }
                        mDefaultPopupWindow.dismiss();
                        StatisticUtils.StatisticCount(mActivity,"count_Function_PopupWindow","add",false);

                    }
                });
        // 歌曲详情
        mDefaultPopupWindow.addCenterImageWithTitle(R.drawable.mmmusic_more_details, R.drawable.mmmusic_more_details_pressed, R.string.mmmusic_more_details,
                new DefaultMenuCallback() {
                    @Override
                    public void iCMenuItemClick(View v, Object object, int showPosition) {
                        // A null object skips the details dialog, but the popup is still
                        // dismissed.
                        if (object != null) {
                            YLMusic mYLMusic = new MyDatabaseUtils(getActivity()).getYLmusicSong(((SongInfo) object).getmMid());
                            LocalUtil.detailDialog(getActivity(), mYLMusic);
                        }
                        mDefaultPopupWindow.dismiss();
                        StatisticUtils.StatisticCount(mActivity,"count_Function_PopupWindow","detail",false);

                    }
                });
    }

    /**
     * Maps a sidebar index to a character of MediaApplication.alphabet and shows it in the
     * floating letter, with "~" shown as "*". The list then jumps to the first song whose title
     * key equals that character; if the indexer holds "B" at 7, touching B selects row 7. Letters
     * with no songs leave the list where it is.
     */
    private LetterView.OnLetterChangeListener letterChangeListener = new LetterView.OnLetterChangeListener() {
        @Override
        public void onLetterChange(int index) {
            String s = MediaApplication.alphabet.charAt(index) + "";
            if (s.equals("~")) {
                ((CPBaseFragmentActivity)getActivity()).getFloatLetterView().setText("*");
            } else {
                ((CPBaseFragmentActivity)getActivity()).getFloatLetterView().setText(s);
            }
            Integer position = indexer.get(s);
            if (position != null) {
                mExpandableListView.setSelection(position);
            }
        }
    };
    /**
     * Saved scroll spot, the first visible row and its top offset, restored after each load.
     */
    int mFirstItem = 0;
    int mFirstItemTop =0;
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // State 0 is SCROLL_STATE_IDLE, so the spot is saved only once scrolling stops. With
            // no child views the previous top offset is kept.
            if(scrollState==0){
                mFirstItem  =  view.getFirstVisiblePosition();
                if(view.getChildAt(0)!=null){
                    mFirstItemTop = view.getChildAt(0).getTop();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Highlights the sidebar letter for the first visible song's title key; a key not
            // found in the alphabet gives an index of -1.
            if (mSongInfos.size() > 0) {
                letterView.setSelectedIndex(MediaApplication.alphabet.indexOf(mSongInfos.get(firstVisibleItem).getmTitleKey()));
            }
        }
    };

    @Override
    public void updata() {
        getActivity().getSupportLoaderManager().restartLoader(R.layout.mmmusic_local_songs_layout, null, mCursorLoaderCallBack);
    }

    /**
     * Needs a non-empty cursor, because moveToFirst is followed by a do-while that reads a row
     * before checking. onLoadFinished calls it only when itemsCount is above 0.
     */
    private List<SongInfo> getSongInfos(Cursor mCursor) {
        indexer.clear();
        List<SongInfo> list = new ArrayList<SongInfo>();
        mCursor.moveToFirst();
        do {
            String titleKey = mCursor.getString(0);
            SongInfo mSongInfo = new SongInfo();
            mSongInfo.setmTitleKey(titleKey);
            mSongInfo.setmMid(mCursor.getString(1));
            mSongInfo.setmTitle(mCursor.getString(2));
            mSongInfo.setmArtist(mCursor.getString(3));
            mSongInfo.setmAlbumTitle(mCursor.getString(4));
            mSongInfo.setmFileSize(mCursor.getString(5));
            mSongInfo.setmFilePath(mCursor.getString(6));
            mSongInfo.setmAddedDate(mCursor.getString(7));
            mSongInfo.setmMineType(mCursor.getString(8));
            list.add(mSongInfo);
            // Since rows are sorted by title key, the first hit is the group start: keys A, A, B
            // give A at 0 and B at 2.
            if (indexer.get(titleKey) == null) {
                indexer.put(titleKey, mCursor.getPosition());
            }

        } while (mCursor.moveToNext());
        return list;
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.random_title:
                // Random play is posted with a 600 ms delay and counted in statistics.
                mHandler.sendEmptyMessageDelayed(3, 600);
                StatisticUtils.StatisticCount(mActivity, "count_Function_RandomPlay", false);
                break;
            case R.id.scanning_layout:
                // Tapping the empty layout's scanning area opens the scan screen with a slide-in
                // animation.
                startActivity(new Intent(getActivity(), LocalScanActivity.class));
                getActivity().overridePendingTransition(R.anim.mmmusic_slide_in_from_right, R.anim.mmmusic_slide_out_to_right);
                break;
            default:
                break;
        }
    }
}
