/*
 * Holds a plan's card details, an end time and two int counters with plain accessors and no logic.
 */
package com.quateza.bean;

public class PlanRemind {

    private String logo;
    private String bank_name;
    private String bank_card;
    private String plan_id;
    /**
     * end_time is kept as text, not parsed into a date.
     */
    private String end_time;
    /**
     * total_number and now_number both default to 0; nothing checks that now_number stays within
     * total_number, so a caller computing progress such as 3 of 10 must guard against a total of
     * 0.
     */
    private int total_number;
    private int now_number;

    public String getBank_card() {
        return bank_card;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getLogo() {
        return logo;
    }

    public int getNow_number() {
        return now_number;
    }

    public String getPlan_id() {
        return plan_id;
    }

    public int getTotal_number() {
        return total_number;
    }

    public void setBank_card(String bank_card) {
        this.bank_card = bank_card;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setNow_number(int now_number) {
        this.now_number = now_number;
    }

    public void setPlan_id(String plan_id) {
        this.plan_id = plan_id;
    }

    public void setTotal_number(int total_number) {
        this.total_number = total_number;
    }
}
