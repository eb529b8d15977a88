/*
 * Holds the reply to an order pre-request: a message, an order number, a QR code string, a pay
 * status and an order id, plus a list of payment icon strings. All values are stored exactly as
 * given.
 */
package com.quateza.bean;

import java.io.Serializable;
import java.util.List;

public class OrderScanBean implements Serializable {
    /**
     * msg : 预下单请求成功
     * orderNo :
     * qrCode :
     * payStatus :
     * order_id :
     */

    private String msg;
    private String orderNo;
    private String qrCode;
    /**
     * payStatus is text, not a number, so compare it as a string.
     */
    private String payStatus;
    private String order_id;
    /**
     * Not in the sample above and without an initial value, so it stays null when the input omits
     * it; check for null before iterating.
     */
    private List<String> payIcon;

    public List<String> getPayIcon() {
        return payIcon;
    }

    public void setPayIcon(List<String> payIcon) {
        this.payIcon = payIcon;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }
}
