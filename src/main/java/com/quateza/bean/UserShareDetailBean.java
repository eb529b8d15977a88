/*
 * Holds two strings and two lists, un_activate_list of SharePerson and activate_list of
 * FreeAllowancesBean, and is Serializable.
 */
package com.quateza.bean;

import java.io.Serializable;
import java.util.List;

public class UserShareDetailBean implements Serializable {

    /**
     * un_activate_num and activate_num are set apart from their lists, so nothing makes either
     * equal its list's size; a reader who needs the stored number and the list length to agree
     * must check both.
     */
    private String un_activate_num;
    private String activate_num;
    private List<SharePerson> un_activate_list;
    private List<FreeAllowancesBean> activate_list;

    public String getUn_activate_num() {
        return un_activate_num;
    }

    public void setUn_activate_num(String un_activate_num) {
        this.un_activate_num = un_activate_num;
    }

    public String getActivate_num() {
        return activate_num;
    }

    public void setActivate_num(String activate_num) {
        this.activate_num = activate_num;
    }

    public List<SharePerson> getUn_activate_list() {
        return un_activate_list;
    }

    public void setUn_activate_list(List<SharePerson> un_activate_list) {
        this.un_activate_list = un_activate_list;
    }

    public List<FreeAllowancesBean> getActivate_list() {
        return activate_list;
    }

    public void setActivate_list(List<FreeAllowancesBean> activate_list) {
        this.activate_list = activate_list;
    }
}
