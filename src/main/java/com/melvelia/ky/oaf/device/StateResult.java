package com.melvelia.ky.oaf.device;

import app.emv.net.RespondUtil;

/**
 * The type State result.
 */
public class StateResult {
    //0-ok,1-control error,2-receive error
    int value = 1;

    public void setValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Instantiates a new State result.
     *
     * @param data   the data
     * @param result the result
     */
    public StateResult(byte[] data, byte[] result) {
        // An empty result gives 2 and a success status gives 0. Anything else stays 1, and a null
        // result throws.
        if (result.length == 0)
            value = 2;
        if (RespondUtil.isSuccess(result)) {
            value = 0;
        }

    }
}
