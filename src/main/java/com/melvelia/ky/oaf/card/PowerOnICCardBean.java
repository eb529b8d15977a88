/*
 * Parses a power-on reply into a state, an ATR hex string and a card type. Fields keep their
 * defaults ("" and 0) when the reply is too short or its length does not fit.
 */
package com.melvelia.ky.oaf.card;

import java.io.Serializable;

import app.emv.net.ByteUtils;

public class PowerOnICCardBean implements Serializable {
    private String atrData;
    private int icCardType;
    private int state;

    public PowerOnICCardBean() {
        this.atrData = "";
    }

    public PowerOnICCardBean(byte[] bArr) {
        this.atrData = "";
        parseResponse(bArr);
    }

    private void parseResponse(byte[] bArr) {
        // A null array, or one under three bytes, leaves every field at its default.
        if (bArr == null || bArr.length < 3) {
            return;
        }
        this.state = bArr[0];
        // State 0 means the frame carries an ATR: its length comes from byte 1, the ATR from byte
        // 2, and the card type follows right after it.
        if (bArr[0] == (byte) 0) {
            int lengthOf = ByteUtils.lengthOf((byte) 0, bArr[1]);
            // For example, an ATR length of 4 puts the ATR in bytes 2 to 5 and the type at byte 6,
            // so at least 7 bytes are needed. State is already set even when this check fails.
            if (lengthOf < 0 || bArr.length < lengthOf + 3) {
                return;
            }
            byte[] bArr2 = new byte[lengthOf];
            System.arraycopy(bArr, 2, bArr2, 0, lengthOf);
            this.atrData = ByteUtils.toHexString(bArr2);
            this.icCardType = bArr[lengthOf + 2];
            return;
        }
        // Any other state takes the card type straight from byte 2.
        this.icCardType = bArr[2];
    }

    public String getAtrData() {
        return this.atrData;
    }

    public int getIcCardType() {
        return this.icCardType;
    }

    public int getState() {
        return this.state;
    }

    public void setAtrData(String str) {
        this.atrData = str;
    }

    public void setIcCardType(int i) {
        this.icCardType = i;
    }

    public void setState(int i) {
        this.state = i;
    }
}
