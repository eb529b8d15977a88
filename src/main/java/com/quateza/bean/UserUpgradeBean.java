/*
 * Plain Serializable data holder for an upgrade screen's content: text fields, a pay amount, an
 * agreement link, a list of payment options and a list of items. Each field is read and written
 * only through its getter and setter, with no checks or derived values. The nested static
 * PayListBean and PosListBean also implement Serializable, so the whole object can be serialized
 * as long as the List instances placed in it are serializable too.
 */
package com.quateza.bean;

import java.io.Serializable;
import java.util.List;

public class UserUpgradeBean implements Serializable{

    private String title;
    private String text;
    private String btn_msg;
    private String firstMoney;
    private String name;
    private String phone;
    /**
     * payMoney is an int and reads 0 until set, while firstMoney is kept as a String and reads
     * null, so the two amounts cannot be compared without parsing.
     */
    private int payMoney;
    private String agreement;
    private String agreementUrl;
    /**
     * Both lists are null until set, and the getters hand back the same list object that was
     * stored, so a caller that edits the returned list changes this bean.
     */
    private List<PayListBean> pay_list;
    private List<PosListBean> pos_list;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getBtn_msg() {
        return btn_msg;
    }

    public void setBtn_msg(String btn_msg) {
        this.btn_msg = btn_msg;
    }

    public String getFirstMoney() {
        return firstMoney;
    }

    public void setFirstMoney(String firstMoney) {
        this.firstMoney = firstMoney;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(int payMoney) {
        this.payMoney = payMoney;
    }

    public String getAgreement() {
        return agreement;
    }

    public void setAgreement(String agreement) {
        this.agreement = agreement;
    }

    public String getAgreementUrl() {
        return agreementUrl;
    }

    public void setAgreementUrl(String agreementUrl) {
        this.agreementUrl = agreementUrl;
    }

    public List<PayListBean> getPay_list() {
        return pay_list;
    }

    public void setPay_list(List<PayListBean> pay_list) {
        this.pay_list = pay_list;
    }

    public List<PosListBean> getPos_list() {
        return pos_list;
    }

    public void setPos_list(List<PosListBean> pos_list) {
        this.pos_list = pos_list;
    }

    public static class PayListBean implements Serializable{

        private String name;
        private String url;
        private int id;
        /**
         * The accessors are isCheck and setCheck, so JavaBeans-style tools see a property named
         * check while field-based tools see isCheck; it starts false.
         */
        private boolean isCheck;

        public boolean isCheck() {
            return isCheck;
        }

        public void setCheck(boolean check) {
            isCheck = check;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }

    public static class PosListBean implements Serializable{

        private String name;
        private String img;
        private String money;
        /**
         * number holds strings, not numeric values, and is null until setNumber is called.
         */
        private List<String> number;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public List<String> getNumber() {
            return number;
        }

        public void setNumber(List<String> number) {
            this.number = number;
        }
    }
}
