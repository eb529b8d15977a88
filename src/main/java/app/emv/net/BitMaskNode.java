/*
 * Path node that appends the low bitY bits of bitX to a BitArray when rendered.
 */
package app.emv.net;

import com.google.zxing.common.BitArray;

final class BitMaskNode extends PathNode {
    private final short bitX;
    private final short bitY;

    BitMaskNode(PathNode previous, int newtonianX, int newtonianY) {
        super(previous);
        this.bitX = (short)newtonianX;
        this.bitY = (short)newtonianY;
    }

    @Override
    void render(BitArray bitMatrix, byte[] data) {
        bitMatrix.appendBits(this.bitX, this.bitY);
    }

    @Override
    public String toString() {
        short bitX = this.bitX;
        short bitY = this.bitY;
        // Setting bit bitY keeps leading zeros in the binary string and substring(1) drops it
        // again: bitX 5 and bitY 4 give 10101, shown as <0101>.
        return "<" + Integer.toBinaryString(bitX & (1 << bitY) - 1 | 1 << bitY | 1 << this.bitY).substring(1) + ">";
    }
}
