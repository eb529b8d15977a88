/*
 * A region row whose name and code are fixed at construction, while a mutable check flag records
 * the user's choice.
 */
package com.quateza.bean;

import java.io.Serializable;

/**
 * One province, city or district (sa_code, sa_name) of the region lists; check marks the picked
 * row.
 */
public class AddressBean implements Serializable {

    private String sa_name;
    private String sa_code;
    /**
     * Starts false because the constructor leaves it unset; only setCheck changes it.
     */
    private boolean isCheck;

    public AddressBean(String sa_name, String sa_code) {
        this.sa_name = sa_name;
        this.sa_code = sa_code;
    }

    public String getSa_name() {
        return sa_name;
    }

    public String getSa_code() {
        return sa_code;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        this.isCheck = check;
    }
}
