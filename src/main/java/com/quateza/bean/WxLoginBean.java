/*
 * Serializable holder of openid, unionid and access_token; the field name keeps its underscore, so
 * its getter is getAccess_token.
 */
package com.quateza.bean;

import java.io.Serializable;

/**
 * WeChat's access_token answer.
 */
public class WxLoginBean implements Serializable {

    private String openid;
    private String unionid;
    private String access_token;

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getAccess_token() {
        return access_token;
    }
}
