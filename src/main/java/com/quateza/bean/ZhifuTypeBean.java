/*
 * Serializable payment choice whose display fields are read through getters; callers can set its
 * id and its check state.
 */
package com.quateza.bean;

import java.io.Serializable;

/**
 * A way to pay: id 1 Alipay, 2 WeChat, 3 H5.
 */
public class ZhifuTypeBean implements Serializable {

    private int id;
    private String name;
    private String img;
    private String logo;
    private String remarks;
    /**
     * Selection state for a list, false until setCheck is called; the getter is isCheck and the
     * setter setCheck.
     */
    private boolean isCheck;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getLogo() {
        return logo;
    }

    public String getRemarks() {
        return remarks;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        this.isCheck = check;
    }
}
