/*
 * Pairs a province name with its list of CityBean entries; the setter stores the list reference it
 * is given and the getter returns that same list.
 */
package com.quateza.bean;

import java.util.ArrayList;

public class ProvinceBean {
    private ArrayList<CityBean> city;
    private String province;

    public ArrayList<CityBean> getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public void setCity(ArrayList<CityBean> city) {
        this.city = city;
    }

    public void setProvince(String province) {
        this.province = province;
    }
}
