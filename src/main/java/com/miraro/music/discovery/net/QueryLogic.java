/*
 * Static helpers that sit in front of the online music SDK managers and a singleton search
 * manager. They cover network-status checks, keyword search, search paging, top lists,
 * suggestions, lyrics, hot artists, albums, same-album lookups, and filtering of songs with blank
 * ids. Search runs a local pass and an online pass, and both report through CSearchListener. The
 * query and paging state live in the SearchMusicManager singleton and are shared by every caller;
 * initSearchMusicManager resets them to page 1 with 30 items. The small callback interfaces wrap
 * the SDK listeners, so callers only implement the one method that gets forwarded.
 */
package com.miraro.music.discovery.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.baidu.music.model.Album;
import com.baidu.music.model.AlbumList;
import com.baidu.music.model.Artist;
import com.baidu.music.model.ArtistList;
import com.baidu.music.model.Music;
import com.baidu.music.model.MusicList;
import com.baidu.music.model.SearchSuggestion;
import com.baidu.music.onlinedata.AlbumManager;
import com.baidu.music.onlinedata.ArtistManager;
import com.baidu.music.onlinedata.MusicManager;
import com.baidu.music.onlinedata.OnlineManagerEngine;
import com.baidu.music.onlinedata.TopListManager;
import com.baidu.utils.CollectionUtil;
import com.miraro.music.common.YLMusic;
import com.miraro.music.discovery.common.CPSearchResultData;
import com.miraro.music.discovery.common.SystemDataUtils;
import com.miraro.music.discovery.db.SearchResultDBHelper;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;

import java.util.List;

public class QueryLogic {

	/**
	 * Tag passed to every CoolLog call in this class.
	 */
	private static final String TAG = LogHelper.__FILE__();

	// 最新
	public static final String EXTRA_TYPE_NEW_SONGS = "1";
	// 热门
	public static final String EXTRA_TYPE_HOT_SONGS = "2";
	// ＫＴＶ金曲
	public static final String EXTRA_TYPE_KTV_SONGS = "6";
	// 电视剧
	public static final String EXTRA_TYPE_HEGEMONY_SONGS = "7";
	// Billboard新歌榜
	public static final String EXTRA_TYPE_BILLBOARD_SONGS = "8";
	// 爵士
	public static final String EXTRA_TYPE_JAZ_SONGS = "12";
	// 摇滚
	public static final String EXTRA_TYPE_ROCK_SONGS = "11";
	// 民谣
	public static final String EXTRA_TYPE_BALLADRY_SONGS = "13";
	// 影视金曲
	public static final String EXTRA_TYPE_FILM_SONGS = "14";
	/* 上升最快华语分类 */
	public static final String EXTRA_TYPE_UP_FAST_CHINESE_SONGS = "16";
	/* 上升最快欧美分类 */
	public static final String EXTRA_TYPE_UP_FAST_WESTEN_SONGS = "17";

	// Hito中文热歌榜
	public static final String EXTRA_TYPE_HITTO_CHINESE_SONGS = "18";

	/**
	 * Page size applied to the search manager by initSearchMusicManager.
	 */
	public static final int PAGE_DEFAULT_SIZE = 30;
	public static final int HOT_ARTIST_PAGE_SIZE = 20;

	/**
	 * Receives search results; one search can call it once from the local pass and once from the
	 * online pass.
	 */
	public interface CSearchListener {
		void onSearchFilterMusic(CPSearchResultData listener);
	}

	/**
	 * Same contract as the SDK top-list listener, so callers of getTopListAsync can implement this
	 * type instead.
	 */
	public interface CTopListListener extends TopListManager.TopListListener {

	}

	/**
	 * Holder for the SDK suggestion returned by getSearchSuggestion; the field holds whatever the
	 * SDK returned, including null.
	 */
	public static class CSearchSuggestion {
		public com.baidu.music.model.SearchSuggestion mSearchSuggestion;

		public CSearchSuggestion(com.baidu.music.model.SearchSuggestion s) {
			mSearchSuggestion = s;
		}

	}

	public interface CArtistListener {

		void onGetHotArtistList(ArtistList artistList);

	}

	public interface CAlbumListener {

		void onGetAlbum(Album album);
	}

	public interface CSameAlbumListener {

		void onGetMusic(List<Music> list);
	}

	public interface CMusicInfoListener {
		void onGetMusic(Music music);
	}

	/**
	 * Return codes of getNetworkStatus.
	 */
	public final static int NETWORK_CONNECTED = 1;
	public final static int NETWORK_ONLY_WIFI = 2;
	public final static int NETWORK_DISCONNECT = 3;

	/**
	 * With no connectivity service or no active network, the result is NETWORK_DISCONNECT. A
	 * mobile network counts as connected only if the user setting allows mobile data; otherwise
	 * the result is NETWORK_ONLY_WIFI. Any other network type is reported as connected. Any
	 * exception is swallowed and reported as a disconnect. The method synchronizes on the class.
	 */
	public synchronized static int getNetworkStatus(Context mContext) {
		try {
			ConnectivityManager cg = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cg != null) {
				NetworkInfo networkinfo = cg.getActiveNetworkInfo();
				if (networkinfo != null) {
					// This path is taken only when the active network is neither connected nor
					// available. A network that is available but not connected falls through to
					// the type checks below instead.
					if (!networkinfo.isConnected() && !networkinfo.isAvailable()) {
						WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
						// 是否开启
						NetworkInfo mWifi = cg.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
						// A null Wi-Fi info throws here, and the catch below turns that into
						// NETWORK_DISCONNECT. Wi-Fi that is enabled but not connected also falls
						// through to NETWORK_DISCONNECT.
						NetworkInfo.State wifi = mWifi.getState();
						if (wifiManager.isWifiEnabled() && wifi.equals(NetworkInfo.State.CONNECTED)) {
							// wifi
							CoolLog.i(TAG, "current network is wifi");
							return NETWORK_CONNECTED;
						}
						
					} else if (networkinfo.getType() == ConnectivityManager.TYPE_MOBILE) {
						if(SystemDataUtils.isAllowMobileNetwork(mContext)) {
							CoolLog.i(TAG, "current network is ok");
							return NETWORK_CONNECTED;
						} else {
							CoolLog.i(TAG, "current network is mobile but it is not allowed");
							return NETWORK_ONLY_WIFI;
						}
						
					} else {
						CoolLog.i(TAG, "current network is ok");
						return NETWORK_CONNECTED;
					}
				}
			}
		} catch (Exception localException) {

		}
		CoolLog.i(TAG, "network is not available");
		return NETWORK_DISCONNECT;
	}

	// 判断是否有网络连接
	public static boolean isNetworkConnected(Context context) {
		// Returns true as soon as any network, of any type, is in the CONNECTED state. Unlike
		// getNetworkStatus, it ignores the mobile-data setting.
		try {
			ConnectivityManager cg = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cg != null) {
				NetworkInfo[] networkInfo = cg.getAllNetworkInfo();
				if (networkInfo != null) {
					for (int i = 0; i < networkInfo.length; i++) {
						NetworkInfo.State state = networkInfo[i].getState();
						if (NetworkInfo.State.CONNECTED == state) {
							return true;
						}
					}
				}

			}
		} catch (Exception localException) {

		}
		CoolLog.i(TAG, "network is not available");
		return false;
	}

	/** 提前初始化查询数据 */
	public static void initSearchMusicManager(Context mContext) {
		// Clears the stored query and resets the shared paging to page 1 with PAGE_DEFAULT_SIZE
		// items, so the next search starts from the first page.
		com.miraro.music.discovery.net.SearchMusicManager m = com.miraro.music.discovery.net.SearchMusicManager
				.getInstance(mContext);
		m.clearLastQuery();
		m.setPageNo(1);
		m.setPageSize(PAGE_DEFAULT_SIZE);
	}

	public static void searchMusicAsync(final Context mContext,
			final String keyword, final CSearchListener listener) {

		// The local search is started before the online one, but the order in which results arrive
		// depends on the search manager.
		searchLocalMusicAsync(mContext, keyword, listener);
		searchOnlineMusicAsync(mContext, keyword, listener);

	}

	public static void searchLocalMusicAsync(final Context mContext,
			final String keyword, final CSearchListener listener) {
		com.miraro.music.discovery.net.SearchMusicManager m = com.miraro.music.discovery.net.SearchMusicManager
				.getInstance(mContext);
		m.searchLocalMusicAsync(keyword, listener);
	}

	public static void searchOnlineMusicAsync(final Context mContext,
			final String keyword, final CSearchListener listener) {
        // Uses SystemDataUtils.hasNetWork rather than getNetworkStatus, so the mobile-data setting
        // plays no part in this check.
        if (SystemDataUtils.hasNetWork(mContext)) {
        	SearchResultDBHelper dhHelper = SearchResultDBHelper
					.getInstance(mContext);
			com.miraro.music.discovery.net.SearchMusicManager m = com.miraro.music.discovery.net.SearchMusicManager
					.getInstance(mContext);
			// The result database helper is handed to the manager together with the query and the
			// listener.
			m.searchOnlineMusicAsync(keyword, listener, dhHelper);
		} else {
			// When offline, the listener is called at once on the caller's thread with an empty
			// result whose online count is 0.
			CPSearchResultData mSearchResultData = new CPSearchResultData();
			mSearchResultData.setOnlineSearchResultCount(0);
			listener.onSearchFilterMusic(mSearchResultData);
		}
	}

	/**
	 * This getter and the setters below all work on the singleton manager, so a change made
	 * through one Context is seen by every other caller.
	 */
	public static String getLastQuery(Context mContext) {
		com.miraro.music.discovery.net.SearchMusicManager m = com.miraro.music.discovery.net.SearchMusicManager
				.getInstance(mContext);
		return m.getLastQuery();
	}

	public static void setLastQuery(Context mContext, String query) {
		com.miraro.music.discovery.net.SearchMusicManager m = com.miraro.music.discovery.net.SearchMusicManager
				.getInstance(mContext);
		m.setLastQuery(query);
	}

	public static void clearLastQuery(Context mContext) {
		com.miraro.music.discovery.net.SearchMusicManager m = com.miraro.music.discovery.net.SearchMusicManager
				.getInstance(mContext);
		m.clearLastQuery();
	}

	public static int getPageSize(Context mContext) {
		com.miraro.music.discovery.net.SearchMusicManager m = com.miraro.music.discovery.net.SearchMusicManager
				.getInstance(mContext);
		return m.getPageSize();
	}

	public static int setPageSize(Context mContext, int size) {
		com.miraro.music.discovery.net.SearchMusicManager m = com.miraro.music.discovery.net.SearchMusicManager
				.getInstance(mContext);
		return m.setPageSize(size);
	}

	public static int getPageNo(Context mContext) {
		com.miraro.music.discovery.net.SearchMusicManager m = com.miraro.music.discovery.net.SearchMusicManager
				.getInstance(mContext);
		return m.getPageNo();
	}

	public static int setPageNo(Context mContext, int no) {
		com.miraro.music.discovery.net.SearchMusicManager m = com.miraro.music.discovery.net.SearchMusicManager
				.getInstance(mContext);
		return m.setPageNo(no);
	}

	/**
	 * Returns whatever page number the manager reports after its increment.
	 */
	public static int increasePageNo(Context mContext) {
		com.miraro.music.discovery.net.SearchMusicManager m = com.miraro.music.discovery.net.SearchMusicManager
				.getInstance(mContext);
		return m.increasePageNo();
	}

	/**
	 * @param topListType
	 *            See EXTRA_TYPE_NEW_SONGS or all other
	 *            EXTRA_TYPE_XXX_SONGS
	 */
	public static void getTopListAsync(Context mContext, String topListType,
			final int pageNo, final int pageSize,
			final CTopListListener listener) {

		// Without network nothing is requested and the listener is never called.
		if (SystemDataUtils.hasNetWork(mContext)) {
			TopListManager m = OnlineManagerEngine.getInstance(mContext)
					.getTopListManager(mContext);
			m.getTopListAsync(mContext, topListType, pageNo, pageSize, listener);
		}

	}

	public static CSearchSuggestion getSearchSuggestion(Context mContext, String keyWord) {
		
		// Returns null when offline. When online, the call blocks on the SDK's suggestion lookup.
		if (SystemDataUtils.hasNetWork(mContext)) {

			SearchSuggestion suggesstion = OnlineManagerEngine.getInstance(mContext).getSearchManager(
					mContext).getSearchSuggestion(keyWord);

			return new CSearchSuggestion(suggesstion);
		} else {
			return null;
		}
	}

	public static String getLyricFile(Context mContext, String musicTitle,
			String artist, String dirPath) {

		// Calls the SDK's synchronous lyric lookup directly, with no network check, and returns
		// its result unchanged.
		return OnlineManagerEngine.getInstance(mContext).getLyricManager(mContext)
				.getLyricFileSync(musicTitle, artist, dirPath);

	}

	public static void getHotArtistListAsync(final Context mContext,
			final CArtistListener listener, int pageSize) {

		// Always requests page 1. Only the hot-artist callback is forwarded; the other SDK
		// callbacks are ignored.
		OnlineManagerEngine.getInstance(mContext).getArtistManager(mContext)
				.getHotArtistListAsync(mContext, 1, pageSize, new ArtistManager.ArtistListener() {

					@Override
					public void onGetHotArtistList(ArtistList artistList) {
						if (listener != null) {
							listener.onGetHotArtistList(artistList);
						}
					}

					@Override
					public void onGetArtistMusicList(MusicList musicList) {

					}

					@Override
					public void onGetArtistAlbumList(AlbumList albumList) {

					}

					@Override
					public void onGetArtist(Artist artist) {

					}
				});
	}

	public static void getAlbum(final Context mContext, long albumId,
			final CAlbumListener listener) {

		// Only onGetAlbum is forwarded to the caller; the album-list callbacks are ignored.
		OnlineManagerEngine.getInstance(mContext).getAlbumManager(mContext)
				.getAlbumAsync(mContext, albumId, new AlbumManager.AlbumListener() {

					@Override
					public void onGetNewAlbumList(AlbumList albumList) {

					}

					@Override
					public void onGetAlbumList(AlbumList albumList) {

					}

					@Override
					public void onGetAlbum(Album album) {
						if (listener != null) {
							listener.onGetAlbum(album);
						}
					}
				});

	}

	public static Album getAlbum(Context mContext, long albumId) {
		// Synchronous form of the album lookup, with no network check.
		return OnlineManagerEngine.getInstance(mContext).getAlbumManager(mContext)
				.getAlbum(mContext, albumId);
	}

	public static Artist getArtist(Context mContext, long artistid) {
		// The id is narrowed to int, so values above Integer.MAX_VALUE wrap; for example
		// 2147483648 becomes -2147483648.
		return OnlineManagerEngine.getInstance(mContext).getArtistManager(mContext)
				.getArtistSync(mContext, (int) artistid);
	}

	public static void getMusicSameAlbum(final Context mContext,
			final Music m, final CSameAlbumListener listener) {
		// Gives the caller the other tracks on the song's album. If the song has a usable album
		// id, that album is fetched directly. Otherwise the song is fetched first, and the album
		// id is read from it. Every path ends in one onGetMusic call when the listener is
		// non-null, with null when no album can be found.
		if (null == m) {
			if (listener != null) {
				listener.onGetMusic(null);
			}
			return;
		}

		// -1 marks a missing id. An empty or unparseable album id, such as "12a", stays -1 and
		// sends control to the song-lookup branch.
		long album_id = -1;
		if (!TextUtils.isEmpty(m.mAlbumId)) {
			try {
				album_id = Long.parseLong(m.mAlbumId);
			} catch (Exception ex) {

			}
		}
		if (album_id != -1) {
			getAlbum(mContext, album_id, new CAlbumListener() {

				@Override
				public void onGetAlbum(Album mAlbum) {
					if (listener != null) {
						if (mAlbum != null) {
							List<Music> list = mAlbum.getItems();
							if (list != null && m != null
									&& !TextUtils.isEmpty(m.mId)) {
								for (int i = 0; i < list.size(); i++) {
									if (m.mId
											.equalsIgnoreCase(list.get(i).mId)) {
										// Removes the requested song itself from the album's item
										// list, so only the other tracks remain. Ids are compared
										// ignoring case, and only the first match is removed.
										list.remove(i);
										break;
									}
								}
							}
							listener.onGetMusic(list);
						} else {
							listener.onGetMusic(null);
						}
					}
				}
			});
		} else {
			// 没有专辑 id 时，先按歌曲 id 查询歌曲信息再取专辑
			long mOid = -1;
			// YLMusic carries its online id in id_online; any other Music gets its id by parsing
			// mId, which stays -1 if empty or unparseable.
			if (m instanceof YLMusic) {
				mOid = ((YLMusic) m).id_online;
			} else {
				String mOidStr = m.mId;
				if (!TextUtils.isEmpty(mOidStr)) {
					try {
						mOid = Long.parseLong(mOidStr);
					} catch (Exception ex) {
					}
				}
			}
			if (mOid != -1) {
				// The song's own bitrate is passed through to the fetch.
				MusicManager.getInstance(mContext).getMusicAsync(mOid, 1,
						m.bitrate, new MusicManager.MusicListener() {
							@Override
							public void onGetMusicBitrate(
									Music music) {
							}

							@Override
							public void onGetMusic(final Music music) {
								if (listener != null) {
									if (music != null) {
										// Second hop: the album id is now taken from the fetched
										// song rather than the original one.
										long album_id = -1;
										if (!TextUtils
												.isEmpty(music.mAlbumId)) {
											try {
												album_id = Long
														.parseLong(music.mAlbumId);
											} catch (Exception ex) {
											}
										}
										if (album_id != -1) {
											getAlbum(
													mContext,
													album_id,
													new CAlbumListener() {

														@Override
														public void onGetAlbum(
																Album mAlbum) {
															if (listener != null) {
																if (mAlbum != null) {
																	List<Music> list = mAlbum
																			.getItems();
																	if (list != null
																			&& m != null
																			&& !TextUtils
																					.isEmpty(m.mId)) {
																		for (int i = 0; i < list
																				.size(); i++) {
																			if (m.mId
																					.equalsIgnoreCase(list
																							.get(i).mId)) {
																				// Same self-removal as in the direct-album branch,
																				// matched against the original song's mId.
																				list.remove(i);
																				break;
																			}
																		}
																	}
																	listener.onGetMusic(list);
																} else {
																	listener.onGetMusic(null);
																}
															}
														}
													});
										} else {
											listener.onGetMusic(null);
										}

									} else {
										listener.onGetMusic(null);
									}
								}
							}
						});
			} else {
				// Neither an album id nor a song id could be found, so the caller receives null at
				// once.
				if (listener != null) {
					listener.onGetMusic(null);
				}
			}
		}

	}

	public static void getMusicInfoAsync(Context mContext, long musicId,
			CMusicInfoListener listener) {
		// Start time used to log how many milliseconds the lookup took once the callback arrives.
		final long start = System.currentTimeMillis();
		MusicManager.getInstance(mContext).getMusicAsync(musicId,
				3, null, new MusicManager.MusicListener() {

					@Override
					public void onGetMusicBitrate(Music music) {
					}

					@Override
                    public void onGetMusic(Music music) {
						CoolLog.d(TAG, "getMusicInfoAsync used:"
								+ (System.currentTimeMillis() - start));
						if (listener != null) {
							listener.onGetMusic(music);
						}
					}
				});
	}

	public static Music getMusicInfoSync(Context mContext, long musicId) {
		// Synchronous form of getMusicInfoAsync, with the same arguments.
		return MusicManager.getInstance(mContext).getMusicSync(musicId,
				3, null);
	}

	/**
	 * Drops songs with a null or empty id, then sets mCount to the number left; for example, 10
	 * items with 2 blank ids leave mCount at 8. A null or empty list returns early and leaves
	 * mCount unchanged.
	 */
	public static void avoidNullSongId(MusicList musicList) {
		if (musicList == null || CollectionUtil.isEmpty(musicList.getItems())) {
			return;
		}
		avoidNullSongId(musicList.getItems());
		musicList.mCount = musicList.getItems().size();
	}

	public static void avoidNullSongId(List<Music> musicList) {
		if (musicList == null || CollectionUtil.isEmpty(musicList)) {
			return;
		}
		// Walks from the end so that each removal does not shift the positions still to be
		// visited.
		for (int i = musicList.size() - 1; i >= 0; i--) {
			if (musicList.get(i) == null
					|| (musicList.get(i).mId == null)
					|| (musicList.get(i).mId.equals(""))) {
				musicList.remove(musicList.get(i));
			}

		}
	}
}
