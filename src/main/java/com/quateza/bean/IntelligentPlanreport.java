/*
 * Holds one slice of a plan report: the plan's id, name and logo, its swipe count and amount,
 * those two as shares of the totals, and an angle and a colour for drawing. Callers set every
 * value. The class stores each one as given and derives none from another.
 */
package com.quateza.bean;

import java.io.Serializable;

/**
 *计划报告
 */

public class IntelligentPlanreport implements Serializable{

    //计划id
    private int id;
    //计划名
    private String name;
    //计划logo
    private String logo;
    //刷卡次数
    private int number;
    //刷卡金额
    private String money;
    //次数占总次数比例
    private float numberPer;
    //金额占总额度比例
    private float moneyPer;
    //角度
    private float angles;

    /**
     * color is a plain int with no range enforced here; it stays 0 until setColor is called.
     */
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    //颜色
    private int color;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public float getNumberPer() {
        return numberPer;
    }

    public void setNumberPer(float numberPer) {
        this.numberPer = numberPer;
    }

    public float getMoneyPer() {
        return moneyPer;
    }

    public void setMoneyPer(float moneyPer) {
        this.moneyPer = moneyPer;
    }

    /**
     * angles is set on its own and is not computed here from numberPer or moneyPer.
     */
    public float getAngles() {
        return angles;
    }

    public void setAngles(float angles) {
        this.angles = angles;
    }
}
