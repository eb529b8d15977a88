/*
 * Holds goodsState, button_pay, name, mail_name and phone strings, one nested GoodsMsgBean and a
 * list of ZhifuTypeBean entries, and is Serializable. The outer object keeps the nested bean and
 * list exactly as passed to their setters, so later changes to those objects show through its
 * getters.
 */
package com.quateza.bean;

import java.io.Serializable;
import java.util.List;

public class UserBuyDeviceBean implements Serializable {

    private String goodsState;
    private String button_pay;
    private String name;
    /**
     * goodsMsg is null until setGoodsMsg runs, so a chain such as getGoodsMsg().getMoney() must
     * check it first.
     */
    private GoodsMsgBean goodsMsg;
    private String mail_name;
    private String phone;
    private List<ZhifuTypeBean> payMsg;

    public List<ZhifuTypeBean> getPayMsg() {
        return payMsg;
    }

    public void setPayMsg(List<ZhifuTypeBean> payMsg) {
        this.payMsg = payMsg;
    }

    public String getGoodsState() {
        return goodsState;
    }

    public void setGoodsState(String goodsState) {
        this.goodsState = goodsState;
    }

    public String getButton_pay() {
        return button_pay;
    }

    public void setButton_pay(String button_pay) {
        this.button_pay = button_pay;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public GoodsMsgBean getGoodsMsg() {
        return goodsMsg;
    }

    public void setGoodsMsg(GoodsMsgBean goodsMsg) {
        this.goodsMsg = goodsMsg;
    }

    public String getMail_name() {
        return mail_name;
    }

    public void setMail_name(String mail_name) {
        this.mail_name = mail_name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Being static nested, it can be built without an outer instance; it implements Serializable
     * itself because the outer bean writes it as a field.
     */
    public static class GoodsMsgBean implements Serializable{

        private String img;
        private String title;
        /**
         * mail_money and money are both strings, so combining them numerically needs parsing:
         * 10.00 plus 2.50 gives 12.5 as doubles, while string + gives 10.002.50.
         */
        private String mail_money;
        private String money;

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getMail_money() {
            return mail_money;
        }

        public void setMail_money(String mail_money) {
            this.mail_money = mail_money;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }
    }
}
