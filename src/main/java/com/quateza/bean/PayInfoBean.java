/*
 * Holds the data for starting a payment: a status, a signed string, a callback address, a type
 * code, a session string, an order number and the order amount. All of these are strings except
 * orderMoney, which is a double.
 */
package com.quateza.bean;

import java.io.Serializable;

public class PayInfoBean implements Serializable {

    /**
     * status : 0
     * sign_str :
     * callback_url :
     * type : 30
     * plum_session_sale_api :
     * orderNumber :
     * orderMoney : 2
     */

    private String status;
    private String sign_str;
    private String callback_url;
    /**
     * A String even though the sample value 30 is numeric, so compare it with "30", not with the
     * number 30.
     */
    private String type;
    private String plum_session_sale_api;
    private String orderNumber;
    /**
     * The sample amount is 2. As a double it prints as 2.0 through String.valueOf, so format it
     * before showing it or sending it as text.
     */
    private double orderMoney;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSign_str() {
        return sign_str;
    }

    public void setSign_str(String sign_str) {
        this.sign_str = sign_str;
    }

    public String getCallback_url() {
        return callback_url;
    }

    public void setCallback_url(String callback_url) {
        this.callback_url = callback_url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPlum_session_sale_api() {
        return plum_session_sale_api;
    }

    public void setPlum_session_sale_api(String plum_session_sale_api) {
        this.plum_session_sale_api = plum_session_sale_api;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public double getOrderMoney() {
        return orderMoney;
    }

    public void setOrderMoney(double orderMoney) {
        this.orderMoney = orderMoney;
    }
}
