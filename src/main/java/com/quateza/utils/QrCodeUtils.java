/*
 * Encodes text as a QR code with ZXing and paints the module matrix into an ARGB bitmap. It then
 * draws an optional logo over the centre and writes the result as a JPEG file. generateQrCode only
 * forwards to createQrImage.
 */
package com.quateza.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 二维码图片生成
 */
public class QrCodeUtils {

    /**
     * 把 content 画成 widthPix x heightPix 的黑白二维码（logo 不为 null 时缩放到五分之一宽居中画上），
     * 以 JPEG 写到 filePath。内容为空或写文件失败时返回 false
     */
    public static boolean createQrImage(String content, int widthPix, int heightPix, Bitmap logo, String filePath) {
        if (content == null || content.length() == 0) {
            return false;
        }
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        // UTF-8 lets Chinese and other non-ASCII text be encoded. Level H lets the code still read
        // with about 30% of it covered, which leaves room for the logo. A margin of 1 module keeps
        // the white border thin.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            // ZXing scales the code to fill the requested size and can go larger when that size is
            // too small. The real width and height are therefore read back from the matrix.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Rows are laid out one after another at y * width + x. Set modules become
                    // opaque black, and the rest opaque white.
                    pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            if (logo != null) {
                Canvas canvas = new Canvas(bitmap);
                // Example: a 500-pixel code and a 200-pixel logo give scale = 500 / 5 / 200 = 0.5,
                // so the logo is drawn 100 pixels wide. Scaling about the centre keeps a logo
                // placed centred in unscaled coordinates centred on screen.
                float scale = width / 5f / logo.getWidth();
                canvas.scale(scale, scale, width / 2f, height / 2f);
                canvas.drawBitmap(logo, (width - logo.getWidth()) / 2f, (height - logo.getHeight()) / 2f, null);
            }
            try (FileOutputStream out = new FileOutputStream(filePath)) {
                // compress returns false if encoding fails, and try-with-resources closes the
                // stream on every path.
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
        } catch (WriterException | IOException e) {
            // An encoding or file error is printed and reported as false.
            e.printStackTrace();
            return false;
        }
    }

    public static boolean generateQrCode(String content, int widthPix, int heightPix, Bitmap logo, String filePath) {
        return createQrImage(content, widthPix, heightPix, logo, filePath);
    }
}
