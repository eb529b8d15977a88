/*
 * Holds five String contact fields, each described by its trailing comment, with setters that
 * store and getters that return the value exactly as given. Nothing here validates, trims or
 * formats the phone, email or address text, every field reads null until set, and the class does
 * not implement Serializable.
 */
package com.quateza.bean;

public class DailiBean {
    private String dai_name;//'代理人',
    private String dai_phone;//'联系方式',
    private String dai_wechat;//'微信号',
    private String dai_email;//'邮箱',
    private String dai_address;//'地址',

    public void setDai_address(String dai_address) {
        this.dai_address = dai_address;
    }

    public void setDai_email(String dai_email) {
        this.dai_email = dai_email;
    }

    public void setDai_name(String dai_name) {
        this.dai_name = dai_name;
    }

    public void setDai_phone(String dai_phone) {
        this.dai_phone = dai_phone;
    }

    public void setDai_wechat(String dai_wechat) {
        this.dai_wechat = dai_wechat;
    }

    public String getDai_address() {
        return dai_address;
    }

    public String getDai_email() {
        return dai_email;
    }

    public String getDai_name() {
        return dai_name;
    }

    public String getDai_phone() {
        return dai_phone;
    }

    public String getDai_wechat() {
        return dai_wechat;
    }
}
