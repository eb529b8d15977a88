/*
 * Write failure exception that forwards its message and device MAC to BluetoothExceptionWithMac.
 */
package com.quateza.ble.exception;

/**
 * 功能:写入蓝牙异常
 */

public class BluetoothWriteExceptionWithMac extends BluetoothExceptionWithMac {
    public BluetoothWriteExceptionWithMac(String message, String mac) {
        super(message, mac);
    }
}
