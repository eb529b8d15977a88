// Stand-in for android_extend's image converter (com.guo.android_extend, not served): converts a
// bitmap's pixels into NV21 (format 2050), the layout the face stand-in AFD_FSDKEngine reads.
package com.guo.android_extend.image;

import android.graphics.Bitmap;

public class ImageConverter {

    /** NV21: a full-size Y plane, then interleaved V and U at half size. */
    private static final int NV21 = 2050;

    private int width;
    private int height;
    private int format;

    public boolean initial(int width, int height, int format) {
        this.width = width;
        this.height = height;
        this.format = format;
        return format == NV21;
    }

    /** Fills data (width * height * 3 / 2 bytes) from the bitmap; false when sizes or format differ. */
    public boolean convert(Bitmap bitmap, byte[] data) {
        if (format != NV21 || bitmap.getWidth() != width || bitmap.getHeight() != height
                || data.length < width * height * 3 / 2) {
            return false;
        }
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        int uvIndex = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                data[y * width + x] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if (y % 2 == 0 && x % 2 == 0 && uvIndex + 1 < data.length) {
                    data[uvIndex++] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    data[uvIndex++] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return true;
    }

    public void destroy() {
        width = 0;
        height = 0;
        format = 0;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
