/*
 * Keeps the symbol's BitMatrix and hands it to MaxiCodeAccess.readCodewords when codewords are
 * requested, adding no logic of its own.
 */
package app.emv.net;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.maxicode.decoder.MaxiCodeAccess;

/**
 * 按 MaxiCode 的模块位置把 30 列 33 行的符号读成 144 个码字（由 ZXing 的 MaxiCode 步骤完成）。
 */
final class MaxiCodeBitMatrixParser {

    private final BitMatrix bitMatrix;

    MaxiCodeBitMatrixParser(BitMatrix bitMatrix) {
        this.bitMatrix = bitMatrix;
    }

    byte[] readCodewords() {
        return MaxiCodeAccess.readCodewords(bitMatrix);
    }
}
