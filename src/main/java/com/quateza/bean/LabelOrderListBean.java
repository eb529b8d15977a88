/*
 * Read-only order row with all-String fields; money and time are not parsed here, and status is
 * matched as text.
 */
package com.quateza.bean;

import java.io.Serializable;

/**
 * A label-card order; status is its text (待发货, 已发货, 已收货).
 */
public class LabelOrderListBean implements Serializable {

    private String no;
    private String name;
    private String number;
    private String money;
    private String time;
    private String status;
    /**
     * img_url is passed through as given; the class neither checks nor loads it.
     */
    private String img_url;

    public String getNo() {
        return no;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getMoney() {
        return money;
    }

    public String getTime() {
        return time;
    }

    public String getStatus() {
        return status;
    }

    public String getImg_url() {
        return img_url;
    }
}
