/*
 * Signals that location cannot be accessed; a BluetoothException carrying only a message.
 */
package com.quateza.ble.exception;

/**
 * 功能:无法访问定位时抛出的异常
 */

public class BluetoothCannotAccessLocationException extends BluetoothException {
    public BluetoothCannotAccessLocationException(String message) {
        super(message);
    }
}
