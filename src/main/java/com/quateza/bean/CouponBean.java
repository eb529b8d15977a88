/*
 * Carries a title, button text, an int type and an amount through plain getters and setters. type
 * reads 0 and the Strings read null until set, and amount stays text that callers must parse
 * before doing arithmetic.
 */
package com.quateza.bean;

public class CouponBean {

    private String title;
    private String btnMsg;
    private int type;
    private String amount;

    public String getBtnMsg() {
        return btnMsg;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setBtnMsg(String btnMsg) {
        this.btnMsg = btnMsg;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
