/*
 * Holds one plan entry as serializable fields with getters and setters and no derived values. Date
 * parts such as day, weekDay and month are stored as given next to payTime rather than computed
 * from it, so callers must set them consistently.
 */
package com.quateza.bean;

import java.io.Serializable;

public class PlanDetails implements Serializable {

    /**
     * status is an int while statusMsg is text; the two are set separately and nothing here keeps
     * them in step.
     */
    private int status;
    private String logo;
    /**
     * money is held as a String, so any arithmetic on it needs parsing by the caller.
     */
    private String money;
    private String statusMsg;
    private String shopName;
    private String city;
    private String payTime;
    /**
     * headerid is a long, defaulting to 0 until setHeaderid is called; every other field here is
     * an int or a String.
     */
    private long headerid;

    private String id;
    private String openclose;
    private String day;
    private String weekDay;
    private String month;
    /**
     * planId is filled only through setPlanId; no other field feeds it.
     */
    private String planId;

    public String getCity() {
        return city;
    }

    public String getDay() {
        return day;
    }

    public long getHeaderid() {
        return headerid;
    }

    public String getId() {
        return id;
    }

    public String getLogo() {
        return logo;
    }

    public String getMoney() {
        return money;
    }

    public String getMonth() {
        return month;
    }

    public String getOpenclose() {
        return openclose;
    }

    public String getPayTime() {
        return payTime;
    }

    public String getPlanId() {
        return planId;
    }

    public String getShopName() {
        return shopName;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public String getWeekDay() {
        return weekDay;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setHeaderid(long headerid) {
        this.headerid = headerid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setOpenclose(String openclose) {
        this.openclose = openclose;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    public void setWeekDay(String weekDay) {
        this.weekDay = weekDay;
    }
}
