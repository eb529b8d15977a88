/*
 * Takes status and data from a reply frame (status byte, two-byte length, data), but only when
 * CheckUtils.verify accepts the second array.
 */
package com.melvelia.ky.oaf.card;

import app.emv.net.ByteUtils;
import app.emv.net.CheckUtils;

public class CardResponse {
    private byte[] data;
    private int status;

    public CardResponse(byte[] bArr, byte[] bArr2) {
        if (bArr2 != null) {
            // If the second array is null or fails verification, or the first is null or under
            // three bytes long, status stays 0 and data stays null.
            if (CheckUtils.verify(bArr2) && bArr != null && bArr.length >= 3) {
                this.status = bArr[0];
                int twoBytesToInt = ByteUtils.twoBytesToInt(bArr[1], bArr[2]);
                // Clamped to the bytes actually present, as in ApduResult.
                int dataLength = Math.max(0, Math.min(twoBytesToInt, bArr.length - 3));
                this.data = new byte[dataLength];
                System.arraycopy(bArr, 3, this.data, 0, dataLength);
            }
        }
    }

    public void setStatus(int i) {
        this.status = i;
    }

    public int getStatus() {
        return this.status;
    }

    public byte[] getData() {
        return this.data;
    }

    public void setData(byte[] bArr) {
        this.data = bArr;
    }
}
