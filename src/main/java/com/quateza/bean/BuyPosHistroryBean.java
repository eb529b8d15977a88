/*
 * Flat, read-only order record: every field, even amount, time and status, is a String, so callers
 * format, compare or parse them themselves.
 */
package com.quateza.bean;

import java.io.Serializable;

/**
 * A POS order with its express and service phone.
 */
public class BuyPosHistroryBean implements Serializable {

    private String orderId;
    private String orderNo;
    /**
     * orderStatus and orderStatusText both describe the state, one as the raw value and one as
     * display text.
     */
    private String orderStatus;
    private String orderStatusText;
    private String orderTime;
    /**
     * The amount is text, so no rounding happens here; convert it before adding orders.
     */
    private String orderAmount;
    private String goodsTypeText;
    private String userName;
    private String userPhone;
    private String userAddress;
    /**
     * Express name and number stay null when they are not filled.
     */
    private String expressName;
    private String expressNo;
    /**
     * kefuTitle and kefuTel give the service line shown with the order.
     */
    private String kefuTitle;
    private String kefuTel;

    public String getOrderId() {
        return orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getOrderStatusText() {
        return orderStatusText;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public String getGoodsTypeText() {
        return goodsTypeText;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public String getUserAddress() {
        return userAddress;
    }

    public String getExpressName() {
        return expressName;
    }

    public String getExpressNo() {
        return expressNo;
    }

    public String getKefuTitle() {
        return kefuTitle;
    }

    public String getKefuTel() {
        return kefuTel;
    }
}
