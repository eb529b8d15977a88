/*
 * Records whether a close-card reply passed CheckUtils.verify on its second array: result is 0 if
 * it did and 1 if not.
 */
package com.melvelia.ky.oaf.card;

import java.io.Serializable;

import app.emv.net.CheckUtils;

public class CloseCard implements Serializable {
    private int result = 0;

    public CloseCard(byte[] bArr, byte[] bArr2) {
        if (CheckUtils.verify(bArr2)) {
            this.result = 0;
        } else {
            this.result = 1;
        }
    }

    public int getResult() {
        return this.result;
    }
}
