/*
 * Holds six strings and one int behind getters and setters, and is Serializable; values pass
 * through unchanged.
 */
package com.quateza.bean;

import java.io.Serializable;

public class UserLevelBean implements Serializable {
    /**
     * icon_num is a String while hide_icon_num is an int, so the two compare only after parsing
     * icon_num; an unset hide_icon_num reads 0 and an unset icon_num reads null.
     */
    private String icon_num;
    private String icon;
    /**
     * hide_icon and icon are separate strings, and neither is chosen from the other here.
     */
    private String hide_icon;
    private String msg;
    private String msg_img;
    private String msg_icon;
    private int hide_icon_num;

    public String getIcon_num() {
        return icon_num;
    }

    public void setIcon_num(String icon_num) {
        this.icon_num = icon_num;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getHide_icon() {
        return hide_icon;
    }

    public void setHide_icon(String hide_icon) {
        this.hide_icon = hide_icon;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg_img() {
        return msg_img;
    }

    public void setMsg_img(String msg_img) {
        this.msg_img = msg_img;
    }

    public String getMsg_icon() {
        return msg_icon;
    }

    public void setMsg_icon(String msg_icon) {
        this.msg_icon = msg_icon;
    }

    public int getHide_icon_num() {
        return hide_icon_num;
    }

    public void setHide_icon_num(int hide_icon_num) {
        this.hide_icon_num = hide_icon_num;
    }
}
