package app.emv.net;

import com.google.zxing.common.BitArray;

import java.util.Deque;
import java.util.LinkedList;

/**
 * <p>This class represents the encoding of a specific portion of a String.</p>
 *
 * <p>EncodeState instances can be chained together to represent encoding solutions for the entire String.</p>
 * <p>Immutable.</p>
 */
final class EncodeState {

    /**
     * The empty state.
     */
    static final EncodeState INITIAL = new EncodeState(PathNode.EMPTY, 0, 0, 0);

    /**
     * Immutable: each extend returns a new state that shares the parent node chain.
     */
    private final PathNode node;
    private final int bits;
    private final int bytes;
    private final int mode;

    /**
     * Parameters run mode, bytes, bits, unlike the field order; check callers when editing.
     */
    private EncodeState(final PathNode node, final int mode, final int bytes, final int bits) {
        this.node = node;
        this.mode = mode;
        this.bytes = bytes;
        this.bits = bits;
    }

    /**
     * The number of bytes of the specified state.
     *
     * @return The bytes.
     */
    int getBytes() {
        return bytes;
    }

    /**
     * The number of bits of the specified state.
     *
     * @return The bits.
     */
    int getBits() {
        return bits;
    }

    /**
     * The encoding mode of the specified state.
     *
     * @return The mode.
     */
    int getMode() {
        return mode;
    }

    /**
     * Returns the path node for the specified state.
     *
     * @return The node.
     */
    PathNode getNode() {
        return node;
    }

    @Override
    public String toString() {
        return String.format("%s bits=%d bytes=%d", ModeTables.MODE_NAMES[mode], bits, bytes);
    }

    /**
     * Extends a ENC state with a full mode encoding.
     *
     * @param mode  The new mode (prefix).
     * @param value The new value.
     * @return The resulting ENC state node.
     */
    EncodeState extendMode(final int mode, final int value) {
        int newBits = bits;
        PathNode newNode = node;

        if (mode != this.mode) {
            // We must use a mode shift
            final int delta = ModeTables.LATCH_TABLE[this.mode][mode];
            // An entry packs the bit count in the high 16 bits and the code in the low 16:
            // 0x0005001D is 5 bits of code 0x1D.
            final int size = delta >> 16;
            newNode = newNode.appendLeaf(delta & 0xFFFF, size);
            newBits += size;
        }

        // Values in mode 2 take 4 bits; every other mode takes 5.
        final int extensionSize = mode == 2 ? 4 : 5;
        newNode = newNode.appendLeaf(value, extensionSize);
        // A character ends any pending byte run, so bytes resets to 0.
        return new EncodeState(newNode, mode, 0, newBits + extensionSize);
    }

    EncodeState extendLength(final int idx, final int i) {
        final int extensionSize = mode == 2 ? 4 : 5;
        // Adds a shift code (4 or 5 bits) then a 5-bit value, keeping the current mode.
        PathNode newNode = node.appendLeaf(ModeTables.SHIFT_TABLE[mode][idx], extensionSize).appendLeaf(i, 5);
        return new EncodeState(newNode, mode, 0, bits + extensionSize + 5);
    }

    /**
     * Flushes pending bytes as one group starting at pos - bytes. With none pending it returns
     * this state unchanged.
     */
    EncodeState terminate(final int pos) {
        if (bytes == 0) {
            return this;
        }
        else {
            PathNode newNode = node.appendGroup(pos - bytes, bytes);
            return new EncodeState(newNode, mode, 0, bits);
        }
    }

    /**
     * Extends a ENC state with a byte mode encoding.
     *
     * @param i The length of the byte-encoding to add.
     * @return The new ENC state.
     */
    EncodeState extendByte(final int i) {
        int newMode = mode;
        int newBits = bits;

        PathNode newNode = node;

        // Modes 4 and 2 latch to mode 0 before byte data, and that latch's bits are charged.
        if ((newMode == 4) || (newMode == 2)) {
            // We must leave
            final int delta = ModeTables.LATCH_TABLE[mode][0];
            final int size = delta >> 16;
            newNode = newNode.appendLeaf(delta & 0xFFFF, size);
            newBits += size;
            newMode = 0;
        }

        int newBytes = bytes + 1;

        final int extensionSize;

        // The 1st and 32nd bytes of a run cost 18 bits, the 63rd costs 9, and the rest cost 8.
        if ((bytes == 0) || (bytes == 31)) {
            extensionSize = 18;
        }
        else {
            if (bytes == 62) {
                extensionSize = 9;
            }
            else {
                extensionSize = 8;
            }
        }

        EncodeState result = new EncodeState(newNode, newMode, 1 + bytes, newBits + extensionSize);

        // At 2078 bytes the run is closed at i + 1, so the next byte opens a new run.
        if (newBytes == 2078) {
            result = result.terminate(i + 1);
        }

        return result;
    }

    /**
     * Returns true of this state is better (will produce a shorter bit length)
     *
     * @param other The ENC state to be compared with.
     * @return True if this state is better.
     */
    boolean isBetterThan(final EncodeState other) {
        // Adds the latch bits needed to reach other's mode before comparing.
        int newModeBitCost = bits + (ModeTables.LATCH_TABLE[mode][other.mode] >> 16);

        // If we are in byte-mode and creating a new byte sequence
        if (other.bytes > 0) {
            // If we are not at maximum size

            if ((bytes == 0) || (bytes > other.bytes)) {
                // Pay the extra byte cost
                newModeBitCost += 10;
            }

        }
        // Ties count as better.
        return newModeBitCost <= other.bits;
    }

    BitArray encode(final byte[] input) {
        Deque<PathNode> nodeStack = new LinkedList<>();
        // Pending bytes are flushed at end of input so the last run gets rendered.
        PathNode node = this.terminate(input.length).node;

        // Parent links run newest to oldest; adding at the front makes rendering go oldest first.
        while (node != null) {
            nodeStack.addFirst(node);
            node = node.getParent();
        }

        // Write the code bits
        BitArray result = new BitArray();
        for (PathNode stackNode : nodeStack) {
            stackNode.render(result, input);
        }

        return result;
    }

}
