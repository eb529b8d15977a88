/*
 * Reduces a Bluetooth MAC command reply to 0 or 1, judging only the respond code in extdata.
 */
package com.melvelia.ky.oaf.device;

import java.io.Serializable;

import app.emv.net.RespondUtil;

/**
 * 蓝牙 MAC 指令的结果：0 成功，1 失败。
 */
public class BMac implements Serializable {
    private final int result;

    public BMac(byte[] datas, byte[] extdata) {
        result = RespondUtil.isSuccess(extdata) ? 0 : 1;
    }
}
