/*
 * Serializable record of a person (name, phone, status and activeMerchantNo), all kept as strings
 * and read through getters, with no setters.
 */
package com.quateza.bean;

import java.io.Serializable;

public class SharePerson implements Serializable {

    private String name;
    private String phone;
    private String status;
    private String activeMerchantNo;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getStatus() {
        return status;
    }

    public String getActiveMerchantNo() {
        return activeMerchantNo;
    }
}
