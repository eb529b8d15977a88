/*
 * Holds a response of five strings (a code, a flag, a version, a message and a URL) and implements
 * Serializable, so a whole instance can be written as one serialized value.
 */
package com.quateza.bean;

import java.io.Serializable;

public class QueryPosBean implements Serializable {

    /**
     * respCode : 0001
     * upFlag : 0
     * currentVersion : 1.1
     * respMsg : 更新成功
     * url : http://www.baidu.com
     */

    private String respCode;
    /**
     * upFlag and currentVersion are Strings, so checks compare text: a version such as 1.1 is not
     * ordered numerically, and a null value equals no string.
     */
    private String upFlag;
    private String currentVersion;
    private String respMsg;
    private String url;

    public String getRespCode() {
        return respCode;
    }

    public String getUpFlag() {
        return upFlag;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public String getRespMsg() {
        return respMsg;
    }

    public String getUrl() {
        return url;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public void setUpFlag(String upFlag) {
        this.upFlag = upFlag;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public void setRespMsg(String respMsg) {
        this.respMsg = respMsg;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
