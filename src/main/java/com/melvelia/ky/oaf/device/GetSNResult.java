/*
 * Turns a serial-number reply into a result code and text: 1 unless the extdata status reports
 * success, then 0 with datas decoded as the serial.
 */
package com.melvelia.ky.oaf.device;

import java.io.Serializable;

import app.emv.net.ByteUtil;
import app.emv.net.RespondUtil;

/**
 * Get sn result.
 */
public class GetSNResult implements Serializable {
    //0--ok,1--error
    private int result = 0;
    /**
     * Stays null when a successful reply carries null or empty datas.
     */
    private String SN;

    /**
     * New instance.
     *
     * @param datas   the datas
     * @param extdata the extdata
     */
    public GetSNResult(byte[] datas, byte[] extdata) {
        // Failure is assumed first and cleared only on a success status.
        result = 1;
        if (RespondUtil.isSuccess(extdata)) {
            result = 0;
            if (datas == null || datas.length == 0) {
            } else {
                SN = ByteUtil.toText(datas);
            }
        }
    }

    public int getResult() {
        return result;
    }

    public String getSN() {
        return SN;
    }
}
