/*
 * Binds a list of Music items to rows that show the title and artist, and lets the user act on one
 * song or on many. Each row has a menu button that opens a shared popup (share, download, add to
 * playlist) and a checkbox used only in batch selection. A long press starts an ActionMode driven
 * by BaseSelectionModeCallback, which swaps the title bar for a batch layout and acts on the list
 * positions held in mSelecttedSet. While that mode is active mSelectionMode is non-null, and taps
 * toggle selection. Otherwise a tap goes through onItemClick, which posts a delayed Handler
 * message that plays the whole list from the tapped position.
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
import com.miraro.music.onlinemusic.activity.OnlineRadioDetailActivity;
import com.miraro.music.onlinemusic.utils.OnlineFunctionUtils;
import com.miraro.music.player.PlayUtils;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;
import com.miraro.music.utils.StatisticUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class RadioDetailListViewAdapter extends BaseAdapter{
	private static final String TAG = LogHelper.__FILE__();
	
	/**
	 * When true, rows show a checkbox instead of the menu button; onCreateActionMode sets it and
	 * onDestroyActionMode clears it.
	 */
	private boolean isSelectedMode;
	
	/**
	 * Holds indices into mList, not the items themselves, so after updateData an index points at
	 * whatever item now sits there; it is emptied when the action mode is destroyed or finished.
	 */
	private final HashSet<Integer> mSelecttedSet = new HashSet<Integer>();
	
	/**
	 * A new callback is created on each long press that starts a selection; finishActionMode acts
	 * only when this is non-null.
	 */
	private BaseSelectionModeCallback mLastSelectionModeCallback;
    
    /**
     * Non-null exactly between onCreateActionMode and onDestroyActionMode; both row listeners
     * branch on it to choose between toggling a selection and normal behaviour.
     */
    private ActionMode mSelectionMode;
    
	Activity mContext;
    
    Fragment mFragment;
    
    /**
     * Must contain the title bar and bottom batch bar ids that the BaseSelectionModeCallback
     * constructor looks up.
     */
    View mContentView;
    
    List<Music> mList;
    
    LayoutInflater mInflater;
    
    int mItemWidth;
    
    int mItemHeight;
	
    /**
     * One popup shared by all rows; the row position reaches its callbacks as showPosition.
     */
    private DefaultPopupWindow mDefaultPopupWindow;
    
	public RadioDetailListViewAdapter(Activity context, Fragment fragment, View contentView, List<Music> list) {
		super();
		CoolLog.d(TAG, "Enter RadioDetailListViewAdapter...");
		mContext = context;
		mFragment = fragment;
		mContentView = contentView;
		mList = list;
		mInflater = LayoutInflater.from(context);
		// build needs mContext already set; its callbacks read mList only when clicked, so they
		// always see the current list.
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
		return position;
	}
	
	public void updateData(List<Music> list) {
	    // The list reference is replaced without copying, and selected positions are kept as they
	    // are.
	    mList = list;
	    notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View v, ViewGroup arg2) {
		ViewHolder vh;
		View view = null;
		if (v == null) {
			vh = new ViewHolder();
			view = mInflater.inflate(R.layout.mmmusic_radio_detail_list_item,
					null);
			RelativeLayout mRl = (RelativeLayout) view.findViewById(R.id.tab_songs_item);
			vh.zimuLayout = (RelativeLayout) view.findViewById(R.id.zimu_layout);
			vh.itemLayout = view;
			vh.mCheckBox = (CheckBox) view.findViewById(R.id.radio_detail_actionMode_checkbox);
			vh.line1 = (TextView) view.findViewById(R.id.line1);
			vh.line2 = (TextView) view.findViewById(R.id.line2);
			vh.menuView = (LinearLayout) view.findViewById(R.id.display_menu);
			view.setTag(R.id.tab_songs_item, vh);			
		} else {
			view = v;
			vh = (ViewHolder) view.getTag(R.id.tab_songs_item);
		}
		// Position tags and listeners are rebound on every call because a recycled row may now
		// stand for a different position.
		getItemView(vh, position, true);
		
		final Music mMusic = (Music) getItem(position);
		vh.line1.setText(mMusic.mTitle);
		vh.line2.setText(mMusic.mArtist);
		return view;
	}
	
	/**
	 * Stores the position as the tag of the menu view and the row, so the shared listeners can
	 * read which item was touched, then shows either the checkbox (checked from mSelecttedSet) or
	 * the menu button.
	 */
	public void getItemView(ViewHolder vh, final int position, boolean isExpanded) {
		vh.menuView.setTag(position);
		vh.menuView.setOnClickListener(menuClickListener);
		vh.itemLayout.setTag(position);
		vh.itemLayout.setOnClickListener(itemOnClickListener);
		vh.itemLayout.setOnLongClickListener(itemLongClickListener);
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
	
	public void setSelectedMode(boolean s) {
	    // Notifies only on a real change, so repeated calls do not rebind every row.
	    if (isSelectedMode != s) {
	        isSelectedMode = s;
	        notifyDataSetChanged();
	    }
	}
	
	/**
	 * Whether or not the item index is selected
	 * 
	 * @param position position of item
	 * @return whether item is selected
	 */
	private boolean isItemSelected(int position) {
	    CoolLog.d(TAG, "enter isItemSelected");
	    return mSelecttedSet.contains(position);
	}
	
	private View.OnClickListener menuClickListener = new View.OnClickListener() {
    	@Override
    	public void onClick(View v) {
    		// The tag was set in getItemView; the popup hands it back to the menu callbacks as
    		// showPosition.
    		int groupPosition = (Integer) v.getTag();
    		mDefaultPopupWindow.showMenu(v, groupPosition);
    	}
    };
    
	private View.OnClickListener itemOnClickListener = new View.OnClickListener() {
    	@Override
    	public void onClick(View v) {
    		int position = (Integer) v.getTag();
    		CoolLog.d(TAG, "@@@@@enter onItemClick,position:" + position);
    		// In selection mode only the clicked row's checkbox is updated directly; invalidate
    		// then makes onPrepareActionMode refresh the count text and the select-all icon.
    		if (mSelectionMode != null) {
    			CoolLog.d(TAG, "mSelectionMode is not null");
                // v is the row root, so its own checkbox is found inside it.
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
    
    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
    	@Override
    	public boolean onLongClick(View v) {
    		// Returning true consumes the long press, so no ordinary click follows it.
    		int groupPosition = (Integer) v.getTag();
    		if (mSelectionMode == null) {
                // The callback constructor switches the title bar at once; the pressed row is
                // added before startActionMode, so the first count shown already includes it.
                mLastSelectionModeCallback = new BaseSelectionModeCallback();
                CheckBox mCheckBox = (CheckBox) v.findViewById(R.id.radio_detail_actionMode_checkbox);
                mSelecttedSet.add(groupPosition);
                mCheckBox.setChecked(true);
                ((OnlineRadioDetailActivity)mFragment).startActionMode(mLastSelectionModeCallback);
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
	
    public class BaseSelectionModeCallback implements ActionMode.Callback{
    	/**
    	 * One listener serves the download, add and select-all buttons, told apart by view id.
    	 */
    	View.OnClickListener myClickListener = new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.linear_detail_ui_download:
                	CoolLog.d(TAG, "select delete...");
                    // Items are gathered by iterating a HashSet, so their order follows the set
                    // and not the positions on screen.
                    List<Music> tempList = new ArrayList<Music>();
                    for (Integer value : mSelecttedSet) {
                    	tempList.add(mList.get(value));
                    }
                    if(tempList == null || tempList.size() == 0) {
                    	Toast.makeText(mContext, R.string.selected_empty, Toast.LENGTH_SHORT).show();
                    } else {
                        LocalUtil.download(mContext, tempList);
                        finishActionMode();
                        StatisticUtils.StatisticCount(mContext,
								"count_Function_Batch", "download", false);
                    }
                    break;
                case R.id.linear_detail_ui_add:
                    CoolLog.d(TAG, "select add to...");
                    // Both tests are true only for an empty set; an empty set shows a toast and
                    // keeps the mode open.
                    if(mSelecttedSet.isEmpty() || mSelecttedSet.size() == 0) {
                    	Toast.makeText(mContext, R.string.selected_empty, Toast.LENGTH_SHORT).show();
                    } else {
                        List<Music> addToList = new ArrayList<Music>();
                        for (Integer value : mSelecttedSet) {
                        	addToList.add(mList.get(value));
                        }
                        OnlineFunctionUtils.addOnlineSongstoPlaylistDialogBD(mContext, addToList);
                        finishActionMode();
                        StatisticUtils.StatisticCount(mContext,
								"count_Function_Batch", "add", false);
                    }
                    break;
                case R.id.playback_titlebar_shareimage:
                    CoolLog.d(TAG, "select all...");
                    // Select-all toggles. For example, with 10 items and 3 selected, the 7 missing
                    // indices are added to make 10, and the next press clears all 10.
                    int num_selected = mList.size();
                    if (mSelecttedSet.size() == num_selected) {
                        mSelecttedSet.clear();
                        mSelectionMode.invalidate();
                        // A full refresh is needed because, unlike a single click, these changes
                        // touch rows whose checkboxes were not updated directly.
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
                    break;
                default:
                    break;
                }
            }
        }; 
        
        private View mTopShareView;
        
        private ImageView mBackView;
        
        private ImageView mBatchBackView;
        
        private ImageView mTopShareImageView;
        
        private View mTopSearchView;
        
        private TextView mSelectItemNum;
        
        private View mBottomMenuLayout;
        
        private View mDetailDownloadLayout;
        
        private View mDetailAddLayout;
    	
    	/**
    	 * Switches the title bar into batch mode: it hides back and search and shows batch-back,
    	 * select-all and the bottom bar, then wires the select-all, download and add buttons to
    	 * myClickListener.
    	 */
    	public BaseSelectionModeCallback() {
    		mTopShareView = mContentView.findViewById(R.id.playback_titlebar_share);
    		mBackView = (ImageView)mContentView.findViewById(R.id.back);
    		mBatchBackView = (ImageView)mContentView.findViewById(R.id.batch_back);
    		mBackView.setVisibility(View.GONE);
    	    mBatchBackView.setVisibility(View.VISIBLE);
    	    mTopShareImageView = (ImageView) mTopShareView.findViewById(R.id.playback_titlebar_shareimage);
     		mTopShareImageView.setVisibility(View.VISIBLE);
     		mTopShareImageView.setOnClickListener(myClickListener);
     		mTopSearchView = mContentView.findViewById(R.id.playback_actionbar_search);
     		mTopSearchView.setVisibility(View.GONE);
     		mSelectItemNum = (TextView) mContentView.findViewById(R.id.playback_titlebar_songtitle);
        	mBottomMenuLayout = mContentView.findViewById(R.id.radio_detail_batch_bottom_layout);
        	mBottomMenuLayout.setVisibility(View.VISIBLE);
            mDetailDownloadLayout = mBottomMenuLayout.findViewById(R.id.linear_detail_ui_download);
            mDetailDownloadLayout.setOnClickListener(myClickListener);
            mDetailAddLayout = mBottomMenuLayout.findViewById(R.id.linear_detail_ui_add);
            mDetailAddLayout.setOnClickListener(myClickListener);
        }
    	
    	@Override
    	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
    		CoolLog.d(TAG, "enter onCreateActionMode...");
    		mSelectionMode = mode;
    		setSelectedMode(true);
    		return true;
    	}
    	
    	@Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The count is passed both as the plural quantity and as the format argument. When
            // every item is selected the icon becomes cancel-all, which also happens for an empty
            // list with an empty set, since 0 equals 0.
            int num_selectted= mSelecttedSet.size();
            int num_all = mList.size();
            mSelectItemNum.setText(mContext.getResources().getQuantityString(R.plurals.music_item_selected_count,
                    num_selectted, num_selectted));
            if(mSelecttedSet.size() == num_all) {
            	mTopShareImageView.setImageResource(R.drawable.mmmusic_cancel_all);
            } else {
            	mTopShareImageView.setImageResource(R.drawable.mmmusic_select_all);
            }
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // All actions go through the custom views wired in the constructor, not through the
            // ActionMode menu.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        	CoolLog.d(TAG, "enter onDestroyActionMode...");
        	// Clearing mSelectionMode first sends later taps back to normal playback. The title
        	// bar and bottom bar are restored, and the selection is emptied.
        	mSelectionMode = null;
        	setSelectedMode(false);
            mBottomMenuLayout.setVisibility(View.GONE);
            mTopShareImageView.setVisibility(View.GONE);
            mTopSearchView.setVisibility(View.VISIBLE);
            mBackView.setVisibility(View.VISIBLE);
            mBatchBackView.setVisibility(View.GONE);
            mSelectItemNum.setText(mContext.getResources().getString(R.string.mmmusic_radio_title));
            mSelecttedSet.clear();
        }
    }
    
	/**
	 * Caches one row's child views, so recycled rows skip the repeated findViewById lookups.
	 */
	private class ViewHolder {
		RelativeLayout zimuLayout;
		View itemLayout;
		TextView line1;
		TextView line2;
		LinearLayout menuView;
		CheckBox mCheckBox;
	}
	
	/**
	 * Builds the per-row popup with share, download and add-to-playlist entries. Each acts on
	 * mList.get(showPosition) at click time, dismisses the popup and records a statistic.
	 */
	void build() {
		View mView = LayoutInflater.from(mContext).inflate(
				R.layout.mmmusic_default_popup, null);
		mDefaultPopupWindow = new DefaultPopupWindow(mContext, mView);
		mDefaultPopupWindow.addCenterImageWithTitle(
				R.drawable.mmmusic_more_share,
				R.drawable.mmmusic_more_share_pressed,
				R.string.mmmusic_more_share, new DefaultMenuCallback() {

					@Override
					public void iCMenuItemClick(View v, Object object,
							int showPosition) {
						LocalUtil.doShare(mContext, mList.get(showPosition));
						mDefaultPopupWindow.dismiss();
						StatisticUtils.StatisticCount(mContext,
								"count_Function_PopupWindow", "share", false);
					}
				});
		mDefaultPopupWindow.addCenterImageWithTitle(
				R.drawable.mmmusic_more_download,
				R.drawable.mmmusic_more_download_pressed,
				R.string.mmmusic_more_download, new DefaultMenuCallback() {

					@Override
					public void iCMenuItemClick(View v, Object object,
							int showPosition) {
						LocalUtil.download(mContext, mList.get(showPosition));
						mDefaultPopupWindow.dismiss();
						StatisticUtils.StatisticCount(mContext,
								"count_Function_PopupWindow", "download", false);
					}
				});
		mDefaultPopupWindow.addCenterImageWithTitle(
				R.drawable.mmmusic_more_add,
				R.drawable.mmmusic_more_add_pressed,
				R.string.mmmusic_more_add, new DefaultMenuCallback() {

					@Override
					public void iCMenuItemClick(View v, Object object,
							int showPosition) {
						LocalUtil.addtoPlaylistDialog(mContext, mList.get(showPosition));
						mDefaultPopupWindow.dismiss();
						StatisticUtils.StatisticCount(mContext,
								"count_Function_PopupWindow", "add", false);
					}
				});
	}
	
	/**
	 * Time in milliseconds of the last tap handled by onItemClick; 0 before the first.
	 */
	private long mDelayed;

	/**
	 * Debounces playback. Each tap posts message 1001 delayed by MediaApplication.time. If the
	 * previous tap came within that interval, the pending message is removed first, so a burst of
	 * taps plays only the last position. For example, with an interval of 500, taps at 0 and 300
	 * leave one message that fires at 800 with the second tap's position.
	 */
	public void onItemClick(final int position) {
        final Message mMsg = mHandler.obtainMessage();
        mMsg.what = 1001;
        mMsg.arg1 = position;
        if (mDelayed != 0 && ((System.currentTimeMillis() - mDelayed) < MediaApplication.time)) {
            if (mHandler.hasMessages(mMsg.what)) {
                mHandler.removeMessages(mMsg.what);
            }
            mHandler.sendMessageDelayed(mMsg, MediaApplication.time);

        } else mHandler.sendMessageDelayed(mMsg, MediaApplication.time);
        mDelayed = System.currentTimeMillis();
    }
	
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the adapter, and
	 * message 1001 plays the whole list starting at arg1.
	 */
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int position = msg.arg1;
            switch (msg.what) {
                case 1001:
                    PlayUtils.playAll(mContext, mList, position);
                    break;
            }
        }
    };
    
    /**
     * Acts only while a mode started here is active; finish leads the framework to call
     * onDestroyActionMode, which restores the title bar and clears the selection flag.
     */
    public void finishActionMode() {
        CoolLog.d(TAG, "Enter finishActionMode");
        if (mSelectionMode != null && mLastSelectionModeCallback != null) {
            mSelectionMode.finish();
            mSelecttedSet.clear();
        }
    }
}
