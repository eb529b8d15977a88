/*
 * Serializable record of a bank name with end and time strings, read through getters; it has no
 * setters.
 */
package com.quateza.bean;

import java.io.Serializable;

public class ZhangdanBean implements Serializable {

    private String bankName;
    private String end;
    private String time;

    public String getBankName() {
        return bankName;
    }

    public String getEnd() {
        return end;
    }

    public String getTime() {
        return time;
    }
}
