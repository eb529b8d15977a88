/*
 * Holds three String values with plain setters and getters. Unlike the serializable beans beside
 * it, it does not implement Serializable, so Java object serialization of it throws
 * NotSerializableException.
 */
package com.quateza.bean;

public class CreditBean {
    private String uphone;

    private String bankName;

    private String card;

    public void setCard(String card) {
        this.card = card;
    }

    public String getCard() {
        return card;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankName() {
        return bankName;
    }

    public void setUphone(String uphone) {
        this.uphone = uphone;
    }

    public String getUphone() {
        return uphone;
    }
}
