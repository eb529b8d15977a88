/*
 * Holds a company's registration, contact and bank-account fields in one serializable object,
 * where each setter stores the passed value as is and each getter returns it, with no checks,
 * trimming or format conversion. Most fields are Strings, while three hold AddressBean objects and
 * two hold BankListBean objects. A Java-serialized instance therefore carries those nested objects
 * along, and they must be Serializable too, or writeObject throws NotSerializableException. No
 * field has an initializer, so every getter returns null until its setter runs.
 */
package com.quateza.bean;

import java.io.Serializable;

public class CompanyBean implements Serializable {
    /**
     * county, pro and city are independent references; the setters store the given AddressBean
     * without copying it, so later edits to that object show up here as well.
     */
    private AddressBean county;
    private AddressBean pro;
    private AddressBean city;
    private String sr_account_tel;
    private String sr_account_type;
    private String sr_address;
    private String sr_bank_id;
    private String sr_bank_name;
    private String sr_bank_no;
    /**
     * Photo fields are plain Strings; this class does not load, check or transform what they
     * contain.
     */
    private String sr_bk_license_photo;
    private String sr_card_account_name;
    private String sr_company_photo;
    /**
     * Unlike the other sr_ fields, this one and sr_industry_id hold BankListBean objects rather
     * than text, so callers reading them must handle a nested object or null.
     */
    private BankListBean sr_contact_line;//联行号
    private BankListBean sr_industry_id;
    /**
     * sr_license_code stays a String, so leading zeros or letters in the value survive unchanged.
     */
    private String sr_license_code;
    private String sr_license_photo;
    private String sr_mer_name;
    private String sr_short_name;

    public String getSr_address() {
        return sr_address;
    }

    public String getSr_account_tel() {
        return sr_account_tel;
    }

    public AddressBean getCounty() {
        return county;
    }

    public AddressBean getPro() {
        return pro;
    }

    public AddressBean getCity() {
        return city;
    }

    public void setCity(AddressBean city) {
        this.city = city;
    }

    public void setCounty(AddressBean county) {
        this.county = county;
    }

    public void setPro(AddressBean pro) {
        this.pro = pro;
    }

    public void setSr_account_tel(String sr_account_tel) {
        this.sr_account_tel = sr_account_tel;
    }

    public void setSr_bank_id(String sr_bank_id) {
        this.sr_bank_id = sr_bank_id;
    }

    public String getSr_bank_id() {
        return sr_bank_id;
    }

    public String getSr_account_type() {
        return sr_account_type;
    }

    public String getSr_bank_name() {
        return sr_bank_name;
    }

    public String getSr_bank_no() {
        return sr_bank_no;
    }

    public String getSr_bk_license_photo() {
        return sr_bk_license_photo;
    }

    public String getSr_card_account_name() {
        return sr_card_account_name;
    }

    public String getSr_company_photo() {
        return sr_company_photo;
    }

    /**
     * Returns the stored BankListBean reference itself, so changes made through it affect this
     * bean.
     */
    public BankListBean getSr_contact_line() {
        return sr_contact_line;
    }

    public BankListBean getSr_industry_id() {
        return sr_industry_id;
    }

    public String getSr_license_code() {
        return sr_license_code;
    }

    public String getSr_license_photo() {
        return sr_license_photo;
    }

    public String getSr_mer_name() {
        return sr_mer_name;
    }

    public String getSr_short_name() {
        return sr_short_name;
    }

    public void setSr_account_type(String sr_account_type) {
        this.sr_account_type = sr_account_type;
    }

    public void setSr_address(String sr_address) {
        this.sr_address = sr_address;
    }

    public void setSr_bank_name(String sr_bank_name) {
        this.sr_bank_name = sr_bank_name;
    }

    public void setSr_bank_no(String sr_bank_no) {
        this.sr_bank_no = sr_bank_no;
    }

    public void setSr_bk_license_photo(String sr_bk_license_photo) {
        this.sr_bk_license_photo = sr_bk_license_photo;
    }

    public void setSr_card_account_name(String sr_card_account_name) {
        this.sr_card_account_name = sr_card_account_name;
    }

    public void setSr_company_photo(String sr_company_photo) {
        this.sr_company_photo = sr_company_photo;
    }

    public void setSr_contact_line(BankListBean sr_contact_line) {
        this.sr_contact_line = sr_contact_line;
    }

    public void setSr_industry_id(BankListBean sr_industry_id) {
        this.sr_industry_id = sr_industry_id;
    }

    public void setSr_license_code(String sr_license_code) {
        this.sr_license_code = sr_license_code;
    }

    public void setSr_license_photo(String sr_license_photo) {
        this.sr_license_photo = sr_license_photo;
    }

    public void setSr_mer_name(String sr_mer_name) {
        this.sr_mer_name = sr_mer_name;
    }

    public void setSr_short_name(String sr_short_name) {
        this.sr_short_name = sr_short_name;
    }
}
