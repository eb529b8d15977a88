/*
 * Base checked exception for the Bluetooth code, holding only a message.
 */
package com.quateza.ble.exception;

/**
 * 功能:抛出的异常信息
 */

public class BluetoothException extends Exception {

    public BluetoothException(String message) {
        super(message);
    }
}
