/*
 * Read-only share payload: title, content, url and two image Strings, plus an int is_share, 0
 * unless filled, and msg.
 */
package com.quateza.bean;

import java.io.Serializable;

/**
 * What a share sends; is_share 1 when the user may share, else msg says why.
 */
public class ShareContent implements Serializable {

    private String title;
    private String content;
    private String url;
    /**
     * imgPath and codeImg are two separate image values, both passed through unchecked.
     */
    private String imgPath;
    private String codeImg;
    /**
     * As an int, a missing is_share reads 0, which is not 1, so sharing counts as not allowed.
     */
    private int is_share;
    private String msg;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getImgPath() {
        return imgPath;
    }

    public String getCodeImg() {
        return codeImg;
    }

    public int getIs_share() {
        return is_share;
    }

    public String getMsg() {
        return msg;
    }
}
