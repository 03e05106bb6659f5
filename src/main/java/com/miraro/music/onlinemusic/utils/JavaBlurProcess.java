package com.miraro.music.onlinemusic.utils;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap in plain Java: three box blur passes across and down (close to a Gaussian), each
 * with a third of the radius, edges clamped. The source bitmap is left untouched.
 */
public class JavaBlurProcess {

    private static final int PASSES = 3;

    /**
     * @return a new blurred bitmap of the same size, or null when there is no bitmap to blur
     */
    public Bitmap blur(Bitmap original, float radius) {
        if (original == null || original.getWidth() == 0 || original.getHeight() == 0) {
            return null;
        }
        int w = original.getWidth();
        int h = original.getHeight();
        int[] pixels = new int[w * h];
        original.getPixels(pixels, 0, w, 0, 0, w, h);
        int r = Math.max(1, Math.round(radius / PASSES));
        int[] line = new int[Math.max(w, h)];
        for (int pass = 0; pass < PASSES; pass++) {
            for (int y = 0; y < h; y++) {
                blurLine(pixels, y * w, 1, w, Math.min(r, w - 1), line);
            }
            for (int x = 0; x < w; x++) {
                blurLine(pixels, x, w, h, Math.min(r, h - 1), line);
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Averages each of the count pixels from start (stepping by step) with its r neighbours on
     * either side, using a sliding window sum.
     */
    private static void blurLine(int[] pixels, int start, int step, int count, int r, int[] line) {
        if (r <= 0) {
            return;
        }
        for (int i = 0; i < count; i++) {
            line[i] = pixels[start + i * step];
        }
        int div = 2 * r + 1;
        int sa = 0, sr = 0, sg = 0, sb = 0;
        for (int i = -r; i <= r; i++) {
            int c = line[clamp(i, count)];
            sa += c >>> 24;
            sr += (c >> 16) & 0xff;
            sg += (c >> 8) & 0xff;
            sb += c & 0xff;
        }
        for (int i = 0; i < count; i++) {
            pixels[start + i * step] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
            int out = line[clamp(i - r, count)];
            int in = line[clamp(i + r + 1, count)];
            sa += (in >>> 24) - (out >>> 24);
            sr += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
            sg += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
            sb += (in & 0xff) - (out & 0xff);
        }
    }

    private static int clamp(int i, int count) {
        return i < 0 ? 0 : (i >= count ? count - 1 : i);
    }
}
