/*
 * A choice row: id, name and money come in from outside, while money and the check flag can be
 * changed later through setters.
 */
package com.quateza.bean;

import java.io.Serializable;

/**
 * A way to apply for a POS (id 1 deposit, 2 membership fee) and the money it costs.
 */
public class ApplyTypeListBean implements Serializable {

    private int id;
    private String name;
    private String money;
    /**
     * Selection state, false until setCheck is called.
     */
    private boolean isCheck;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        this.isCheck = check;
    }
}
