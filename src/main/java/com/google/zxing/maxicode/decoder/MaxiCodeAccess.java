/*
 * Exposes two package-private ZXing MaxiCode steps as public static calls that keep no state.
 */
package com.google.zxing.maxicode.decoder;

import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;

/**
 * Not part of ZXing: the SDK's MaxiCode decoder (app.emv.net.MaxiCodeDecoder) reads the codewords
 * and parses the corrected data with ZXing's MaxiCode steps, which ZXing keeps to this package.
 * This class sits in the package and hands the two calls on.
 */
public final class MaxiCodeAccess {

    private MaxiCodeAccess() {
    }

    public static byte[] readCodewords(BitMatrix image) {
        // A fresh BitMatrixParser is built for each image, so separate calls share nothing.
        return new BitMatrixParser(image).readCodewords();
    }

    public static DecoderResult decode(byte[] bytes, int mode) throws FormatException {
        // The mode is handed to ZXing unchanged, together with the corrected codeword bytes.
        return DecodedBitStreamParser.decode(bytes, mode);
    }
}
