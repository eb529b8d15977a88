/*
 * Holds four strings (a title, a time and two amounts) with plain getters and setters; none is
 * parsed or checked.
 */
package com.quateza.bean;

public class SignCouponBean {
    private String title;
    private String time;
    /**
     * couponAmount and scoresAmount are text, so any sum or comparison must parse them first and
     * handle null.
     */
    private String couponAmount;
    private String scoresAmount;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCouponAmount() {
        return couponAmount;
    }

    public void setCouponAmount(String couponAmount) {
        this.couponAmount = couponAmount;
    }

    public String getScoresAmount() {
        return scoresAmount;
    }

    public void setScoresAmount(String scoresAmount) {
        this.scoresAmount = scoresAmount;
    }
}
