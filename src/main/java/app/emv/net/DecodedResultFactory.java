/*
 * Package-private bridge to ZXing's MaxiCode decoding step; bad input is reported through the
 * declared FormatException.
 */
package app.emv.net;

import com.google.zxing.FormatException;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.maxicode.decoder.MaxiCodeAccess;

/**
 * 把纠错后的 MaxiCode 数据码字按模式（2 到 5）解成文字（由 ZXing 的 MaxiCode 步骤完成）。
 */
final class DecodedResultFactory {

    private DecodedResultFactory() {
    }

    static DecoderResult decode(byte[] bytes, int mode) throws FormatException {
        return MaxiCodeAccess.decode(bytes, mode);
    }
}
