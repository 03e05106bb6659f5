/*
 * Finds the artwork for the track given to setMusic, either as a local file path or as an online
 * image URL. Both lookups try a fixed sequence of keys taken from the track and return at the
 * first hit, or null. Saved URLs come from BasicImageManager's database: the "small" entry is
 * checked first, then the "big" entry. Local paths are resolved through the ImageLoader disk
 * cache. If no saved URL is found, getOnlineImageData calls the online query helpers and saves any
 * URL they return, so the next call finds it in the database.
 */
package com.miraro.music.onlinemusic.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.baidu.music.model.Album;
import com.baidu.music.model.Artist;
import com.baidu.music.model.Music;
import com.baidu.music.onlinedata.OnlineManagerEngine;
import com.miraro.music.R;
import com.miraro.music.common.YLMusic;
import com.miraro.music.database.DatabaseUtils;
import com.miraro.music.discovery.net.QueryLogic;
import com.miraro.music.discovery.utils.ImageUrlFetch;
import com.miraro.music.main.logic.ImageManager.BasicImageManager;
import com.miraro.music.main.logic.ImageManager.CoolyunServer;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class BottomImageUrlFetch implements ImageUrlFetch {

	private final String TAG = LogHelper.__FILE__();
	private final static Uri sArtworkUri = 
		    Uri.parse("content://media/external/audio/albumart");
	private Context mContext;
	private Music music;
	private String mUnknowArtist;
	private String mUnknowAlbum;
	private String mArtistLiu;
	/**
	 * Literal placeholder name, rejected alongside the localized unknown-artist and unknown-album
	 * strings.
	 */
	private final String unknow = "<unknown>";

    public BottomImageUrlFetch(Context ctx) {
        mContext = ctx;
        mUnknowAlbum = mContext.getResources().getString(
                R.string.unknown_album_name);
        mUnknowArtist = mContext.getResources().getString(
                R.string.unknown_artist_name);
        // mArtistLiu takes the first entry of a string array resource; an artist name that matches
        // it gets a trailing comma before any name-keyed lookup.
        String[]  artists = mContext.getResources().getStringArray(R.array.online_artist_liudehua);
        if(artists != null && artists.length > 0) {
        	mArtistLiu = artists[0];
        }
    }
    
    @Override
    public void setMusic(Music m) {
        music = m;
    }
	
	/**
	 * Returns the absolute path of an existing file. It tries the artist name, album ID, artist ID
	 * and album title in turn, then the MediaStore album art for a YLMusic file path. It returns
	 * null if nothing exists or if no track or context is set.
	 */
	@Override
	public String getLocalImageData() {
		if (music == null || mContext == null)
			return null;
		CoolLog.i(TAG, "getLocalImageData");

		String strKey = null;
		File file = null;

		// 歌手名搜索
		strKey = music.mArtist;
		if (!TextUtils.isEmpty(strKey)
				&& !strKey.equalsIgnoreCase(mUnknowArtist)
				&& !strKey.equalsIgnoreCase(unknow)) {
			// Case-insensitive match; the comma-suffixed name becomes the key for the saved-URL
			// lookup.
			if(mArtistLiu.equalsIgnoreCase(strKey)){
        		strKey = strKey + ",";
        	}
			file = getSavedFileNameByName(strKey, true);
			if (file != null && file.exists())
				return file.getAbsolutePath();
		}

		// 专辑ID
		strKey = music.mAlbumId;
		if (!TextUtils.isEmpty(strKey)) {
		    // A non-numeric ID leaves -1, which isValid rejects, so an ID such as "abc" skips this
		    // step instead of throwing.
		    long mAlbumID = -1;
		    try {
		    	mAlbumID = Long.parseLong(music.mAlbumId);
		    } catch(Exception e) {
		    }
			if (isValid(mAlbumID)) {
				// The boolean is passed as bArtist to the saved-URL lookups: false here for an
				// album key, true for the artist keys.
				file = getSavedFileNameByID(mAlbumID, false);
				if (file != null && file.exists())
					return file.getAbsolutePath();
			}
		}
		//歌手ID
		strKey = music.mArtistId;
        if (!TextUtils.isEmpty(strKey)) {
            long mArtistID = -1;
            try {
                mArtistID = Long.parseLong(strKey);
            } catch (Exception e) {
            }
            if (isValid(mArtistID)) {
                file = getSavedFileNameByID(mArtistID, true);
                if (file != null && file.exists())
                    return file.getAbsolutePath();
            }
        }

		// 专辑名搜索
		strKey = music.mAlbumTitle;
		if (!TextUtils.isEmpty(strKey) && !strKey.equalsIgnoreCase(mUnknowAlbum)
                && !strKey.equalsIgnoreCase(unknow)) {
			file = getSavedFileNameByName(strKey, false);
			if (file != null && file.exists())
				return file.getAbsolutePath();
		}

		if (music instanceof YLMusic) {
			YLMusic fm = (YLMusic) music;
			strKey = fm.mFileUrl;
			if (isValid(strKey)) {
				// Matches the MediaStore row whose DATA column equals the track's file path,
				// limited to rows flagged as music, to read its album ID.
				String where = MediaStore.Audio.Media.IS_MUSIC + "=? and "
						+ MediaStore.Audio.Media.DATA + " =? ";
				String whereArgs[] = { "1", strKey };
				Uri mUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				Cursor c = null;
				try {
					c = mContext.getContentResolver().query(mUri,
							new String[] { MediaStore.Audio.Media.ALBUM_ID },
							where, whereArgs, null);
					// Only the first matching row is used.
					if (c != null && c.moveToNext()) {
						long id = c.getLong(0);// 专辑ID
						if(id != -1){
							String filename = DatabaseUtils.getAlbumArtForAlbumID(mContext
									.getContentResolver(), id);
							if (!TextUtils.isEmpty(filename)) {
								file = new File(filename);
								if (file != null && file.exists())
									return file.getAbsolutePath();
							}
						}
					}
				} catch (Exception e) {
					// Failures in the query or the art lookup are printed and fall through to
					// return null; the finally block closes the cursor either way.
					e.printStackTrace();
				} finally {
					if (c != null) {
						c.close();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Checks saved URLs by artist name, album ID, album title and artist ID, in that order. Only
	 * after all of them miss does it fetch online, by album ID, then artist ID, then artist name.
	 * It saves and returns the first non-empty URL, or returns null.
	 */
	@Override
	public String getOnlineImageData() {
		if(music == null || mContext == null) {
            return null;
        }
		CoolLog.i(TAG, "getOnlineImageData");

		String strKey = null;
		String strOnLineBigUrl = null;
		long mAlbumID = -1;
		long mArtistID = -1;
		// These flags record which keys passed validation, so the online stage queries only those.
		// For example, a track with only an album title never reaches an online query and returns
		// null.
		boolean bAlbumID = false;
		boolean bArtistID = false;
		boolean bArtist = false;
		
		// 歌手名搜索
		String artist = music.mArtist;
		if(!TextUtils.isEmpty(artist) && !artist.equalsIgnoreCase(mUnknowArtist)
                && !artist.equalsIgnoreCase(unknow)){
			bArtist = true;
			if(mArtistLiu.equalsIgnoreCase(artist)){
        		artist = artist + ",";
        	}
			strOnLineBigUrl = getSavedUrlNameByName(artist, true);
			if(!TextUtils.isEmpty(strOnLineBigUrl)){
                return strOnLineBigUrl;
            }
		}
		
		// 专辑ID
		strKey = music.mAlbumId;
		if(!TextUtils.isEmpty(strKey)){
			try {
			    mAlbumID = Long.parseLong(music.mAlbumId);
		    } catch(Exception e) {
		    }
			if(isValid(mAlbumID)){
				bAlbumID = true;
		        strOnLineBigUrl = getSavedUrlNameByID(mAlbumID, false);
				if(!TextUtils.isEmpty(strOnLineBigUrl)){
                    return strOnLineBigUrl;
            }
			}
		}
		
		// 专辑名搜索
		strKey = music.mAlbumTitle;
		if(!TextUtils.isEmpty(strKey) && !strKey.equalsIgnoreCase(mUnknowAlbum)
                && !strKey.equalsIgnoreCase(unknow)){
			strOnLineBigUrl = getSavedUrlNameByName(strKey, false);
			if(!TextUtils.isEmpty(strOnLineBigUrl)){
                return strOnLineBigUrl;
            }
		}

		// 歌手ID
		strKey = music.mArtistId;
		if(!TextUtils.isEmpty(strKey)){
			try {
				mArtistID = Long.parseLong(strKey);
		    } catch(Exception e) {
		    }
			// Compared with -1 directly, the same test isValid(long) makes.
			if(mArtistID != -1){
				bArtistID = true;
				strOnLineBigUrl = getSavedUrlNameByID(mArtistID, true);
				if(!TextUtils.isEmpty(strOnLineBigUrl)){
                    return strOnLineBigUrl;
            }
			}
		}

		//按专辑ID在线查询，并保存到数据库方便下次使用。
		if(bAlbumID){
            // Album results are saved under the album ID with the flag false; artist results below
            // use true.
            Album mAlbumInfo = QueryLogic.getAlbum(mContext, mAlbumID);
			if(mAlbumInfo != null && !TextUtils.isEmpty(mAlbumInfo.mPicBig)){
				strOnLineBigUrl = mAlbumInfo.mPicBig;
                if(isValid(strOnLineBigUrl)){
                	// Stored as the "small" entry, which the saved-URL helpers check first.
                	BasicImageManager.getInstance().saveUrlToDb(mAlbumID, strOnLineBigUrl, "small", "atmd",false);
                    return strOnLineBigUrl;
               }
            }
        }
        //按歌手ID在线查询，并保存到数据库方便下次使用。
        if(bArtistID){
            Artist mArtistInfo = QueryLogic.getArtist(mContext, mArtistID);
            if(mArtistInfo != null && !TextUtils.isEmpty(mArtistInfo.mAvatarBig)){
                strOnLineBigUrl = mArtistInfo.mAvatarBig;
                if(isValid(strOnLineBigUrl)){
                	BasicImageManager.getInstance().saveUrlToDb(mArtistID, strOnLineBigUrl, "small", "atmd",true);
                    return strOnLineBigUrl;
                }
            }
        }
		//按歌手名在线搜索
		if(bArtist){
			// Searches with the possibly comma-suffixed artist name and saves under that same
			// name, so the next saved lookup by name finds it.
			strOnLineBigUrl = OnlineManagerEngine.getInstance(mContext).
					getSearchManager(mContext).searchArtistAvatar(artist);
			if(isValid(strOnLineBigUrl)){
				BasicImageManager.getInstance().saveUrlToDb(artist,strOnLineBigUrl, "small", "atmd", true);
				return strOnLineBigUrl;
			}

			// Falls back to a picture list for the unmodified artist name; only the first URL is
			// used, and it is saved as the "big" entry.
			ArrayList<String> picUrls = CoolyunServer.OnLineGetPicture(mContext,0, 5, music.mArtist);
			if (picUrls != null && picUrls.size() > 0) {
		 		strOnLineBigUrl = picUrls.get(0);
			    if(isValid(strOnLineBigUrl)){
			    	BasicImageManager.getInstance().saveUrlToDb(artist,strOnLineBigUrl, "big", "coolyun", true);
			    	return strOnLineBigUrl;
			    }
			}
		}
		return null;
	}
	
	private boolean isValid(String url){
		return !TextUtils.isEmpty(url);
	}

	/**
	 * Only -1 counts as invalid; zero and other negative IDs pass.
	 */
	private boolean isValid(long id){
		if(id == -1){
			return false;
		}
		return true;
	}
	
	/**
	 * @method 根据名字得到本地路径 先调用百度的图片 如果百度的没有，调用酷云的图片
	 * @param name
	 * @param bArtist
	 * @return file
	 */
	private File getSavedFileNameByName(String name, boolean bArtist) {
		File file = null;
		String url = null;
		// The "small" entry's cached file is returned only if it exists on disk.
		url = BasicImageManager.getInstance().getUrlFromDb(name, "small", "atmd",bArtist);
		
		if(isValid(url)){
			file = ImageLoader.getInstance().getDiskCache().get(url);
			if (file != null && file.exists()) {
				return file;
			}
		}
		// Otherwise returns the "big" entry's cached file without an existence check, since
		// callers test exists() themselves; null means neither entry has a URL.
		url = BasicImageManager.getInstance().getUrlFromDb(name, "big", "coolyun",bArtist);
		if(isValid(url)){
			file = ImageLoader.getInstance().getDiskCache().get(url);
		} else {
			file = null;
		}
		return file;
	}
	
	/**
	 * Same two-step lookup as getSavedFileNameByName, keyed by numeric ID.
	 */
	private File getSavedFileNameByID(long mID, boolean bArtist) {
		File file = null;
		String url = null;
		url = BasicImageManager.getInstance().getUrlFromDb(mID, "small", "atmd",bArtist);
		if(isValid(url)){
			file = ImageLoader.getInstance().getDiskCache().get(url);
			if (file != null && file.exists())
				return file;
		}
		url = BasicImageManager.getInstance().getUrlFromDb(mID, "big", "coolyun",bArtist);
		if(isValid(url)){			
			file = ImageLoader.getInstance().getDiskCache().get(url);
		} else {
			file = null;
		}
		return file;
	}
	
	/**
	 * Returns the "small" entry URL if it is non-empty, else the "big" entry URL, else null; an
	 * empty string comes back as null.
	 */
	private String getSavedUrlNameByName(String name, boolean bArtist) {
		String url = null;
		url = BasicImageManager.getInstance().getUrlFromDb(name, "small", "atmd",bArtist);
		if (!isValid(url)) {
			url = BasicImageManager.getInstance().getUrlFromDb(name, "big", "coolyun",bArtist);
			url = isValid(url) ? url : null;
		}
		
		return url;
	}
	
	/**
	 * ID-keyed counterpart of getSavedUrlNameByName, with the same order and null result.
	 */
	private String getSavedUrlNameByID(long mID,boolean bArtist) {
		String url = null;
		url = BasicImageManager.getInstance().getUrlFromDb(mID, "small", "atmd",bArtist);
		if (!isValid(url)) {
			url = BasicImageManager.getInstance().getUrlFromDb(mID, "big", "coolyun",bArtist);
			url = isValid(url) ? url : null;
		}
		
		return url;
	}
}
