/*
 * Collects transaction parameters and turns them into TLV bytes for starting a card transaction.
 * buildTlv always writes tag 9C, and writes 9F02, 9A and 9F21 only when their strings are set;
 * getTlv returns just that block. getTlvV2 appends callback mode and timeout, sequence number,
 * date, time, merchant name, merchant id and terminal id, builds each with TlvUtils.build and
 * joins everything with ByteUtils.mergeTlv. transDate must be set to six or more characters before
 * calling it. setAuthAmount and setSenNO normalise their input before storing it.
 */
package com.melvelia.ky.oaf.card;

import android.text.TextUtils;

import java.io.Serializable;

import app.emv.net.ByteUtils;
import app.emv.net.TlvUtils;

public class StartPbocOptionAttribute implements Serializable {
    private static final String TAG = StartPbocOptionAttribute.class.getSimpleName();
    private String authAmount;
    private final String authTag = "9F02";
    private String authAmountOther;
    private final String authOtherTag = "9F03";
    private int tradeType;
    private final String tradeTypeTag = "9C";
    private int customTradeType;
    private final String customTradeTypeTag = "DF7C";
    private int pbocProcess;
    private final String pbocProcessTag = "DF71";
    private int compulsoryOnlineId;
    private final String compulsoryOnlineIdTag = "DF72";
    private int callBackMode;
    private final String callBackModeTag = "BF71";
    private int callBackTimeout;
    private final String callBackTimeoutTag = "BF72";
    private String senNO;
    private final String SEQNOTAG = "9F41";
    private String transDate;
    private final String TRANSDATETAG = "9A";
    private String transTime;
    private final String TRANSTIMETAG = "9F21";
    private String merName;
    private final String MERNAMETAG = "9F4E";
    private String merID;
    private final String MERIDTAG = "9F16";
    private String termID;
    private final String TERMIDTAG = "9F1C";
    private byte[] TEK2_TEXT;
    private int cardType;

    public StartPbocOptionAttribute() {
        this.tradeType = 0;
        this.customTradeType = 1;
        this.pbocProcess = 1;
        this.compulsoryOnlineId = 1;
        this.callBackMode = 0;
        this.callBackTimeout = 10;
    }

    /**
     * Writes entries into bArr from offset i and returns the offset just past the last byte, which
     * is the used length when i is 0. Each entry is the tag bytes, one length byte, then the
     * value.
     */
    private int buildTlv(byte[] bArr, int i) {
        // formatAuthAmount has already padded authAmount to 12 digits, so it normally encodes as
        // 9F02, length 6, then 6 value bytes.
        if (!TextUtils.isEmpty(this.authAmount)) {
            byte[] hexToBytes = ByteUtils.hexToBytes("9F02");
            byte[] hexToBytes2 = ByteUtils.hexToBytes(this.authAmount);
            System.arraycopy(hexToBytes, 0, bArr, i, hexToBytes.length);
            i += hexToBytes.length;
            int i2 = i + 1;
            bArr[i] = (byte) hexToBytes2.length;
            System.arraycopy(hexToBytes2, 0, bArr, i2, hexToBytes2.length);
            i = hexToBytes2.length + i2;
        }
        // 9C is always written, with length 1 and the low byte of tradeType.
        byte[] hexToBytes3 = ByteUtils.hexToBytes("9C");
        System.arraycopy(hexToBytes3, 0, bArr, i, hexToBytes3.length);
        i += hexToBytes3.length;
        int i3 = i + 1;
        bArr[i] = (byte) 1;
        i = i3 + 1;
        bArr[i3] = (byte) this.tradeType;
        // Date and time are hex-decoded as given, and each length byte follows the decoded size.
        if (!TextUtils.isEmpty(this.transDate)) {
            hexToBytes3 = ByteUtils.hexToBytes("9A");
            System.arraycopy(hexToBytes3, 0, bArr, i, hexToBytes3.length);
            i += hexToBytes3.length;
            int i4 = i + 1;
            byte[] hexToBytes4 = ByteUtils.hexToBytes(this.transDate);
            bArr[i] = (byte) hexToBytes4.length;
            System.arraycopy(hexToBytes4, 0, bArr, i4, hexToBytes4.length);
            i = hexToBytes4.length + i4;
        }
        if (!TextUtils.isEmpty(this.transTime)) {
            hexToBytes3 = ByteUtils.hexToBytes("9F21");
            System.arraycopy(hexToBytes3, 0, bArr, i, hexToBytes3.length);
            i += hexToBytes3.length;
            i3 = i + 1;
            byte[] hexToBytes5 = ByteUtils.hexToBytes(this.transTime);
            bArr[i] = (byte) hexToBytes5.length;
            System.arraycopy(hexToBytes5, 0, bArr, i3, hexToBytes5.length);
            i = hexToBytes5.length + i3;
        }
        // When no strings are set, the output is just the 3-byte 9C entry.
        return i;
    }

    public String getAuthAmount() {
        return this.authAmount;
    }

    public String getAuthAmoutOther() {
        return this.authAmountOther;
    }

    public int getCallBackMode() {
        return this.callBackMode;
    }

    public int getCallBackTimeout() {
        return this.callBackTimeout;
    }

    public int getCardType() {
        return this.cardType;
    }

    public int getCompulsoryOnlineId() {
        return this.compulsoryOnlineId;
    }

    public int getCustomTradeType() {
        return this.customTradeType;
    }

    public String getMerID() {
        return this.merID;
    }

    public String getMerName() {
        return this.merName;
    }

    public int getPbocProcess() {
        return this.pbocProcess;
    }

    public String getSenNO() {
        return this.senNO;
    }

    public byte[] getTEK2_TEXT() {
        return this.TEK2_TEXT;
    }

    public String getTermID() {
        return this.termID;
    }

    /**
     * Holds only the buildTlv block; callback, sequence number and merchant fields are sent only
     * by getTlvV2.
     */
    public byte[] getTlv() {
        byte[] bArr = new byte[1024];
        int buildTlv = buildTlv(bArr, 0);
        byte[] bArr2 = new byte[buildTlv];
        System.arraycopy(bArr, 0, bArr2, 0, buildTlv);
        return bArr2;
    }

    public byte[] getTlvV2() {
        byte[] bArr = new byte[1024];
        int buildTlv = buildTlv(bArr, 0);
        byte[] bArr2 = new byte[buildTlv];
        System.arraycopy(bArr, 0, bArr2, 0, buildTlv);
        // Nine parts: the buildTlv block first, then eight entries in a fixed order.
        byte[][] bArr3 = new byte[9][];
        bArr3[0] = bArr2;
        // Callback mode is sent as one byte holding its low 8 bits.
        byte[] callBackModeTlv = TlvUtils.build("BF71", new byte[]{(byte) this.callBackMode});
        System.out.println("_BF71:" + ByteUtils.toDebugString(callBackModeTlv));
        bArr3[1] = callBackModeTlv;
        // The timeout is narrowed to a short first, so values above 32767 wrap.
        byte[] callBackTimeoutTlv = TlvUtils.build("BF72", ByteUtils.shortToBytes((short) this.callBackTimeout));
        System.out.println("_BF72:" + ByteUtils.toDebugString(callBackTimeoutTlv));
        bArr3[2] = callBackTimeoutTlv;
        // senNO stays null until setSenNO receives non-blank text.
        byte[] senNoTlv = TlvUtils.build("9F41", ByteUtils.hexToBytes(this.senNO));
        System.out.println("_9F41:" + ByteUtils.toDebugString(senNoTlv));
        bArr3[3] = senNoTlv;
        String transDate = this.transDate;
        // Keeps the last six characters, so "12345678" becomes "345678". A null or shorter
        // transDate makes this line throw.
        String tmpDate = transDate.substring(transDate.length() - 6, this.transDate.length());
        System.out.println("tmpDate:" + tmpDate);
        byte[] transDateTlv = TlvUtils.build("9A", ByteUtils.hexToBytes(tmpDate));
        System.out.println("_9A:" + ByteUtils.toDebugString(transDateTlv));
        bArr3[4] = transDateTlv;
        byte[] transTimeTlv = TlvUtils.build("9F21", ByteUtils.hexToBytes(this.transTime));
        System.out.println("_9F21:" + ByteUtils.toDebugString(transTimeTlv));
        bArr3[5] = transTimeTlv;
        // The merchant and terminal strings go through stringToBytes rather than hex decoding.
        byte[] merNameTlv = TlvUtils.build("9F4E", ByteUtils.stringToBytes(this.merName));
        System.out.println("_9F4E:" + ByteUtils.toDebugString(merNameTlv));
        bArr3[6] = merNameTlv;
        byte[] merIdTlv = TlvUtils.build("9F16", ByteUtils.stringToBytes(this.merID));
        System.out.println("_9F16:" + ByteUtils.toDebugString(merIdTlv));
        bArr3[7] = merIdTlv;
        byte[] termIdTlv = TlvUtils.build("9F1C", ByteUtils.stringToBytes(this.termID));
        System.out.println("_9F1C:" + ByteUtils.toDebugString(termIdTlv));
        bArr3[8] = termIdTlv;
        // The System.out lines only print each part; they do not affect the result.
        byte[] merged = ByteUtils.mergeTlv(bArr3);
        System.out.println("mergeTlv:" + ByteUtils.toDebugString(merged));
        return merged;
    }

    public int getTradeType() {
        return this.tradeType;
    }

    public String getTransDate() {
        return this.transDate;
    }

    public String getTransTime() {
        return this.transTime;
    }

    /**
     * Stores the normalised form produced by formatAuthAmount.
     */
    public void setAuthAmount(String str) {
        this.authAmount = formatAuthAmount(str);
    }

    public void setAuthAmountOther(String str) {
        this.authAmountOther = str;
    }

    public void setCallBackMode(int i) {
        this.callBackMode = i;
    }

    public void setCallBackTimeout(int i) {
        this.callBackTimeout = i;
    }

    public void setCompulsoryOnlineId(int i) {
        this.compulsoryOnlineId = i;
    }

    public void setCustomTradeType(int i) {
        this.customTradeType = i;
    }

    public void setMerID(String str) {
        this.merID = str;
    }

    public void setMerName(String str) {
        this.merName = str;
    }

    public void setPbocProcess(int i) {
        this.pbocProcess = i;
    }

    public void setSenNO(String str) {
        // Null input throws NullPointerException at trim(); blank input leaves senNO unchanged.
        str = str.trim();
        if (!TextUtils.isEmpty(str)) {
            // Left-pads to eight characters: "123" gets 5 zeros and becomes "00000123".
            if (str.length() < 8) {
                this.senNO = "00000000";
                this.senNO = this.senNO.substring(0, 8 - str.length()) + str;
                return;
            }
            // Eight or more characters keep only the first eight: "123456789" becomes "12345678".
            this.senNO = str.substring(0, 8);
        }
    }

    public void setTEK2_TEXT(byte[] bArr) {
        this.TEK2_TEXT = bArr;
    }

    public void setTermID(String str) {
        this.termID = str;
    }

    public void setTradeType(int i) {
        this.tradeType = i;
    }

    public void setTransDate(String str) {
        this.transDate = str;
    }

    public void setTransTime(String str) {
        this.transTime = str;
    }

    public void setcardType(int i) {
        this.cardType = i;
    }

    /**
     * Drops the dot and left-pads with zeros to 12 digits: "12.50" becomes "000000001250". Digits
     * after the dot are right-padded with zeros to two, so "12.5" becomes "000000001250". Strings of 12 or more
     * digits pass through unchanged.
     */
    private String formatAuthAmount(String str) {
        int i = 0;
        // A null amount throws NullPointerException here.
        if (str.contains(".")) {
            // Only the first two pieces are used, so "1.2.3" gives "120", while "12." splits into
            // one piece and gives "1200".
            String[] split = str.split("\\.");
            // A leading dot also works: ".5" gives "50", which is then padded to "000000000050".
            String fraction = split.length > 1 ? split[1] : "";
            // Fractions longer than two digits are kept whole: "1.234" becomes "1234", the same
            // digits as "12.34".
            str = split[0] + (fraction + "00").substring(0, Math.max(2, fraction.length()));
        }
        // Longer strings are not cut, and the characters are not checked to be digits.
        if (str.length() < 12) {
            int length = 12 - str.length();
            while (i < length) {
                i++;
                str = "0" + str;
            }
        }
        this.authAmount = str;
        return this.authAmount;
    }
}
