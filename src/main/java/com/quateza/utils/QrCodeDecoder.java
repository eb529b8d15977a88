/*
 * Loads an image file through BitmapUtils, passes its pixel data and size to BitmapUtils' QR
 * decoder, and returns the decoded text. An unreadable file or an image without a code gives null.
 */
package com.quateza.utils;

import android.graphics.Bitmap;

import com.google.zxing.Result;

import app.emv.net.BitmapUtils;

/**
 * 从图片文件识别二维码
 */
public class QrCodeDecoder {

    /**
     * 图片按不小于 800x800 采样读入后识别；文件不是图片或其中没有二维码时返回 null
     */
    public static String decodeQrCodeFromPath(String path) {
        Bitmap bitmap = BitmapUtils.decodeSampledBitmap(path, 800, 800);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The width and height read from the bitmap are passed along so the decoder reads the byte
        // array at the bitmap's own size.
        Result result = BitmapUtils.decodeQrCode(BitmapUtils.toYuvBytes(width, height, bitmap), width, height);
        return result == null ? null : result.getText();
    }
}
