/*
 * Lists the songs still being downloaded, one row each with title, artist, a delete button and a
 * CycleProgressBar, and keeps those rows in step with the download manager. Rows are built once in
 * onCreateView and kept in viewLayouts keyed by the numeric song id. The listener turns each
 * download callback into a Msg: progress goes to mHandler, which updates the row's bar, and status
 * changes go to mHandler1, which drops the row and broadcasts download_action. The listener is
 * registered only when there are rows and is cleared in onDestroy; the popup menu is built in
 * onActivityCreated.
 */
package com.miraro.music.mymusic.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.music.download.DownloadManager;
import com.baidu.music.model.Music;
import com.miraro.music.R;
import com.miraro.music.common.YLMusic;
import com.miraro.music.common.view.popbar.DefaultMenuCallback;
import com.miraro.music.common.view.popbar.DefaultPopupWindow;
import com.miraro.music.main.application.MediaApplication;
import com.miraro.music.mymusic.gjson.MyDatabaseUtils;
import com.miraro.music.mymusic.utils.DownloadUpdataFragment;
import com.miraro.music.mymusic.utils.LocalUtil;
import com.miraro.music.utils.DownloadUtils;
import com.miraro.music.utils.StatisticUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 正在下载
 */
public class LocalDownloadingFragment extends DownloadUpdataFragment{
	/**
	 * Loaded once in onCreateView; removeView fetches its own separate list.
	 */
	List<Music> mMusics;
	private Cursor cursor;
	private LinearLayout mDownloadingListView;
	private View empty_layout;
	private final HashSet<Integer> mSelecttedSet = new HashSet<Integer>();
	private ActionMode mSelectionMode;
	/**
	 * The callbacks only pack their values into a Msg and send it to a Handler, so rows are
	 * changed on the Handler's thread rather than the calling one. Status changes carry only the
	 * id.
	 */
	DownloadManager.DownloadProgressListener mDownloadProgressListener = new DownloadManager.DownloadProgressListener(){

		@Override
		public void onDownloadStatusChanged(long id, int status) {
			Msg mMsg = new Msg();
			mMsg.id = id;
			Message mMessage = new Message();
			mMessage.obj = mMsg;
			mHandler1.sendMessage(mMessage);
		}

		@Override
		public void onDownloadProgressChanged(long id, long current, long total) {
			Msg mMsg = new Msg();
			mMsg.id = id;
			mMsg.current = current;
			mMsg.total = total;
			Message mMessage = new Message();
			mMessage.obj = mMsg;
			mHandler.sendMessage(mMessage);
		}
		
	};
	
	
	 /**
	  * A Handler made with no arguments is bound to the Looper of the thread that creates the
	  * fragment.
	  */
	 Handler mHandler = new Handler() {
		    public void handleMessage(Message msg) {
		    	Msg mMsg = ((Msg) msg.obj);
		    	// Messages for ids with no row are ignored.
		    	View downloadItem = viewLayouts.get(mMsg.id);
		    	if(downloadItem != null){
		    		CycleProgressBar toggle = (CycleProgressBar)downloadItem.findViewById(R.id.mmmusic_progressBar);
		    		if(toggle != null){
		    			if (0 != mMsg.total) {
		    				// The percent is computed in long arithmetic before the cast, so large
		    				// byte counts do not overflow int: current 3,000,000 of total
		    				// 4,000,000 gives 300,000,000 / 4,000,000 = 75.
		    				toggle.setProgress((int) (mMsg.current * 100 / mMsg.total));
		    				// A finished transfer is also forwarded to mHandler1, so its row is
		    				// removed even if no status callback follows.
		    				if(mMsg.current == mMsg.total) {
		    					Msg mMsg1 = new Msg();
		    					mMsg1.id = mMsg.id;
		    					Message mMessage1 = new Message();
		    					mMessage1.obj = mMsg;
		    					mHandler1.sendMessage(mMessage1);
		    				}
                         }else {
         					// A total of zero shows an empty ring instead of dividing by zero.
         					toggle.setProgress(0);
                         }
		    		}
		    	}

		    };
	 };
		
		/**
		 * Every status change, whatever its value, removes the row for that id and then tells
		 * other components through the broadcast.
		 */
		Handler mHandler1 = new Handler() {
		    public void handleMessage(Message msg) {
		    	Msg mMsg = ((Msg) msg.obj);
		    	if(mMsg != null){
		    		removeView(mMsg.id);
		    	}
		    	 // The broadcast is skipped once the fragment is detached from its activity.
		    	 if (getActivity() != null) {
			            getActivity().sendBroadcast(new Intent(MediaApplication.download_action));
			        }

		    };
	    
	};
	/**
	 * Maps song id to its row view; entries are added only in onCreateView.
	 */
	private HashMap<Long, View> viewLayouts= new HashMap<Long, View>();
	int id = -1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Passes null, so no saved state reaches the base class.
		super.onCreate(null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragView = inflater.inflate(R.layout.mmmusic_local_downloading_layout, container, false);
		empty_layout = fragView.findViewById(R.id.empty_layout);
		mDownloadingListView = (LinearLayout)fragView.findViewById(R.id.downloading_layout);
		mMusics = DownloadUtils.getDownMusicList(getActivity());
		if(mMusics != null && mMusics.size() != 0){
			mDownloadingListView.setVisibility(View.VISIBLE);
			empty_layout.setVisibility(View.GONE);
			// The listener is set only when rows exist, so with an empty list no progress updates
			// arrive.
			DownloadUtils.setDownloadListener(mDownloadProgressListener);
			for(int i = 0; i < mMusics.size(); i++){
				final RelativeLayout downloadItem = (RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.mmmusic_local_downloading_list_item, mDownloadingListView, false);
				TextView title = (TextView) downloadItem.findViewById(R.id.download_item_title);
				TextView per = (TextView)downloadItem.findViewById(R.id.size);
				ImageView del = (ImageView)downloadItem.findViewById(R.id.download_delete);
				CycleProgressBar toggle = (CycleProgressBar)downloadItem.findViewById(R.id.mmmusic_progressBar);
				final Music music = mMusics.get(i);
				del.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The download is cancelled first, then the row goes, then the broadcast
						// tells others.
						DownloadUtils.cancledownloadMusic(getActivity(), music);
						// Long.parseLong requires mId to be a numeric string, otherwise a
						// NumberFormatException is thrown; the same holds where the row is stored
						// in viewLayouts.
						removeView(Long.parseLong(music.mId));
						getActivity().sendBroadcast(new Intent(MediaApplication.download_action));
					}
				});
				toggle.setVisibility(View.VISIBLE);
				toggle.setProgress(DownloadUtils.getDownloadMusicPercent(getActivity(), music));
				
				title.setText(mMusics.get(i).mTitle);
				per.setText(mMusics.get(i).mArtist);
				mDownloadingListView.addView(downloadItem);
				viewLayouts.put(Long.parseLong(mMusics.get(i).mId),downloadItem);
			}
		}else {
			empty_layout.setVisibility(View.VISIBLE);
			mDownloadingListView.setVisibility(View.GONE);
		}
		// Runs the base class resume callback 50 ms later on mHandler's thread, after this view
		// has been returned.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onResumeCallback();
			}
		}, 50);

		return fragView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		moreMenu(getActivity());
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Takes the row out of the layout but leaves its map entry in place; whether the empty view
	 * shows is decided by asking DownloadUtils for the current list again, not by counting rows.
	 */
	private void removeView(Long id) {
		View downloadItem = viewLayouts.get(id);
		if(downloadItem != null){
			mDownloadingListView.removeView(downloadItem);
		}
		List<Music> mMusics = DownloadUtils.getDownMusicList(getActivity());
		if(mMusics == null || mMusics.size() == 0){
			empty_layout.setVisibility(View.VISIBLE);
			mDownloadingListView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onResumeCallback() {
		super.onResumeCallback();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Ends any open selection mode and drops the selected positions.
		if (mSelectionMode != null) {
			mSelectionMode.finish();
			mSelecttedSet.clear();
		}
	}
	
	@Override
	public void onDestroy() {
		// Clearing the listener stops further callbacks from posting to this fragment's handlers.
		DownloadUtils.setDownloadListener(null);
		super.onDestroy();
	}
	DefaultPopupWindow mDefaultPopupWindow;
	/**
	 * Builds a popup with five entries in this order: ring, share, delete, add to playlist,
	 * details. Every entry except delete records a statistic.
	 */
	void moreMenu(Context mContext){
		View mView = LayoutInflater.from(mContext).inflate(R.layout.mmmusic_default_popup, null);
		 mDefaultPopupWindow = new DefaultPopupWindow(mContext,mView);
		 DefaultMenuCallback callback = new DefaultMenuCallback() {
			
			@Override
			public void iCMenuItemClick(View v, Object object, int showPosition) {
				
			}
		};
		 DefaultMenuCallback ring = new DefaultMenuCallback() {
			
			@Override
			public void iCMenuItemClick(View v, Object object, final int pos) {
				// The cursor is moved to the clicked position, but the ringtone's file URL comes
				// from the passed item.
				cursor.moveToFirst();
				cursor.moveToPosition(pos);
				LocalUtil.setRindDialog(getActivity(), ((YLMusic) object).mFileUrl, new Handler());
				
				StatisticUtils.StatisticCount(getActivity(), "count_Function_PopupWindow"
						,
						"ring", false);
			}
		};
			mDefaultPopupWindow.addCenterImageWithTitle(R.drawable.mmmusic_more__bell,
					R.drawable.mmmusic_more__bell_pressed, R.string.mmmusic_more_bell, ring);
			DefaultMenuCallback share = new DefaultMenuCallback() {

				@Override
				public void iCMenuItemClick(View v, Object object, int pos) {
					cursor.moveToFirst();
					cursor.moveToPosition(pos);
					// Column 1 of the cursor row is read as an int and turned into the string id
					// that loads the song to share.
					YLMusic mYLMusic = new MyDatabaseUtils(getActivity())
					.getYLmusicSong(cursor.getInt(1) + "");
					LocalUtil.doShare(getActivity(), mYLMusic);

					StatisticUtils.StatisticCount(getActivity(), "count_Function_PopupWindow"
							,
							"share", false);
				}
			};
			mDefaultPopupWindow.addCenterImageWithTitle(R.drawable.mmmusic_more_share,
					R.drawable.mmmusic_more_share_pressed, R.string.mmmusic_more_share, share);
			DefaultMenuCallback delete = new DefaultMenuCallback() {

				@Override
				public void iCMenuItemClick(View v, Object object, final int pos) {
					cursor.moveToFirst();
					cursor.moveToPosition(pos);
					// The same column 1 id is wrapped in a one-element array for the delete
					// dialog.
					LocalUtil.deleteDialog(getActivity(), new long[] { cursor.getInt(1) },
							new Handler());
				}
			};
			mDefaultPopupWindow.addCenterImageWithTitle(R.drawable.mmmusic_more_delete,
					R.drawable.mmmusic_more_delete_pressed, R.string.mmmusic_more_delete, delete);
			DefaultMenuCallback add = new DefaultMenuCallback() {

				@Override
				public void iCMenuItemClick(View v, Object object, final int pos) {
					// Uses the item's own ID, so this entry reads no cursor.
					long[] list = { ((YLMusic)object).ID };
					LocalUtil.addtoPlaylistDialog(getActivity(), list, new Handler());

					StatisticUtils.StatisticCount(getActivity(), "count_Function_PopupWindow"
							,
							"add", false);
				}
			};
			mDefaultPopupWindow.addCenterImageWithTitle(R.drawable.mmmusic_more_add,
					R.drawable.mmmusic_more_add_pressed, R.string.mmmusic_more_add, add);
			DefaultMenuCallback details = new DefaultMenuCallback() {

						@Override
						public void iCMenuItemClick(View v, Object object, int showPosition) {

							LocalUtil.detailDialog(getActivity(), (YLMusic) object);

				
							// The details entry closes the popup itself after opening the dialog.
							mDefaultPopupWindow.dismiss();
						
							StatisticUtils.StatisticCount(getActivity(),
									"count_Function_PopupWindow", "detail", false);
						}
					};
					mDefaultPopupWindow.addCenterImageWithTitle(R.drawable.mmmusic_more_details,
							R.drawable.mmmusic_more_details_pressed, R.string.mmmusic_more_details,
							details);
	
	}

	@Override
	public void updata() {
		
	}
	
	/**
	 * One download event; status messages leave current and total at 0.
	 */
	class Msg {
		long id;
		long current;
		long total;
		public long getId() {
			return id;
		}
		public void setId(long id) {
			this.id = id;
		}
		public long getCurrent() {
			return current;
		}
		public void setCurrent(long current) {
			this.current = current;
		}
		public long getTotal() {
			return total;
		}
		public void setTotal(long total) {
			this.total = total;
		}
		
	}
}
