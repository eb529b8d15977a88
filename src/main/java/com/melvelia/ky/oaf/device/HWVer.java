/*
 * Decodes a hardware and version reply into a fixed sequence of text and hex fields. It reads them
 * one after another from datas at a running offset. If extdata is null or not a success status,
 * every field stays null. Otherwise datas must hold at least 108 bytes, since the last field ends
 * at offset 107 and a shorter array makes System.arraycopy throw.
 */
package com.melvelia.ky.oaf.device;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import app.emv.net.ByteUtil;
import app.emv.net.RespondUtil;

/**
 * Hw ver.
 */
public class HWVer implements Serializable {
    private String machineIFN;
    private String personalStatus;
    private String appVersion;
    private String productConfig;
    private String devStatus;
    private String fWVersion;
    private String ksn;
    private String productID;
    private String firmID;
    private String productSN;
    private String hardwareVersion;
    private String bootVersion;

    /**
     * New instance.
     *
     * @param datas   the datas
     * @param extdata the extdata
     */
    public HWVer(byte[] datas, byte[] extdata) {
        // Any non-success reply returns before parsing and leaves every field null.
        if (extdata == null) {
            return;
        }
        if (!RespondUtil.isSuccess(extdata)) {
            return;
        }
        // Running offset into datas; each block below copies its bytes and then advances it by
        // their length.
        int i = 0;
        byte[] temp = new byte[16];
        System.arraycopy(datas, i, temp, 0, 16);
        i = i + 16;
        try {
            // Bytes 0 to 15 as UTF-8 text; trim removes surrounding padding. UTF-8 is always
            // available in Java, so the fallback to an empty string is not reached.
            machineIFN = new String(temp, "UTF-8").trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            machineIFN = "";
        }

        temp = new byte[1];
        System.arraycopy(datas, i, temp, 0, 1);
        // Byte 16 as two hex characters.
        personalStatus = ByteUtil.asString(ByteUtil.encodeHex(temp));
        i += 1;


        temp = new byte[16];
        System.arraycopy(datas, i, temp, 0, 16);
        i = i + 16;
        try {
            // Bytes 17 to 32 as trimmed text.
            appVersion = new String(temp, "UTF-8").trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            appVersion = "";
        }

        temp = new byte[8];
        System.arraycopy(datas, i, temp, 0, 8);
        i = i + 8;
        try {
            // Bytes 33 to 40 as trimmed text, which the next block extends.
            productConfig = new String(temp, "UTF-8").trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            productConfig = "";
        }

        //2
        temp = new byte[2];
        System.arraycopy(datas, i, temp, 0, 2);
        i += 2;
        // Bytes 41 and 42 are appended as four hex characters, e.g. text "CFG" with bytes 0x01
        // 0x02 gives "CFG0102".
        productConfig = productConfig + ByteUtil.asString(ByteUtil.encodeHex(temp));

        //1
        temp = new byte[1];
        System.arraycopy(datas, i, temp, 0, 1);
        i = i + 1;
        // Byte 43 as two hex characters.
        devStatus = ByteUtil.asString(ByteUtil.encodeHex(temp));

        //16
        temp = new byte[16];
        System.arraycopy(datas, i, temp, 0, 16);
        i = i + 16;
        try {
            // Bytes 44 to 59 as trimmed text.
            fWVersion = new String(temp, "UTF-8").trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            fWVersion = "";
        }

        //8
        temp = new byte[8];
        System.arraycopy(datas, i, temp, 0, 8);
        i = i + 8;
        // Bytes 60 to 67 as sixteen hex characters.
        ksn = ByteUtil.asString(ByteUtil.encodeHex(temp));

        //2
        temp = new byte[2];
        System.arraycopy(datas, i, temp, 0, 2);
        i = i + 2;
        // Bytes 68 and 69 as four hex characters.
        productID = ByteUtil.asString(ByteUtil.encodeHex(temp));

        //2
        temp = new byte[2];
        System.arraycopy(datas, i, temp, 0, 2);
        i = i + 2;
        // Bytes 70 and 71 as four hex characters.
        firmID = ByteUtil.asString(ByteUtil.encodeHex(temp));

        //14
        temp = new byte[14];
        System.arraycopy(datas, i, temp, 0, 14);
        i = i + 14;
        try {
            // Bytes 72 to 85 as trimmed text.
            productSN = new String(temp, "UTF-8").trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            productSN = "";
        }
        //6
        temp = new byte[6];
        System.arraycopy(datas, i, temp, 0, 6);
        i = i + 6;
        try {
            // Bytes 86 to 91 as trimmed text.
            hardwareVersion = new String(temp, "UTF-8").trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            hardwareVersion = "";
        }

        //16
        temp = new byte[16];
        // Bytes 92 to 107, the last field, so the offset is not advanced afterwards.
        System.arraycopy(datas, i, temp, 0, 16);
        try {
            bootVersion = new String(temp, "UTF-8").trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            bootVersion = "";
        }
    }

    /**
     * Gets app version.
     *
     * @return the app version
     */
    public String getAppVersion() {
        return appVersion;
    }

    /**
     * Gets boot version.
     *
     * @return the boot version
     */
    public String getBootVersion() {
        return bootVersion;
    }

    /**
     * Gets dev status.
     *
     * @return the dev status
     */
    public String getDevStatus() {
        return devStatus;
    }

    /**
     * Gets fw version.
     *
     * @return the fw version
     */
    public String getFWVersion() {
        return fWVersion;
    }

    /**
     * Gets firm id.
     *
     * @return the firm id
     */
    public String getFirmID() {
        return firmID;
    }

    /**
     * Gets hardware version.
     *
     * @return the hardware version
     */
    public String getHardwareVersion() {
        return hardwareVersion;
    }

    /**
     * Gets ksn.
     *
     * @return the ksn
     */
    public String getKsn() {
        return ksn;
    }

    /**
     * Gets machine ifn.
     *
     * @return the machine ifn
     */
    public String getMachineIFN() {
        return machineIFN;
    }

    /**
     * Gets personal status.
     *
     * @return the personal status
     */
    public String getPersonalStatus() {
        return personalStatus;
    }

    /**
     * Gets product id.
     *
     * @return the product id
     */
    public String getProductID() {
        return productID;
    }

    /**
     * Gets product sn.
     *
     * @return the product sn
     */
    public String getProductSN() {
        return productSN;
    }

    /**
     * Gets pruduct config.
     *
     * @return the pruduct config
     */
    public String getPruductConfig() {
        // Returns the combined text-plus-hex value built in the constructor.
        return productConfig;
    }
}
