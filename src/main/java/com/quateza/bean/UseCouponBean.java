/*
 * Serializable record of one coupon use: bank name and number, amount, time and shop name, all
 * strings with getters only, so no number or date parsing happens here.
 */
package com.quateza.bean;

import java.io.Serializable;

public class UseCouponBean implements Serializable {

    private String bankName;
    private String bankNo;
    private String amount;
    private String time;
    private String shopName;

    public String getBankName() {
        return bankName;
    }

    public String getBankNo() {
        return bankNo;
    }

    public String getAmount() {
        return amount;
    }

    public String getTime() {
        return time;
    }

    public String getShopName() {
        return shopName;
    }
}
