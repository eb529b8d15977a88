/*
 * Reduces a set-serial-number reply to result 0 when the extdata status reports success and 1
 * otherwise; datas is ignored.
 */
package com.melvelia.ky.oaf.device;

import java.io.Serializable;

import app.emv.net.RespondUtil;

/**
 * Set sn result.
 */
public class SetSNResult implements Serializable {

    public SetSNResult(byte[] datas, byte[] extdata) {
        result = 1;
        if (RespondUtil.isSuccess(extdata)) {
            result = 0;
        }
    }

    public int getResult() {
        return result;
    }

    //0-ok,1-control error
    private int result = 0;
}
