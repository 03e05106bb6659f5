/*
 * Finds an image for the one Music item given to setMusic, either as a path to a file on disk or
 * as a URL. getLocalImageData tries artist name, album ID, artist ID and album title in turn. For
 * each key it reads a saved URL from BasicImageManager's database, source "coolyun" before "atmd",
 * and maps that URL to a file in ImageLoader's disk cache. For a YLMusic item it then asks
 * MediaStore for album art. getOnlineImageData uses the same saved-URL lookups in another order.
 * Only after all of them miss does it query CoolyunServer and QueryLogic over the network, saving
 * the first URL found. Both getters return null until setMusic has been called.
 */
package com.miraro.music.discovery.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.baidu.music.model.Album;
import com.baidu.music.model.Artist;
import com.baidu.music.model.Music;
import com.miraro.music.R;
import com.miraro.music.common.YLMusic;
import com.miraro.music.database.DatabaseUtils;
import com.miraro.music.discovery.net.QueryLogic;
import com.miraro.music.main.logic.ImageManager.BasicImageManager;
import com.miraro.music.main.logic.ImageManager.CoolyunServer;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class MusicImageUrlFetch implements ImageUrlFetch {
    private final String TAG = LogHelper.__FILE__();
    private Context mContext;
    private String mUnknowAlbum;
    private String mUnknowArtist;
    private Music music;
    private String mArtistLiu;
    private static final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
    
    /**
     * Literal marker checked case-insensitively next to the localized unknown names, so neither
     * form of "unknown" is used as a lookup key.
     */
    private final String unknow = "<unknown>";

    /**
     * Reads the localized unknown names and mArtistLiu from resources once; mArtistLiu takes the
     * first entry of the string array.
     */
    public MusicImageUrlFetch(Context context) {
        mContext = context;
        mUnknowAlbum = mContext.getResources().getString(R.string.unknown_album_name);
        mUnknowArtist = mContext.getResources().getString(R.string.unknown_artist_name);
        String[] city = mContext.getResources().getStringArray(R.array.online_artist_liudehua);
        if (city != null && city.length > 0) {
            mArtistLiu = city[0];
        }
    }

    @Override
    public void setMusic(Music aData) {
        // Stores the reference that both getters read; each later call works on whichever item was
        // set last.
        music = aData;
    }

    @Override
    public String getLocalImageData() {
        if (music != null && mContext != null) {
            String artistName = null;
            String albumName = null;
            String total = null;
            CoolLog.i(TAG, "getLocalImageData");
            total = music.mArtist;

            // An empty or unknown artist name is skipped, so no artist-name lookup is made for it.
            if (!TextUtils.isEmpty(total)
                    && !total.equalsIgnoreCase(mUnknowArtist) && !total.equalsIgnoreCase(unknow)) {
                // An artist equal to mArtistLiu is looked up with a trailing comma, e.g. "X"
                // becomes "X,".
                if (mArtistLiu.equalsIgnoreCase(total)) {
                    total = total + ",";
                }
                artistName = total;
                // Returns the cached file only if it still exists on disk; otherwise the search
                // goes on to the album ID.
                File mName = getSavedFileNameByName(artistName, true);
                if (mName != null && mName.exists()) {
                    return mName.getAbsolutePath();
                }
            }

            // 有些专辑ID的信息没有
            total = music.mAlbumId;
            if (!TextUtils.isEmpty(total)) {
                // -1 acts as the "no ID" value: a parse failure leaves it at -1 and skips this
                // step, and so does a stored ID that really is -1.
                long IDLong = -1;
                try {
                    IDLong = Long.parseLong(music.mAlbumId);
                } catch (Exception e) {
                }
                if (IDLong != -1) {
                    File mName = getSavedFileNameByID(IDLong, false);
                    if (mName != null && mName.exists()) {
                        return mName.getAbsolutePath();
                    }
                }
            }

            // Artist ID is tried before album title here, while getOnlineImageData tries album
            // title first.
            total = music.mArtistId;
            if (!TextUtils.isEmpty(total)) {
                long IDLong = -1;
                try {
                    IDLong = Long.parseLong(total);
                } catch (Exception e) {
                }
                if (isValid(IDLong)) {
                    File mName = getSavedFileNameByID(IDLong, true);
                    if (mName != null && mName.exists()) {
                        return mName.getAbsolutePath();
                    }
                }
            }

            total = music.mAlbumTitle;
            if (!TextUtils.isEmpty(total) && !total.equalsIgnoreCase(mUnknowAlbum)
                    && !total.equalsIgnoreCase(unknow)) {
                albumName = total;
                File mName = getSavedFileNameByName(albumName, false);
                if (mName != null && mName.exists()) {
                    return mName.getAbsolutePath();
                }
            }

            //查用户个人用户随身听本地的图片
            if (music instanceof YLMusic) {
                // For a YLMusic item without a file URL the method returns null at once rather
                // than falling through.
                YLMusic d = (YLMusic) music;
                long albumId = -1;
                if (!isValid(d.mFileUrl)) {
                    return null;
                }
                // 由于系统数据库中存的数据为专辑ID，所以要取下来
                String where = MediaStore.Audio.Media.IS_MUSIC + "=?" + " and "
                        + MediaStore.Audio.Media.DATA + " =? ";
                
                // Matches rows flagged as music whose DATA column equals the item's file path,
                // passed as bound arguments rather than spliced into the SQL.
                String[] whereArgs = new String[] {
                        "" + 1, d.mFileUrl
                };

                Uri mUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                Cursor c = mContext.getContentResolver().query(
                        mUri,
                        new String[] {
                            MediaStore.Audio.Media.ALBUM_ID
                        },
                        where, whereArgs, null);
                if (c != null) {
                    try {
                        // Only the first matching row is read, so duplicate rows for the same path
                        // make no difference.
                        if (c.moveToNext()) {
                            albumId = c.getLong(0);
                            if (albumId != -1) {
                                // DatabaseUtils maps the MediaStore album ID to an art file path,
                                // which is returned only if that file exists.
                                String filename = DatabaseUtils.getAlbumArtForAlbumID(
                                        mContext.getContentResolver(), albumId);
                                if (!TextUtils.isEmpty(filename)) {
                                    File fsArt = new File(filename);
                                    if (fsArt != null && fsArt.exists()) {
                                        return fsArt.getAbsolutePath();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }
                }
            }

        }

        return null;
    }

    @Override
    public String getOnlineImageData() {
        if (music != null && mContext != null) {
            CoolLog.i(TAG, "getOnlineImageData");
            String artistName = null;
            String albumName = null;
            String total = null;
            // 用于标志查询数据中是否有这种类型的查询
            boolean bArtist = false;
            // Each flag is set only when its key passed validation, so the network stage below
            // queries only keys that were present, known and parsable.
            boolean bArtistID = false;
            boolean bAlbumID = false;

            total = music.mArtist;
            if (!TextUtils.isEmpty(total)
                    && !total.equalsIgnoreCase(mUnknowArtist) && !total.equalsIgnoreCase(unknow)) {
                if (mArtistLiu.equalsIgnoreCase(total)) {
                    total = total + ",";
                }
                bArtist = true;
                artistName = total;
                // A saved URL is returned without checking the disk cache, since this method
                // returns URLs, not files.
                total = getSavedUrlNameByName(artistName, true);
                if (!TextUtils.isEmpty(total)) {
                    return total;
                }
            }

            // 有些专辑ID的信息没有
            total = music.mAlbumId;
            // IDLong_1 is declared outside the block because the album network query further down
            // reuses it.
            long IDLong_1 = -1;
            if (!TextUtils.isEmpty(total)) {
                try {
                    IDLong_1 = Long.parseLong(total);
                } catch (Exception e) {
                }
                if (IDLong_1 != -1) {
                    bAlbumID = true;
                    total = getSavedUrlNameByID(IDLong_1, false);
                    if (!TextUtils.isEmpty(total)) {
                        return total;
                    }
                }
            }

            // Album title has no flag: when it misses here, no network query is made for it.
            total = music.mAlbumTitle;
            if (!TextUtils.isEmpty(total) && !total.equalsIgnoreCase(mUnknowAlbum)
                    && !total.equalsIgnoreCase(unknow)) {
                albumName = total;
                total = getSavedUrlNameByName(albumName, false);
                if (!TextUtils.isEmpty(total)) {
                    return total;
                }
            }

            total = music.mArtistId;
            long IDLong_2 = -1;
            if (!TextUtils.isEmpty(total)) {
                try {
                    IDLong_2 = Long.parseLong(total);
                } catch (Exception e) {
                }
                if (IDLong_2 != -1) {
                    bArtistID = true;
                    total = getSavedUrlNameByID(IDLong_2, true);
                    if (!TextUtils.isEmpty(total)) {
                        return total;
                    }
                }
            }

            // The server is queried with the raw artist name, but the result is saved under
            // artistName, which carries the trailing comma for mArtistLiu. The next call then
            // finds it through getSavedUrlNameByName.
            if (bArtist) {
                ArrayList<String> list = CoolyunServer.OnLineGetPicture(mContext, 0, 5,
                        music.mArtist);
                if (list != null && list.size() > 0) {
                    total = list.get(0);
                    if (isValid(total)) {
                        // The URL is saved as a "coolyun" artist entry, so a later call returns it
                        // from the saved-URL step without a network query.
                        BasicImageManager.getInstance().saveUrlToDb(artistName, total, "big", "coolyun", true);
                        return total;
                    }
                }
            }

            if (bAlbumID) {
                // The album record's mPic1000 URL is saved as an "atmd" album entry under the
                // numeric ID and then returned.
                Album mAlbumInfo = QueryLogic.getAlbum(mContext, IDLong_1);
                if (mAlbumInfo != null && !TextUtils.isEmpty(mAlbumInfo.mPic1000)) {
                    total = mAlbumInfo.mPic1000;
                    if (isValid(total)) {
                        BasicImageManager.getInstance().saveUrlToDb(IDLong_1, total, "big", "atmd", false);
                        return total;
                    }
                }
            }

            if (bArtistID) {
                // The artist ID is queried only after the artist-name and album lookups have
                // failed; its result is saved as an "atmd" artist entry.
                Artist mArtistInfo = QueryLogic.getArtist(mContext, IDLong_2);
                if (mArtistInfo != null && !TextUtils.isEmpty(mArtistInfo.mPic1000)) {
                    total = mArtistInfo.mPic1000;
                    if (isValid(total)) {
                        BasicImageManager.getInstance().saveUrlToDb(IDLong_2, total, "big", "atmd", true);
                        return total;
                    }
                }
            }
        }

        // Also reached when every saved lookup and every enabled network query found nothing.
        return null;
    }

    private boolean isValid(String url) {
        return !TextUtils.isEmpty(url);
    }

    /**
     * Matches the -1 "no ID" value that the parse steps leave when an ID is missing or malformed.
     */
    private boolean isValid(long id) {
        return id != -1;
    }

    /**
     * A "coolyun" file is returned only if it exists. Otherwise the "atmd" file is returned even
     * if missing, so callers must check exists(). For example, if the coolyun file has been
     * evicted from the cache, the atmd entry is tried next.
     */
    private File getSavedFileNameByName(String str, boolean isArtist) {
        File mName = null;
        String url = BasicImageManager.getInstance().getUrlFromDb(str, "big", "coolyun", isArtist);
        if (isValid(url)) {
            mName = ImageLoader.getInstance().getDiskCache().get(url);
            if (mName != null && mName.exists()) {
                return mName;
            }
        }
        url = BasicImageManager.getInstance().getUrlFromDb(str, "big", "atmd", isArtist);
        if (isValid(url)) {
            mName = ImageLoader.getInstance().getDiskCache().get(url);
        } else {
            mName = null;
        }
        return mName;
    }

    /**
     * Same two-source order as getSavedFileNameByName, keyed by numeric ID; isAritst picks artist
     * rather than album entries.
     */
    private File getSavedFileNameByID(long mID, boolean isAritst) {
        File mName = null;
        String url = BasicImageManager.getInstance().getUrlFromDb(mID, "big", "coolyun", isAritst);
        if (isValid(url)) {
            mName = ImageLoader.getInstance().getDiskCache().get(url);
            if (mName != null && mName.exists()) {
                return mName;
            }
        }

        url = BasicImageManager.getInstance().getUrlFromDb(mID, "big", "atmd", isAritst);
        if (isValid(url)) {
            mName = ImageLoader.getInstance().getDiskCache().get(url);
        } else {
            mName = null;
        }
        return mName;
    }

    /**
     * Returns the first non-empty saved URL, "coolyun" before "atmd", or null when neither source
     * has one.
     */
    private String getSavedUrlNameByName(String str, boolean isArtist) {
        String name = null;
        name = BasicImageManager.getInstance().getUrlFromDb(str, "big", "coolyun", isArtist);
        if (isValid(name)) {
            return name;
        }
        name = BasicImageManager.getInstance().getUrlFromDb(str, "big", "atmd", isArtist);
        if (isValid(name)) {
            return name;
        }
        return null;
    }

    /**
     * Same two-source lookup keyed by numeric ID; null means no saved URL in either source.
     */
    private String getSavedUrlNameByID(long mID, boolean isArtist) {
        String name = null;
        name = BasicImageManager.getInstance().getUrlFromDb(mID, "big", "coolyun", isArtist);
        if (isValid(name)) {
            return name;
        }
        name = BasicImageManager.getInstance().getUrlFromDb(mID, "big", "atmd", isArtist);
        if (isValid(name)) {
            return name;
        }
        return null;
    }
}
