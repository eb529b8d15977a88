/*
 * Holds one activation record in a serializable object: several text fields and a list of strings,
 * all read and written directly. Nothing keeps activationTotal in step with the size of
 * activationArr, and every field reads null until set.
 */
package com.quateza.bean;

import java.io.Serializable;
import java.util.List;

public class FreeAllowancesBean implements Serializable {

    /**
     * status holds its codes as text, so checks must use string comparison such as
     * "2".equals(status), which also copes with a null status.
     */
    private String status ;// 0:开通  1:审核中  2:已激活
    private String phone;
    private String activeMerchantNo;
    private String activationTotal;
    /**
     * phone and real_phone are two separate fields; setting one does not change the other.
     */
    private String real_phone;
    private String name;
    private List<String> activationArr;

    public String getStatus() {
        return status;
    }

    public String getPhone() {
        return phone;
    }

    public String getActiveMerchantNo() {
        return activeMerchantNo;
    }

    public String getActivationTotal() {
        return activationTotal;
    }

    public String getReal_phone() {
        return real_phone;
    }

    public String getName() {
        return name;
    }

    public List<String> getActivationArr() {
        return activationArr;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setActiveMerchantNo(String activeMerchantNo) {
        this.activeMerchantNo = activeMerchantNo;
    }

    public void setActivationTotal(String activationTotal) {
        this.activationTotal = activationTotal;
    }

    public void setReal_phone(String real_phone) {
        this.real_phone = real_phone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setActivationArr(List<String> activationArr) {
        this.activationArr = activationArr;
    }
}
