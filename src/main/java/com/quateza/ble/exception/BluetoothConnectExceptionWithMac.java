/*
 * Connection failure exception that forwards its message and device MAC to
 * BluetoothExceptionWithMac.
 */
package com.quateza.ble.exception;

/**
 * 功能:连接异常
 */

public class BluetoothConnectExceptionWithMac extends BluetoothExceptionWithMac {
    public BluetoothConnectExceptionWithMac(String message, String mac) {
        super(message, mac);
    }
}
