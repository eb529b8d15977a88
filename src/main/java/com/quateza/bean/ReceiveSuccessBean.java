/*
 * Holds ten strings and two int flags behind getters and setters; it only stores and returns
 * values and checks nothing.
 */
package com.quateza.bean;

public class ReceiveSuccessBean {
    /**
     * amount, fee and difference are text, not numbers, so any arithmetic on them needs parsing
     * and must handle null or malformed values.
     */
    private String amount;
    private String type;
    private String time;
    private String title;
    private String img_url;
    private String fee;
    /**
     * is_success is a String while is_vip and is_jump are ints, so the success check is a text
     * comparison and an unset one is null, whereas an unset int flag reads as 0.
     */
    private String is_success;
    private String difference;
    private String error_msg;
    private int is_vip;
    /**
     * jump_url and is_jump are set independently; nothing here ties a nonzero is_jump to a
     * non-null jump_url, so readers must check both.
     */
    private String jump_url;
    private int is_jump;

    public int getIs_jump() {
        return is_jump;
    }

    public void setIs_jump(int is_jump) {
        this.is_jump = is_jump;
    }

    public String getJump_url() {
        return jump_url;
    }

    public void setJump_url(String jump_url) {
        this.jump_url = jump_url;
    }

    public int getIs_vip() {
        return is_vip;
    }

    public void setIs_vip(int is_vip) {
        this.is_vip = is_vip;
    }

    public String getError_msg() {
        return error_msg;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public String getDifference() {
        return difference;
    }

    public void setDifference(String difference) {
        this.difference = difference;
    }

    public String getIs_success() {
        return is_success;
    }

    public void setIs_success(String is_success) {
        this.is_success = is_success;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }
}
