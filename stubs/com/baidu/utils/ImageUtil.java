// Stand-in for the online music SDK: image file decoding.
package com.baidu.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import java.io.File;

public class ImageUtil {

    /** The file name a URL's image is cached under (its MD5 digest), without the postfix. */
    public static String getImageNameFromUrl(String url, String postfix) {
        return MD5Util.encode(url + postfix);
    }

    /**
     * Decodes the file at about width x height: scaled to fit when needScale, cut to the centre
     * when needCrop, with rounded corners of radius. Null when the file is missing or unreadable.
     */
    public static Bitmap revise(String filepath, int width, int height, int radius,
            boolean needCrop, boolean needScale) {
        if (TextUtil.isEmpty(filepath) || !new File(filepath).isFile()) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filepath, options);
            options.inSampleSize = 1;
            while (width > 0 && height > 0 && options.outWidth / (options.inSampleSize * 2) >= width
                    && options.outHeight / (options.inSampleSize * 2) >= height) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(filepath, options);
            if (bitmap == null || width <= 0 || height <= 0) {
                return bitmap;
            }
            if (needCrop) {
                float ratio = Math.min((float) bitmap.getWidth() / width, (float) bitmap.getHeight() / height);
                int w = Math.max(1, (int) (width * ratio));
                int h = Math.max(1, (int) (height * ratio));
                bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
            }
            if (needScale) {
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
            if (radius > 0) {
                Bitmap rounded = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(rounded);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(bitmap, 0, 0, paint);
                bitmap = rounded;
            }
            return bitmap;
        } catch (OutOfMemoryError e) {
            OutOfMemoryHandler.handle();
            return null;
        }
    }
}
