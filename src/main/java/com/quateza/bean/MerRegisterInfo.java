/*
 * Holds a merchant registration record of 24 fields, every one a String. These include codes and
 * limits that the sample above shows as numbers such as 0, 1, 00 and 01. Because they are strings,
 * leading zeros are kept, and any limit must be parsed before arithmetic. The class adds no checks
 * and no defaults, so a field missing from the input stays null.
 */
package com.quateza.bean;

import java.io.Serializable;

public class MerRegisterInfo implements Serializable {
    /**
     * accountType : 1
     * creditPayDayLimit : 0
     * accNo :
     * userId :
     * idCardType : 01
     * phoneNo :
     * merchantShortName :
     * limitCreditPay : 0
     * address :
     * customerNm :
     * county :
     * shopName :
     * creditPayPreLimit : 0
     * city :
     * principal :
     * cityCd :
     * certifId :
     * mchntType : 00
     * expandcode :
     * merId :
     * contactLine :
     * sendMail : 0
     * sendSms : 0
     * province :
     */

    private String accountType;
    /**
     * The sample gives 0. As a String it must be parsed before use, and Integer.parseInt throws
     * NumberFormatException on an empty value and on null.
     */
    private String creditPayDayLimit;
    /**
     * Empty in the sample. An empty string and a null are different results from this getter, so a
     * check for one misses the other.
     */
    private String accNo;
    private String userId;
    /**
     * The sample code 01 keeps its leading zero only because this is a String; parsing it as an
     * int would turn it into 1.
     */
    private String idCardType;
    private String phoneNo;
    private String merchantShortName;
    /**
     * limitCreditPay, creditPayDayLimit and creditPayPreLimit form a group of limits, each 0 in
     * the sample and each stored as text.
     */
    private String limitCreditPay;
    private String address;
    private String customerNm;
    private String county;
    private String shopName;
    private String creditPayPreLimit;
    private String city;
    private String principal;
    /**
     * A city code held apart from the city name above; the two are set independently, and nothing
     * keeps them consistent.
     */
    private String cityCd;
    private String certifId;
    /**
     * The sample value 00 relies on String storage to keep both zeros, as idCardType does with 01.
     */
    private String mchntType;
    private String expandcode;
    private String merId;
    private String contactLine;
    /**
     * sendMail and sendSms are 0 in the sample. Because they are text, callers compare them with
     * string literals, not with ints.
     */
    private String sendMail;
    private String sendSms;
    private String province;

    /**
     * The sample value 1 comes back as the string "1", not as a number.
     */
    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getCreditPayDayLimit() {
        return creditPayDayLimit;
    }

    public void setCreditPayDayLimit(String creditPayDayLimit) {
        this.creditPayDayLimit = creditPayDayLimit;
    }

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getIdCardType() {
        return idCardType;
    }

    public void setIdCardType(String idCardType) {
        this.idCardType = idCardType;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getMerchantShortName() {
        return merchantShortName;
    }

    public void setMerchantShortName(String merchantShortName) {
        this.merchantShortName = merchantShortName;
    }

    public String getLimitCreditPay() {
        return limitCreditPay;
    }

    public void setLimitCreditPay(String limitCreditPay) {
        this.limitCreditPay = limitCreditPay;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCustomerNm() {
        return customerNm;
    }

    public void setCustomerNm(String customerNm) {
        this.customerNm = customerNm;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getCreditPayPreLimit() {
        return creditPayPreLimit;
    }

    public void setCreditPayPreLimit(String creditPayPreLimit) {
        this.creditPayPreLimit = creditPayPreLimit;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPrincipal() {
        return principal;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }

    public String getCityCd() {
        return cityCd;
    }

    public void setCityCd(String cityCd) {
        this.cityCd = cityCd;
    }

    public String getCertifId() {
        return certifId;
    }

    public void setCertifId(String certifId) {
        this.certifId = certifId;
    }

    public String getMchntType() {
        return mchntType;
    }

    public void setMchntType(String mchntType) {
        this.mchntType = mchntType;
    }

    public String getExpandcode() {
        return expandcode;
    }

    public void setExpandcode(String expandcode) {
        this.expandcode = expandcode;
    }

    public String getMerId() {
        return merId;
    }

    public void setMerId(String merId) {
        this.merId = merId;
    }

    public String getContactLine() {
        return contactLine;
    }

    public void setContactLine(String contactLine) {
        this.contactLine = contactLine;
    }

    public String getSendMail() {
        return sendMail;
    }

    public void setSendMail(String sendMail) {
        this.sendMail = sendMail;
    }

    public String getSendSms() {
        return sendSms;
    }

    public void setSendSms(String sendSms) {
        this.sendSms = sendSms;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }
}
