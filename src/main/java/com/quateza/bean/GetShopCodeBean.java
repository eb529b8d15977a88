/*
 * Read-only pair: an int code, 0 unless filled, and a name.
 */
package com.quateza.bean;

import java.io.Serializable;

public class GetShopCodeBean implements Serializable {

    private int code;
    private String name;

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
