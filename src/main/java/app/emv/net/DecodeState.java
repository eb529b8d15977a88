/*
 * Mutable holder for one decode attempt: a ZXing BitMatrix with its version, mask, size and a
 * validity flag, each set and read through plain accessors.
 */
package app.emv.net;

import com.google.zxing.common.BitMatrix;

public final class DecodeState {

    private BitMatrix matrix;

    private int version;

    private int mask;

    private int size;

    /**
     * valid starts false, the ints start at 0 and matrix starts at null until a setter runs.
     */
    private boolean valid;


    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public int getSize() {
        return size;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    public boolean isValid() {
        return valid;
    }

    public int getMask() {
        return mask;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public BitMatrix getMatrix() {
        return matrix;
    }

    public void setMask(int mask) {
        this.mask = mask;
    }
    public void setMatrix(BitMatrix matrix) {
        this.matrix = matrix;
    }
}
