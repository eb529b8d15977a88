/*
 * Keeps the single result byte of a Bluetooth address operation, uninterpreted.
 */
package com.melvelia.ky.oaf.device;

import java.io.Serializable;

/**
 * 蓝牙操作（设置 MAC 地址）的结果字节。
 */
public class BtOp implements Serializable {
    private final byte result;

    public BtOp(byte result) {
        this.result = result;
    }
}
