/*
 * Turns text into a QR module grid for the reader's screen through ZXing's Encoder. Only the error
 * correction level is chosen here; any other hints are handed to Encoder unchanged.
 */
package app.emv.net;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.Encoder;

import java.util.Map;

/**
 * 二维码编码，供读卡器屏幕显示：结果放在静态 matrix 中，每个模块一格（matrix[y][x]，1 黑 0 白，
 * 不含静区）。
 */
public final class QrMatrixEncoder {

    /**
     * 最近一次编码的结果，下一次编码会替换它。
     */
    public static byte[][] matrix;

    /**
     * The reader draws one dot per module, so format, width and height do not change the
     * matrix. The error correction level comes from the ERROR_CORRECTION hint, L without it.
     */
    public void encode(String contents, BarcodeFormat format, int width, int height,
                       Map<EncodeHintType, ?> hints) throws WriterException {
        ErrorCorrectionLevel level = ErrorCorrectionLevel.L;
        if (hints != null && hints.get(EncodeHintType.ERROR_CORRECTION) != null) {
            level = (ErrorCorrectionLevel) hints.get(EncodeHintType.ERROR_CORRECTION);
        }
        // The matrix is static, so every instance and caller sees the last result. The array from
        // getArray is indexed by row first, then column.
        matrix = Encoder.encode(contents, level, hints).getMatrix().getArray();
    }
}
