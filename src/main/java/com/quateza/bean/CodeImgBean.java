/*
 * All coordinates and the width are Strings, so drawing code must parse them to numbers; a null or
 * non-numeric value fails there, not here.
 */
package com.quateza.bean;

import java.io.Serializable;

/**
 * A share poster: the background image and where the QR code sits on it, in the image's pixels.
 */
public class CodeImgBean implements Serializable {

    private String backImg;
    private String backImgX;
    private String backImgY;
    /**
     * The three ewm-prefixed values go together with ewm; none is checked against the background
     * size.
     */
    private String ewm;
    private String ewmW;
    private String ewmX;
    private String ewmY;

    public String getBackImg() {
        return backImg;
    }

    public String getBackImgX() {
        return backImgX;
    }

    public String getBackImgY() {
        return backImgY;
    }

    public String getEwm() {
        return ewm;
    }

    public String getEwmW() {
        return ewmW;
    }

    public String getEwmX() {
        return ewmX;
    }

    public String getEwmY() {
        return ewmY;
    }
}
