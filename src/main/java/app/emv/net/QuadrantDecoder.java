/*
 * Wraps another ZXing Reader and searches an image one region at a time: the top-left, top-right,
 * bottom-left and bottom-right quarters, then a quarter-sized region in the centre. Each attempt
 * crops the bitmap and hands it to the delegate. Only a NotFoundException moves the search to the
 * next region, so checksum and format errors from the delegate surface at once. Points in a result
 * from any region after the first are shifted back into full-image coordinates.
 */
package app.emv.net;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

import java.util.Map;

public final class QuadrantDecoder implements Reader {

    /**
     * Does the actual decoding on each cropped region, and reset is forwarded to it.
     */
    private final Reader delegate;
    public QuadrantDecoder(Reader delegate) {
        this.delegate = delegate;
    }


    /**
     * Moves each point by the crop's offset, writing new ResultPoint objects into the array the
     * result returned; a null array is left alone.
     */
    private static void shiftPoints(ResultPoint[] points, int xOffset, int yOffset) {
        if (points != null) {
            for (int i = 0; i < points.length; i++) {
                ResultPoint point = points[i];
                points[i] = new ResultPoint(point.getX() + xOffset, point.getY() + yOffset);
            }
        }
    }



    @Override
    public Result decode(BinaryBitmap image) throws NotFoundException, ChecksumException, FormatException {
        return decode(image, null);
    }

    @Override
    public void reset() {
        delegate.reset();
    }

    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType,?> map) throws NotFoundException, ChecksumException, FormatException {
        int width = image.getWidth();
        int height = image.getHeight();
        // These are integer halves, so with a width of 101 halfWidth is 50, every crop is 50 wide,
        // and column 100 is never searched.
        int halfWidth = width / 2;
        int halfHeight = height / 2;

        try {
            // The top-left quarter needs no shift because its origin matches the full image's
            // origin.
            BinaryBitmap quadrant1 = image.crop(0, 0, halfWidth, halfHeight);
            return delegate.decode(quadrant1, map);
        } catch (NotFoundException nfe) {
            try {
                BinaryBitmap quadrant2 = image.crop(halfWidth, 0, halfWidth, halfHeight);
                Result firstResult = delegate.decode(quadrant2, map);
                shiftPoints(firstResult.getResultPoints(), halfWidth, 0);
                return firstResult;
            } catch (NotFoundException nfe2) {
                try {
                    BinaryBitmap quadrant3 = image.crop(0, halfHeight, halfWidth, halfHeight);
                    Result secondResult = delegate.decode(quadrant3, map);
                    shiftPoints(secondResult.getResultPoints(), 0, halfHeight);
                    return secondResult;
                } catch (NotFoundException nfe3) {
                    try {
                        BinaryBitmap quadrant4 = image.crop(halfWidth, halfHeight, halfWidth, halfHeight);
                        Result thirdResult = delegate.decode(quadrant4, map);
                        shiftPoints(thirdResult.getResultPoints(), halfWidth, halfHeight);
                        return thirdResult;
                    } catch (NotFoundException nfe4) {
                        // Last attempt: a quadrant-sized region centred in the image
                        int quarterWidth = halfWidth / 2;
                        // For a 100x80 image the centre crop starts at (25, 20) and spans 50x40.
                        int quarterHeight = halfHeight / 2;
                        BinaryBitmap centerRegion = image.crop(quarterWidth, quarterHeight, halfWidth, halfHeight);
                        // A NotFoundException here is not caught, so it leaves decode as the final
                        // outcome.
                        Result centerResult = delegate.decode(centerRegion, map);
                        shiftPoints(centerResult.getResultPoints(), quarterWidth, quarterHeight);
                        return centerResult;
                    }
                }
            }
        }
    }
}
