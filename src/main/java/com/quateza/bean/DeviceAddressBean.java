/*
 * Holds two String fields that start as empty strings rather than null, so a new instance returns
 * "" from both getters; a setter passed null still stores null.
 */
package com.quateza.bean;

import java.io.Serializable;

public class DeviceAddressBean implements Serializable {
    private String u_id = "";
    private String pub_device_address = "";

    public void setPub_device_address(String pub_device_address) {
        this.pub_device_address = pub_device_address;
    }

    public String getPub_device_address() {
        return pub_device_address;
    }

    public void setU_id(String u_id) {
        this.u_id = u_id;
    }

    public String getU_id() {
        return u_id;
    }
}
