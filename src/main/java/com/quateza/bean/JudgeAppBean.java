/*
 * Describes an app entry: its name, logo address, download link, a URL scheme string, and a jump
 * type with a jump_url. The fields follow the keys in the sample above. jump_url is not in that
 * sample, so it stays null when an input lacks it.
 */
package com.quateza.bean;

import java.io.Serializable;

public class JudgeAppBean implements Serializable{
    /**
     * app_name : 还脚镣
     * jump_type : 1
     * logo_url : http://bpic.588ku.com/back_pic/04/81/76/2657f9b291fccff.jpg
     * down_link : https://itunes.apple.com/cn/app/wang-yi-yun-yin-yue-yin-xiang-zhao/id590338362?mt=8
     * urlSchemes : com.netease.cloudmusic
     */

    private String app_name;
    /**
     * An int code; the sample shows 1, and this class defines no meaning for any value.
     */
    private int jump_type;
    private String logo_url;
    private String down_link;
    /**
     * In the sample this holds an identifier in reverse-domain form, not a full URL.
     */
    private String urlSchemes;
    private String jump_url;

    public String getJump_url() {
        return jump_url;
    }

    public void setJump_url(String jump_url) {
        this.jump_url = jump_url;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public int getJump_type() {
        return jump_type;
    }

    public void setJump_type(int jump_type) {
        this.jump_type = jump_type;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }

    public String getDown_link() {
        return down_link;
    }

    public void setDown_link(String down_link) {
        this.down_link = down_link;
    }

    public String getUrlSchemes() {
        return urlSchemes;
    }

    public void setUrlSchemes(String urlSchemes) {
        this.urlSchemes = urlSchemes;
    }
}
