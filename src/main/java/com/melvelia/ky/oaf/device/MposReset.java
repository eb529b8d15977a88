/*
 * Stores the reset reply bytes by reference; nothing here reads them.
 */
package com.melvelia.ky.oaf.device;

import java.io.Serializable;

/**
 * 设备复位的应答，原样保存。
 */
public class MposReset implements Serializable {
    private final byte[] datas;

    public MposReset(byte[] datas) {
        this.datas = datas;
    }
}
