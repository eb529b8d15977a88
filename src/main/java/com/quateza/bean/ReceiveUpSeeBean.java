/*
 * Holds a mix of String, int and double values plus a list of notice strings behind getters and
 * setters, and is Serializable; values are stored and returned unchanged, with no check that
 * related fields agree.
 */
package com.quateza.bean;

import java.io.Serializable;
import java.util.List;

public class ReceiveUpSeeBean implements Serializable {
    /**
     * time : 0.01
     * refund_status : 0
     * alreadyDays : 0.00
     * balanceDays : 0.01
     * percent : 0.00
     * countDays : 0
     * notice : []
     * alreadyMoney : 0.00
     * balanceMoney : 0
     * money : 10000
     * countMoney : 100
     */

    private String time;
    private int refund_status;
    private String alreadyDays;
    private String balanceDays;
    private double percent;
    private int countDays;
    /**
     * Related amounts use different types: money and countMoney are ints, alreadyMoney and
     * balanceMoney are Strings and percent is a double, so comparing or summing them needs
     * conversion first; for example a balanceMoney of "0" must be parsed before it can be compared
     * with a countMoney of 100.
     */
    private String alreadyMoney;
    private String balanceMoney;
    private int money;
    private int countMoney;
    /**
     * display_pay is an int and reads 0 when never set.
     */
    private int display_pay;
    /**
     * notice is public as well as having accessors, so code may replace it directly without
     * setNotice; with no setter call it stays null, which differs from the empty list the sample
     * shows.
     */
    public List<String> notice;

    public List<String> getNotice() {
        return notice;
    }

    public void setNotice(List<String> notice) {
        this.notice = notice;
    }

    public int getDisplay_pay() {
        return display_pay;
    }

    public void setDisplay_pay(int display_pay) {
        this.display_pay = display_pay;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getRefund_status() {
        return refund_status;
    }

    public void setRefund_status(int refund_status) {
        this.refund_status = refund_status;
    }

    public String getAlreadyDays() {
        return alreadyDays;
    }

    public void setAlreadyDays(String alreadyDays) {
        this.alreadyDays = alreadyDays;
    }

    public String getBalanceDays() {
        return balanceDays;
    }

    public void setBalanceDays(String balanceDays) {
        this.balanceDays = balanceDays;
    }

    public double getPercent() {
        return percent;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }

    public int getCountDays() {
        return countDays;
    }

    public void setCountDays(int countDays) {
        this.countDays = countDays;
    }

    public String getAlreadyMoney() {
        return alreadyMoney;
    }

    public void setAlreadyMoney(String alreadyMoney) {
        this.alreadyMoney = alreadyMoney;
    }

    public String getBalanceMoney() {
        return balanceMoney;
    }

    public void setBalanceMoney(String balanceMoney) {
        this.balanceMoney = balanceMoney;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public int getCountMoney() {
        return countMoney;
    }

    public void setCountMoney(int countMoney) {
        this.countMoney = countMoney;
    }
}
