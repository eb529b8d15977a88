/*
 * Holds eight String values for an order in one serializable object, with setters that store each
 * value unchanged and getters that return it. Nothing is checked or generated here, so every value
 * comes from the caller.
 */
package com.quateza.bean;

import java.io.Serializable;

public class CreateOrderBean implements Serializable {
    private String body;
    /**
     * out_trade_no and orderId are separate fields, so setting one leaves the other null unless it
     * is set too.
     */
    private String out_trade_no;
    private String userId;
    private String orderId;
    private String merId;
    private String channel;
    private String expandCode;
    /**
     * txnTime is text, so its layout is whatever the caller supplies.
     */
    private String txnTime;


    public String getBody() {
        return body;
    }

    public String getChannel() {
        return channel;
    }

    public String getMerId() {
        return merId;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public String getUserId() {
        return userId;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setMerId(String merId) {
        this.merId = merId;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getExpandCode() {
        return expandCode;
    }

    public void setExpandCode(String expandCode) {
        this.expandCode = expandCode;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getTxnTime() {
        return txnTime;
    }

    public void setTxnTime(String txnTime) {
        this.txnTime = txnTime;
    }
}
