/*
 * Holds seven strings and one int flag behind getters and setters; it is Serializable, stores
 * values unchanged and ties no field to another.
 */
package com.quateza.bean;

import java.io.Serializable;

public class ShareBtnbean implements Serializable{

    private String user_share_phone;
    private String title;
    private String union_base_url;
    /**
     * has_union_code is an int and reads 0 when never set, while union_base_url is a String and
     * reads null; nothing here keeps the two in step, so a nonzero flag can sit beside a null URL.
     */
    private int has_union_code;
    /**
     * The three share_log_ fields are set one by one, and each may be null on its own.
     */
    private String share_log_btn;
    private String share_log_url;
    private String share_log_title;
    private String url;

    public String getUser_share_phone() {
        return user_share_phone;
    }

    public void setUser_share_phone(String user_share_phone) {
        this.user_share_phone = user_share_phone;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUnion_base_url() {
        return union_base_url;
    }

    public void setUnion_base_url(String union_base_url) {
        this.union_base_url = union_base_url;
    }

    public int getHas_union_code() {
        return has_union_code;
    }

    public void setHas_union_code(int has_union_code) {
        this.has_union_code = has_union_code;
    }

    public String getShare_log_btn() {
        return share_log_btn;
    }

    public void setShare_log_btn(String share_log_btn) {
        this.share_log_btn = share_log_btn;
    }

    public String getShare_log_url() {
        return share_log_url;
    }

    public void setShare_log_url(String share_log_url) {
        this.share_log_url = share_log_url;
    }

    public String getShare_log_title() {
        return share_log_title;
    }

    public void setShare_log_title(String share_log_title) {
        this.share_log_title = share_log_title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
