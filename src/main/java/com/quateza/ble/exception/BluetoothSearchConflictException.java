/*
 * Signals a scan conflict; a BluetoothException carrying only a message.
 */
package com.quateza.ble.exception;

/**
 * 功能:搜索冲突异常
 */

public class BluetoothSearchConflictException extends BluetoothException {
    public BluetoothSearchConflictException(String message) {
        super(message);
    }
}
