/*
 * Backs a search result list with two sections, local songs then online songs, each led by a
 * header row when it has songs. Results arrive through notifyListDataAdd and notifyListDataChange,
 * which route each batch by the sign of getOnlineSearchResultCount and then refresh the list.
 * getCount, getItem, getItemId and getItemViewType all map a flat list position onto the same
 * layout, and getView inflates and binds rows by that type. Row taps post a delayed MSG_PLAY to
 * mHandler, which plays the tapped song's section. Taps on a row's menu icon go to onClick, which
 * opens a popup built by doMore.
 */
package com.miraro.music.discovery.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.music.model.Music;
import com.miraro.music.R;
import com.miraro.music.common.YLMusic;
import com.miraro.music.common.view.RoundedImageView;
import com.miraro.music.common.view.popbar.DefaultMenuCallback;
import com.miraro.music.common.view.popbar.DefaultPopupWindow;
import com.miraro.music.discovery.common.CPSearchResultData;
import com.miraro.music.discovery.net.SearchMusicManager;
import com.miraro.music.discovery.utils.PlaybackUtils;
import com.miraro.music.main.application.MediaApplication;
import com.miraro.music.mymusic.utils.LocalUtil;
import com.miraro.music.player.PlayUtils;
import com.miraro.music.utils.StatisticUtils;

import java.util.List;

public class SearchSongResultAdapter extends ISearchResultAdapter implements
		View.OnClickListener {

	/**
	 * TAG_ID keys the view type stored on each row view, and VIEW_ID keys its holder. getView
	 * compares the stored type with the wanted one to decide whether a recycled view can be
	 * reused.
	 */
	private static final int TAG_ID = R.id.common_tagid_2;
	private static final int VIEW_ID = R.id.common_viewid_2;
	private LayoutInflater inflater;

	/**
	 * Songs of the local section. A null or empty list hides both the section and its header.
	 */
	private List<Music> mLocalData;
	/**
	 * Songs of the online section, with the same null-or-empty rule. notifyListDataChange stores
	 * the list from the result object itself rather than a copy of it.
	 */
	private List<Music> mOnlineData;
	/**
	 * These defaults are replaced in the constructor by string resources.
	 */
	private String mLocalTagHint = "Local Songs";
	private String mOnlineTagHint = "Online Songs";

	private String unknownTrackName;
	private String unKnownArtistName;
	private String unknownAlbumName;

	/**
	 * Set through setHandler. onClick sends message 18 to it before opening a menu, and skips that
	 * step while it is null.
	 */
	private Handler mUiHandler;
	private DefaultPopupWindow mDefaultPopupWindow;
	
	/**
	 * The what code for play requests on mHandler, used both to send them and to cancel pending
	 * ones.
	 */
	private final int MSG_PLAY = 0x10;
	private Context mContext;

	/**
	 * Resolves the inflater and every label string once. The context is kept for playback,
	 * statistics, popups and dialogs.
	 */
	public SearchSongResultAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		unknownTrackName = mContext.getString(R.string.unknown_track_name);
		unKnownArtistName = mContext.getString(R.string.unknown_artist_name);
		unknownAlbumName = mContext.getString(R.string.unknown_album_name);
		mLocalTagHint = mContext.getString(R.string.search_local_songs);
		mOnlineTagHint = mContext.getString(R.string.search_online_songs);
	}

	@Override
	public void notifyListDataAdd(CPSearchResultData data) {
		if (data != null) {
			if (data.getOnlineSearchResultCount() >= 0) {
				List<Music> tmp = data.mSongData;
				if (null == mOnlineData) {
					mOnlineData = tmp;
				} else {
					if (null != tmp)
						mOnlineData.addAll(tmp);
				}
			} else {
				List<Music> tmp = data.mSongData;
				if (null == mLocalData) {
					mLocalData = tmp;
				} else {
					if (null != tmp)
						mLocalData.addAll(tmp);
				}
			}
			mQueryKey = SearchMusicManager.getInstance(mContext).getLastQuery();
			notifyDataSetChanged();
		}
	}

	@Override
	public void notifyListDataChange(CPSearchResultData data) {
		if (data != null) {
			if (data.getOnlineSearchResultCount() >= 0) {
				mOnlineData = data.mSongData;
			} else {
				mLocalData = data.mSongData;
			}
		} else {
			if (null != mLocalData)
				mLocalData.clear();
			if (null != mOnlineData)
				mOnlineData.clear();
		}
		mQueryKey = SearchMusicManager.getInstance(mContext).getLastQuery();
		notifyDataSetChanged();
	}

	// Each non-empty section adds one header row before its songs.
	@Override
	public int getCount() {
		// Example: 3 local and 2 online songs give (3 + 1) + (2 + 1) = 7 rows.
		int count = 0;
		if (mLocalData != null && mLocalData.size() > 0)
			count += mLocalData.size() + 1;
		if (mOnlineData != null && mOnlineData.size() > 0) {
			count += mOnlineData.size() + 1;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// With both sections, row 0 is the local header, rows 1 to L are local songs, row L + 1 is
		// the online header and later rows are online songs. Example with L = 3 and O = 2: row 4
		// is the header, and row 6 gives 6 - 3 - 2 = 1, the second online song. Headers and
		// out-of-range rows return the position as an Integer, so callers test for Music.
		if (mLocalData != null && mLocalData.size() > 0 && mOnlineData != null
				&& mOnlineData.size() > 0) {
			if (position == 0)
				return position;
			else if (position <= mLocalData.size()) {
				return mLocalData.get(position - 1);
			} else if (position == mLocalData.size() + 1)
				return position;
			else {
				int trueIndex = position - mLocalData.size() - 1
						- 1;
				if (trueIndex >= mOnlineData.size())
					return position;
				return mOnlineData.get(trueIndex);
			}
		} else if (mLocalData != null && mLocalData.size() > 0) {
			if (position == 0)
				return position;
			else {
				if (position - 1 >= mLocalData.size())
					return position;
				return mLocalData.get(position - 1);
			}
		} else if (mOnlineData != null && mOnlineData.size() > 0) {
			if (position == 0)
				return position;
			else {
				if (position - 1 >= mOnlineData.size())
					return position;
				return mOnlineData.get(position - 1);
			}
		}
		return position;
	}

	@Override
	public long getItemId(int position) {
		// For song rows this is the index within that song's own section, and mHandler passes it
		// to playAll as the start index. Example with L = 3: row 6 gives 1. Header rows return -1,
		// -2 or their own position depending on the layout, and an empty adapter returns -3.
		if (mLocalData != null && mLocalData.size() > 0 && mOnlineData != null
				&& mOnlineData.size() > 0) {
			if (position == 0)
				return -1;
			else if (position <= mLocalData.size())
				return position - 1;
			else if (position == mLocalData.size() + 1)
				return position;
			else {
				int trueIndex = position - mLocalData.size() - 1
						- 1;
				return trueIndex;
			}
		} else if (mLocalData != null && mLocalData.size() > 0) {
			if (position == 0)
				return -1;
			else {
				return position - 1;
			}
		} else if (mOnlineData != null && mOnlineData.size() > 0) {
			if (position == 0)
				return -2;
			else {
				return position - 1;
			}
		}
		return -3;
	}

	// 0: local header, 1: local song, 2: online header, 3: online song, 4: empty
	@Override
	public int getItemViewType(int position) {
		// In the two-section case, a position past the local songs falls out of the inner else and
		// is sorted into online header or online song below.
		if (mLocalData != null && mLocalData.size() > 0 && mOnlineData != null
				&& mOnlineData.size() > 0) {
			if (position == 0)
				return 0;
			else {
				if (position <= mLocalData.size())
					return 1;
			} 
			if (position == mLocalData.size() + 1)
				return 2;
			return 3;
		} else if (mLocalData != null && mLocalData.size() > 0) {
			if (position == 0)
				return 0;
			else {
				return 1;
			}
		} else if (mOnlineData != null && mOnlineData.size() > 0) {
			if (position == 0)
				return 2;
			else {
				return 3;
			}
		}
		return 4;
	}

	@Override
	public int getViewTypeCount() {
		// Five types, 0 to 4, as returned by getItemViewType. The list reads this count only when
		// the adapter is set, so it must not change with the data.
		int count = 0;
		if (mLocalData != null && mLocalData.size() > 0) {
			count += 2;
		}
		if (mOnlineData != null && mOnlineData.size() > 0) {
			count += 2;
		}
		return 5;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		// A recycled view is reused only if its stored type matches. Every view built here gets
		// that type tag after the switch, so the Integer cast finds a value.
		if (convertView == null
				|| ((Integer) convertView.getTag(TAG_ID)).intValue() != viewType) {
			switch (viewType) {
			case 0: {
				LocalTagViewHolder mLocalTag = new LocalTagViewHolder();
				convertView = inflater.inflate(
						R.layout.mmmusic_search_common_tagview, null);
				mLocalTag.mText = (TextView) convertView
						.findViewById(R.id.common_tagview_title);
				convertView.setTag(VIEW_ID, mLocalTag);
			}
				break;
			case 1: {
				LocalListViewHolder mLocalList = new LocalListViewHolder();
				convertView = inflater.inflate(
						R.layout.mmmusic_search_result_listitem, null);

				mLocalList.mImage = (RoundedImageView) convertView
						.findViewById(R.id.common_listitem_lefticon);
				mLocalList.mMenu = (ImageView) convertView
						.findViewById(R.id.common_listitem_righticon);
				mLocalList.mTitle = (TextView) convertView
						.findViewById(R.id.common_listitem_text);
				mLocalList.mSubTitle = (TextView) convertView
						.findViewById(R.id.common_listitem_textdetail);
				// The position tag is set again in the bind methods, because a recycled row is
				// shown at new positions; onClick reads this tag.
				mLocalList.mMenu.setTag(position);
				mLocalList.mMenu.setOnClickListener(this);
				convertView.setTag(VIEW_ID, mLocalList);
			}
				break;
			case 2: {
				OnlineTagViewHolder mOnlineTag = new OnlineTagViewHolder();
				convertView = inflater.inflate(
						R.layout.mmmusic_search_common_tagview, null);
				mOnlineTag.mText = (TextView) convertView
						.findViewById(R.id.common_tagview_title);
				convertView.setTag(VIEW_ID, mOnlineTag);
			}
				break;
			case 3: {
				OnlineListViewHolder mOnlineList = new OnlineListViewHolder();
				convertView = inflater.inflate(
						R.layout.mmmusic_search_result_listitem, null);
				mOnlineList.mImage = (RoundedImageView) convertView
						.findViewById(R.id.common_listitem_lefticon);
				mOnlineList.mMenu = (ImageView) convertView
						.findViewById(R.id.common_listitem_righticon);
				mOnlineList.mTitle = (TextView) convertView
						.findViewById(R.id.common_listitem_text);
				mOnlineList.mSubTitle = (TextView) convertView
						.findViewById(R.id.common_listitem_textdetail);
				mOnlineList.mMenu.setTag(position);
				mOnlineList.mMenu.setOnClickListener(this);
				convertView.setTag(VIEW_ID, mOnlineList);
			}
				break;
			default:
				break;
			}
			convertView.setTag(TAG_ID, viewType);
		}
		// Binding dispatches on the holder class. The two header holders use the same layout but
		// are distinct classes, so each gets its own label.
		Object mHolder = convertView.getTag(VIEW_ID);
		if (mHolder instanceof LocalTagViewHolder) {
			bindLocalTag((LocalTagViewHolder) mHolder);
		} else if (mHolder instanceof LocalListViewHolder) {
			bindLocalList((LocalListViewHolder) mHolder, position);
		} else if (mHolder instanceof OnlineTagViewHolder) {
			bindOnlineTag((OnlineTagViewHolder) mHolder);
		} else if (mHolder instanceof OnlineListViewHolder) {
			bindOnlineList((OnlineListViewHolder) mHolder, position);
		}
		return convertView;
	}

	private void bindLocalTag(LocalTagViewHolder mHolder) {
		mHolder.mText.setText(mLocalTagHint);
	}

	private void bindLocalList(LocalListViewHolder mHolder, int position) {
		// A non-song item returns early and leaves the row showing what it was last bound to.
		Object obj = getItem(position);
		Music m;
		if (obj instanceof Music) {
			m = (Music) obj;
		} else {
			return;
		}
		// The left image is hidden and the other parts are made visible on every bind, so a reused
		// view does not keep an earlier visibility state.
		mHolder.mImage.setVisibility(View.GONE);
		mHolder.mMenu.setVisibility(View.VISIBLE);
		mHolder.mSubTitle.setVisibility(View.VISIBLE);
		mHolder.mTitle.setVisibility(View.VISIBLE);
		mHolder.mMenu.setTag(position);
		if (m != null) {
			SpannableString mDisplayStr = new SpannableString(m.mTitle);
			// Passes the title and the current query key to highlightHotTitle before display.
			highlightHotTitle(mDisplayStr, mQueryKey);
			mHolder.mTitle.setText(mDisplayStr);
			mHolder.mSubTitle.setText(getSubTitle(m));
		}
	}

	private void bindOnlineTag(OnlineTagViewHolder mHolder) {
		mHolder.mText.setText(mOnlineTagHint);
	}

	private void bindOnlineList(OnlineListViewHolder mHolder, int position) {
		Object obj = getItem(position);
		Music m;
		if (obj instanceof Music) {
			m = (Music) obj;
		} else {
			return;
		}
		mHolder.mImage.setVisibility(View.GONE);
		mHolder.mMenu.setVisibility(View.VISIBLE);
		mHolder.mSubTitle.setVisibility(View.VISIBLE);
		mHolder.mMenu.setTag(position);
		// A song whose title is null leaves the title and subtitle untouched.
		if (m != null && null != m.mTitle) {
			SpannableString mDisplayStr = new SpannableString(m.mTitle);
			highlightHotTitle(mDisplayStr, mQueryKey);
			mHolder.mTitle.setText(mDisplayStr);
			mHolder.mSubTitle.setText(getSubTitle(m));
		}
	}

	/**
	 * Builds "album - artist", with resource fallbacks for either part when it is missing.
	 * Example: an empty album and artist "X" give the unknown-album string, then " - X". The query
	 * highlight is applied here too, so matches in album or artist names show.
	 */
	private SpannableString getSubTitle(Music mMusic) {
		String textFormat = "%1$s - %2$s";

		String albumName = null;
		String artistName = null;

		if (mMusic.mAlbumTitle != null && !TextUtils.isEmpty(mMusic.mAlbumTitle)) {
			albumName = mMusic.mAlbumTitle;
		} else {
			albumName = unknownAlbumName;
		}

		if (mMusic.mArtist != null && !TextUtils.isEmpty(mMusic.mArtist)) {
			artistName = mMusic.mArtist;
		} else {
			artistName = unKnownArtistName;
		}

		String result = String.format(textFormat, albumName, artistName);
		SpannableString mDisplayStr = new SpannableString(result);
		highlightHotTitle(mDisplayStr, mQueryKey);
		return mDisplayStr;
	}

	/**
	 * Time of the last row click in milliseconds; 0 means no click yet.
	 */
	private long mDelayed = 0;

	@Override
	public void onItemClick(int position) {
		// Each click schedules a play after MediaApplication.time ms. A click within that window
		// of the previous one first removes the pending request, so only the last one plays.
		// Example with a 500 ms window: clicks at 0 and 100 leave one message, due at 600. The
		// statistic is counted on every click.
		Message mMsg = mHandler.obtainMessage();
		mMsg.what = MSG_PLAY;
		mMsg.arg1 = position;
		// Rapid clicks replace the pending play request instead of queueing another one
		if (mDelayed != 0 && System.currentTimeMillis() - mDelayed < MediaApplication.time) {
			if(mHandler.hasMessages(mMsg.what)){
				mHandler.removeMessages(mMsg.what);
			}
			mHandler.sendMessageDelayed(mMsg, MediaApplication.time);
		} else {
			mHandler.sendMessageDelayed(mMsg, MediaApplication.time);
		}
		mDelayed = System.currentTimeMillis();
		StatisticUtils.StatisticCount(mContext,
				"count_discovery_Search_Result", false);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_listitem_righticon:
			// The tag holds the row position set in getView or the bind methods.
			int position = (Integer) view.getTag();
			Object obj = getItem(position);
			Music m;
			// Only song rows open a menu. Local and online rows call doMore the same way.
			if (obj instanceof Music) {
				if (mUiHandler != null) {
					mUiHandler.sendEmptyMessage(18);
				}
				m = (Music) obj;
				int viewType = getItemViewType(position);
				if (viewType == 1) {
					doMore(view, m);
				} else if (viewType == 3) {
					doMore(view, m);
				}
			}
			break;
		}
	}

	/**
	 * Created at field setup with the no-argument constructor, so it handles messages on the
	 * looper of the thread that built the adapter.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PLAY:
				// Drops any other pending play request so that only this one plays.
				if(mHandler.hasMessages(MSG_PLAY)){
					mHandler.removeMessages(MSG_PLAY);
				}
				// The position is resolved now, against the lists as they are when the message is
				// handled.
				int position = msg.arg1;
				Object obj = getItem(position);
				if (obj instanceof Music) {
					int viewType = getItemViewType(position);
					if (viewType == 1) {
						// Local songs play from an array of IDs, and online songs from the Music
						// list itself. The start index in both is the in-section index from
						// getItemId.
						PlayUtils.playAll(mContext, getPlayingQueue(mLocalData),
								(int) getItemId(position));
					} else if (viewType == 3) {
						PlayUtils.playAll(mContext, mOnlineData,
								(int) getItemId(position));
					}
				}
				break;
			}
		}
	};

	/**
	 * Returns null for a null or empty list. Each Music is cast to YLMusic to read its ID, and the
	 * array keeps the list order so getItemId indexes match.
	 */
	private long[] getPlayingQueue(List<Music> data) {
		long[] result = null;
		if (null == data || data.size() == 0)
			return result;
		result = new long[data.size()];
		for (int i = 0; i < data.size(); i++) {
			Music m = data.get(i);
			result[i] = ((YLMusic) m).ID;
		}
		return result;
	}

	/**
	 * Stores the handler that onClick notifies before opening a menu.
	 */
	public void setHandler(Handler handler) {
		this.mUiHandler = handler;
	}

	/**
	 * Builds a new popup on each call and stores it in mDefaultPopupWindow, the field the item
	 * callbacks dismiss. A native song gets ringtone, share, delete, add and details items; any
	 * other song gets share, download and add items.
	 */
	private void doMore(final View anchor, final Music music) {
		View mView = LayoutInflater.from(mContext).inflate(
				R.layout.mmmusic_default_popup, null);
		mDefaultPopupWindow = new DefaultPopupWindow(mContext, mView);

		// The dismiss listener is empty, so closing the popup has no side effect here.
		mDefaultPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		if (PlaybackUtils.isNativeSong(music)) {
			mDefaultPopupWindow.addCenterImageWithTitle(
					R.drawable.mmmusic_more__bell,
					R.drawable.mmmusic_more__bell_pressed,
					R.string.mmmusic_more_bell, new DefaultMenuCallback() {

						@Override
						public void iCMenuItemClick(View v, Object object,
								int showPosition) {
							// The callback checks again that its object is a native song before it
							// dismisses the popup. It casts the song to YLMusic to pass its file
							// URL to the ringtone dialog. The statistic is counted whether or not
							// the action ran.
							if (null != object && object instanceof Music) {
								if (!PlaybackUtils
										.isNativeSong((Music) object)) {
									PlaybackUtils
											.showTextToast(
													mContext,
													mContext.getString(R.string.can_not_set_online_music));
								} else {
									if (null != mDefaultPopupWindow) {
										mDefaultPopupWindow.dismiss();
									}
									YLMusic m = (YLMusic) object;
									LocalUtil.setRindDialog(mContext, m.mFileUrl,
											null);
								}
							} else {
								PlaybackUtils.showTextToast(mContext,
										mContext.getString(R.string.can_not_set_ringtone));
							}
							StatisticUtils.StatisticCount(mContext,
									"count_Function_PopupWindow", "ring", false);
						}

					});
		}
		mDefaultPopupWindow.addCenterImageWithTitle(
				R.drawable.mmmusic_more_share,
				R.drawable.mmmusic_more_share_pressed,
				R.string.mmmusic_more_share, new DefaultMenuCallback() {

					@Override
					public void iCMenuItemClick(View v, Object object,
							int showPosition) {
						// Any Music object can be shared. A non-Music object shows a toast and
						// leaves the popup open.
						if (null != object && object instanceof Music) {
							if (null != mDefaultPopupWindow) {
								mDefaultPopupWindow.dismiss();
							}
							Music m = (Music) object;
							LocalUtil.doShare(mContext, m);
						} else {
							PlaybackUtils.showTextToast(mContext,
									mContext.getString(R.string.can_not_show_menu));
						}
						StatisticUtils.StatisticCount(mContext,
								"count_Function_PopupWindow", "share", false);
					}

				});
		if (PlaybackUtils.isNativeSong(music)) {
			mDefaultPopupWindow.addCenterImageWithTitle(
					R.drawable.mmmusic_more_delete,
					R.drawable.mmmusic_more_delete_pressed,
					R.string.mmmusic_more_delete, new DefaultMenuCallback() {

						@Override
						public void iCMenuItemClick(View v, Object object,
								int showPosition) {
							// Deleting an online song shows a toast and returns without
							// dismissing. A local song's single ID is wrapped in an array for
							// deleteDialog. This item records no statistic.
							if (null != object && object instanceof Music) {
								if (!PlaybackUtils
										.isNativeSong((Music) object)) {
									PlaybackUtils
											.showTextToast(
													mContext,
													mContext.getString(R.string.can_not_delete_online_music));
									return;
								}
								if (null != mDefaultPopupWindow) {
									mDefaultPopupWindow.dismiss();
								}
								YLMusic m = (YLMusic) object;
								long[] id = { m.ID };
								LocalUtil.deleteDialog(mContext, id, null);
							} else {
								PlaybackUtils
										.showTextToast(
												mContext,
												mContext.getString(R.string.can_not_delete_it));
							}
						}

					});
		}
		if (!PlaybackUtils.isNativeSong(music)) {
			mDefaultPopupWindow.addCenterImageWithTitle(
					R.drawable.mmmusic_more_download,
					R.drawable.mmmusic_more_download_pressed,
					R.string.mmmusic_more_download, new DefaultMenuCallback() {

						@Override
						public void iCMenuItemClick(View v, Object object,
								int showPosition) {
							// The reverse of the ringtone rule: a native song is refused here with
							// a toast, and only other songs start a download.
							if (null != object && object instanceof Music) {
								if (PlaybackUtils
										.isNativeSong((Music) object)) {
									PlaybackUtils
											.showTextToast(
													mContext,
													mContext.getString(R.string.can_not_download_local));
								} else {
									if (null != mDefaultPopupWindow) {
										mDefaultPopupWindow.dismiss();
									}
									Music m = (Music) object;
									LocalUtil.download(mContext, m);
								}
							} else {
								PlaybackUtils
										.showTextToast(
												mContext,
												mContext.getString(R.string.can_not_download));
							}
							StatisticUtils.StatisticCount(mContext,
									"count_Function_PopupWindow", "download",
									false);
						}

					});
		}
		// Offered for every song, local or online.
		mDefaultPopupWindow.addCenterImageWithTitle(R.drawable.mmmusic_more_add,
				R.drawable.mmmusic_more_add_pressed,
				R.string.mmmusic_more_add, new DefaultMenuCallback() {

					@Override
					public void iCMenuItemClick(View v, Object object,
							int showPosition) {
						if (null != object && object instanceof Music) {
							if (null != mDefaultPopupWindow) {
								mDefaultPopupWindow.dismiss();
							}
							Music m = (Music) object;
							LocalUtil.addtoPlaylistDialog(mContext, m);
						} else {
							PlaybackUtils.showTextToast(mContext,
									mContext.getString(R.string.can_not_add));
						}
						StatisticUtils.StatisticCount(mContext,
								"count_Function_PopupWindow", "add", false);
					}

				});

		// The details item is offered only for native songs, and it records no statistic.
		if (PlaybackUtils.isNativeSong(music)) {
			mDefaultPopupWindow.addCenterImageWithTitle(
					R.drawable.mmmusic_more_details,
					R.drawable.mmmusic_more_details_pressed,
					R.string.mmmusic_more_details, new DefaultMenuCallback() {

						@Override
						public void iCMenuItemClick(View v, Object object,
								int showPosition) {
							if (null != object && object instanceof Music) {
								if (null != mDefaultPopupWindow) {
									mDefaultPopupWindow.dismiss();
								}
								Music m = (Music) object;
								LocalUtil.detailDialog(mContext, m);
							} else {
								PlaybackUtils
										.showTextToast(
												mContext,
												mContext.getString(R.string.can_not_show_details));
							}
						}

					});
		}

		// Shows the menu anchored at the tapped icon and passes the song on to the item callbacks.
		mDefaultPopupWindow.showMenu(anchor, music, 0);
	}

}
