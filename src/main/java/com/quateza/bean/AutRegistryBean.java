/*
 * Read-only carrier of registration fields: every value is a String, including limits, flags and
 * types, and nothing in the class parses, checks or defaults them, so callers get null for any
 * field never filled.
 */
package com.quateza.bean;

import java.io.Serializable;

/**
 * A mobile-POS merchant's registration data, passed on to the registration SDK.
 */
public class AutRegistryBean implements Serializable {

    private String userId;
    private String expandCode;
    private String merId;
    private String merchantShortName;
    /**
     * Limits stay as text, so convert them before any arithmetic; the class does no number
     * handling.
     */
    private String limitCreditPay;
    private String creditPayPreLimit;
    private String creditPayDayLimit;
    /**
     * sendSms and sendMail are Strings too, so their meaning rests on the text the source
     * supplies.
     */
    private String sendSms;
    private String sendMail;
    /**
     * The region is three separate strings, province, city and county, with the remaining part in
     * address.
     */
    private String province;
    private String city;
    private String county;
    private String address;
    private String phoneNo;
    private String principal;
    private String certifId;
    /**
     * Account number, holder name and type travel together; contactLine and idCardType follow the
     * same untyped pattern.
     */
    private String accNo;
    private String accountName;
    private String accountType;
    private String contactLine;
    private String idCardType;

    public String getUserId() {
        return userId;
    }

    public String getExpandCode() {
        return expandCode;
    }

    public String getMerId() {
        return merId;
    }

    public String getMerchantShortName() {
        return merchantShortName;
    }

    public String getLimitCreditPay() {
        return limitCreditPay;
    }

    public String getCreditPayPreLimit() {
        return creditPayPreLimit;
    }

    public String getCreditPayDayLimit() {
        return creditPayDayLimit;
    }

    public String getSendSms() {
        return sendSms;
    }

    public String getSendMail() {
        return sendMail;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCounty() {
        return county;
    }

    public String getAddress() {
        return address;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public String getPrincipal() {
        return principal;
    }

    public String getCertifId() {
        return certifId;
    }

    public String getAccNo() {
        return accNo;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getContactLine() {
        return contactLine;
    }

    public String getIdCardType() {
        return idCardType;
    }
}
