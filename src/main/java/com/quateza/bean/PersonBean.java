/*
 * Carries one user's profile as a mutable, serializable set of fields, with a getter and setter
 * for each and no logic beyond storing and returning values. Most text fields start as an empty
 * string, so reading them before any setter runs yields "" rather than null; a few have no
 * initializer and read as null. Numeric fields are ints that default to 0, except u_voice_switch,
 * which starts at 2. Several values appear twice under different names, such as u_real_name and
 * real_name, and each copy is stored and read on its own.
 */
package com.quateza.bean;

import java.io.Serializable;

/**
 * Implements Serializable, so every field is written out with the object, including the ones still
 * null; each field is either a String or an int.
 */
public class PersonBean implements Serializable {

    /**
     * Starts as an empty string like most fields here; the setter accepts null, after which the
     * getter returns null instead of "".
     */
    private String plum_session_api = "";
    private String u_id = "";
    private String u_account = "";
    /**
     * u_hide_idCard and u_hide_account sit beside u_id_number and u_account, but neither pair is
     * derived from the other, so each value must be set on its own.
     */
    private String u_hide_idCard = "";
    private String u_avatar = "";
    private String u_id_number = "";
    private String u_real_name = "";
    private String u_card_frontal = "";
    private String u_card_opposite = "";
    private String u_bank_img = "";
    private String u_card_bank_img = "";
    private String u_bank_card = "";
    private String u_bank_card_phone = "";
    private String u_bank_name = "";
    private String u_deposit_type = "";
    private String u_from_type = "";
    /**
     * u_alive_time and u_create_time have no initializer, unlike u_update_time, so both read as
     * null until set.
     */
    private String u_alive_time;
    private String u_create_time;

    /**
     * is_pay_money and has_password are Strings rather than booleans and start as "", so callers
     * compare text values.
     */
    private String is_pay_money = "";

    private String pro_name = "";
    private String city_name = "";
    private String branch_name = "";

    private String has_password = "";
    private String u_hide_account = "";

    /**
     * auth_status_self and u_auth_status are separate ints, both 0 until set; changing one leaves
     * the other as it was.
     */
    private int auth_status_self;
    private int u_auth_status;
    /**
     * modify_auth_data is text here, while PersonNewBean keeps a field of the same name as an int,
     * so moving the value between the two classes needs a conversion.
     */
    private String modify_auth_data;
    private int personal_icon_limit;
    private String service_call;
    /**
     * real_name, id_number, card_opposite, card_frontal and bank_img have no initializer and read
     * as null until set; they sit beside u_real_name, u_id_number, u_card_opposite, u_card_frontal
     * and u_bank_img, which start as "" and are stored independently.
     */
    private String real_name;
    private String id_number;
    private String card_opposite;
    private String card_frontal;
    private String bank_img;

    /**
     * Unlike the fields just above it, customerNumber starts as an empty string.
     */
    private String customerNumber = "";

    /**
     * is_bind and transeform_user_status default to 0, so a freshly built object cannot be told
     * apart from one where 0 was set explicitly.
     */
    private int is_bind;
    private int transeform_user_status;

    private int online_request_device;//网络请求设备类型
    private int is_change_name;//是否允许修改姓名

    /**
     * Starts at 2, the only field here with a non-zero numeric default; an object that never has
     * setU_voice_switch called reports 2.
     */
    private int u_voice_switch = 2;//声音播报开关

    private String downloadImg = "";

    private String u_update_time = "";

    // 是否绑定微信
    private int u_is_bind_wechat = 0;
    private String u_mpos_account = "";

    // 所在省市
    private String u_live_provice = "";
    /**
     * u_live_provice and u_live_city are two separate strings; nothing here ties the city to the
     * province.
     */
    private String u_live_city = "";

    public int getAuth_status_self() {
        return auth_status_self;
    }

    public String getBank_img() {
        return bank_img;
    }

    public String getBranch_name() {
        return branch_name;
    }

    public String getCard_frontal() {
        return card_frontal;
    }

    public String getCard_opposite() {
        return card_opposite;
    }

    public String getCity_name() {
        return city_name;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public String getDownloadImg() {
        return downloadImg;
    }

    public String getHas_password() {
        return has_password;
    }

    public String getId_number() {
        return id_number;
    }

    public int getIs_bind() {
        return is_bind;
    }

    public int getIs_change_name() {
        return is_change_name;
    }

    public String getIs_pay_money() {
        return is_pay_money;
    }

    public String getModify_auth_data() {
        return modify_auth_data;
    }

    public int getOnline_request_device() {
        return online_request_device;
    }

    public int getPersonal_icon_limit() {
        return personal_icon_limit;
    }

    public String getPlum_session_api() {
        return plum_session_api;
    }

    public String getPro_name() {
        return pro_name;
    }

    public String getReal_name() {
        return real_name;
    }

    public String getService_call() {
        return service_call;
    }

    public int getTranseform_user_status() {
        return transeform_user_status;
    }

    public String getU_account() {
        return u_account;
    }

    /**
     * Returns null, not "", if setU_alive_time was never called, because the field has no
     * initializer.
     */
    public String getU_alive_time() {
        return u_alive_time;
    }

    public int getU_auth_status() {
        return u_auth_status;
    }

    public String getU_avatar() {
        return u_avatar;
    }

    public String getU_bank_card() {
        return u_bank_card;
    }

    public String getU_bank_card_phone() {
        return u_bank_card_phone;
    }

    public String getU_bank_img() {
        return u_bank_img;
    }

    public String getU_bank_name() {
        return u_bank_name;
    }

    public String getU_card_bank_img() {
        return u_card_bank_img;
    }

    public String getU_card_frontal() {
        return u_card_frontal;
    }

    public String getU_card_opposite() {
        return u_card_opposite;
    }

    public String getU_create_time() {
        return u_create_time;
    }

    public String getU_deposit_type() {
        return u_deposit_type;
    }

    public String getU_from_type() {
        return u_from_type;
    }

    public String getU_hide_account() {
        return u_hide_account;
    }

    public String getU_hide_idCard() {
        return u_hide_idCard;
    }

    public String getU_id() {
        return u_id;
    }

    public String getU_id_number() {
        return u_id_number;
    }

    public int getU_is_bind_wechat() {
        return u_is_bind_wechat;
    }

    public String getU_live_city() {
        return u_live_city;
    }

    public String getU_live_provice() {
        return u_live_provice;
    }

    public String getU_mpos_account() {
        return u_mpos_account;
    }

    public String getU_real_name() {
        return u_real_name;
    }

    public String getU_update_time() {
        return u_update_time;
    }

    /**
     * Returns 2 until setU_voice_switch stores another value.
     */
    public int getU_voice_switch() {
        return u_voice_switch;
    }

    public void setAuth_status_self(int auth_status_self) {
        this.auth_status_self = auth_status_self;
    }

    public void setBank_img(String bank_img) {
        this.bank_img = bank_img;
    }

    public void setBranch_name(String branch_name) {
        this.branch_name = branch_name;
    }

    public void setCard_frontal(String card_frontal) {
        this.card_frontal = card_frontal;
    }

    public void setCard_opposite(String card_opposite) {
        this.card_opposite = card_opposite;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public void setDownloadImg(String downloadImg) {
        this.downloadImg = downloadImg;
    }

    public void setHas_password(String has_password) {
        this.has_password = has_password;
    }

    public void setId_number(String id_number) {
        this.id_number = id_number;
    }

    public void setIs_bind(int is_bind) {
        this.is_bind = is_bind;
    }

    public void setIs_change_name(int is_change_name) {
        this.is_change_name = is_change_name;
    }

    public void setIs_pay_money(String is_pay_money) {
        this.is_pay_money = is_pay_money;
    }

    public void setModify_auth_data(String modify_auth_data) {
        this.modify_auth_data = modify_auth_data;
    }

    public void setOnline_request_device(int online_request_device) {
        this.online_request_device = online_request_device;
    }

    public void setPersonal_icon_limit(int personal_icon_limit) {
        this.personal_icon_limit = personal_icon_limit;
    }

    /**
     * Replaces the field outright, including with null; no trimming or checks are applied.
     */
    public void setPlum_session_api(String plum_session_api) {
        this.plum_session_api = plum_session_api;
    }

    public void setPro_name(String pro_name) {
        this.pro_name = pro_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public void setService_call(String service_call) {
        this.service_call = service_call;
    }

    /**
     * Accepts any int; no range is enforced for the status value.
     */
    public void setTranseform_user_status(int transeform_user_status) {
        this.transeform_user_status = transeform_user_status;
    }

    public void setU_account(String u_account) {
        this.u_account = u_account;
    }

    public void setU_alive_time(String u_alive_time) {
        this.u_alive_time = u_alive_time;
    }

    public void setU_auth_status(int u_auth_status) {
        this.u_auth_status = u_auth_status;
    }

    public void setU_avatar(String u_avatar) {
        this.u_avatar = u_avatar;
    }

    public void setU_bank_card(String u_bank_card) {
        this.u_bank_card = u_bank_card;
    }

    public void setU_bank_card_phone(String u_bank_card_phone) {
        this.u_bank_card_phone = u_bank_card_phone;
    }

    public void setU_bank_img(String u_bank_img) {
        this.u_bank_img = u_bank_img;
    }

    public void setU_bank_name(String u_bank_name) {
        this.u_bank_name = u_bank_name;
    }

    public void setU_card_bank_img(String u_card_bank_img) {
        this.u_card_bank_img = u_card_bank_img;
    }

    public void setU_card_frontal(String u_card_frontal) {
        this.u_card_frontal = u_card_frontal;
    }

    public void setU_card_opposite(String u_card_opposite) {
        this.u_card_opposite = u_card_opposite;
    }

    public void setU_create_time(String u_create_time) {
        this.u_create_time = u_create_time;
    }

    public void setU_deposit_type(String u_deposit_type) {
        this.u_deposit_type = u_deposit_type;
    }

    public void setU_from_type(String u_from_type) {
        this.u_from_type = u_from_type;
    }

    public void setU_hide_account(String u_hide_account) {
        this.u_hide_account = u_hide_account;
    }

    public void setU_hide_idCard(String u_hide_idCard) {
        this.u_hide_idCard = u_hide_idCard;
    }

    public void setU_id(String u_id) {
        this.u_id = u_id;
    }

    /**
     * Changes only u_id_number; id_number keeps its own value and is set through setId_number.
     */
    public void setU_id_number(String u_id_number) {
        this.u_id_number = u_id_number;
    }

    /**
     * Overwrites the explicit 0 default with any int, unchecked.
     */
    public void setU_is_bind_wechat(int u_is_bind_wechat) {
        this.u_is_bind_wechat = u_is_bind_wechat;
    }

    public void setU_live_city(String u_live_city) {
        this.u_live_city = u_live_city;
    }

    public void setU_live_provice(String u_live_provice) {
        this.u_live_provice = u_live_provice;
    }

    public void setU_mpos_account(String u_mpos_account) {
        this.u_mpos_account = u_mpos_account;
    }

    /**
     * Changes only u_real_name; real_name keeps its own value and must be set through
     * setReal_name.
     */
    public void setU_real_name(String u_real_name) {
        this.u_real_name = u_real_name;
    }

    public void setU_update_time(String u_update_time) {
        this.u_update_time = u_update_time;
    }

    /**
     * Any int is kept as given; nothing limits it to particular switch values.
     */
    public void setU_voice_switch(int u_voice_switch) {
        this.u_voice_switch = u_voice_switch;
    }
}
