/*
 * Draws a QR matrix from QrMatrixEncoder into an ARGB picture and reads it back through
 * BitmapUtils, which converts the picture to YUV bytes before decoding. A blank picture must give
 * null.
 */
package app.emv.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Result;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QrCodeTest {

    private static Result decode(int[] pixels, int size) {
        Bitmap bitmap = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        // decodeQrCode takes the YUV bytes plus the width and height. It returns null when no code
        // is found, as the second test shows.
        return BitmapUtils.decodeQrCode(BitmapUtils.toYuvBytes(size, size, bitmap), size, size);
    }

    /** The reader's QR, encoded the way DQSwiperController does, is read back from a picture. */
    @Test
    public void readerQrDecodesBackToText() throws Exception {
        String text = "收款码 https://pay.example/qr?id=6217000012345678";
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
        // The return value is unused. The modules are read from the static QrMatrixEncoder.matrix,
        // which is read right after this encode call.
        new QrMatrixEncoder().encode(text, BarcodeFormat.QR_CODE, 120, 120, hints);
        byte[][] matrix = QrMatrixEncoder.matrix;

        int scale = 4;
        // Adds a 4-module white margin on every side, at 4 pixels per module. For example, a
        // 25-module matrix gives (25 + 8) × 4 = 132 pixels.
        int size = (matrix.length + 8) * scale;
        int[] pixels = new int[size * size];
        Arrays.fill(pixels, 0xFFFFFFFF);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Pixel (16, 16) maps to row 0, column 0. Negative or too-large indexes fall in
                // the margin and stay white.
                int row = y / scale - 4;
                int col = x / scale - 4;
                if (row >= 0 && col >= 0 && row < matrix.length && col < matrix.length && matrix[row][col] == 1) {
                    pixels[y * size + x] = 0xFF000000;
                }
            }
        }
        assertEquals(text, decode(pixels, size).getText());
    }

    @Test
    public void pictureWithoutCodeGivesNull() {
        int[] pixels = new int[120 * 120];
        Arrays.fill(pixels, 0xFFFFFFFF);
        // A picture with no code yields null, not an exception.
        assertNull(decode(pixels, 120));
    }
}
