/*
 * Holds transaction parameters with defaults and serialises them as six TLV entries in a fixed
 * order: 9F02, 9F03, 9C, DF7C, DF71, DF72. getTlv writes them into a 1024-byte scratch buffer and
 * returns only the written prefix. The two amount strings are hex-decoded to form their values,
 * while each of the four int fields is sent as a single byte.
 */
package com.melvelia.ky.oaf.card;

import java.io.Serializable;

import app.emv.net.ByteUtils;

public class PbocQPBOCProcessAttribute implements Serializable {
    private String authAccount;
    private final String authTag = "9F02";
    private String authAccountOther;
    private final String authOtherTag = "9F03";
    private int tradeType;
    private final String tradeTypeTag = "9C";
    private int customTradeType;
    private final String customTradeTypeTag = "DF7C";
    private int pbocProcess;
    private final String pbocProcessTag = "DF71";
    private int compulsoryOnlineId;
    private final String compulsoryOnlineIdTag = "DF72";

    /**
     * Both default amounts are 12 hex digits, which decode to 6 bytes each; every default int fits
     * in one byte.
     */
    public PbocQPBOCProcessAttribute() {
        this.authAccount = "000000000001";
        this.authAccountOther = "000000000000";
        this.tradeType = 0;
        this.customTradeType = 1;
        this.pbocProcess = 1;
        this.compulsoryOnlineId = 1;
    }

    public String getAuthAccount() {
        return this.authAccount;
    }

    public String getAuthAccountOther() {
        return this.authAccountOther;
    }

    public int getCompulsoryOnlineId() {
        return this.compulsoryOnlineId;
    }

    public int getCustomTradeType() {
        return this.customTradeType;
    }

    public int getPbocProcess() {
        return this.pbocProcess;
    }

    public byte[] getTlv() {
        // Scratch space: the total must stay within 1024 bytes or arraycopy throws
        // IndexOutOfBoundsException, which only very long amount strings could cause.
        byte[] bArr = new byte[1024];
        byte[] hexToBytes = ByteUtils.hexToBytes("9F02");
        byte[] hexToBytes2 = ByteUtils.hexToBytes(this.authAccount);
        System.arraycopy(hexToBytes, 0, bArr, 0, hexToBytes.length);
        // From here on, length and i take turns as the write cursor: one points at an entry's
        // length byte, the other just past it.
        int length = 0 + hexToBytes.length;
        int i = length + 1;
        // The length sits in a single byte, so a decoded value over 255 bytes would wrap.
        bArr[length] = (byte) hexToBytes2.length;
        System.arraycopy(hexToBytes2, 0, bArr, i, hexToBytes2.length);
        i += hexToBytes2.length;
        hexToBytes = ByteUtils.hexToBytes("9F03");
        hexToBytes2 = ByteUtils.hexToBytes(this.authAccountOther);
        System.arraycopy(hexToBytes, 0, bArr, i, hexToBytes.length);
        i += hexToBytes.length;
        length = i + 1;
        bArr[i] = (byte) hexToBytes2.length;
        System.arraycopy(hexToBytes2, 0, bArr, length, hexToBytes2.length);
        i = length + hexToBytes2.length;
        hexToBytes = ByteUtils.hexToBytes("9C");
        System.arraycopy(hexToBytes, 0, bArr, i, hexToBytes.length);
        i += hexToBytes.length;
        length = i + 1;
        // Each int field always carries length 1 and keeps only its low 8 bits: a tradeType of 256
        // is sent as 0.
        bArr[i] = (byte) 1;
        i = length + 1;
        bArr[length] = (byte) this.tradeType;
        hexToBytes = ByteUtils.hexToBytes("DF7C");
        System.arraycopy(hexToBytes, 0, bArr, i, hexToBytes.length);
        i += hexToBytes.length;
        length = i + 1;
        bArr[i] = (byte) 1;
        i = length + 1;
        bArr[length] = (byte) this.customTradeType;
        hexToBytes = ByteUtils.hexToBytes("DF71");
        System.arraycopy(hexToBytes, 0, bArr, i, hexToBytes.length);
        i += hexToBytes.length;
        length = i + 1;
        bArr[i] = (byte) 1;
        i = length + 1;
        bArr[length] = (byte) this.pbocProcess;
        hexToBytes = ByteUtils.hexToBytes("DF72");
        System.arraycopy(hexToBytes, 0, bArr, i, hexToBytes.length);
        i += hexToBytes.length;
        length = i + 1;
        bArr[i] = (byte) 1;
        i = length + 1;
        bArr[length] = (byte) this.compulsoryOnlineId;
        // With the defaults, 9F02 and 9F03 take 2+1+6 = 9 bytes each, 9C takes 1+1+1 = 3, and
        // DF7C, DF71 and DF72 take 2+1+1 = 4 each, so 33 bytes are returned.
        byte[] bArr2 = new byte[i];
        System.arraycopy(bArr, 0, bArr2, 0, i);
        return bArr2;
    }

    public int getTradeType() {
        return this.tradeType;
    }

    public void setAuthAccount(String str) {
        this.authAccount = str;
    }

    public void setAuthAccountOther(String str) {
        this.authAccountOther = str;
    }

    public void setCompulsoryOnlineId(int i) {
        this.compulsoryOnlineId = i;
    }

    public void setCustomTradeType(int i) {
        this.customTradeType = i;
    }

    public void setPbocProcess(int i) {
        this.pbocProcess = i;
    }

    public void setTradeType(int i) {
        this.tradeType = i;
    }
}
