// Stand-in for the online music SDK: file and folder helpers.
package com.baidu.utils;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class FileUtil {

    /** Makes the folder when missing; true when it is there and writable. */
    public static boolean checkDir(String path) {
        if (TextUtil.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.isDirectory() && dir.canWrite();
    }

    public static long getDirLength(String path) {
        File[] files = new File(path).listFiles();
        long length = 0;
        if (files != null) {
            for (File f : files) {
                length += f.isDirectory() ? getDirLength(f.getPath()) : f.length();
            }
        }
        return length;
    }

    /** Deletes the oldest files of the folder until at least bytes are freed; returns how many. */
    public static int removeOldFiles(String path, long bytes) {
        File[] files = new File(path).listFiles();
        int count = 0;
        if (files == null) {
            return count;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        long freed = 0;
        for (File f : files) {
            if (freed >= bytes) {
                break;
            }
            if (f.isFile()) {
                long length = f.length();
                if (f.delete()) {
                    freed += length;
                    count++;
                }
            }
        }
        return count;
    }

    public static void clearDir(String path) {
        File[] files = TextUtil.isEmpty(path) ? null : new File(path).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    clearDir(f.getPath());
                }
                f.delete();
            }
        }
    }

    public static boolean deleteFile(String path) {
        return !TextUtil.isEmpty(path) && new File(path).delete();
    }
}
