/*
 * Bluetooth exception that also keeps the device MAC passed to its constructor, returned by
 * getMac.
 */
package com.quateza.ble.exception;

/**
 * 功能:抛出的异常信息（设备的Mac）
 */

public class BluetoothExceptionWithMac extends BluetoothException {

    String mac;//异常地址

    public BluetoothExceptionWithMac(String message, String mac) {
        super(message);
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }
}
