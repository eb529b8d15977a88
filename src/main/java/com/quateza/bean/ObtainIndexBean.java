/*
 * Holds the data for an index screen: contact and identity strings, three fee labels, a protocol
 * value, a fee number, a banner list and a list of detail lines, in the shape of the sample above.
 * Banner entries are ServiceItemBean objects. Values are stored as received, and nothing here
 * formats the fee or joins it to the labels.
 */
package com.quateza.bean;

import java.io.Serializable;
import java.util.List;

public class ObtainIndexBean implements Serializable {
    /**
     * phone :
     * fee_type_three : 微信D0费率
     * protocol : 0.0
     * idNumber :
     * fee_type_two : 支付宝费率
     * banner : [{"banName":"广告位3","jump":0,"bannerImg":"","bannerId":"1","link":"www.baidu.com"}]
     * detail : ["文章标题1","123","qwe"]
     * fee_type_one : 银联费率
     * name :
     * fee : 0.55
     */

    private String phone;
    private String fee_type_three;
    /**
     * The sample shows 0.0, yet the field is a String, so it holds that text and must be parsed
     * before any numeric use.
     */
    private String protocol;
    private String idNumber;
    private String fee_type_two;
    private String fee_type_one;
    private String name;
    /**
     * A double: arithmetic on a value such as 0.55 can carry binary rounding error, so round the
     * result when displaying it.
     */
    private double fee;
    /**
     * Each sample banner has a name, jump flag, image, id and link; the element type is
     * ServiceItemBean.
     */
    private List<ServiceItemBean> banner;
    /**
     * Plain title strings; the sample holds three.
     */
    private List<String> detail;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFee_type_three() {
        return fee_type_three;
    }

    public void setFee_type_three(String fee_type_three) {
        this.fee_type_three = fee_type_three;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getFee_type_two() {
        return fee_type_two;
    }

    public void setFee_type_two(String fee_type_two) {
        this.fee_type_two = fee_type_two;
    }

    public String getFee_type_one() {
        return fee_type_one;
    }

    public void setFee_type_one(String fee_type_one) {
        this.fee_type_one = fee_type_one;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getFee() {
        return fee;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }

    public List<ServiceItemBean> getBanner() {
        return banner;
    }

    public void setBanner(List<ServiceItemBean> banner) {
        this.banner = banner;
    }

    public List<String> getDetail() {
        return detail;
    }

    public void setDetail(List<String> detail) {
        this.detail = detail;
    }
}
