/*
 * Serializable holder of a WeChat user's nickname and headimgurl, read through getters only.
 */
package com.quateza.bean;

import java.io.Serializable;

/**
 * WeChat's userinfo answer.
 */
public class WxUserbean implements Serializable {

    private String nickname;
    private String headimgurl;

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }
}
