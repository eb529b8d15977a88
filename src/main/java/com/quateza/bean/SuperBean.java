/*
 * Serializable result code and message, both read through getters.
 */
package com.quateza.bean;

import java.io.Serializable;

/**
 * The server envelope shared by DepositManagementBean, PosManagementBean and DepositPageBean: ec
 * 200 is success, em the message.
 */
public class SuperBean implements Serializable {

    /**
     * An int, so a code missing from the data stays 0, which never equals the success value 200.
     */
    private int ec;
    private String em;

    public int getEc() {
        return ec;
    }

    public String getEm() {
        return em;
    }
}
