/*
 * Groups the orderNo, money, phone, idCard and name strings with a list of ZhifuTypeBean entries;
 * because the class is Serializable, every list element must also be serializable when it is
 * written, or Java serialization fails.
 */
package com.quateza.bean;

import java.io.Serializable;
import java.util.List;

public class QuerySubmitBean implements Serializable{
    /**
     * No serialVersionUID is declared, so Java derives one from the class shape; adding or
     * removing members changes it, and copies serialized earlier no longer load.
     */
    private String orderNo;
    private String money;
    private String phone;
    private String idCard;
    private String name;
    private List<ZhifuTypeBean> pay_icon;

    public List<ZhifuTypeBean> getPay_icon() {
        return pay_icon;
    }

    public void setPay_icon(List<ZhifuTypeBean> pay_icon) {
        this.pay_icon = pay_icon;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
