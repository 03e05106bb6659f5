/*
 * Small context helpers: a plain AlertDialog builder, and the path of a per-uid PNG file in the
 * app's private files directory.
 */
package com.zalrelor.uac.android.common.util;

import android.app.AlertDialog;
import android.content.Context;

import java.io.File;

public class SDKUtils {

    public static AlertDialog.Builder buildAlertDialog(Context context) {
        return new AlertDialog.Builder(context);
    }

    // Where the user centre keeps the account's head image
    public static String getAvatarPath(Context context, String uid) {
        // Only the path is built and no file is created. A uid of "42" gives
        // <filesDir>/uac_head_42.png, and a null uid gives uac_head_null.png.
        return new File(context.getFilesDir(), "uac_head_" + uid + ".png").getPath();
    }
}
