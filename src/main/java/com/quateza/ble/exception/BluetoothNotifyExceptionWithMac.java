/*
 * Notification failure exception that forwards its message and device MAC to
 * BluetoothExceptionWithMac.
 */
package com.quateza.ble.exception;

/**
 * 功能:通知异常
 */

public class BluetoothNotifyExceptionWithMac extends BluetoothExceptionWithMac {
    public BluetoothNotifyExceptionWithMac(String message, String mac) {
        super(message, mac);
    }
}
