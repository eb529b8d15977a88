/*
 * Holds three text values for one entry with plain getters and setters; nothing is validated or
 * converted, and each field stays null until its setter runs.
 */
package com.quateza.bean;

public class PercentBean {

    private String bank;
    private String bank_no;
    private String percent;

    public String getBank() {
        return bank;
    }

    public String getBank_no() {
        return bank_no;
    }

    public String getPercent() {
        return percent;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public void setBank_no(String bank_no) {
        this.bank_no = bank_no;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }
}
