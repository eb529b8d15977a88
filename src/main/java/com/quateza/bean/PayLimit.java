/*
 * Holds payment limits and rates as strings: a maximum rate, a judge amount, a minimum amount, a
 * coupon balance and rate, a pay rate and a fixed fee, a recommended amount, and a remind message.
 * Each of the eight numeric fields starts as "0" and remind starts as "". A new instance therefore
 * parses to zero without a null check. Nothing here compares the amounts with one another, and the
 * getters return the text as stored.
 */
package com.quateza.bean;

/**
 * This class is not Serializable. Its fields are package-private, so classes in com.quateza.bean
 * can change them without going through the setters.
 */
public class PayLimit {
    /**
     * All eight numeric values are text. For example, new BigDecimal(getPayRate()) gives 0 on a
     * fresh instance, but a setter given null or non-numeric text makes that call throw.
     */
    String maxRate="0";
    String judgeAmount="0";
    String minAmount="0";
    String couponBalance="0";
    String couponRate="0";
    String payRate="0";
    String payFix="0";
    String recommendAmount="0";
    /**
     * Unlike the others, remind starts as "" rather than "0" because it holds a message, not a
     * number.
     */
    String remind="";

    public String getCouponBalance() {
        return couponBalance;
    }

    public void setCouponBalance(String couponBalance) {
        this.couponBalance = couponBalance;
    }

    public String getCouponRate() {
        return couponRate;
    }

    public void setCouponRate(String couponRate) {
        this.couponRate = couponRate;
    }

    public String getJudgeAmount() {
        return judgeAmount;
    }

    public void setJudgeAmount(String judgeAmount) {
        this.judgeAmount = judgeAmount;
    }

    public String getMaxRate() {
        return maxRate;
    }

    public void setMaxRate(String maxRate) {
        this.maxRate = maxRate;
    }

    public String getMinAmount() {
        return minAmount;
    }

    public void setMinAmount(String minAmount) {
        this.minAmount = minAmount;
    }

    public String getPayFix() {
        return payFix;
    }

    public void setPayFix(String payFix) {
        this.payFix = payFix;
    }

    public String getPayRate() {
        return payRate;
    }

    public void setPayRate(String payRate) {
        this.payRate = payRate;
    }

    public String getRecommendAmount() {
        return recommendAmount;
    }

    public void setRecommendAmount(String recommendAmount) {
        this.recommendAmount = recommendAmount;
    }

    public String getRemind() {
        return remind;
    }

    public void setRemind(String remind) {
        this.remind = remind;
    }
}
