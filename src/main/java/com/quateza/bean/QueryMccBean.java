/*
 * Pairs a code string with its name string; both are stored as given and stay null until their
 * setters run.
 */
package com.quateza.bean;

public class QueryMccBean {
    /**
     * mcc : 5031
     * mcc_name : 建材及五金
     */

    private String mcc;
    private String mcc_name;

    public String getMcc() {
        return mcc;
    }

    public String getMcc_name() {
        return mcc_name;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public void setMcc_name(String mcc_name) {
        this.mcc_name = mcc_name;
    }
}
