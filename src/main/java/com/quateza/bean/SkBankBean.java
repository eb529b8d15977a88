/*
 * Holds one bank card entry as seven strings and a boolean check flag, and is Serializable; the
 * values are stored and returned as given.
 */
package com.quateza.bean;

import java.io.Serializable;

public class SkBankBean implements Serializable{

    private String bankName;
    /**
     * check uses the boolean bean form, read through isCheck rather than getCheck, and is false
     * until setCheck(true) runs.
     */
    private boolean check;
    /**
     * Nothing derives end or endCard from card, so each of the three is set on its own.
     */
    private String end;
    private String endCard;
    private String id;
    private String logo;
    private String uname;
    private String card;

    public String getBankName() {
        return bankName;
    }

    public String getCard() {
        return card;
    }

    public boolean isCheck() {
        return check;
    }

    public String getEnd() {
        return end;
    }

    public String getEndCard() {
        return endCard;
    }

    public String getId() {
        return id;
    }

    public String getLogo() {
        return logo;
    }

    public String getUname() {
        return uname;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setEndCard(String endCard) {
        this.endCard = endCard;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }
}
