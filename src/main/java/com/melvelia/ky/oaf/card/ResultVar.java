/*
 * Keeps a copy of the given bytes. Null input, empty input or a failed copy all become an empty
 * array, so getVar never returns null.
 */
package com.melvelia.ky.oaf.card;

import java.io.Serializable;

public class ResultVar implements Serializable {
    private byte[] var;

    public ResultVar(byte[] bArr) {
        if (bArr == null || bArr.length == 0) {
            this.var = new byte[0];
            return;
        }
        try {
            this.var = new byte[bArr.length];
            System.arraycopy(bArr, 0, this.var, 0, bArr.length);
        } catch (Exception e) {
            this.var = new byte[0];
        }
    }

    /**
     * Returns the stored array itself rather than a copy.
     */
    public byte[] getVar() {
        return this.var;
    }
}
