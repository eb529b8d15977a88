/*
 * Signal-strength read failure exception that forwards its message and device MAC to
 * BluetoothExceptionWithMac.
 */
package com.quateza.ble.exception;

/**
 * 功能:读取信号强度异常
 */

public class BluetoothReadRssiExceptionWithMac extends BluetoothExceptionWithMac {
    public BluetoothReadRssiExceptionWithMac(String message, String mac) {
        super(message, mac);
    }
}
