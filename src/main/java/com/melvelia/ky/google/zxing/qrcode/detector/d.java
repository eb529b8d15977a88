package com.melvelia.ky.google.zxing.qrcode.detector;

import com.google.zxing.ResultPoint;

/**
 * A pattern center together with its estimated module size and the number of
 * estimates that have been combined into it.
 */
public final class d extends ResultPoint {

    /**
     * c holds the module size and d the number of merged estimates; the accessor names are
     * crossed, c() returns d and d() returns c.
     */
    private final float c;
    private final int d;

    d(float posX, float posY, float estimatedModuleSize) {
        this(posX, posY, estimatedModuleSize, 1);
    }

    /**
     * <p>Determines if this finder pattern "about equals" a finder pattern at the stated
     * position and size -- meaning, it is at nearly the same center with nearly the same size.</p>
     */
    boolean a(float moduleSize,float i,float j){
        // i is compared with y and j with x, the reverse of the constructor's argument order.
        if (Math.abs(i - getY()) <= moduleSize && Math.abs(j - getX()) <= moduleSize) {
            float moduleSizeDiff = Math.abs(moduleSize - c);
            // Sizes match when they differ by at most one pixel or by at most the stored size.
            return moduleSizeDiff <= 1.0f || moduleSizeDiff <= c;
        }
        return false;
    }

    /**
     * Combines this object's current estimate of a finder pattern position and module size
     * with a new estimate. It returns a new instance containing an average of the two.
     */
    d b(float i,float j,float newModuleSize){
        // Running mean weighted by count: count 2 at x 10 plus a new x of 13 gives (20 + 13) / 3 =
        // 11.
        int combinedCount = d +1;
        float combinedX = ( d * getX() + j)/(float)combinedCount;
        float combinedY = (d * getY() + i)/(float)combinedCount;
        float combinedModuleSize = (d * c + newModuleSize) / (float)combinedCount;
        return new d(combinedX,combinedY,combinedModuleSize,combinedCount);
    }

    /**
     * @return number of estimates combined into this one
     */
    int c() {
        return d;
    }

    /**
     * @return estimated module size
     */
    public float d() {
        return c;
    }

    private d(float posX, float posY, float estimatedModuleSize, int count) {
        super(posX, posY);
        this.c = estimatedModuleSize;
        this.d = count;
    }

}
