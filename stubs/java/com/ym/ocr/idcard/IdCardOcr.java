// Stand-in for the OCR library's ID-card recognition engine (com.ym.ocr, not served): a recognition
// service, so it is not rebuilt. It reads no text from any picture: every call answers null, and
// the scanning screen keeps its manual capture path.
package com.ym.ocr.idcard;

import android.content.Context;
import android.graphics.Rect;

public class IdCardOcr {

    /**
     * The fields read from the image handle (name, ID number, valid period), or null when nothing
     * was read.
     */
    public String[] recognize(Context context, long image, Rect area, String language) {
        return null;
    }
}
