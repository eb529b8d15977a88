/*
 * Signals that Bluetooth is not turned on; carries only a message.
 */
package com.quateza.ble.exception;

/**
 * 功能:蓝牙未打开异常
 */

public class BluetoothNotOpenException extends BluetoothException {
    public BluetoothNotOpenException(String message) {
        super(message);
    }
}
