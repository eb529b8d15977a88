/*
 * Read-only holder of a single city name, null until filled.
 */
package com.quateza.bean;

import java.io.Serializable;

public class CityBean implements Serializable {

    private String name;

    public String getName() {
        return name;
    }
}
