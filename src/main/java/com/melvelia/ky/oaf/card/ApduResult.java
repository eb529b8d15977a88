/*
 * Parses a reply frame laid out as a state byte, a two-byte length and then data, marking the
 * inherited status ERROR when the frame is too short.
 */
package com.melvelia.ky.oaf.card;

import com.melvelia.ky.oaf.device.Status;

import java.io.Serializable;

import app.emv.net.ByteUtils;

public class ApduResult extends Status implements Serializable {
    private byte[] respondData;
    private int state;

    public ApduResult() {
    }

    public byte[] getRespondData() {
        return this.respondData;
    }

    public int getState() {
        return this.state;
    }

    public void setRespondData(byte[] bArr) {
        this.respondData = bArr;
    }

    public void setState(int i) {
        this.state = i;
    }

    public ApduResult(byte[] bArr) {
        super(OK);
        // An empty array is an error; a null array throws NullPointerException at this check.
        if (bArr.length == 0) {
            setStatus(ERROR);
            return;
        }
        // The byte is sign-extended, so a first byte of 0xFF gives state -1.
        this.state = bArr[0];
        if (this.state == 3 && bArr.length == 1) {
            setStatus(ERROR);
            return;
        }
        if (bArr.length < 3) {
            setStatus(ERROR);
            return;
        }
        int twoBytesToInt = ByteUtils.twoBytesToInt(bArr[1], bArr[2]);
        // Copies no more bytes than are present and never a negative count: a 5-byte frame yields
        // at most 2 data bytes, whatever the length field says.
        int dataLength = Math.max(0, Math.min(twoBytesToInt, bArr.length - 3));
        this.respondData = new byte[dataLength];
        System.arraycopy(bArr, 3, this.respondData, 0, dataLength);
    }
}
