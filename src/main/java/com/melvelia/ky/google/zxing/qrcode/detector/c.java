package com.melvelia.ky.google.zxing.qrcode.detector;

import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.common.GridSampler;
import com.google.zxing.common.PerspectiveTransform;
import com.google.zxing.common.detector.MathUtils;
import com.google.zxing.qrcode.decoder.Version;
import com.google.zxing.qrcode.detector.AlignmentPattern;
import com.google.zxing.qrcode.detector.FinderPatternFinder;
import com.google.zxing.qrcode.detector.FinderPatternInfo;
import com.google.zxing.qrcode.detector.PatternFinderAccess;

import java.util.Map;

/**
 * Encapsulates logic that can detect a QR Code in an image, even if the QR Code
 * is rotated or skewed, or partially obscured.
 */
public class c {

    /**
     * Image searched by every detection step; it is set once and never replaced.
     */
    private final BitMatrix a;
    private ResultPointCallback b;

    public c(BitMatrix image) {
        this.a = image;
    }

    public DetectorResult a() throws NotFoundException, FormatException {
        return a((Map<DecodeHintType, ?>) null);
    }

    /**
     * Detects a QR Code in an image.
     *
     * @return {@link DetectorResult} encapsulating results of detecting a QR Code
     * @throws NotFoundException  if QR Code cannot be found
     * @throws FormatException    if a QR Code cannot be decoded
     */
    public final DetectorResult a(Map<DecodeHintType,?> hints) throws NotFoundException, FormatException {
        // Null hints clear any callback left from an earlier call; the field is read again when
        // the alignment finder is built.
        b = hints == null ? null : (ResultPointCallback) hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);

        FinderPatternFinder finder = new FinderPatternFinder(a, b);
        FinderPatternInfo info = PatternFinderAccess.find(finder, hints);

        return a(info);
    }

    protected final BitMatrix b() {
    return a;
  }

  protected final ResultPointCallback c() {
    return b;
  }

  /**
   * Measures the black-white-black run through a finder pattern both ways from its center, so the
   * sum spans the whole pattern, about 7 modules.
   */
  private float b(int startX,int startY,int endX,int endY){
        float moduleSizeEst1 = a(startX,startY,endX,endY);
        // Now count other way -- don't run off image though of course
        int dx = endX - startX;
        int openEndX = startX - dx;
        int openEndY = 0;
        float scale;
        // The mirrored end point may fall outside the image, so it is pulled back to the edge and
        // scale keeps the fraction that fits. E.g. startX 10 and endX 50 give openEndX -30, scale
        // 10/40 = 0.25, then openEndX 0.
        if(openEndX < 0){
            scale = (float)startX / (float)(startX - openEndX);
            openEndX = 0;
        } else if (openEndX >= a.getWidth()){
            scale = (float)(a.getWidth() - 1 - startX) / (float)(openEndX - startX);
            openEndX = a.getWidth() - 1;
        } else {
            scale = 1.0f;
        }
        float startYf = startY;
        // The y end is mirrored with the same scale so the shortened ray keeps its direction.
        int rawOpenEndY = (int)(startYf - (endY - startY) * scale);
        float scaleY;
        if(rawOpenEndY < 0){
            // openEndY stays 0 here from its initial value.
            scaleY = startYf / (startY - rawOpenEndY);
        } else if (rawOpenEndY >= a.getHeight()){
            scaleY = (float)(a.getHeight() - 1 - startY) / (float)(rawOpenEndY - startY);
            openEndY = a.getHeight() - 1;
        } else {
            openEndY = rawOpenEndY;
            scaleY = 1.0f;
        }
        // The x end is shrunk by the y scale too, so clipping on either axis keeps the slope.
        openEndX = (int)(startX + (openEndX - startX) * scaleY);
        float moduleSizeEst2 = a(startX,startY,openEndX,openEndY);
        // Middle pixel is double-counted this way; subtract 1
        return moduleSizeEst1 + moduleSizeEst2 - 1.0f;
    }

    /**
     * @param info finder pattern info
     * @return {@link DetectorResult} encapsulating results of detecting a QR Code
     * @throws NotFoundException if no QR Code can be found
     */
    protected final DetectorResult a(FinderPatternInfo info)
            throws NotFoundException, FormatException {

        ResultPoint topLeft = info.getTopLeft();
        ResultPoint topRight = info.getTopRight();
        ResultPoint bottomLeft = info.getBottomLeft();

        // A module narrower than one pixel cannot be sampled, so detection stops here.
        float moduleSize = a(topLeft, topRight, bottomLeft);
        if (moduleSize < 1.0f) {
            throw NotFoundException.getNotFoundInstance();
        }
        int dimension = a(topLeft, topRight, bottomLeft, moduleSize);
        Version provisionalVersion = Version.getProvisionalVersionForDimension(dimension);
        // Each finder center lies 3.5 modules in from its edge, so the centers are dimension minus
        // 7 modules apart; 25 gives 18.
        int modulesBetweenFPCenters = provisionalVersion.getDimensionForVersion() - 7;

        AlignmentPattern alignmentPattern = null;
        // Versions with no alignment pattern centers skip the search and use only the three finder
        // patterns.
        if (provisionalVersion.getAlignmentPatternCenters().length > 0) {
            // Guess where a "bottom right" finder pattern would have been
            float bottomRightX = topRight.getX() - topLeft.getX() + bottomLeft.getX();
            float bottomRightY = topRight.getY() - topLeft.getY() + bottomLeft.getY();

            // Estimate that alignment pattern is closer by 3 modules
            // from "bottom right" to known top left location
            float correctionToTopLeft = 1.0f - 3.0f / modulesBetweenFPCenters;
            // With 18 modules between centers the factor is 1 - 3/18, about 0.83 of the way from
            // top-left to the guessed corner.
            int estAlignmentX = (int) (topLeft.getX() + correctionToTopLeft * (bottomRightX - topLeft.getX()));
            int estAlignmentY = (int) (topLeft.getY() + correctionToTopLeft * (bottomRightY - topLeft.getY()));

            // Kind of arbitrary -- expand search radius before giving up
            for (int i = 4; i <= 16; i <<= 1) {
                try {
                    // Each miss is swallowed and the radius doubles from 4 to 8 to 16 module
                    // sizes; if all three fail, alignmentPattern stays null.
                    alignmentPattern = a(moduleSize, estAlignmentX, estAlignmentY, (float) i);
                    break;
                } catch (NotFoundException re) {
                    // try next round
                }
            }
            // If we didn't find alignment pattern... well try anyway without it
        }

        PerspectiveTransform transform =
                a(topLeft, topRight, bottomLeft, alignmentPattern, dimension);

        BitMatrix bits = a(this.a, transform, dimension);

        ResultPoint[] points;
        // Points are ordered bottom-left, top-left, top-right, then the alignment pattern only
        // when it was found.
        if (alignmentPattern == null) {
            points = new ResultPoint[] { bottomLeft, topLeft, topRight };
        } else {
            points = new ResultPoint[] { bottomLeft, topLeft, topRight, alignmentPattern };
        }
        return new DetectorResult(bits, points);
    }

    private static PerspectiveTransform a(ResultPoint topLeft,
                                          ResultPoint topRight,
                                          ResultPoint bottomLeft,
                                          ResultPoint alignmentPattern,
                                          int dimension) {
        // The dimension was already checked when it was computed
        float dimMinusThree = (float) dimension - 3.5f;
        // dimMinusThree holds dimension - 3.5, the grid coordinate of a far finder center;
        // dimension 21 gives 17.5.
        float bottomRightX;
        float bottomRightY;
        float sourceBottomRightX;
        float sourceBottomRightY;
        if (alignmentPattern != null) {
            bottomRightX = alignmentPattern.getX();
            bottomRightY = alignmentPattern.getY();
            // The alignment pattern center lies 3 modules further in than a finder center would,
            // e.g. 14.5 for dimension 21.
            sourceBottomRightX = sourceBottomRightY = dimMinusThree - 3.0f;
        } else {
            // Don't have an alignment pattern, just make up the bottom-right point
            bottomRightX = (topRight.getX() - topLeft.getX()) + bottomLeft.getX();
            bottomRightY = (topRight.getY() - topLeft.getY()) + bottomLeft.getY();
            sourceBottomRightX = sourceBottomRightY = dimMinusThree;
        }

        // Source corners are in modules and destinations in pixels; both lists run top-left,
        // top-right, bottom-right, bottom-left and must stay in step.
        return PerspectiveTransform.quadrilateralToQuadrilateral(
                3.5f,
                3.5f,
                dimMinusThree,
                3.5f,
                sourceBottomRightX,
                sourceBottomRightY,
                3.5f,
                dimMinusThree,
                topLeft.getX(),
                topLeft.getY(),
                topRight.getX(),
                topRight.getY(),
                bottomRightX,
                bottomRightY,
                bottomLeft.getX(),
                bottomLeft.getY());
    }

    private static BitMatrix a(BitMatrix image,
                               PerspectiveTransform transform,
                               int dimension) throws NotFoundException {

        GridSampler sampler = GridSampler.getInstance();
        return sampler.sampleGrid(image, dimension, dimension, transform);
    }

    /**
     * <p>Computes the dimension (number of modules on a side) of the QR Code based on the position
     * of the finder patterns and estimated module size.</p>
     */
    private static int a(ResultPoint topLeft,
                         ResultPoint topRight,
                         ResultPoint bottomLeft,
                         float moduleSize) throws NotFoundException {
        int tltrCentersDimension = MathUtils.round(ResultPoint.distance(topLeft, topRight) / moduleSize);
        int tlblCentersDimension = MathUtils.round(ResultPoint.distance(topLeft, bottomLeft) / moduleSize);
        // Averages the two center spacings and adds 3.5 modules beyond each outer center; spacings
        // 14 and 15 give 14 + 7 = 21.
        int dimension = ((tltrCentersDimension + tlblCentersDimension) / 2) + 7;
        // Snap to a dimension that is 1 modulo 4
        switch (dimension & 0x03) {
            case 0:
                dimension++;
                break;
            case 2:
                dimension--;
                break;
            case 3:
                // Valid sizes are 1 modulo 4. Remainder 3 lies two away from both neighbouring
                // valid sizes, so no guess is made; remainders 0 and 2 move by one.
                throw NotFoundException.getNotFoundInstance();
        }
        return dimension;
    }

    /**
     * <p>Computes an average estimated module size based on estimated derived from the positions
     * of the three finder patterns.</p>
     *
     * @param topLeft detected top-left finder pattern center
     * @param topRight detected top-right finder pattern center
     * @param bottomLeft detected bottom-left finder pattern center
     * @return estimated module size
     */
    protected final float a(ResultPoint topLeft,
                            ResultPoint topRight,
                            ResultPoint bottomLeft) {
        // Take the average
        return (a(topLeft, topRight) +
                a(topLeft, bottomLeft)) / 2.0f;
    }

    /**
     * <p>Estimates module size based on two finder patterns -- it uses
     * {@link #b(int, int, int, int)} to figure the
     * width of each, measuring along the axis between their centers.</p>
     */
    private float a(ResultPoint from, ResultPoint to) {

        // Each call spans one finder pattern, 7 modules wide, so one result is divided by 7 and
        // the sum of two by 14. A NaN direction is dropped; if both are NaN the result is NaN.
        float result1 = b((int) from.getX(),(int) from.getY(),(int) to.getX(),(int) to.getY());
        float result2 = b((int) to.getX(),(int) to.getY(),(int) from.getX(),(int) from.getY());
        if(Float.isNaN(result1)) {
            return result2 / 7.0f;
        }
        if(Float.isNaN(result2)){
            return result1 / 7.0f;
        }
        return (result1 + result2) / 14.0f;
    }

    /**
     * <p>This method traces a line from a point in the image, in the direction towards another point.
     * It begins in a black region, and keeps going until it finds white, then black, then white again.
     * It reports the distance from the start to this point.</p>
     *
     * <p>This is used when figuring out how wide a finder pattern is, when the finder pattern
     * may be skewed or rotated.</p>
     */
    private float a(int fromX, int fromY, int toX, int toY) {
        // Mild variant of Bresenham's algorithm
        boolean steep = Math.abs(toY - fromY) > Math.abs(toX - fromX);
        int x, y, xLimit, yLimit, xstep, ystep;
        // Steep lines swap x and y so the loop always steps one pixel at a time along the longer
        // axis.
        if (steep) {
            x = fromY;
            y = fromX;
            xLimit = toY;
            yLimit = toX;
            xstep = toY > fromY ? 1 : -1;
            ystep = toX > fromX ? 1 : -1;
        } else {
            x = fromX;
            y = fromY;
            xLimit = toX;
            yLimit = toY;
            xstep = toX > fromX ? 1 : -1;
            ystep = toY > fromY ? 1 : -1;
        }
        int xDiff = Math.abs(xLimit - x);
        int yDiff = Math.abs(yLimit - y);

        // Starting the error at minus half the long span moves the short axis at the midpoints.
        int error = -xDiff / 2;
        // In black pixels, looking for white, first or second time
        int state = 0;
        int xEnd = xLimit + xstep;
        int currentY = y;

        for (int currentX = x; currentX != xEnd; currentX += xstep) {
            int realX = steep ? currentY : currentX;
            int realY = steep ? currentX : currentY;

            // Does the current pixel mean we have moved white to black or vice versa?
            if ((state == 1) == a.get(realX, realY)) {
                if (state == 2) { // Found white, black, white
                    return MathUtils.distance(currentX, currentY, x, y);
                }
                state++;
            }

            error += yDiff;
            if (error > 0) {
                if (currentY == yLimit) {
                    break;
                }
                currentY += ystep;
                error -= xDiff;
            }
        }

        // Found black-white-black; give the benefit of the doubt that the next pixel outside the image
        // is "white" so this last point is the end of the run
        if (state == 2) {
            // xEnd is one step past the end point, so the run includes the assumed white pixel
            // beyond it.
            return MathUtils.distance(xEnd, yLimit, x, y);
        }
        // NaN means no full white, black, white sequence was seen before the line ended.
        return Float.NaN;
    }

    /**
     * Attempts to locate an alignment pattern in a limited region of the image, which is
     * guessed to contain it. This method uses {@link AlignmentPatternFinder}.
     *
     * @param overallEstModuleSize estimated module size so far
     * @param estAlignmentX x coordinate of center of area probably containing alignment pattern
     * @param estAlignmentY y coordinate of above
     * @param allowanceFactor number of pixels in all directions to search from the center
     * @return {@link AlignmentPattern} if found
     * @throws NotFoundException if the search region is too small or no pattern is found in it
     */
    protected final AlignmentPattern a(float overallEstModuleSize,
                                       int estAlignmentX,
                                       int estAlignmentY,
                                       float allowanceFactor) throws NotFoundException {
        // Look for an alignment pattern (3 modules in size) around where it
        // should be
        int allowance = (int) (allowanceFactor * overallEstModuleSize);
        // The search box reaches allowanceFactor module sizes each way, clipped to the image;
        // module size 4 and factor 8 give 32 pixels each way.
        int alignmentAreaLeftX = Math.max(0, estAlignmentX - allowance);
        int alignmentAreaRightX = Math.min(a.getWidth() - 1, estAlignmentX + allowance);
        // A box narrower than 3 modules cannot hold an alignment pattern, so this attempt fails
        // and the caller's loop tries a wider radius.
        if (alignmentAreaRightX - alignmentAreaLeftX < overallEstModuleSize * 3) {
            throw NotFoundException.getNotFoundInstance();
        }

        int alignmentAreaTopY = Math.max(0, estAlignmentY - allowance);
        int alignmentAreaBottomY = Math.min(a.getHeight() - 1, estAlignmentY + allowance);
        if (alignmentAreaBottomY - alignmentAreaTopY < overallEstModuleSize * 3) {
            throw NotFoundException.getNotFoundInstance();
        }

        // The callback is passed on so alignment candidates are reported through it as well.
        return PatternFinderAccess.findAlignment(
                        a,
                        alignmentAreaLeftX,
                        alignmentAreaTopY,
                        alignmentAreaRightX - alignmentAreaLeftX,
                        alignmentAreaBottomY - alignmentAreaTopY,
                        overallEstModuleSize,
                        b);
    }

}
