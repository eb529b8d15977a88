package com.melvelia.ky.oaf.device;

import java.io.Serializable;

import app.emv.net.ByteUtil;
import app.emv.net.RespondUtil;

/**
 * Ble address name.
 */
public class BleAddressName implements Serializable {
    private String add, name;

    /**
     * New instance.
     *
     * @param datas   the datas
     * @param extdata the extdata
     */
    public BleAddressName(byte[] datas, byte[] extdata) {
        // add and name stay null on a failed status or when datas is shorter than 8 bytes.
        if (!RespondUtil.isSuccess(extdata)) {
            return;
        }
        if (datas.length < 8) {
            return;
        }

        // The first six bytes become the address as a hex string.
        byte[] temp = new byte[6];
        System.arraycopy(datas, 0, temp, 0, 6);
        add = ByteUtil.asString(ByteUtil.encodeHex(temp));


        // Bytes 6-7 give the name length, which is clipped to 20, with negatives meaning no name.
        // datas must hold 8 + nameLength bytes.
        int length = ByteUtil.toInt(datas[6], datas[7]);
        int nameLength = length > 0 ? (length > 20 ? 20 : length) : 0;
        if (nameLength > 0) {
            byte[] nameBuf = new byte[nameLength];
            System.arraycopy(datas, 8, nameBuf, 0, nameLength);
            name = ByteUtil.toText(nameBuf);
        }
    }

    /**
     * Get address string.
     *
     * @return the string
     */
//得到设备蓝牙地址
    public String getAddress() {
        return add;
    }

    /**
     * Get name string.
     *
     * @return the string
     */
//得到设备名称
    public String getName() {
        return name;
    }
}
