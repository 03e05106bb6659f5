/*
 * Resolves artist and album pictures for ImageViews through one Universal Image Loader setup.
 * initImageLoader must run first: it builds the shared display options, configures and initializes
 * the ImageLoader singleton with a custom downloader, and reads the one artist name that later
 * parsing treats specially. Callers pack a name and id into a pseudo-URI with artistCompress or
 * albumCompress. The display methods unpack it with artistDeCompress, pick a branch by its Scheme,
 * and look up a stored picture URL in the image database by name or album id. A found URL is shown
 * directly; otherwise the packed URI itself goes to the loader and so to its downloader.
 */
package com.miraro.music.main.logic.ImageManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.miraro.music.R;
import com.miraro.music.database.DatabaseUtils;
import com.miraro.music.database.ImageDataBaseEntry;
import com.miraro.music.main.application.MediaApplication;
import com.miraro.music.main.logic.ImageManager.download.BaseMusicImageDownloader;
import com.miraro.music.main.logic.ImageManager.listener.CoolImageLoadingListener;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Locale;

public class BasicImageManager {
    private final static String TAG = LogHelper.__FILE__();

    /**
     * volatile is required for the double-checked locking in getInstance, so another thread never
     * sees a partly constructed instance.
     */
    private static volatile BasicImageManager instance;

    /**
     * Static so the static artistDeCompress can read it. It stays null until init runs, and since
     * String.equals(null) is false, no name gets the comma suffix before then.
     */
    private static String mArtistLiu;

    /**
     * Set by initImageLoader; init reads resources through it, so init must not run before it is
     * assigned.
     */
    private Context mCtx;

    public static BasicImageManager getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both passed the outer check from each creating one.
        if (instance == null) {
            synchronized (BasicImageManager.class) {
                if (instance == null) {
                    instance = new BasicImageManager();
                }
            }
        }
        return instance;
    }

    protected BasicImageManager() {

    }

    /**
     * Null until initImageLoader runs, so any display call made earlier passes null options to the
     * loader.
     */
    DisplayImageOptions options;

    public void initImageLoader(Context context) {
        CoolLog.d(TAG, "enter initImageLoader...");
        mCtx = context;

        // The same default icon is shown while loading, for an empty URI and on failure. RGB_565
        // stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving bitmap memory at the
        // cost of alpha.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.mmmusic_default_icon)
                .showImageForEmptyUri(R.drawable.mmmusic_default_icon)
                .showImageOnFail(R.drawable.mmmusic_default_icon)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // The disk cache holds 50 * 1024 * 1024 = 52,428,800 bytes under MD5-hashed file names.
        // LIFO serves the newest request first, so views just shown load before older queued ones.
        // Only one decoded size per URI is kept in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .imageDownloader(new BaseMusicImageDownloader(mCtx))
                .writeDebugLogs().build();
        ImageLoader.getInstance().init(config);
        init();
    }

    private void init() {
        String[] array = mCtx.getResources().getStringArray(
                R.array.online_artist_liudehua);
        // An empty or null array leaves mArtistLiu as it was.
        if (array != null && array.length > 0) {
            mArtistLiu = array[0];
        }
    }

    public void displayArtistImage(String uri, ImageView imageView) {
        CoolLog.d(TAG, "enter displayArtistImage...");
        // Null comes back for a null uri or when the part after the prefix does not split into one
        // or two '|'-separated pieces.
        Art art = artistDeCompress(uri);
        if (art == null) {
            return;
        }
        art.print();
        if (art.getScheme().scheme.equalsIgnoreCase(Scheme.ARTISTBIG.scheme)) {
            // A true result means a stored URL was found and display started; on false the packed
            // URI is passed to the loader unchanged.
            if (!getBigArtistPic(art, imageView)) {
                CoolLog.d(TAG, "Image didn't find from database...");
                displayImage(uri, imageView, options);
            }
        } else if (art.getScheme().scheme
                .equalsIgnoreCase(Scheme.ARTISTSMALL.scheme)) {
            if (!getSmallArtistPic(art, imageView)) {
                CoolLog.d(TAG, "Image didn't find from database...");
                displayImage(uri, imageView, options);
            }
        } else {
            // Any other scheme, such as a plain http URI, leaves the view untouched.
            CoolLog.d(TAG, "do nothing...");
        }
    }

    /**
     * Looks up by decoded name with size "big" and the artist flag set. The inverted needDownload
     * makes the result true only when a URL was found and shown.
     */
    private boolean getBigArtistPic(Art art, ImageView imageView) {
        CoolLog.d(TAG, "enter getBigArtistPic...");
        boolean needDownload = false;
        String url = getUrlFromDb(art.getName(), "big",
                "coolyun", true);
        if (url != null) {
            CoolLog.d(TAG, "coolyun url has been found,url:" + url);
            displayImage(url, imageView, options);
        } else {
            needDownload = true;
        }
        return !needDownload;
    }

    /**
     * Same as the big lookup but for size "small" under a different source tag.
     */
    public boolean getSmallArtistPic(Art art, ImageView imageView) {
        CoolLog.d(TAG, "enter getSmallArtistPic...");
        boolean needDownload = false;
        String url = getUrlFromDb(art.getName(), "small",
                "atmd", true);
        if (url != null) {
            CoolLog.d(TAG, "atmd small pic url has been found,url:" + url);
            displayImage(url, imageView, options);
        } else {
            needDownload = true;
        }
        return !needDownload;
    }

    public void displayAlbumImage(String uri, ImageView imageView) {
        CoolLog.d(TAG, "enter displayAlbumImage...");
        Art art = artistDeCompress(uri);
        if (art == null) {
            return;
        }
        art.print();
        // Unlike displayArtistImage there is no final else: schemes other than the three album
        // ones do nothing.
        if (art.getScheme().scheme.equalsIgnoreCase(Scheme.ALBUMBIG.scheme)) {
            if (!getBigAlbumPic(art, imageView)) {
                displayImage(uri, imageView, options);
            }
        } else if (art.getScheme().scheme
                .equalsIgnoreCase(Scheme.ALBUMSMALL.scheme)) {
            if (!getSmallAlbumPic(art, imageView)) {
                displayImage(uri, imageView, options);
            }
        } else if (art.getScheme().scheme
                .equalsIgnoreCase(Scheme.ALBUMIDSMALL.scheme)) {
            if (!getSmallIDAlbumPic(art, imageView)) {
                displayImage(uri, imageView, options);
            }
        }
    }

    public boolean getBigAlbumPic(Art art, ImageView imageView) {
        CoolLog.d(TAG, "enter getBigAlbumPic");
        boolean needDownload = false;
        // Album lookup by the whole decoded name, with the artist flag false.
        String url = BasicImageManager.getUrlFromDb(art.getName(), "big",
                "atmd", false);
        if (url != null) {
            displayImage(url, imageView, options);
        } else {
            needDownload = true;
        }
        return !needDownload;
    }

    public boolean getSmallAlbumPic(Art art, ImageView imageView) {
        CoolLog.d(TAG, "enter getSmallAlbumPic");
        boolean needDownload = false;
        String name = art.getName();
        CoolLog.d(TAG, "name:" + name);
        // Exactly two '-' parts are required, so a hyphen inside the artist or album name, e.g.
        // "A-B-C", gives three parts and returns false. artist and albumName are only logged; the
        // lookup still uses the full name.
        String[] result = name.split("\\-");
        if (result != null && result.length == 2) {
            String artist = result[0];
            String albumName = result[1];
            CoolLog.d(TAG, "artist:" + artist + "\talbumName:" + albumName);
            String url = BasicImageManager.getUrlFromDb(art.getName(), "small",
                    "atmd", false);
            if (url != null) {
                CoolLog.d(TAG, "have found url from db,url is " + url);
                displayImage(url, imageView, options);
            } else {
                needDownload = true;
            }
        } else {
            needDownload = true;
        }
        return !needDownload;
    }

    public boolean getSmallIDAlbumPic(Art art, ImageView imageView) {
        CoolLog.d(TAG, "enter getSmallIDAlbumPic");
        // Starts true here, unlike the other lookups, and is cleared only after a URL is found and
        // shown.
        boolean needDownload = true;
        String id = art.getId();
        CoolLog.d(TAG, "album id:" + id);
        if (!TextUtils.isEmpty(id)) {
            long albumid = -1;
            try {
                // A non-numeric id leaves albumid at -1, which is then treated as no id; a real id
                // of -1 is handled the same way.
                albumid = Long.parseLong(id);
            } catch (NumberFormatException e) {
            }
            if (albumid != -1) {
                String url = BasicImageManager.getUrlFromDb(albumid, "small",
                        "atmd", false);
                if (url != null) {
                    CoolLog.d(TAG, "have found url from db,url is " + url);
                    displayImage(url, imageView, options);
                    needDownload = false;
                }
            }
        }
        return !needDownload;
    }

    /**
     * Static and uses the application's content resolver, so it works without initImageLoader
     * having run; a null result means no stored entry.
     */
    public static String getUrlFromDb(String name, String picSizeType,
            String source, boolean isArtist) {
        CoolLog.d(TAG, "enter getUrlFromDb by name...");
        String url = DatabaseUtils.getImageUrlFromDB(MediaApplication
                .getApplication().getContentResolver(), name,
                picSizeType, source, isArtist);
        return url;
    }

    public static String getUrlFromDb(long id, String picSizeType,
            String source, boolean isArtist) {
        CoolLog.d(TAG, "enter getUrlFromDb by id...");
        String url = DatabaseUtils.getImageUrlFromDB(MediaApplication
                .getApplication().getContentResolver(), id,
                picSizeType, source, isArtist);
        return url;
    }

    public static void saveUrlToDb(String name, String uri,
            String picSizeType, String source, boolean isArtist) {
        CoolLog.d(TAG, "enter saveUrlToDb...");
        // The artist flag is passed to the constructor and set again through the setter.
        ImageDataBaseEntry ide = new ImageDataBaseEntry(name, source,
                picSizeType, isArtist);
        ide.setmPicUrl(uri);
        ide.setmIsArtist(isArtist);
        DatabaseUtils.saveImageDataBaseEntry(MediaApplication.getApplication()
                .getContentResolver(), ide);
    }

    public static void saveUrlToDb(long id, String uri, String picSizeType,
            String source, boolean isArtist) {
        CoolLog.d(TAG, "enter saveUrlToDb...");
        ImageDataBaseEntry ide = new ImageDataBaseEntry(id, source, picSizeType,
                isArtist);
        ide.setmPicUrl(uri);
        ide.setmIsArtist(isArtist);
        DatabaseUtils.saveImageDataBaseEntry(MediaApplication.getApplication()
                .getContentResolver(), ide);
    }

    public void displayImage(String uri, ImageView imageView) {
        ImageLoader.getInstance().displayImage(uri, imageView, options);
    }

    public void displayImage(String uri, ImageView imageView,
            DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(uri, imageView, options);
    }

    public void displayImage(String uri, ImageView imageView,
            ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(uri, imageView, options,
                listener);
    }

    public void displayImage(String uri, ImageView imageView,
            DisplayImageOptions options, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(uri, imageView, options,
                listener);
    }

    public void loadImage(String uri, CoolImageLoadingListener listener) {
        ImageLoader.getInstance().loadImage(uri, listener);
    }

    public static String artistCompress(String name, String id, Scheme sheme) {
        return sheme.uriPrefix + name + "|" + id;
    }

    public static Art artistDeCompress(String uri) {
        CoolLog.d(TAG, "Enter deCompress,uri:" + uri);
        Art art = null;
        if (uri != null) {
            art = new Art();
            art.setScheme(Scheme.ofUri(uri));
            String newUri = uri.substring(Scheme.ofUri(uri).uriPrefix.length());
            String[] array = newUri.split("\\|");
            if (array.length == 2) {
                CoolLog.d(TAG, "array length:" + array.length + " 0:"
                        + array[0] + "\t1:" + array[1]);
            } else if (array.length == 1) {
                CoolLog.d(TAG, "array length:" + array.length + "0:" + array[0]);
            }
            int array_length = array.length;
            CoolLog.d(TAG, "array length:" + array.length);
            if (array_length == 2) {
                String temp = array[0];
                // The configured artist name gets a trailing comma, so its database lookups use
                // that form of the name.
                if (temp.equals(mArtistLiu)) {
                    temp = temp + ",";
                }
                art.setName(temp);
                art.setId(array[1]);
            } else if (array_length == 1) {
                String temp = array[0];
                if (temp.equals(mArtistLiu)) {
                    temp = temp + ",";
                }
                art.setName(temp);
                art.setId(null);
            } else {
                art = null;
            }

        }
        return art;
    }

    public static String albumCompress(String artist, String albumName,
            String albumId, Scheme sheme) {
        return sheme.uriPrefix + artist + "-" + albumName + "|" + albumId;
    }

    /**
     * ofUri returns the first constant whose prefix matches. Each prefix ends in "://", so none of
     * them is a prefix of another.
     */
    public enum Scheme {
        HTTP("http"), HTTPS("https"), FILE("file"), CONTENT("content"), ASSETS(
                "assets"), DRAWABLE("drawable"), INDIRECT("indirect"),

        ARTISTBIG("artistbig"), ARTISTSMALL("artistsmall"),

        ALBUMBIG("albumbig"), ALBUMSMALL("albumsmall"), ALBUMIDSMALL(
                "albumidsmall"),

        UNKNOWN("");

        private String scheme;
        private String uriPrefix;

        Scheme(String scheme) {
            this.scheme = scheme;
            // Prefixes are lowercase and belongsTo lowercases the URI, so matching ignores case
            // while crop and substring only rely on the prefix length.
            uriPrefix = scheme + "://";
        }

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
            // Locale.US keeps the lowercasing free of locale-specific mappings such as the Turkish
            // dotless i.
            return uri.toLowerCase(Locale.US).startsWith(uriPrefix);
        }

        public String wrap(String path) {
            return uriPrefix + path;
        }

        /**
         * Throws IllegalArgumentException when the URI lacks this scheme's prefix; otherwise
         * returns what follows it.
         */
        public String crop(String uri) {
            if (!belongsTo(uri)) {
                throw new IllegalArgumentException(
                        String.format(
                                "URI [%1$s] doesn't have expected scheme [%2$s]",
                                uri, scheme));
            }
            return uri.substring(uriPrefix.length());
        }
    }
}
