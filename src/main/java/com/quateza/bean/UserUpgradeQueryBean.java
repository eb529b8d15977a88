/*
 * Serializable data holder for an upgrade query result: an int type, content, title, color and
 * phone strings, and a list of buttons. Values pass in and out only through getters and setters.
 * ButtonBean, the nested Serializable element type of the button list, carries each button's id,
 * name, address and target fields.
 */
package com.quateza.bean;

import java.io.Serializable;
import java.util.List;

public class UserUpgradeQueryBean implements Serializable{

    /**
     * type is an int and reads 0 when never set; nothing here ties it to a range.
     */
    private int type;
    private String content;
    private String title;
    private String color;
    /**
     * The list is null until set, and getButton returns the stored reference itself rather than a
     * copy.
     */
    private List<ButtonBean> button;
    private String phone;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<ButtonBean> getButton() {
        return button;
    }

    public void setButton(List<ButtonBean> button) {
        this.button = button;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public static class ButtonBean implements Serializable{

        private int id;
        private String addressUrl;
        private String name;
        /**
         * skip is an int here, unlike the String skip in VerifyDepositBean's own nested
         * ButtonBean, so the two button types cannot stand in for one another.
         */
        private int skip;
        private String url;
        private String appNameId;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getAddressUrl() {
            return addressUrl;
        }

        public void setAddressUrl(String addressUrl) {
            this.addressUrl = addressUrl;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getSkip() {
            return skip;
        }

        public void setSkip(int skip) {
            this.skip = skip;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getAppNameId() {
            return appNameId;
        }

        public void setAppNameId(String appNameId) {
            this.appNameId = appNameId;
        }
    }
}
