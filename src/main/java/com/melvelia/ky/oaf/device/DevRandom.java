/*
 * Stores the device's random bytes by reference, with no length check.
 */
package com.melvelia.ky.oaf.device;

import java.io.Serializable;

/**
 * 设备产生的随机数，原样保存。
 */
public class DevRandom implements Serializable {
    private final byte[] datas;

    public DevRandom(byte[] datas) {
        this.datas = datas;
    }
}
