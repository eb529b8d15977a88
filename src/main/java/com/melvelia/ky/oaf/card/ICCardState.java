/*
 * Wraps the device's IC card state array by reference, without copying or parsing it.
 */
package com.melvelia.ky.oaf.card;

import java.io.Serializable;

/**
 * IC 卡状态，设备原样返回的数据。
 */
public class ICCardState implements Serializable {
    private final byte[] state;

    public ICCardState(byte[] state) {
        this.state = state;
    }
}
