/*
 * Resolves image URIs for the universal image loader, sending custom artist and album schemes to
 * online lookups and every other scheme to the stock downloader. getStream picks a Scheme by URI
 * prefix and calls one lookup method. Each lookup first checks isNeedOnlineModule and, when it is
 * false, returns the default drawable with no network call. Otherwise the URI is decoded into an
 * Art by BasicImageManager, a picture URL is fetched from an online service, recorded through
 * saveUrlToDb, and streamed with the inherited getStreamFromNetwork. When no URL is found, the
 * lookups end at the default drawable.
 */
package com.miraro.music.main.logic.ImageManager.download;

import android.content.Context;

import com.baidu.music.model.Album;
import com.baidu.music.onlinedata.OnlineManagerEngine;
import com.miraro.music.main.logic.ImageManager.Art;
import com.miraro.music.main.logic.ImageManager.BasicImageManager;
import com.miraro.music.main.logic.ImageManager.CoolyunServer;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;
import com.miraro.music.utils.MusicUtils;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

public class BaseMusicImageDownloader extends BaseImageDownloader {

    private static final String TAG = LogHelper.__FILE__();
    /**
     * Context kept for the cloud picture call and the online manager lookups.
     */
    private Context mCtx;
    /**
     * Gates every online lookup; while false, each lookup method returns the default drawable.
     */
    private boolean isNeedOnlineModule = false;

    public BaseMusicImageDownloader(Context context) {
        super(context);
        mCtx = context;
        // Online lookups are turned on only when MusicUtils.isChinaMobile reports false for this
        // context.
        isNeedOnlineModule = MusicUtils.isChinaMobile(context) ? false : true;
    }

    /**
     * This constructor leaves isNeedOnlineModule at its initial false, so a downloader built with
     * it serves only the default drawable for the artist and album schemes.
     */
    public BaseMusicImageDownloader(Context context, int connectTimeout, int readTimeout) {
        super(context, connectTimeout, readTimeout);
        mCtx = context;
    }

    @Override
    public InputStream getStream(String imageUri, Object extra) throws IOException {
        InputStream inputStream = null;
        switch (Scheme.ofUri(imageUri)) {
            case ARTISTBIG:
                inputStream = getArtistBigStreamFromNetwork(imageUri, extra);
                break;
            case ARTISTSMALL:
                inputStream = getArtistSmallStreamFromNetwork(imageUri, extra);
                break;
            case ALBUMBIG:
                inputStream = getAlbumBigStreamFromNetwork(imageUri, extra);
                break;
            case ALBUMSMALL:
                inputStream = getAlbumSmallStreamFromNetwork(imageUri, extra);
                break;
            case ALBUMIDSMALL:
                inputStream = getAlbumSmallStreamFromNetworkID(imageUri, extra);
                break;
            case DRAWABLE:
                inputStream = getStreamFromDrawable(imageUri, extra);
                break;
            default:
                inputStream = super.getStream(imageUri, extra);
                break;
        }

        return inputStream;

    }

    /**
     * Tries the cloud picture service first, keyed by the decoded artist name, and takes the first
     * URL of the returned list. Only when that list is null or empty does it fall back to the
     * album service by numeric id.
     */
    protected InputStream getArtistBigStreamFromNetwork(String imageUri, Object extra)
            throws IOException {
        CoolLog.d(TAG, "enter getArtistBigStreamFromNetwork");
        // default image, referenced by its drawable resource id
        String bigDefault = Scheme.DRAWABLE + "://2130837619";
        if (!isNeedOnlineModule) {
            return getStreamFromDrawable(bigDefault, extra);
        }

        Art art = BasicImageManager.artistDeCompress(imageUri);
        ArrayList<String> urls = CoolyunServer.OnLineGetPicture(mCtx, 0, 5, art.getName());

        if (urls != null && urls.size() > 0) {
            String mUrl = urls.get(0);
            CoolLog.d(TAG, "cool cloud url:" + mUrl);
            // The first URL is recorded under the artist name with size "big" and source "coolyun"
            // before it is streamed.
            BasicImageManager.saveUrlToDb(art.getName(), mUrl,
                    "big", "coolyun", true);
            return getStreamFromNetwork(mUrl, extra);
        }

        // Integer.parseInt throws NumberFormatException when the decoded id is not a decimal
        // number, so the id part of the URI must be numeric on this path.
        return getArtistBigStreamFromAtmdNetwork(Integer.parseInt(art.getId()), extra);
    }

    /**
     * Looks up an album by id and uses its mPic1000 URL; a null album or a null or empty URL gives
     * the default drawable. Unlike getAlbumBigStreamFromNetwork, it saves with the last flag true.
     */
    protected InputStream getArtistBigStreamFromAtmdNetwork(int id, Object extra)
            throws IOException {
        InputStream result = null;
        String bigDefault = Scheme.DRAWABLE + "://2130837619";

        String url = null;

        if (!isNeedOnlineModule) {
            result = getStreamFromDrawable(bigDefault, extra);
            return result;
        }
        Album mAlbum = OnlineManagerEngine.getInstance(mCtx).getAlbumManager(mCtx)
                .getAlbum(mCtx, id);

        if (mAlbum != null && mAlbum.mPic1000 != null && !mAlbum.mPic1000.equals("")) {
            url = mAlbum.mPic1000;
            CoolLog.d(TAG, "Get album picture from atmd,the url is " + url);
            BasicImageManager.saveUrlToDb(id, url, "big",
                    "atmd", true);
            result = getStreamFromNetwork(url, extra);
        } else {
            CoolLog.d(TAG, "big album doesn't find,display default image");
            result = getStreamFromDrawable(bigDefault, extra);
        }

        return result;
    }

    /**
     * Searches an artist avatar by the decoded artist name. Only a null URL falls back to the
     * default drawable, so any non-null string is recorded as "small" from "atmd" and streamed.
     */
    protected InputStream getArtistSmallStreamFromNetwork(String imageUri, Object extra)
            throws IOException {
        CoolLog.d(TAG, "enter getArtistSmallStreamFromNetwork");

        InputStream result = null;
        String url = null;

        String smallDefault = Scheme.DRAWABLE + "://2130837619";

        if (!isNeedOnlineModule) {
            result = getStreamFromDrawable(smallDefault, extra);
            return result;
        }

        Art art = BasicImageManager.artistDeCompress(imageUri);

        url = OnlineManagerEngine.getInstance(mCtx).getSearchManager(mCtx)
                .searchArtistAvatar(art.getName());

        CoolLog.d(TAG, "art.getName():" + art.getName() + "\turl:" + url);
        if (url != null) {
            BasicImageManager.saveUrlToDb(art.getName(), url,
                    "small", "atmd", true);
            result = getStreamFromNetwork(url, extra);
        } else {
            result = getStreamFromDrawable(smallDefault, extra);
        }
        return result;
    }

    /**
     * Same album lookup as getArtistBigStreamFromAtmdNetwork, but the id comes from the decoded
     * URI and the URL is saved with the last flag false.
     */
    protected InputStream getAlbumBigStreamFromNetwork(String imageUri, Object extra)
            throws IOException {
        CoolLog.d(TAG, "enter getAlbumBigStreamFromNetwork...");

        InputStream result = null;
        String url = null;

        String bigDefault = Scheme.DRAWABLE + "://2130837619";
        if (!isNeedOnlineModule) {
            result = getStreamFromDrawable(bigDefault, extra);
            return result;
        }

        Art art = BasicImageManager.artistDeCompress(imageUri);
        // A non-numeric id makes Integer.parseInt throw NumberFormatException here, before any
        // network access.
        Album mAlbum = OnlineManagerEngine.getInstance(mCtx).getAlbumManager(mCtx)
                .getAlbum(mCtx, Integer.parseInt(art.getId()));

        if (mAlbum != null && mAlbum.mPic1000 != null && !mAlbum.mPic1000.equals("")) {
            url = mAlbum.mPic1000;
            CoolLog.d(TAG, "Get album picture from atmd,the url is " + url);
            BasicImageManager.saveUrlToDb(Integer.parseInt(art.getId()), url,
                    "big", "atmd", false);
            result = getStreamFromNetwork(url, extra);
        } else {
            CoolLog.d(TAG, "big album doesn't find,display default image");
            result = getStreamFromDrawable(bigDefault, extra);
        }

        return result;
    }

    /**
     * Like getAlbumBigStreamFromNetwork, but takes the album's mPicBig URL and records it with
     * size "small".
     */
    protected InputStream getAlbumSmallStreamFromNetworkID(String imageUri, Object extra)
            throws IOException {
        CoolLog.d(TAG, "enter getAlbumSmallStreamFromNetworkID...");

        InputStream result = null;
        String url = null;

        String smallDefault = Scheme.DRAWABLE + "://2130837619";
        if (!isNeedOnlineModule) {
            result = getStreamFromDrawable(smallDefault, extra);
            return result;
        }

        Art art = BasicImageManager.artistDeCompress(imageUri);
        Album mAlbum = OnlineManagerEngine.getInstance(mCtx).getAlbumManager(mCtx)
                .getAlbum(mCtx, Integer.parseInt(art.getId()));

        if (mAlbum != null && mAlbum.mPicBig != null && !mAlbum.mPicBig.equals("")) {
            url = mAlbum.mPicBig;
            CoolLog.d(TAG, "Get album picture from atmd,the url is " + url);
            BasicImageManager.saveUrlToDb(Integer.parseInt(art.getId()), url,
                    "small", "atmd", false);
            result = getStreamFromNetwork(url, extra);
        } else {
            CoolLog.d(TAG, "small album doesn't find,display default image");
            result = getStreamFromDrawable(smallDefault, extra);
        }

        return result;
    }

    /**
     * Finds the album picture by the album and artist names taken from the decoded name, rather
     * than by id.
     */
    protected InputStream getAlbumSmallStreamFromNetwork(String imageUri, Object extra)
            throws IOException {

        CoolLog.d(TAG, "enter getAlbumSmallStreamFromNetwork...");
        InputStream result = null;

        String url = null;

        String smallDefault = Scheme.DRAWABLE + "://2130837619";
        if (!isNeedOnlineModule) {
            result = getStreamFromDrawable(smallDefault, extra);
            return result;
        }

        Art art = BasicImageManager.artistDeCompress(imageUri);
        String ArtistName = null;
        String AlbumName = null;

        String name = art.getName();
        CoolLog.d(TAG, "name:" + name);

        // The decoded name must be "artist-album". "Adele-25" gives artist "Adele" and album "25".
        // "A-B-C" splits into three parts and "Adele-" into one, because split drops trailing
        // empty strings. Either way the lookup is skipped and the default drawable is returned.
        String temp[] = name.split("\\-");

        if (temp != null && temp.length == 2) {
            ArtistName = temp[0];
            AlbumName = temp[1];

            CoolLog.d(TAG, "artist:" + ArtistName + "\talbumName:" + AlbumName);

            url = OnlineManagerEngine.getInstance(mCtx).getSearchManager(mCtx)
                    .searchAlbumPictureSync(AlbumName, ArtistName);

            // Both null and empty URLs fall back here, unlike the artist avatar search.
            if (url != null && url.length() > 0) {
                // The key is rebuilt as "artist-album", which equals the decoded name because it
                // split into exactly two parts.
                BasicImageManager.saveUrlToDb(ArtistName + "-" + AlbumName, url,
                        "small", "atmd", false);
                result = getStreamFromNetwork(url, extra);
            } else {
                result = getStreamFromDrawable(smallDefault, extra);
            }
        } else {
            result = getStreamFromDrawable(smallDefault, extra);
        }

        return result;
    }

    public enum Scheme {
        HTTP("http"), HTTPS("https"), FILE("file"), CONTENT("content"), ASSETS("assets"), DRAWABLE(
                "drawable"), ARTISTBIG("artistbig"), ARTISTSMALL("artistsmall"), ALBUMBIG(
                "albumbig"), ALBUMSMALL("albumsmall"), ALBUMIDSMALL("albumidsmall"), UNKNOWN(
                "");

        private String scheme;
        private String uriPrefix;

        Scheme(String scheme) {
            this.scheme = scheme;
            uriPrefix = scheme + "://";
        }

        /**
         * Returns the first constant whose prefix starts the URI, or UNKNOWN for null or unmatched
         * input. UNKNOWN's own prefix is just "://", so it also matches URIs that begin with that.
         */
        public static Scheme ofUri(String uri) {
            if (uri != null) {
                for (Scheme s : values()) {
                    if (s.belongsTo(uri)) {
                        return s;
                    }
                }
            }
            return UNKNOWN;
        }

        private boolean belongsTo(String uri) {
            return uri.toLowerCase(Locale.US).startsWith(uriPrefix);
        }

        public String wrap(String path) {
            return uriPrefix + path;
        }

        public String crop(String uri) {
            if (!belongsTo(uri)) {
                throw new IllegalArgumentException(String.format(
                        "URI [%1$s] doesn't have expected scheme [%2$s]", uri, scheme));
            }
            return uri.substring(uriPrefix.length());
        }
    }

}
