/*
 * Serializable record of one card test, holding the bank, card, logo, time, message and report
 * address as strings.
 */
package com.quateza.bean;

import java.io.Serializable;

/**
 * A card test; status 1 when its report can be read at url.
 */
public class TestCardBean implements Serializable {

    private String no;
    private String name;
    private String bankName;
    private String card;
    private String logo;
    private String time;
    /**
     * An int, so it is 0 when left unset, which is not the readable state 1.
     */
    private int status;
    private String msg;
    private String url;

    public String getNo() {
        return no;
    }

    public String getName() {
        return name;
    }

    /**
     * name is the only field with a setter, so it is the one value callers can replace.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getBankName() {
        return bankName;
    }

    public String getCard() {
        return card;
    }

    public String getLogo() {
        return logo;
    }

    public String getTime() {
        return time;
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getUrl() {
        return url;
    }
}
