/*
 * Prepares images for QR scanning. toYuvBytes turns an ARGB bitmap into an NV21-style array: a
 * luma plane followed by interleaved V/U samples. decodeQrCode then reads that array's luma plane
 * with ZXing. decodeSampledBitmap loads a file at a reduced size, using the power-of-two factor
 * from calculateSampleSize. Every conversion writes into one static buffer shared by all calls.
 */
package app.emv.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Arrays;
import java.util.Hashtable;

public class BitmapUtils {

    /**
     * Reused across toYuvBytes calls and only ever grows, so it can be longer than the current
     * image needs. Each call overwrites the array an earlier caller received.
     */
    private static byte[] pixelBuffer = null;

    /**
     * Recycles the bitmap passed in, so the caller must not use it afterwards. Odd sizes are
     * rounded up to even before sizing the buffer: a 3x3 image gives 4x4, so 4*4*3/2 = 24 bytes
     * are reserved, while 9 luma bytes and 8 chroma bytes are written.
     */
    public static byte[] toYuvBytes(int width, int height, Bitmap bitmap) {
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int w = width % 2 == 0 ? width : width + 1;
        int h = height % 2 == 0 ? height : height + 1;
        int maxLength = (w * h) * 3 / 2;
        if (pixelBuffer != null && pixelBuffer.length >= maxLength) {
            // Zeroing clears bytes left past this image's data by a larger image converted
            // earlier.
            Arrays.fill(pixelBuffer, (byte) 0);
        } else {
            pixelBuffer = new byte[maxLength];
        }
        convertArgbToYuv(pixelBuffer, pixels, width, height);
        bitmap.recycle();
        return pixelBuffer;
    }

    /**
     * Uses the integer BT.601 formulas and drops alpha. A white pixel gives Y =
     * ((220*255+128)>>8)+16 = 235 and U = V = 128. Chroma starts right after width*height luma
     * bytes and takes one sample from the top-left pixel of each 2x2 block, V before U.
     */
    private static void convertArgbToYuv(byte[] dest, int[] pixels, int width, int height) {
        int uvIndex = width * height;
        int yIndex = 0;
        int pixelIndex = 0;
        for (int j = 0; j < height; j++) {
            boolean h = j % 2 == 0;
            for (int i = 0; i < width; i++, pixelIndex++) {
                int intR = (pixels[pixelIndex] & 0xFF0000) >> 16;
                int intG = (pixels[pixelIndex] & 0xFF00) >> 8;
                int intB = (pixels[pixelIndex] & 0xFF);
                int Y = ((66 * intR + 129 * intG + 25 * intB + 128) >> 8) + 16;
                int U = ((-38 * intR - 74 * intG + 112 * intB + 128) >> 8) + 128;
                int V = ((112 * intR - 94 * intG - 18 * intB + 128) >> 8) + 128;
                Y = Math.max(0, Math.min(Y, 255));
                U = Math.max(0, Math.min(U, 255));
                V = Math.max(0, Math.min(V, 255));
                dest[yIndex++] = (byte) Y;
                // interleaved V/U pairs after the Y plane, one pair per 2x2 block
                if (h && i % 2 == 0) {
                    dest[uvIndex++] = (byte) V;
                    dest[uvIndex++] = (byte) U;
                }
            }
        }
    }

    /**
     * Doubles the factor while both halved dimensions stay above the request. For a 4000x3000
     * image and a 1000x1000 request the halves are 2000x1500. At factor 2 the width gives 1000,
     * which is not above 1000, so the loop stops at 2 and decoding yields 2000x1500.
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight without allocating pixels, so the
        // sample size can be computed before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Expects width*height luma bytes at the start of yuv, as toYuvBytes produces, and scans the
     * whole frame unmirrored. Returns null whenever the reader finds or decodes no QR code.
     */
    public static Result decodeQrCode(byte[] yuv, int width, int height) {
        Result result = null;
        try {
            Hashtable<DecodeHintType, Object> hints = new Hashtable<>();
            hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
            hints.put(DecodeHintType.TRY_HARDER, true);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, BarcodeFormat.QR_CODE);

            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height,
                    0, 0, width, height, false);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            QRCodeReader reader = new QRCodeReader();
            result = reader.decode(bitmap, hints);

        } catch (ReaderException e) {
            // no code found, result stays null
        }
        return result;
    }

}
