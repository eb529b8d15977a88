/*
 * Turns a screen display reply into 0 when the respond code is accepted and 1 otherwise; callers
 * read it through getResult.
 */
package com.melvelia.ky.oaf.device;

import java.io.Serializable;

import app.emv.net.RespondUtil;

/**
 * 屏幕显示（文字或二维码）的结果：0 成功，1 失败。
 */
public class DevQrcode implements Serializable {
    private final int result;

    public DevQrcode(byte[] datas, byte[] extdata) {
        result = RespondUtil.isSuccess(extdata) ? 0 : 1;
    }

    public int getResult() {
        return result;
    }
}
