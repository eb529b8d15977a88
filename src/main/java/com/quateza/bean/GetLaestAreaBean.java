/*
 * Holds one location result with a message, city, province, latitude and longitude, all kept as
 * strings. Gson fills it from JSON, and the getters and setters only read and write the fields
 * without any checks.
 */
package com.quateza.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetLaestAreaBean implements Serializable{
    /**
     * msg :
     * city :
     * long :
     * lat :
     * pro :
     */

    private String msg;
    private String city;

    public String getMsg() {
        return msg;
    }

    public String getCity() {
        return city;
    }

    public String getLongX() {
        return longX;
    }

    public String getLat() {
        return lat;
    }

    public String getPro() {
        return pro;
    }

    /**
     * The JSON key is "long", which is a Java keyword and cannot name a field, so this annotation
     * maps the key onto longX; Gson matches on the annotation value, not on the field name.
     */
    @SerializedName("long")
    private String longX;

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setLongX(String longX) {
        this.longX = longX;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setPro(String pro) {
        this.pro = pro;
    }

    private String lat;
    private String pro;
}
