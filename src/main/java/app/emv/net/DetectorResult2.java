package app.emv.net;

import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

import java.util.List;

/**
 * <p>Encapsulates the result of detecting a barcode in an image. This includes the raw
 * matrix of black/white pixels corresponding to the barcode, and possibly points of interest
 * in the image, like the location of finder patterns or corners of the barcode in the image.</p>
 *
 */
public final class DetectorResult2 {

    /**
     * Both fields keep the references passed in and neither is copied, so later changes by the
     * caller show through.
     */
    private final BitMatrix matrix;
    private final List<ResultPoint[]> points;

    public DetectorResult2(BitMatrix matrix, List<ResultPoint[]> points) {
        this.matrix = matrix;
        this.points = points;
    }

    public BitMatrix getMatrix() {
        return matrix;
    }

    public List<ResultPoint[]> getPoints() {
        return points;
    }

}
