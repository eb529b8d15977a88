/*
 * Records whether closing the device succeeded: 0 when RespondUtil accepts the respond code,
 * otherwise 1.
 */
package com.melvelia.ky.oaf.device;

import java.io.Serializable;

import app.emv.net.RespondUtil;

/**
 * 关闭设备的结果：0 成功，1 失败。
 */
public class CloseDevice implements Serializable {
    private final int result;

    public CloseDevice(byte[] datas, byte[] extdata) {
        result = RespondUtil.isSuccess(extdata) ? 0 : 1;
    }
}
