/*
 * Reduces a Bluetooth name reply to 0 when RespondUtil accepts extdata and 1 otherwise; getResult
 * exposes that value.
 */
package com.melvelia.ky.oaf.device;

import java.io.Serializable;

import app.emv.net.RespondUtil;

/**
 * 设置蓝牙名称的结果：0 成功，1 失败。
 */
public class BName implements Serializable {
    private final int result;

    public BName(byte[] datas, byte[] extdata) {
        result = RespondUtil.isSuccess(extdata) ? 0 : 1;
    }

    public int getResult() {
        return result;
    }
}
