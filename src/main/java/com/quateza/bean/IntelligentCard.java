/*
 * Holds the display and plan data of one card. Each String field starts as an empty string, so a
 * card built with the default constructor returns "" rather than null from those getters.
 * cardInfoRequire starts at 0, and latestTask and planStatus start as null until they are set. A
 * LatestTask carries its own task id and message.
 */
package com.quateza.bean;

import java.io.Serializable;

/**
 * 信用卡信息
 */

public class IntelligentCard implements Serializable {
    //卡id
    private String id = "";
    //卡名
    private String bankName = "";
    //卡logo
    private String logo = "";
    //卡号（截取最后四位）
    private String cardNum = "";
    //卡号（截取最后四位）
    private String cardNum2 = "";
    //真实卡号
    private String realCardNum = "";
    //卡类型（1:借记卡 2:信用卡）
    private String bankType = "";
    //信用卡额度
    private String planAmount = "";
    //是否补充信用卡信息(0需要填写)
    private int cardInfoRequire;
    //最新计划信息
    private LatestTask latestTask;

    /**
     * Starts as null and stays null until setPlanStatus is called.
     */
    private PlanStatus planStatus;

    public int getCardInfoRequire() {
        return cardInfoRequire;
    }

    public void setCardInfoRequire(int cardInfoRequire) {
        this.cardInfoRequire = cardInfoRequire;
    }

    public PlanStatus getPlanStatus() {
        return planStatus;
    }

    public void setPlanStatus(PlanStatus planStatus) {
        this.planStatus = planStatus;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public String getCardNum2() {
        return cardNum2;
    }

    public void setCardNum2(String cardNum2) {
        this.cardNum2 = cardNum2;
    }

    public String getRealCardNum() {
        return realCardNum;
    }

    public void setRealCardNum(String realCardNum) {
        this.realCardNum = realCardNum;
    }

    public String getBankType() {
        return bankType;
    }

    public void setBankType(String bankType) {
        this.bankType = bankType;
    }

    public String getPlanAmount() {
        return planAmount;
    }

    public void setPlanAmount(String planAmount) {
        this.planAmount = planAmount;
    }

    /**
     * Returns null until the task is set. LatestTask marks "no current plan" with a taskId of 0,
     * which is a separate case from this null.
     */
    public LatestTask getLatestTask() {
        return latestTask;
    }

    public void setLatestTask(LatestTask latestTask) {
        this.latestTask = latestTask;
    }
}
