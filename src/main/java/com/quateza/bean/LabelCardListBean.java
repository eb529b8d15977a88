/*
 * Read-only pair of Strings; number stays text, so leading zeros are kept.
 */
package com.quateza.bean;

import java.io.Serializable;

public class LabelCardListBean implements Serializable {

    private String number;
    private String name;

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}
