/*
 * Exposes two package-private ZXing detector steps as public static calls that keep no state of
 * their own.
 */
package com.google.zxing.qrcode.detector;

import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.BitMatrix;

import java.util.Map;

/**
 * Not part of ZXing: the SDK's own QR detector (com.melvelia.ky.google.zxing.qrcode.detector.c)
 * runs ZXing's finder-pattern search and alignment-pattern finder, which ZXing keeps to this
 * package. This class sits in the package and hands the two calls on.
 */
public final class PatternFinderAccess {

    private PatternFinderAccess() {
    }

    public static FinderPatternInfo find(FinderPatternFinder finder, Map<DecodeHintType, ?> hints)
            throws NotFoundException {
        // The caller supplies the finder, so its image and any state it gathers belong to the
        // caller; the hints pass through unchanged.
        return finder.find(hints);
    }

    public static AlignmentPattern findAlignment(BitMatrix image, int startX, int startY, int width,
                                                 int height, float moduleSize,
                                                 ResultPointCallback callback) throws NotFoundException {
        // A new AlignmentPatternFinder searches the width-by-height area starting at startX,
        // startY for a pattern of about moduleSize, and callback is told of the points it finds.
        return new AlignmentPatternFinder(image, startX, startY, width, height, moduleSize, callback).find();
    }
}
