/*
 * Holds six String fields and one int flag, open, through plain getters and setters, with no
 * checks and no Serializable support. money is text, so callers parse it before arithmetic, and
 * open reads 0 when never set because it is a primitive int.
 */
package com.quateza.bean;

public class DtqrBean {
    private String logo;
    private String url;
    private String text;
    private String money;
    private String way;
    private String id;
    private int open;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getLogo() {
        return logo;
    }

    public String getText() {
        return text;
    }

    public String getMoney() {
        return money;
    }

    public String getUrl() {
        return url;
    }

    public String getWay() {
        return way;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWay(String way) {
        this.way = way;
    }

    public void setOpen(int open) {
        this.open = open;
    }

    public int getOpen() {
        return open;
    }
}
