/*
 * Static helpers and shared constants for the music app: free and total space on a storage path,
 * human-readable sizes, stream-to-file writing, network status checks, and picking where
 * downloaded tracks go. The two saveDownloadFile overloads write into a sibling ".tmp" file,
 * rename it onto the target only when the write succeeded, and lean on checkDir, copyStream and
 * closeSilently along the way. Storage selection flows from getStorageVolumes through the
 * removable-volume filters into getAvailableTrackStorageDirectory.
 * changeAvailableTrackStorageDirectory then stores that result in the one mutable static,
 * AVAILIBLE_PATH_SAVE_TRACK.
 */
package com.miraro.music.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.miraro.music.utils.Storage.StorageItem;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Utils {

	public static final int DEFAULT_COMPRESS_QUALITY = 100;
	public static final int DEFAULT_BUFFER_SIZE = 32 * 1024;
	
	/**
	 * Resolved once, when the class loads, so every path constant below is fixed to the external
	 * storage root seen at that moment.
	 */
	public static final String SD_CARD = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static final String PATH_SAVE_IMAGE = SD_CARD + "/Coolpad/music/images";
	/**
	 * Points at the same directory as PATH_SAVE_ALBUM, so both .nomedia paths built from these
	 * constants name one file.
	 */
	public static final String PATH_SAVE_IMAGE_1000 = SD_CARD + "/Coolpad/music/album";
	public static final String PATH_SAVE_ALBUM = SD_CARD + "/Coolpad/music/album";
	public static final String PATH_SAVE_TRACK = SD_CARD + "/Coolpad/music/songs";
	public static final String PATH_SAVE_LYRIC = SD_CARD + "/Coolpad/music/lyric";
	public static final String PATH_SAVE_TRACK_CACHE_SUFFIX = ".player_cache";
	public static final String PATH_AUTOSAVE_TRACK_CACHE_SUFFIX = ".player_cache";
	/**
	 * A ".nomedia" file makes the Android media scanner skip its directory, which keeps cached
	 * images out of the gallery. Only the paths are defined here.
	 */
	public static final String PATH_IMAGE_NOMEDIA1 = PATH_SAVE_IMAGE + "/.nomedia";
	public static final String PATH_IMAGE_NOMEDIA2 = PATH_SAVE_IMAGE_1000 + "/.nomedia";
	
	public static final String PATH_SAVE_RECOGNITION = SD_CARD + "/Coolpad/music/recognition";
	
	public static final String PATH_RECOGNITION_NOMEDIA = PATH_SAVE_RECOGNITION + "/.nomedia";
	
	
	public static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = CompressFormat.JPEG;
	
	/**
	 * Ends with a slash so callers can append a file name directly.
	 */
	public static final String PATH_SAVE_TRACK_CACHE = PATH_SAVE_TRACK + "/.cache/";
	
	private static final String TAG = LogHelper.__FILE__();

	/**
	 * Free bytes equal block size times available blocks; 4096-byte blocks with 1000 available
	 * give 4,096,000. A null path or any StatFs failure, such as an unmounted path, returns 0, so
	 * callers treat "unknown" as "no space".
	 */
	public static long getDirSpace(String sdcard) {
        long SDFreeSize = 0;
        String storageDirectory = sdcard;
        if (storageDirectory != null) {
            try {
                StatFs stat = new StatFs(storageDirectory);
                if (stat != null) {
                    long blockSize = stat.getBlockSize();
                    long availableBlocks = stat.getAvailableBlocks();
                    SDFreeSize = blockSize * availableBlocks;
                } else {
                    Log.v("Utils", ">>>> sdcard fail: stat is null");
                }
            } catch (Exception e) {
                Log.e("Utils", ">>>>statfs is failed");
            }
        } else {
            Log.v("Utils", ">>>> sdcard fail: storageDirectory = null");
        }
        return SDFreeSize;
    }
	
	/**
	 * Same as getDirSpace but multiplies by the total block count, so it reports capacity rather
	 * than free space; it also returns 0 on null or failure.
	 */
	public static long getDirTotalSpace(String sdcard) {
        long SDTotalSize = 0;
        String storageDirectory = sdcard;
        if (storageDirectory != null) {
            try {
                StatFs stat = new StatFs(storageDirectory);
                if (stat != null) {
                    long blockSize = stat.getBlockSize();
                    long totalBlocks = stat.getBlockCount();
                    SDTotalSize = blockSize * totalBlocks;
                } else {
                    Log.v("Utils", ">>>> sdcard fail: stat is null");
                }
            } catch (Exception e) {
                Log.e("Utils", ">>>>statfs is failed");
            }
        } else {
            Log.v("Utils", ">>>> sdcard fail: storageDirectory = null");
        }
        return SDTotalSize;
    }
	
	/**
	 * Divides by 1024 until the magnitude drops below 1024 or the unit reaches TB, then rounds
	 * half-up to two decimals. 1536 becomes 1.5 with suffix 1, giving "1.5 KB". Math.abs lets
	 * negatives scale too: -2048 gives "-2.0 KB". The float result prints without trailing zeros,
	 * so 1.5 shows as "1.5", not "1.50".
	 */
	public static String convertSizeToString(final long size) {
		float result = size;
		int suffix = 0;
		while (Math.abs(result) >= 1024) {
			result = result / 1024;
			// Stops after four divisions so suffix never exceeds 4, the last index of units.
			if (++suffix == 4) {
				break;
			}
		}
		String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		BigDecimal b = new BigDecimal(result);
		float f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
		return f1 + " " + units[suffix % 5];
	}
	
	public static final String CACHE_SONG = "cache_song_local";

	public static final String DATA_PICTURE_NULL = "";
	public static final String DATA_PICTURE = "data_picture";
	public static final String DATA_PICTURE_FILEPATH = "data_picture_filepath";
	public static final String DATA_PICTURE_HD = "data_picture_hd";
	public static final String PRE_FAVOR = "pre_favor";
	public static final String NOT_FAVOR = "not_favor";

	public static final String DATA_FAVOR = "data_favor";

	/**
	 * Five preference keys; index i holds the key ending in i+1.
	 */
	public static final String[] DATA_HOT_WORD = { "data_hot_word1", "data_hot_word2", "data_hot_word3", "data_hot_word4", "data_hot_word5" };

	public static final String DATA_HOT_WORDS = "data_hot_words";
	public static final String DATA_NEW_SONGS_WORDS = "data_new_song_words";
	public static final String SEARCH_HISTORY_WORDS = "search_history_words";
	public static final String[] SEARCH_HISTORY_WORD = { "search_history_word1", "search_history_word2", "search_history_word3", "search_history_word4", "search_history_word5" };

	public static final String WIDGET_SAVE = "widget_save";
	public static final String WIDGET_SAVE_INDEX = "widget_save_index";
	public static final String WIDGET_SAVE_DAY = "widget_save_day";
	public static final String WIDGET_SAVE_IMAGE = "widget_save_img";

	/**
	 * The four WIDGET_SAVE_* arrays each hold four keys, with index i ending in i+1.
	 */
	public static final String[] WIDGET_SAVE_TRACK = { "widget_save_track1", "widget_save_track2", "widget_save_track3", "widget_save_track4" };

	public static final String[] WIDGET_SAVE_ALBUM = { "widget_save_album1", "widget_save_album2", "widget_save_album3", "widget_save_album4" };

	public static final String[] WIDGET_SAVE_ARTIST = { "widget_save_artist1", "widget_save_artist2", "widget_save_artist3", "widget_save_artist4" };

	public static final String[] WIDGET_SAVE_ARTIST_ID = { "widget_save_artist_id1", "widget_save_artist_id2", "widget_save_artist_id3", "widget_save_artist_id4" };

	public static final String[] DATA_NEW_SONGS_WORD = { "data_new_songs1", "data_new_songs2", "data_new_songs3", "data_new_songs4", "data_new_songs5" };


	public static final String DATA_NEW_SONGS_CACHE = "data_new_songs_cache";

	public static final String DATA_IMAGE_FOCUS = "data_image_focus";
	public static final String[] IMAGE_FOCUS = { "image_focus0", "image_focus1", "image_focus2", "image_focus3", "image_focus4" };

	public static final String FIRST_FLAG = "first_flag";
	public static final int MENU_RECOMEN = 0;
	public static final int MENU_TOPLIST = 1;
	public static final int MENU_ARTISTS = 2;
	public static final int MENU_PARTITI = 3;
	public static final int MENU_RADIOUS = 4;

	/**
	 * The 26 capital letters plus "#", 27 entries in all.
	 */
	public static final String[] CHAR_TABLE = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	public static final String FIRST_NET_TOAST = "first_net_toast";

	public static final String[] RECORD_PLAYLIST = { "Normal recordings", "Message recordings", "Talk recordings", "loved music", "recent music", "FM Recordings" };

	public static final String MUSIC_PLAY = "music_play";

	public static final String MUSIC_PLAY_LOVED = "music_play_loved";

	public static final String MUSIC_PLAY_ONLINE = "music_play_online";

	public static final String TRACK_SHORT_PATH = "/Coolpad/music/songs";

	public static final String FIRST_FLAG_PLAYBACK_HELP = "first_flag_playback_help";
	public static final String TEMP_IMAGE_POSTFIX = ".tmp";

	public static final String BUCKET_NAME = "bucket_name";
	public static final String LABEL = "label";

	public static final int TIME_16 = 16;
	public static final int TIME_32 = 32;
	
	/**
	 * Computed in int arithmetic and then widened: 30 MiB is 31,457,280 bytes and 50 MiB below is
	 * 52,428,800, both within int range.
	 */
	public static final long DEFAULT_CACHE_SIZE = 30 * 1024 * 1024;
	public static final long DEFAULT_FAKE_CACHE_SIZE = 50 * 1024 * 1024;
	public static final int DEFAULT_IMAGE_TOTAL_SIZE = 500 * 1024;
	public static final int CONTINUE_LOADING_PERCENTAGE = 75;
	
	public static final int AUDIO_SIZE_LIMITE = 1024;
	public static final int AUDIO_TIME_LIMITE = 60 * 1000;
	
	/**
	 * Return values of getNetworkStatus.
	 */
	public static final int NETWORK_CONNECTED = 0x0001;
	public static final int NETWORK_NOT_ALLOWED = 0x0002;
	public static final int NETWORK_DISCONNECT = 0x0003;
	
	

	/**
	 * Returns false when the file is missing and also when File construction throws, for example
	 * on a null path.
	 */
	public static Boolean isFileExist(String path) {
		try {
			File file = new File(path);
			if (!file.exists()) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Copies the whole stream into filePath in 1 KB chunks, creating the parent directory first.
	 * It returns the byte count, or -1 when the arguments are empty or an IOException occurs
	 * during the copy. The caller's stream is always closed here on the non-early-return path, so
	 * callers must not reuse it.
	 */
	public static long writeToFile(InputStream in, String filePath) throws IOException {
		if (in == null || isEmpty(filePath)) {
			return -1;
		}
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		long size = 0l;

		try {
			Log.d("FileUtil", "write to file : " + filePath);
			File file = new File(filePath);
			String dir = file.getParent();
			checkDir(dir);
			bis = new BufferedInputStream(in);
			bos = new BufferedOutputStream(new FileOutputStream(filePath));
			byte[] buffer = new byte[1024];
			int read = 0;
			while ((read = bis.read(buffer)) != -1) {
				bos.write(buffer, 0, read);
				size += read;
			}
			Log.d("ly_debug_download", "Length in downloaded file " + size);
		} catch (IOException ex) {
			ex.printStackTrace();
			size = -1l;
		}
		// Runs after both success and failure so the input and output are released either way. An
		// exception while closing is logged but does not change the returned size.
		try {
			if (bis != null) {
				bis.close();
			}
			in.close();

			if (bos != null) {
				bos.flush();
				bos.close();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return size;
	}

	/**
	 * Returns true only when a directory exists at the path afterwards. A plain file occupying the
	 * path is deleted first so mkdirs can create the directory in its place.
	 */
	public static boolean checkDir(String dirPath) {
		if (isEmpty(dirPath)) {
			return false;
		}
		File file = new File(dirPath);
		if (file.exists() && file.isDirectory()) {
			return true;
		} else {
			if (file.exists()) {
				file.delete();
			}
			return file.mkdirs();
		}

	}

	/**
	 * Null, whitespace-only and the literal text "null" after trimming all count as empty; " null
	 * " returns true. Every other helper here that checks paths relies on this rule.
	 */
	public static boolean isEmpty(String s) {
		if (s == null) {
			return true;
		}
		s = s.trim();
		return s.length() == 0 || s.equals("null");
	}

	/**
	 * Returns true whenever the path is non-empty and no exception is thrown, whether or not a
	 * file existed or File.delete actually removed it.
	 */
	public static boolean deleteFile(String filePath) {
		if (isEmpty(filePath)) {
			return false;
		}
		boolean result = false;
		File file = new File(filePath);
		try {
			if (file.exists()) {
				file.delete();
			}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static boolean deleteFile(String filePath, String suffix) {
		return true;
	}

	/**
	 * Accepts null and swallows any exception from close, so it can sit in finally blocks without
	 * masking an earlier exception.
	 */
	public static void closeSilently(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (Exception t) {
		}
	}

	/**
	 * The input stream is always closed before returning, on every path. On success it returns
	 * imageUri. On failure it still returns imageUri if a file already exists at the target,
	 * because the failed download never replaces that file; otherwise it returns null. Exceptions
	 * from opening the temp file or from copyStream propagate only after the finally blocks have
	 * closed the stream and deleted the temp file.
	 */
	public static String saveDownloadFile(String imageUri, InputStream imageStream, long fileSize) throws IOException {
		if (isEmpty(imageUri) || (imageStream == null)) {
			closeSilently(imageStream);
			return null;
		} else {
			File imageFile = new File(imageUri);
			if (!checkDir(imageFile.getParent())) {
				closeSilently(imageStream);
				return null;
			}
			Log.d("Utils", "saveDownloadFile imageUri:" + imageUri + " imageStream:" + imageStream);
			Log.d("kangmin", "save Thread:" + Thread.currentThread().getName());
			// Writing to "<target>.tmp" first means a partial download never appears under the
			// final name.
			File tmpFile = new File(imageFile.getAbsolutePath() + TEMP_IMAGE_POSTFIX);
			boolean saveSuccess = false;
			try {
				OutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile), DEFAULT_BUFFER_SIZE);
				try {
					saveSuccess = copyStream(imageStream, os, DEFAULT_BUFFER_SIZE, fileSize);
				} finally {
					closeSilently(os);
					Log.d("Utils", "saveDownloadFile after copyStream loaded:" + saveSuccess);
				}
			} finally {
				closeSilently(imageStream);
				// The rename only happens after a successful copy. A failed rename counts as a
				// failed save, so the temp file is removed below.
				if (saveSuccess && !tmpFile.renameTo(imageFile)) {
					saveSuccess = false;
					Log.d("Utils", "saveDownloadFile renameTo loaded:" + saveSuccess);
				}
				if (!saveSuccess) {
					tmpFile.delete();
				}
			}
			Log.d("Utils", "saveDownloadFile loaded:" + saveSuccess);
			if (!saveSuccess) {
				if (imageFile != null) {
					if (!imageFile.exists()) {
						imageUri = null;
					}
				} else {
					imageUri = null;
				}
			}
		}
		return imageUri;
	}

	/**
	 * Same temp-file-then-rename scheme as the stream overload, but the bitmap is compressed as
	 * JPEG at quality 100. The row-bytes times height figure is used only for the log line.
	 */
	public static String saveDownloadFile(String imageUri, Bitmap bitmap) throws IOException {
		if (isEmpty(imageUri) || (bitmap == null)) {
			return null;
		} else {
			File imageFile = new File(imageUri);
			if (!checkDir(imageFile.getParent())) {
				return null;
			}
			// The bitmap's in-memory size, not the size of the compressed file.
			long rowBytes = bitmap.getRowBytes();
			long height = bitmap.getHeight();
			long size = rowBytes * height;
			Log.d("Utils", "saveDownloadFile imageUri:" + imageUri + " bitmap row:" + rowBytes + ",h:" + height + ",size:" + size);
			File tmpFile = new File(imageFile.getAbsolutePath() + TEMP_IMAGE_POSTFIX);
			boolean saveSuccess = false;
			OutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile), DEFAULT_BUFFER_SIZE);
			try {
				saveSuccess = bitmap.compress(DEFAULT_COMPRESS_FORMAT, DEFAULT_COMPRESS_QUALITY, os);
			} finally {
				closeSilently(os);
				if (saveSuccess && !tmpFile.renameTo(imageFile)) {
					saveSuccess = false;
				}
				if (!saveSuccess) {
					tmpFile.delete();
				}
			}
			Log.d("Utils", "saveDownloadFile savedSuccessfully:" + saveSuccess);
			if (!saveSuccess) {
				if (imageFile != null) {
					if (!imageFile.exists()) {
						imageUri = null;
					}
				} else {
					imageUri = null;
				}
			}
		}
		return imageUri;
	}
	
	/**
	 * Copies until end of stream without closing either stream; the caller owns both.
	 */
	public static boolean copyStream(InputStream is, OutputStream os, int bufferSize, long fileSize) throws IOException {
		boolean isSuccess = false;
		Log.d("Utils", "copyStream is::" + is + "os:" + os + " bufferSize:" + bufferSize);
		int copied = 0;
		is.available();
		byte[] bytes = new byte[bufferSize];
		int count;
		while ((count = is.read(bytes, 0, bufferSize)) != -1) {
			os.write(bytes, 0, count);
			copied += count;
		}
		Log.d("Utils", "copyStream copied::" + copied);
		// Flushing pushes the buffered bytes to the underlying stream before the caller closes it
		// and renames the temp file.
		os.flush();
		// a size of -1 means unknown; otherwise allow a small mismatch
		if (fileSize == -1 || (Math.abs(copied - fileSize) <= 5)) {
			// The check tolerates a difference of up to 5 bytes. With fileSize 1000, 996 copied
			// bytes (diff 4) succeed and 994 (diff 6) fail.
			isSuccess = true;
		}
		return isSuccess;
	}
	
	/**
	 * The active network counts as usable when it is connected or merely available. A mobile
	 * connection is rejected with NETWORK_NOT_ALLOWED when MusicUtils.isAllowMobileNetwork says
	 * mobile use is off. Any exception, including one from a null service or null Wi-Fi info,
	 * falls through to NETWORK_DISCONNECT.
	 */
	public static int getNetworkStatus(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo ni = cm.getActiveNetworkInfo();
				if (ni != null) {
					if (ni.isConnected() || ni.isAvailable()) {
						if (ni.getType() == ConnectivityManager.TYPE_MOBILE && !MusicUtils.isAllowMobileNetwork(context)) {
							Log.i("Utils", "current network is mobile but it is not allowed");
							return NETWORK_NOT_ALLOWED;
						} else {
							Log.i("Utils", "current network is ok");
							return NETWORK_CONNECTED;
						}
					} else {
						// Fallback for an active network that is neither connected nor available:
						// Wi-Fi still counts as connected when it is enabled and its state is
						// CONNECTED.
						WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
						State wifiState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
						if (wifiManager.isWifiEnabled() && wifiState.equals(State.CONNECTED)) {
							Log.i("Utils", "current network is wifi");
							return NETWORK_CONNECTED;
						}
					}
				}
			}
		} catch (Exception e) {
		}
		Log.i("Utils", "network is not available");
		return NETWORK_DISCONNECT;
	}

	
	/**
	 * Returns true if any network, of any type, reports CONNECTED. Unlike getNetworkStatus, it
	 * ignores the mobile-network setting.
	 */
	public static boolean isNetworkConnected(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
				for (int i = 0; i < networkInfos.length; i++) {
					State state = networkInfos[i].getState();
					if (NetworkInfo.State.CONNECTED == state) {
						return true;
					}
				}
			}
		} catch (Exception e) {
		}
		Log.i("Utils", "Network is not avilable");
		return false;
	}

	/**
	 * Path-prefix test only: true when the path starts with either of the two fixed prefixes, and
	 * false for null or empty paths.
	 */
	public static boolean isFromSafeBox(String path) {
		boolean isSafe = false;
		if (!TextUtils.isEmpty(path)) {
			if (path.startsWith("/data/yulong_secure") || path.startsWith("/secure")) {
				isSafe = true;
			}
		}
		return isSafe;
	}

	/**
	 * Returns the index of the first exact match, or -1 when nothing matches. A null value or a
	 * null array throws a NullPointerException.
	 */
	public static int value2PositionList(String value, String[] values) {
		int position = -1;
		for (int i = 0; i < values.length; i++) {
			if (value.equals(values[i])) {
				position = i;
				Log.d("ly_debug_online_home_page_top_list", "position : " + position + " i :" + 1);
				break;
			}
		}
		return position;
	}
	
    /**
     * Builds one StorageItem per volume that the Storage wrapper reports, keeping entries whose
     * path is null. Those entries get MEDIA_REMOVED as their state because there is no path to
     * query. The returned list is never null, though it may be empty.
     */
    public static List<Storage.StorageItem> getStorageVolumes(Context context) {
	long local_time = System.currentTimeMillis();
    	List<Storage.StorageItem> pathList = new ArrayList<Storage.StorageItem>(2);
		Storage s = new Storage(context);
		Parcelable[] volumes = s.getVolumeList();
		if (volumes != null) {
			for (int i = 0; i < volumes.length; i++) {
				String path = s.getPath(volumes[i]);
			        boolean isRemovable = s.isRemovable(volumes[i]);
			        String state = Environment.MEDIA_REMOVED;
			        if (path != null) {
				    state = s.getVolumeState(path);
				}
				pathList.add(new StorageItem(path, isRemovable, state));
			}
		}
	local_time = System.currentTimeMillis() - local_time;
	Log.d("kangmin", "getStorageVolumes time:" + local_time);
        return pathList;
    }
    
    /**
     * Queries the volumes afresh and then applies the same filter as the list overload. Callers
     * that already hold a volume list should use that overload to avoid a second query.
     */
    public static boolean hasRemovableSD(Context context){
        List<StorageItem> storageList = getStorageVolumes(context);
	if (storageList == null || storageList.size() == 0) {
	    return false;
	}
	for (int i = 0; i < storageList.size(); i++) {
	    String storagePath = storageList.get(i).getPath();
	    // Empty paths, "/udisk" in any case, and any path containing "/usb" are skipped, so USB
	    // drives never count as an SD card.
	    if (TextUtils.isEmpty(storagePath) || storagePath.equalsIgnoreCase("/udisk") || storagePath.toLowerCase().indexOf("/usb") != -1) {
		Log.d("Utils", "----choiceAvailableSpace----storagePath = /udisk, so skip!!!");
		continue;
	    }
	    if (storageList.get(i).isRemovable()) {
		// "mounted" is the value of Environment.MEDIA_MOUNTED, so only a currently usable
		// removable volume counts.
		if("mounted".equals(storageList.get(i).getState())){
		    return true;
		}
	    }
	}
	return false;
    }
    
    public static boolean hasRemovableSD(List<StorageItem> storageVolumes){
	List<StorageItem> storageList = storageVolumes;
	if (storageList == null || storageList.size() == 0) {
	    return false;
	}
	for (int i = 0; i < storageList.size(); i++) {
	    String storagePath = storageList.get(i).getPath();
	    if (TextUtils.isEmpty(storagePath) || storagePath.equalsIgnoreCase("/udisk") || storagePath.toLowerCase().indexOf("/usb") != -1) {
		Log.d("Utils", "----choiceAvailableSpace----storagePath = /udisk, so skip!!!");
		continue;
	    }
	    if (storageList.get(i).isRemovable()) {
		if("mounted".equals(storageList.get(i).getState())){
		    return true;
		}
	    }
	}
	return false;
    }
    
    /**
     * Returns the path of the first removable, mounted volume that passes the same USB filter as
     * hasRemovableSD, or null when there is none.
     */
    public static String getRemovableStorageDirectory(List<StorageItem> storageVolumes){
	String storageDirectory = null;
        List<StorageItem> storageList = storageVolumes;
        if (storageList == null || storageList.size() == 0) {
            return null;
        }
        for (int i = 0; i < storageList.size(); i++) {
            String storagePath = storageList.get(i).getPath();
            if (TextUtils.isEmpty(storagePath) || storagePath.equalsIgnoreCase("/udisk") || storagePath.toLowerCase().indexOf("/usb") != -1) {
                Log.d("Utils", "----choiceAvailableSpace----storagePath = /udisk, so skip!!!");
                continue;
            }
            if (storageList.get(i).isRemovable()) {
                if("mounted".equals(storageList.get(i).getState())){
                    storageDirectory = storagePath;
                    break;
                }
            }
        }
        return storageDirectory;
    }
    
    /**
     * Like getRemovableStorageDirectory but skips the mounted check, so it can return an unmounted
     * or removed card.
     */
    public static String getRemovableStorageDirectoryIngnore(List<StorageItem> storageItems){
	String storageDirectory = null;
	List<StorageItem> storageList = storageItems;
	if (storageList == null || storageList.size() == 0) {
	    return null;
	}
	for (int i = 0; i < storageList.size(); i++) {
	    String storagePath = storageList.get(i).getPath();
	    if (TextUtils.isEmpty(storagePath) || storagePath.equalsIgnoreCase("/udisk") || storagePath.toLowerCase().indexOf("/usb") != -1) {
		Log.d("Utils", "----choiceAvailableSpace----storagePath = /udisk, so skip!!!");
		continue;
	    }
	    if (storageList.get(i).isRemovable()) {
		storageDirectory = storagePath;
		break;
	    }
	}
	    return storageDirectory;
    }
    
    /**
     * Defaults to the internal root plus TRACK_SHORT_PATH. When internal storage is not preferred,
     * a mounted removable volume with more than 6 MiB free (6,291,456 bytes) becomes the root
     * instead. For example, "/storage/sdcard1" with 10 MiB free gives "/storage/sdcard1" +
     * TRACK_SHORT_PATH. A StatFs failure reads as 0 free bytes, so the internal root is kept.
     */
    public static String getAvailableTrackStorageDirectory(Context context,List<StorageItem> storageList,boolean mIsInternalSdPriority){
	long RESERVE_BYTES = 6 * 1024 * 1024;
	String path = TRACK_SHORT_PATH;
        String availibleRoot = SD_CARD;
        if (!mIsInternalSdPriority) {
	    String removablePath = Utils.getRemovableStorageDirectory(storageList);
            if(!TextUtils.isEmpty(removablePath) && Utils.getDirSpace(removablePath) > RESERVE_BYTES){
        	availibleRoot = removablePath;
            }
        }
	return availibleRoot + path;
    }
    
    public static String getAvailableTrackStorageDirectory(Context context,boolean mIsInternalSdPriority){
	return Utils.getAvailableTrackStorageDirectory(context, Utils.getStorageVolumes(context), mIsInternalSdPriority);
    }
    
    /**
     * Starts as the internal songs directory and is replaced by
     * changeAvailableTrackStorageDirectory.
     */
    public static String AVAILIBLE_PATH_SAVE_TRACK = PATH_SAVE_TRACK;
    
    /**
     * Re-scans the volumes and stores the chosen directory in AVAILIBLE_PATH_SAVE_TRACK. The
     * class-level lock keeps two concurrent calls from interleaving their updates.
     */
    public static synchronized String changeAvailableTrackStorageDirectory(Context mContext,boolean mIsInternalSdPriority){
	AVAILIBLE_PATH_SAVE_TRACK = Utils.getAvailableTrackStorageDirectory(mContext, Utils.getStorageVolumes(mContext), mIsInternalSdPriority);
	Log.d(TAG, "the download path is:" + AVAILIBLE_PATH_SAVE_TRACK);
	return AVAILIBLE_PATH_SAVE_TRACK;
    }

}
