/*
 * Read-only coupon line; amount and date are Strings, shown or parsed by the caller and never
 * here.
 */
package com.quateza.bean;

import java.io.Serializable;

public class SendCouponBean implements Serializable {

    private String title;
    private String amount;
    private String date;

    public String getTitle() {
        return title;
    }

    public String getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }
}
