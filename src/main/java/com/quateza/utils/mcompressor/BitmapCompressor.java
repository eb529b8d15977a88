/*
 * Re-encodes an image file into a destination path when the source is over a size limit, and
 * otherwise returns the source unchanged. compressWhenOversized first gets the size through
 * isOversized, which reads it via fileSize. Only when the file is too large does compressToFile
 * run: it decodes a downsampled bitmap with decodeSampled and writes it in the given format and
 * quality. decodeSampled decodes twice, once for bounds only and once for pixels. The second
 * decode uses a power-of-two sample size from calculateSampleSize that still leaves both sides at
 * least the target size.
 */
package com.quateza.utils.mcompressor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 功    能：图片压缩工具
 */
public class BitmapCompressor {

    /**
     * Returns the source File object itself when it is within the limit; otherwise returns a File
     * for destPath.
     */
    public static File compressWhenOversized(File file, int maxWidth, int maxHeight, Bitmap.CompressFormat format, int quality, int maxSize, CompressUnit unit, String destPath) {
        if (!isOversized(file, maxSize, unit))
            return file;
        return compressToFile(file, maxWidth, maxHeight, format, quality, destPath, maxSize, unit);
    }

    //判断大小
    private static boolean isOversized(File file, int maxSize, CompressUnit unit) {
        // A size of 0 counts as not oversized, so such files come back unchanged. fileSize also
        // reports 0 for a missing or unreadable file.
        int fileSize = fileSize(file);
        if (fileSize == 0)
            return false;
        // The limit is in bytes, e.g. maxSize 1024 with KB gives 1,048,576. For CompressUnit.B
        // neither branch matches, so the limit stays 0 and any non-empty file is oversized. The
        // products are int, so MB values of 2048 or more overflow.
        int oversize = 0;
        if (unit.equals(CompressUnit.MB)) {
            oversize = maxSize * 1024 * 1024;
        }
        if (unit.equals(CompressUnit.KB)) {
            oversize = maxSize * 1024;
        }
        return fileSize > oversize;
    }

    /**
     * Gets the size from FileInputStream.available() as an int. A missing file is created empty
     * and reported as 0, and an IOException is printed and also gives 0.
     */
    private static int fileSize(File fileSize) {
        if (fileSize.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(fileSize);
                return fis.available();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                fileSize.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Creates the parent directories, then opens the output before decoding. The destination file
     * therefore exists, possibly empty, even if decoding returns null. The bitmap is recycled and
     * the stream closed in finally, and a File for destFile is returned in every case.
     */
    public static File compressToFile(File srcFile, int maxWidth, int maxHeight, Bitmap.CompressFormat format, int quality, String destFile, int maxSize, CompressUnit unit) {
        File dir = new File(destFile).getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream fos = null;
        Bitmap bitmap = null;
        try {
            fos = new FileOutputStream(destFile);
            bitmap = decodeSampled(srcFile, maxWidth, maxHeight);

            if (bitmap != null)
                bitmap.compress(format, quality, fos);//压缩

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        return new File(destFile);
    }

    /**
     * The first decode only fills outWidth and outHeight without allocating pixels; the second
     * decodes at the computed sample size. Returns null if the file cannot be decoded.
     */
    public static Bitmap decodeSampled(File file, int maxWidth, int maxHeight) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        options.inSampleSize = calculateSampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * Example: a 4000x3000 image against 960x540 has halves of 2000x1500. Both halves divided by 1
     * pass, giving 2. Divided by 2 they are 1000 and 750, which still pass, giving 4. Divided by 4
     * the width is 500, which is below 960, so the result is 4 and the decode is about 1000x750.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        int width = options.outWidth;
        int height = options.outHeight;

        int inSampleSize = 1;

        //图片横竖方向与目标尺寸不一致时交换目标宽高
        if (width > height && reqWidth < reqHeight ||
                width < height && reqWidth > reqHeight) {
            // Example: a 3000x4000 portrait image against 960x540 is compared with 540x960, so
            // each long side is matched with the other.
            int temp = reqWidth;
            reqWidth = reqHeight;
            reqHeight = temp;
        }

        // An image already within the target in both directions keeps a sample size of 1, which
        // means full resolution.
        if (width > reqWidth || height > reqHeight) {
            //动态计算采样率
            int halfWidth = width / 2;
            int halfHeight = height / 2;

            while ((halfWidth / inSampleSize) >= reqWidth &&
                    (halfHeight / inSampleSize) >= reqHeight) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
