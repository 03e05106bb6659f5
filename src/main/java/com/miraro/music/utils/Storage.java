package com.miraro.music.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Parcelable;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.List;

/**
 * The device's storage volumes (internal storage, SD cards, USB disks) as StorageManager reports
 * them.
 */
public class Storage {
    private final StorageManager mStorageManager;

    public Storage(Context context) {
        mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
    }

    /** Every volume, each a StorageVolume; null when the system gives none. */
    public Parcelable[] getVolumeList() {
        if (mStorageManager == null) {
            return null;
        }
        List<StorageVolume> volumes = mStorageManager.getStorageVolumes();
        return volumes == null ? null : volumes.toArray(new Parcelable[volumes.size()]);
    }

    /** The volume's root path, null when it is not mounted anywhere. */
    public String getPath(Parcelable volume) {
        File dir = ((StorageVolume) volume).getDirectory();
        return dir == null ? null : dir.getAbsolutePath();
    }

    public boolean isRemovable(Parcelable volume) {
        return ((StorageVolume) volume).isRemovable();
    }

    /** One of the Environment.MEDIA_* states of the volume at path. */
    public String getVolumeState(String path) {
        return Environment.getExternalStorageState(new File(path));
    }

    /** A volume as the settings and download paths use it. */
    public static class StorageItem {
        private final String mPath;
        private final boolean mRemovable;
        private final String mState;

        public StorageItem(String path, boolean removable, String state) {
            mPath = path;
            mRemovable = removable;
            mState = state;
        }

        public String getPath() {
            return mPath;
        }

        public boolean isRemovable() {
            return mRemovable;
        }

        public String getState() {
            return mState;
        }
    }
}
