/*
 * Serializable holder of a title and a num, both strings, read through getters only.
 */
package com.quateza.bean;

import java.io.Serializable;

public class ShareMoney1 implements Serializable {

    private String title;
    private String num;

    public String getTitle() {
        return title;
    }

    public String getNum() {
        return num;
    }
}
