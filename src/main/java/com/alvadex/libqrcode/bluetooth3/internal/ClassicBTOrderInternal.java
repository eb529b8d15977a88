/*
 * Forwards command bytes over the classic Bluetooth link through the connector returned by
 * BluetoothConnector.getInstance, and logs replies as uppercase hex. cancelOrder sends without
 * reading a reply, transceive uses the connector's packeted exchange, and transceiveMinLength
 * passes a length of at least 15 to sendData.
 */
package com.alvadex.libqrcode.bluetooth3.internal;

import android.content.Context;

import app.emv.net.BluetoothConnector;
import app.emv.net.BytesUtil;
import app.emv.net.Logger;

public class ClassicBTOrderInternal {

    private BluetoothConnector connector;

    public ClassicBTOrderInternal(Context context){
        connector = BluetoothConnector.getInstance();
    }

    public void cancelOrder(byte[] orderBytes, int length) {
        Logger.info("ClassicBTOrderInternal Cancel order");
        connector.sendOrder(orderBytes, length);
    }

    public byte[] transceive(byte[] orderBytes, int length) {
        byte[] revBytes = connector.sendPacketed(orderBytes, length);
        Logger.debug("ClassicBTOrderInternal revBytes::" + BytesUtil.bytesToHexUpper(revBytes));
        return revBytes;
    }

    public byte[] transceiveMinLength(byte[] orderBytes, int length) {

        // For example, a length of 8 is sent as 15, while 20 stays 20.
        int realLength = length < 15 ? 15 : length;   //长度最小为15
        byte[] revBytes = connector.sendData(orderBytes, realLength);

        Logger.debug("ClassicBTOrderInternal revBytes::" + BytesUtil.bytesToHexUpper(revBytes));

        return revBytes;
    }

    /**
     * 第3、4字节为data长度，其后为data字段。LRC校验失败返回null，否则返回data字段。
     *
     * @param revBytes 待判断数据
     */
    private byte[] parseFrame(byte[] revBytes) {
        if (revBytes == null) return null;
        byte lenH = revBytes[2];
        byte lenL = revBytes[3];

        Logger.debug("lenH::" + BytesUtil.byteToUnsignedChar(lenH) + ">>>lenL::" + BytesUtil.byteToUnsignedChar(lenL));
        // The data length is big-endian in bytes 2 and 3: lenH 0x01 and lenL 0x02 give 256 + 2 =
        // 258. cmdBytes then spans the two length bytes, the data and two further bytes, and this
        // whole span goes to the LRC check.
        int dataLen = (BytesUtil.byteToUnsignedChar(lenH) << 8) + (BytesUtil.byteToUnsignedChar(lenL));
        Logger.debug("dataLen::" + dataLen);
        byte[] cmdBytes = new byte[dataLen + 4];

        // revBytes must hold at least dataLen + 6 bytes, or arraycopy throws
        // IndexOutOfBoundsException.
        System.arraycopy(revBytes, 2, cmdBytes, 0, cmdBytes.length);

        if (BytesUtil.isLrcValid(new String(BytesUtil.bytesToChars(cmdBytes)))) {
            Logger.debug("LRC 校验失败...");
            return null;
        }

        byte[] dataBytes = new byte[dataLen];
        System.arraycopy(revBytes, 4, dataBytes, 0, dataLen);

        return dataBytes;
    }

}
