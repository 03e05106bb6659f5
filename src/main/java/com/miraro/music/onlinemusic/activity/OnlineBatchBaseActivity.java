/*
 * Abstract base for online song-list screens that adds a batch-selection mode on top of a normal
 * list. The adapter reads the outer isBatchMode flag to show either a checkbox or a per-row menu
 * button. Building a SelectionModeCallback hides the subclass views, shows custom top and bottom
 * batch bars and starts a fresh selectedSet. The bar buttons act on that selection, and the three
 * outer listeners act on the whole mPlayListSongs list. Subclasses must set mContext,
 * mPlayListSongs and mSongAdapter before batch mode starts, and must record the callback in
 * mLastSelectionModeCallback for the back key to leave batch mode.
 */
package com.miraro.music.onlinemusic.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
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
import com.miraro.music.mymusic.utils.LocalUtil;
import com.miraro.music.onlinemusic.utils.OnlineFunctionUtils;
import com.miraro.music.player.PlayUtils;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.StatisticUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class OnlineBatchBaseActivity extends OnlineBaseActivity {
    /**
     * Set in onCreateActionMode and cleared in onDestroyActionMode; finishMode and the select-all
     * button go through it.
     */
    protected ActionMode mSelectionMode;
    protected Context mContext;
    protected OnlinePlayListSongsAdapter mSongAdapter;
    /**
     * Shared with the adapter, whose setBatchMode writes it and whose row binding reads it to
     * choose checkbox or menu.
     */
    protected boolean isBatchMode = false;
    protected int lastExpandPosition = -1;

    protected int allMusicNum = 0;
    /**
     * Null until the first SelectionModeCallback is built, so readers check for null; a new
     * callback replaces it with an empty list.
     */
    public List<Music> selectedSet;
    /**
     * Full song list; the whole-list listeners and select-all read it, and the adapter's position
     * check indexes into it.
     */
    public List<Music> mPlayListSongs;
    /**
     * The back key finishes this callback's mode and then sets the field back to null.
     */
    protected SelectionModeCallback mLastSelectionModeCallback;
    DefaultPopupWindow mDefaultPopupWindow;

    /**
     * These three listeners ignore the selection and act on the whole mPlayListSongs; a null or
     * empty list only shows a short toast.
     */
    protected View.OnClickListener mAddToPlayListListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
            if (mPlayListSongs == null || mPlayListSongs.size() == 0) {
                Toast.makeText(mContext, "\ufffd\ufffd\ufffd\u0431\ufffd", Toast.LENGTH_SHORT).show();
            } else {
                OnlineFunctionUtils.addOnlineSongstoPlaylistDialogBD(mContext, mPlayListSongs);
            }			
		}
	};
	
	protected View.OnClickListener mDownloadListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (mPlayListSongs == null || mPlayListSongs.size() == 0) {
                Toast.makeText(mContext, "\ufffd\ufffd\ufffd\u0431\ufffd", Toast.LENGTH_SHORT).show();
            } else {
            	CoolLog.d("ly_debug_batch_download", "OnlineBatchBaseActivity mDowbloadListener : list size : "+mPlayListSongs);
                LocalUtil.download(mContext, mPlayListSongs);
            }				
		}
	};
	
	/**
	 * Passes the whole list to shuffle playback, with true as the third argument.
	 */
	protected View.OnClickListener mPlayRandomListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (mPlayListSongs == null || mPlayListSongs.size() == 0) {
                Toast.makeText(mContext, "\ufffd\ufffd\ufffd\u0431\ufffd", Toast.LENGTH_SHORT).show();
            } else {
                PlayUtils.shuffleAll(mContext, mPlayListSongs, true);
            }
		}
	};

    @Override
    public void onCreate(Bundle onSavedInstance) {
        super.onCreate(onSavedInstance);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

    }

    /**
     * Membership goes through List.contains, so it follows Music.equals rather than object
     * identity.
     */
    protected boolean isItemSelected(Music item){
        if (selectedSet == null || selectedSet.size() == 0){
            return false;
        }
        if (selectedSet.contains(item)){
            return true;
        }
        return false;
    }

    /**
     * Returns the item's index in selectedSet, which follows the order of selection and not the
     * row order; -1 when nothing is selected or the item is absent.
     */
    protected int getSelectedItemPosition(Music item){
        if (selectedSet == null || selectedSet.size() == 0){
            return -1;
        }
        for (int k = 0;k<selectedSet.size();k++){
            Music m = selectedSet.get(k);
            if (m.equals(item)){
                return k;
            }
        }
        return -1;
    }

    public abstract void hideViews();
    public abstract void showViews();

    /**
     * Binds Music rows to a caller-supplied layout; the row position is stored in view tags so
     * that one shared listener of each kind can serve every row.
     */
    protected class OnlinePlayListSongsAdapter extends BaseAdapter {
        private List<Music> mMusics;
        private Context mContext;
        private LayoutInflater mInflater;
        private int mLayerRes;
        private View.OnClickListener itemClickListener;
        private View.OnLongClickListener itemLongClickListener;
        private View.OnClickListener menuClickListener;

        public OnlinePlayListSongsAdapter(Context c, int layerRes, List<Music> list, View.OnClickListener onItemClickListener,
                                          View.OnLongClickListener itemLongClickListener, View.OnClickListener menuClickListener){
            mContext = c;
            mMusics = list;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mLayerRes = layerRes;
            this.itemClickListener = onItemClickListener;
            this.itemLongClickListener = itemLongClickListener;
            this.menuClickListener = menuClickListener;
        }

        @Override
        public int getCount() {
            return (mMusics == null) ? 0 : mMusics.size();
        }

        @Override
        public Object getItem(int i) {
            return mMusics.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is just the position, so ids change when the list changes.
            return i;
        }

        /**
         * Stores the given list reference as it is and triggers a rebind.
         */
        public void changeDataSet(List<Music> list){
            this.mMusics = list;
            this.notifyDataSetChanged();
        }

        /**
         * Resolves the position against the outer mPlayListSongs, not mMusics, so both lists need
         * the same order for checkboxes to match rows.
         */
        protected boolean isItemSelected(int id) {
            if (selectedSet == null || selectedSet.size() == 0) {
                return false;
            }
            Music item = mPlayListSongs.get(id);
            if (selectedSet.contains(item)) {
                return true;
            }
            return false;
        }


        private class ViewHolder{
            RelativeLayout mItemRoot;
            CheckBox mCheckBox;
            TextView songTitle;
            LinearLayout menuView;
            TextView songArtist;
            TextView rowIndex;
        }

        /**
         * The holder is tagged under the R.id.tab_songs_item key, and getView reads it back from
         * the same key on recycled rows.
         */
        private View newView(){
        	 ViewHolder holder = new ViewHolder();
             View item = mInflater.inflate(mLayerRes, null);
             holder.mItemRoot = (RelativeLayout) item.findViewById(R.id.tab_songs_item);
             holder.songArtist = (TextView) item.findViewById(R.id.song_singer);
             holder.songTitle = (TextView) item.findViewById(R.id.song_name);
             holder.mCheckBox = (CheckBox) item.findViewById(R.id.actionMode_checkbox);
             holder.rowIndex = (TextView) item.findViewById(R.id.row_index);
             holder.menuView = (LinearLayout) item.findViewById(R.id.display_menu);
             item.setTag(R.id.tab_songs_item, holder);
             return item;
        }

        /**
         * Tags the position on the root and on the menu view so their listeners can find the row,
         * and shows a 1-based index: position 0 shows "1".
         */
        public void getItemView(ViewHolder holder, int position, boolean isShowAddingView){
            holder.mItemRoot.setTag(position);
            holder.menuView.setTag(position);
            holder.mItemRoot.setOnClickListener(itemClickListener);
            holder.mItemRoot.setOnLongClickListener(itemLongClickListener);
            holder.menuView.setOnClickListener(menuClickListener);
            holder.rowIndex.setText(""+ (position+1));

            // Checked state is set on every bind, in both directions, because a recycled row keeps
            // its previous checkbox state.
            if (isBatchMode()){
                holder.mCheckBox.setVisibility(View.VISIBLE);
                holder.menuView.setVisibility(View.GONE);
                if (isItemSelected(position)){
                    holder.mCheckBox.setChecked(true);
                } else {
                    holder.mCheckBox.setChecked(false);
                }
            } else {
                holder.menuView.setVisibility(View.VISIBLE);
                holder.mCheckBox.setVisibility(View.GONE);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A convertView is reused as it is; a new row is inflated only when none is passed.
            View item = convertView;
            if (item == null){
                item = newView();
            }
            Music currentMusic = mMusics.get(position);

            ViewHolder itemView = (ViewHolder)item.getTag(R.id.tab_songs_item);
            itemView.songArtist.setText(currentMusic.mArtist);
            itemView.songTitle.setText(currentMusic.mTitle);
            getItemView(itemView, position, false);
            return item;
        }

        public boolean isBatchMode() {
            return isBatchMode;
        }

        /**
         * Notifies even when the state does not change, so every call rebinds the visible rows.
         */
        public void setBatchMode(boolean state){
            if (isBatchMode != state){
                isBatchMode = state;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Creating this callback has side effects: the constructor swaps the subclass views for the
     * batch bars and resets the selection. The ActionMode menu is not used, and all actions come
     * from the bar views found in the activity layout.
     */
    protected class SelectionModeCallback implements ActionMode.Callback {
        private LinearLayout layerBatchTop;
        private LinearLayout mDownLoadBatchBottom;
        private LinearLayout mAddToBatchBottom;
        private TextView batchTopSelectIndicate;
        private ImageView batchTopSelectAll;
        private ImageView batchTopBack;
        private View layerBatchBottom;

        private void initBatchModeViews(){
            layerBatchTop = (LinearLayout) findViewById(R.id.layer_action_bar_batch);
            batchTopSelectAll = (ImageView) layerBatchTop.findViewById(R.id.select_all);
            batchTopSelectAll.setVisibility(View.VISIBLE);
            batchTopBack = (ImageView) layerBatchTop.findViewById(R.id.back);
            batchTopBack.setVisibility(View.VISIBLE);
            batchTopSelectIndicate = (TextView) layerBatchTop.findViewById(R.id.select_text);
            batchTopSelectIndicate.setVisibility(View.VISIBLE);
            layerBatchTop.setVisibility(View.VISIBLE);

            layerBatchBottom = findViewById(R.id.layer_bottom_batch_mode);
            mDownLoadBatchBottom = (LinearLayout)layerBatchBottom.findViewById(R.id.select_download);
            mAddToBatchBottom = (LinearLayout)layerBatchBottom.findViewById(R.id.select_add_to);
            layerBatchBottom.setVisibility(View.VISIBLE);

            // A new empty list each time, so a previous selection never carries into a new batch
            // session.
            selectedSet = new ArrayList<Music>();
            initActions();

        }

        private void initActions(){
            batchTopBack.setOnClickListener(exitActionModeListener);
            mAddToBatchBottom.setOnClickListener(batchAddToListener);
            batchTopSelectAll.setOnClickListener(selectAllListener);
            mDownLoadBatchBottom.setOnClickListener(batchDownLoadListener);
        }
		
		public void initData() {
		}

        /**
         * Finishing the mode leads to onDestroyActionMode, which hides the bars and restores the
         * subclass views. The selection is cleared only when a mode exists. The adapter then
         * leaves batch mode, so rows rebind without checkboxes.
         */
        private void finishMode(){
            if (mSelectionMode != null){
                mSelectionMode.finish();
                selectedSet.clear();
            }
            hideBatchViews();
            mSongAdapter.setBatchMode(false);
        }

        /**
         * hideViews runs before the batch views are looked up, and initBatchModeViews needs the
         * batch layer ids in the current layout.
         */
        protected SelectionModeCallback(){
            hideViews();
            initBatchModeViews();
        }

        protected void hideBatchViews(){
            layerBatchTop.setVisibility(View.GONE);
            layerBatchBottom.setVisibility(View.GONE);
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mSelectionMode = mode;
            return true;
        }

        /**
         * Runs on each invalidate. The label uses the plurals resource, for example 3 selected
         * gives the count form for 3. The icon becomes cancel-all when the selection size equals
         * the list size, which also holds for an empty list with nothing selected (0 == 0).
         */
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            int num_selectted = selectedSet.size();
            int num_all = getAllItemNum();
            batchTopSelectIndicate.setText(getResources().getQuantityString(R.plurals.music_item_selected_count, num_selectted, num_selectted));
            if (selectedSet.size() != num_all){
                batchTopSelectAll.setImageResource(R.drawable.mmmusic_select_all);
            } else {
                batchTopSelectAll.setImageResource(R.drawable.mmmusic_cancel_all);
            }
            return true;
        }
		
		/**
		 * Counts mPlayListSongs, giving 0 when it is null.
		 */
		protected int getAllItemNum() {
			int allNum = 0;
			if (mPlayListSongs != null){
				allNum = mPlayListSongs.size();
			} 
			
			return allNum;
		}
		
		/**
		 * Toggles the selection. With 5 songs and 2 selected, the 3 missing songs are added in
		 * list order, giving 5. A second tap sees 5 == 5 and clears the selection. invalidate
		 * refreshes the label and icon, and notifyDataSetChanged refreshes the checkboxes.
		 */
		protected View.OnClickListener selectAllListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int all_size = getAllItemNum();
				
				if (selectedSet.size() == all_size ){
                    selectedSet.clear();
                    mSelectionMode.invalidate();
                    mSongAdapter.notifyDataSetChanged();
                } else {
                    for (int i = 0;i < all_size;i++){
                        Music m = mPlayListSongs.get(i);
                       if (! selectedSet.contains(m)){
                           selectedSet.add(m);
                       }
                       
                    }
                    mSelectionMode.invalidate();
                    mSongAdapter.notifyDataSetChanged();
                }
				
			}
		};


        /**
         * Copies the selection into a separate list before handing it to download, because
         * finishMode clears selectedSet right after.
         */
        protected View.OnClickListener batchDownLoadListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (selectedSet == null || selectedSet.size() == 0){			
    				Toast.makeText(mContext, "\ufffd\ufffd\ufffd\u0431\ufffd", Toast.LENGTH_SHORT).show();			
    			} else {					
    				List<Music> toBeDownload = new ArrayList<Music>();
    				
    				for (int i = 0;i< selectedSet.size();i++){
    					Music m = selectedSet.get(i);
    					toBeDownload.add(m);
    				}	
    				LocalUtil.download(mContext, toBeDownload);
    				finishMode();
    			}
            }
        };
		
		/**
		 * Same pattern as download, using addAll for the copy; an empty selection shows the
		 * selected_empty string instead.
		 */
		protected View.OnClickListener batchAddToListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (selectedSet == null || selectedSet.size() == 0){
                    Toast.makeText(mContext, R.string.selected_empty, Toast.LENGTH_SHORT).show();
                } else {
                    List<Music> set = new ArrayList<Music>();
                    set.addAll(selectedSet);
                    OnlineFunctionUtils.addOnlineSongstoPlaylistDialogBD(mContext, set);
                    finishMode();
                }
			}
		};

        protected View.OnClickListener exitActionModeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishMode();
            }
        };

        /**
         * Returns false because there are no menu items; the batch bars use plain view click
         * listeners.
         */
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        protected void finishBatchModeView(){
            hideBatchViews();
            showViews();
        }

        /**
         * Only hides the bars and restores the subclass views; the adapter's batch flag is reset
         * by finishMode, not here.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mSelectionMode = null;
            finishBatchModeView();
        }
    }

    /**
     * Back with a recorded callback ends batch mode, forgets the callback and returns false; with
     * none recorded, and for any other key, the superclass decides.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("ly_debug_back_key","Key event action has been pressed .");
        boolean state = false;
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                if (mLastSelectionModeCallback != null){
                    Log.d("ly_debug_back_key", "Key event action has been pressed will call the finish batch mode view .");
                    mLastSelectionModeCallback.finishMode();
                    mLastSelectionModeCallback = null;
                } else {
                    state = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                state = super.onKeyDown(keyCode, event);
                break;
        }
        return state;
    }

    int id = -1;

    /**
     * Builds a popup with three entries: share, download and add to playlist. Each entry casts the
     * passed object to Music, acts on it, dismisses the popup and counts a statistics event. The
     * popup is kept in a field so the callbacks can dismiss it, and this method does not show it.
     */
    void moreMenu(final Context context) {
        View mView = LayoutInflater.from(context).inflate(R.layout.mmmusic_default_popup, null);
        mDefaultPopupWindow = new DefaultPopupWindow(context, mView);

        mDefaultPopupWindow.addCenterImageWithTitle(R.drawable.mmmusic_more_share,
                R.drawable.mmmusic_more_share_pressed, R.string.mmmusic_more_share,
                new DefaultMenuCallback() {

                    @Override
                    public void iCMenuItemClick(View view, Object obj, int pos) {
                        Log.v("hh", "enter iCMenuItemClick,pos:1");
                        Music music = (Music) obj;
                        OnlineFunctionUtils.doShareBD(context, music);
                        mDefaultPopupWindow.dismiss();
                        StatisticUtils.StatisticCount(mContext,"count_Function_PopupWindow","share",false);
                    }
                });
        mDefaultPopupWindow.addCenterImageWithTitle(R.drawable.mmmusic_more_download,
                R.drawable.mmmusic_more_download_pressed, R.string.mmmusic_more_download,
                new DefaultMenuCallback() {
                    @Override
                    public void iCMenuItemClick(View view, Object obj, int pos) {
                        Music music = (Music) obj;
                        Log.d("ly_debug_download_music","Now will be downloaded music is : mId :"+music.mId+"<-- -->"+music.mTitle);
                        LocalUtil.download(context, music);
                        mDefaultPopupWindow.dismiss();

                        StatisticUtils.StatisticCount(mContext,"count_Function_PopupWindow","download",false);
                    }

                });

        // Wraps the single song in a one-element list because the add-to-playlist dialog takes a
        // list.
        mDefaultPopupWindow.addCenterImageWithTitle(R.drawable.mmmusic_more_add,
                R.drawable.mmmusic_more_add_pressed, R.string.mmmusic_more_add,
                new DefaultMenuCallback() {
                    @Override
                    public void iCMenuItemClick(View view, Object obj, int pos) {
                        List<Music> musicList = new ArrayList<>();
                        Music music = (Music) obj;
                        musicList.add(music);
                        Log.d("ly_debug_online_add_menu", "OnlineBatchBaseActivity iCMenuItemClick music <--" + music.mId + " -- " + music.mTitle);
                        OnlineFunctionUtils.addOnlineSongstoPlaylistDialogBD(context, musicList);
                        mDefaultPopupWindow.dismiss();

                        StatisticUtils.StatisticCount(mContext,"count_Function_PopupWindow","add",false);
                    }

                });


    }

}
