/*
 * Read-only pick-list entry with three String keys; id and code are kept as text, so leading zeros
 * survive.
 */
package com.quateza.bean;

import java.io.Serializable;

/**
 * A bank (or shop category) of a pick list.
 */
public class BankListBean implements Serializable {

    private String id;
    private String name;
    private String code;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
