/*
 * recognize loads the JPEG into the inherited image engine, passes its image data to IdCardOcr,
 * and wraps the outcome in an IdCardResult.
 */
package app.emv.net;

import android.content.Context;
import android.graphics.Rect;

import com.ym.ocr.idcard.IdCardOcr;

/**
 * 身份证识别：JPEG 载入本实例的图像引擎后交给 OCR 识别。用完调用 finalize() 释放引擎
 */
public class IdCardRecognizer extends NativeImageHelper {

    private final IdCardOcr ocr = new IdCardOcr();

    /**
     * @param area     图中证件所在区域，null 为整张图
     * @param language 识别语言，null 为中文
     */
    public IdCardResult recognize(Context context, byte[] jpeg, Rect area, String language) {
        // A JPEG that fails to load gives STATUS_BAD_IMAGE; a null OCR answer gives
        // STATUS_NOT_RECOGNIZED.
        if (!loadJpeg(jpeg)) {
            return new IdCardResult(IdCardResult.STATUS_BAD_IMAGE, null, null, null);
        }
        String[] fields = ocr.recognize(context, getImageData(), area, language);
        if (fields == null) {
            return new IdCardResult(IdCardResult.STATUS_NOT_RECOGNIZED, null, null, null);
        }
        // The OCR array is read as name, ID number and validity period, so it needs at least three
        // entries.
        return new IdCardResult(IdCardResult.STATUS_RECOGNIZED, fields[0], fields[1], fields[2]);
    }
}
