/*
 * A path node for an Aztec binary-shift run. render writes the B/S codes, the length fields and
 * the raw bytes of text from start to start + count into dest.
 */
package app.emv.net;

import com.google.zxing.common.BitArray;

/**
 * Aztec 字节模式（Binary Shift）一段：从 start 起的 count 个字节原样写出。
 */
final class GroupNode extends PathNode {

    /**
     * Aztec 的 B/S 码
     */
    private static final int BINARY_SHIFT = 31;

    private final int start;
    private final int count;

    GroupNode(PathNode parent, int start, int count) {
        super(parent);
        this.start = start;
        this.count = count;
    }

    /**
     * Up to 62 bytes go out as at most two shifts of up to 31 bytes, each with a 5-bit length.
     * Longer runs take one shift whose length is 5 zero bits and 11 bits of count - 31. This is
     * the cost EncodeState.extendByte counts: 18 bits for the 1st and 32nd byte, 9 for the 63rd.
     */
    @Override
    void render(BitArray dest, byte[] text) {
        for (int i = 0; i < count; i++) {
            // For count 40: a shift with length 31 before byte 0, then a shift with length 9
            // before byte 31, giving 2×10 + 320 = 340 bits. For count 70: one shift followed by 16
            // bits holding 39.
            if (i == 0 || (i == 31 && count <= 62)) {
                dest.appendBits(BINARY_SHIFT, 5);
                if (count > 62) {
                    dest.appendBits(count - 31, 16);
                } else {
                    dest.appendBits(i == 0 ? Math.min(count, 31) : count - 31, 5);
                }
            }
            // Masking with 0xFF writes negative bytes as values from 128 to 255 rather than
            // sign-extending them.
            dest.appendBits(text[start + i] & 0xFF, 8);
        }
    }
}
