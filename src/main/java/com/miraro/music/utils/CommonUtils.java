/*
 * Static helpers that read the app's version name, replace a symbolic link by running rm and then
 * ln -s as child processes, and check that a path is a non-empty directory. Both shell steps pass
 * through releaseProcessStream, which logs the child's error output and closes its streams before
 * waitFor collects the exit status. Failures are logged under TAG and reported as null or false
 * rather than thrown.
 */
package com.miraro.music.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CommonUtils {
    private static final String TAG = LogHelper.__FILE__();

    /**
     * 获取VersionName
     *
     * @param context
     * @return
     */
    public static String getVertion(Context context) {
        PackageManager manager = context.getPackageManager();
        String versionName = null;
        try {
            // Flags 0 asks for basic package info only. On NameNotFoundException the trace is
            // printed and null is returned, so callers must handle a null version.
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Reads stderr line by line into the error log until end of stream. The finally block then
     * closes the reader and the child's stdout and stdin, even if reading throws.
     */
    private static void releaseProcessStream(Process p) throws IOException {
        InputStream stderr = p.getErrorStream();
        InputStreamReader isr = new InputStreamReader(stderr);
        BufferedReader br = new BufferedReader(isr);

        try {
            String line = null;
            while ((line = br.readLine()) != null)
                Log.e(TAG, " " + line);
        } finally {
            br.close();
            p.getInputStream().close();
            p.getOutputStream().close();
        }
    }

    /************************************************************************
     * method name: makeSoftLink
     *
     * @param linkName
     * @param targetPath
     * @Description 创建软链
     * input param : linkName, 软链路径；targetPath, 待连接的真实路径
     * @return true / false
     *************************************************************************/
    public static boolean makeSoftLink(String linkName, String targetPath) {
        // The result reflects only the ln -s step. A failed or throwing rm is logged and ignored,
        // so a link that did not exist yet does not stop creation.
        boolean success = true;
        try {
            // 删除原有的软链
            String[] cmd = {"rm", linkName};
            // Arguments are passed as an array, so no shell parses them and a path with spaces
            // stays one argument.
            Process p = Runtime.getRuntime().exec(cmd);
            releaseProcessStream(p);
            int status = p.waitFor(); // 返回结果
            if (status != 0) { // 0 表示正常运行
                Log.e(TAG, "remove lib softlink failed. status = " + status);
            }
        } catch (Exception e) {
            Log.e(TAG, "Catch Exception remove lib softlink " + e.getMessage());
        }

        try {
            //删除原有的软链后,再创建符号连接
            String[] cmd = {"ln", "-s", targetPath, linkName};
            // targetPath comes before linkName on the command line, as ln -s expects: the link at
            // linkName will point to targetPath.
            Process p = Runtime.getRuntime().exec(cmd);
            releaseProcessStream(p);
            int status = p.waitFor();
            if (status != 0) {
                Log.e(TAG, "status = " + status + ", run ln -s failed !linkName = "
                        + linkName + ", targetPath = " + targetPath);
                success = false;
            }
        } catch (Exception e) {
            Log.e(TAG, "Catch Exception run ln -s failed !linkName = " + linkName);
            Log.e(TAG, "Exception info: " + e.getMessage());
            success = false;
        }

        return success;
    }

    /************************************************************************
     * method name: isNotEmptyDir
     *
     * @param dir
     * @Description 判断路径是否是文件夹并且不能为空，为空返回false
     * input param : dir
     * @return true false
     *************************************************************************/
    public static boolean isNotEmptyDir(String dir) {

        // Returns true only for an existing directory with at least one entry. A missing path, a
        // plain file, an empty directory, or one whose listFiles returns null each log an error
        // and yield false.
        boolean isNotEmpty = false;
        File file = new File(dir);
        if (file == null || !file.exists()) {
            Log.e(TAG, "lib dir " + dir + "is not exists.");
        } else if (!file.isDirectory()) {
            Log.e(TAG, "lib dir " + dir + "is not a directory.");
        } else {
            File[] list = file.listFiles();
            if (list != null && list.length > 0) {
                isNotEmpty = true;
            } else {
                Log.e(TAG, "lib dir " + dir + "is an empty directory.");
            }
        }
        return isNotEmpty;
    }
}
