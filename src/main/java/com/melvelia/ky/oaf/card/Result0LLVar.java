/*
 * Stores a private copy of the given bytes; null or empty input becomes an empty array, so getVar
 * never returns null.
 */
package com.melvelia.ky.oaf.card;

import java.io.Serializable;

public class Result0LLVar implements Serializable {
    private byte[] var;

    public Result0LLVar(byte[] bArr) {
        if (bArr == null || bArr.length == 0) {
            this.var = new byte[0];
            return;
        }
        this.var = new byte[bArr.length];
        System.arraycopy(bArr, 0, this.var, 0, bArr.length);
    }

    /**
     * Returns the stored array itself, so callers share it.
     */
    public byte[] getVar() {
        return this.var;
    }
}
