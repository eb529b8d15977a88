/*
 * Holds the bankName, cardNum, logo, number and id strings behind getters and setters, storing
 * each unchanged.
 */
package com.quateza.bean;

public class TaskNoticeBean {
    private String bankName;
    private String cardNum;
    private String logo;
    private String number;
    /**
     * Since id is a String, testing it against the threshold in the note needs Integer.parseInt or
     * similar first; a null or non-numeric id makes parseInt throw, and a text comparison would
     * put "10" before "2".
     */
    private String id;  //  2以上为有卡

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
