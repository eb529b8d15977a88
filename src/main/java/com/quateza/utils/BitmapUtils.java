/*
 * Saves bitmaps as JPEG files in the folders AppConfig fixes, scales bitmaps down to a longest
 * side, and decodes image files at a reduced size to limit memory. The three save methods differ
 * only in folder and file name. All of them go through save, which creates the folder, writes at
 * quality 90, and returns the path whether or not the write succeeded.
 */
package com.quateza.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片缩放、解码与保存（JPEG，保存在 AppConfig 的目录下）
 */
public class BitmapUtils {

    /** Longest side decodeSampledBitmap keeps, in pixels. */
    private static final int MAX_DECODE_SIZE = 1280;

    /**
     * Saves under AppConfig.appDirPath with the time in the name, and returns the path.
     */
    public static String saveBitmapWithTimestamp(Bitmap bitmap) {
        // Names use millisecond time, so two saves in the same millisecond write to the same file
        // and the second replaces the first.
        return save(bitmap, new File(AppConfig.appDirPath, System.currentTimeMillis() + ".jpg"));
    }

    /**
     * Saves under AppConfig.cameraDir, where saved pictures are kept for the user, and returns the
     * path.
     */
    public static String saveBitmapToSecondaryDir(Bitmap bitmap) {
        return save(bitmap, new File(AppConfig.cameraDir, System.currentTimeMillis() + ".jpg"));
    }

    /**
     * Saves the front or the back of an ID card, each to its own fixed file, and returns the path.
     */
    public static String saveCertificatePic(boolean front, Bitmap bitmap) {
        // The names are fixed, so each new front or back picture replaces the previous one.
        return save(bitmap, new File(AppConfig.appDirPath, front ? "certificate_front.jpg" : "certificate_back.jpg"));
    }

    /**
     * Scales down, keeping the aspect ratio, so that the longer side is at most maxSize pixels.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxSize) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Returns the same bitmap instance, not a copy, when it is already small enough.
        if (longer <= maxSize) {
            return bitmap;
        }
        // Example: 4000x3000 with maxSize 1000 gives scale 0.25 and a 1000x750 result. Math.max(1,
        // …) keeps a very thin side from rounding to 0.
        float scale = (float) maxSize / longer;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * Decodes the file at a power-of-two sample size that keeps its longer side near
     * MAX_DECODE_SIZE; null when it is no image, FileNotFoundException when there is no file.
     */
    public static Bitmap decodeSampledBitmap(String path) throws FileNotFoundException {
        // Checked first so that a missing file becomes an exception, while a file that is not an
        // image still returns null.
        if (path == null || !new File(path).isFile()) {
            throw new FileNotFoundException(path);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This bounds-only pass fills outWidth and outHeight without allocating pixels. For a file
        // that is not an image the sizes are not positive, so the loop stays at 1 and the second
        // decode returns null.
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size while halving once more would still leave at least
        // MAX_DECODE_SIZE. Example: a 4000-pixel side gives 4000/2 = 2000, so sampleSize becomes
        // 2. Then 4000/4 = 1000 is below 1280, so it stays 2 and the image decodes at about 2000
        // pixels.
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_DECODE_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    private static String save(Bitmap bitmap, File file) {
        // Every caller builds the file inside a folder, so getParentFile is not null here. mkdirs
        // does nothing when the folder already exists.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // A write error is only printed, and the path below is returned anyway.
            e.printStackTrace();
        }
        return file.getPath();
    }
}
