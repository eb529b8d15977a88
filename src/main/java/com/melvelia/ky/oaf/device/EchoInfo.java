/*
 * Keeps the device's key echo array as received, neither copied nor parsed.
 */
package com.melvelia.ky.oaf.device;

import java.io.Serializable;

/**
 * 设备对密钥数据的回显，原样保存。
 */
public class EchoInfo implements Serializable {
    private final byte[] datas;

    public EchoInfo(byte[] datas) {
        this.datas = datas;
    }
}
