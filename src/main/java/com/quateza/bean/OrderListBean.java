/*
 * Read-only transaction: fixed String fields for number, money, status, bank and images, plus
 * array_data for extra key/value lines, so new lines appear without new fields.
 */
package com.quateza.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A transaction; array_data holds its extra key/value lines.
 */
public class OrderListBean implements Serializable {

    private String no;
    private String money;
    private String status;
    private String bankName;
    private String bankCard;
    private String image;
    private String logo;
    /**
     * Null unless filled; an empty list means there are no extra lines.
     */
    private List<ArrayDataBean> array_data;

    public String getNo() {
        return no;
    }

    public String getMoney() {
        return money;
    }

    public String getStatus() {
        return status;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankCard() {
        return bankCard;
    }

    public String getImage() {
        return image;
    }

    public String getLogo() {
        return logo;
    }

    public List<ArrayDataBean> getArray_data() {
        return array_data;
    }

    /**
     * Each extra line is two Strings, key and val, kept in list order.
     */
    public static class ArrayDataBean implements Serializable {

        private String key;
        private String val;

        public String getKey() {
            return key;
        }

        public String getVal() {
            return val;
        }
    }
}
