/*
 * Builds an immutable chain of nodes, each linked back to its parent; EMPTY, whose parent is null,
 * serves as the root, and appendGroup or appendLeaf return a new child without changing the
 * receiver.
 */
package app.emv.net;

import com.google.zxing.common.BitArray;

abstract class PathNode {

    private final PathNode parent;

    final static PathNode EMPTY = new BitMaskNode(null, 0, 0);

    final PathNode getParent() {
        return parent;
    }

    PathNode(final PathNode parent) {
        this.parent = parent;
    }

    abstract void render(BitArray source, byte[] dest);

    final PathNode appendGroup(final int mask, final int bitLength) {
        return new GroupNode(this, mask, bitLength);
    }

    final PathNode appendLeaf(final int index, final int mask) {
        return new BitMaskNode(this, index, mask);
    }

}
