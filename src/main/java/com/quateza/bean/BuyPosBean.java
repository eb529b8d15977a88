/*
 * Read-only description of a purchase option, with its own contact phone and a nested agent record
 * carrying the agent's name, phone, wechat and address.
 */
package com.quateza.bean;

import java.io.Serializable;

/**
 * A way to get a POS: buy it online or from an agent (dailishangBean).
 */
public class BuyPosBean implements Serializable {

    private int id;
    private String name;
    private String img;
    private String info;
    private String contactPhone;
    /**
     * Null unless filled, so check it before reading the agent's fields.
     */
    private DailishangBean dailishangBean;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getInfo() {
        return info;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public DailishangBean getDailishangBean() {
        return dailishangBean;
    }

    /**
     * Static nested class, so it serializes on its own and needs no outer BuyPosBean instance.
     */
    public static class DailishangBean implements Serializable {

        private String name;
        private String phone;
        private String wechat;
        private String address;

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getWechat() {
            return wechat;
        }

        public String getAddress() {
            return address;
        }
    }
}
