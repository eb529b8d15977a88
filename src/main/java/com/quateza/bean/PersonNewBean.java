/*
 * Holds a smaller identity and bank-card record as serializable fields with a getter and setter
 * each, doing no checks or conversion. Every String field starts as null and both int fields start
 * as 0 until set.
 */
package com.quateza.bean;

import java.io.Serializable;

public class PersonNewBean implements Serializable {

    private String person_img;
    /**
     * Defaults to 0, which is also what an explicit setAuth_status_self(0) leaves, so the two
     * cases cannot be told apart.
     */
    private int auth_status_self;
    /**
     * Declared as an int here, whereas PersonBean keeps modify_auth_data as a String, so a value
     * carried between the two must be converted.
     */
    private int modify_auth_data;
    private String card_opposite;
    private String card_frontal;
    private String id_number;
    private String real_name;
    private String bank_img;
    /**
     * bank_name, bank_card_phone and bank_card are three independent strings; nothing checks that
     * they describe the same card.
     */
    private String bank_name;
    private String bank_card_phone;
    private String bank_card;

    public int getAuth_status_self() {
        return auth_status_self;
    }

    public String getBank_card() {
        return bank_card;
    }

    public String getBank_card_phone() {
        return bank_card_phone;
    }

    public String getBank_img() {
        return bank_img;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getCard_frontal() {
        return card_frontal;
    }

    public String getCard_opposite() {
        return card_opposite;
    }

    public String getId_number() {
        return id_number;
    }

    public int getModify_auth_data() {
        return modify_auth_data;
    }

    public String getPerson_img() {
        return person_img;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setAuth_status_self(int auth_status_self) {
        this.auth_status_self = auth_status_self;
    }

    public void setBank_card(String bank_card) {
        this.bank_card = bank_card;
    }

    public void setBank_card_phone(String bank_card_phone) {
        this.bank_card_phone = bank_card_phone;
    }

    public void setBank_img(String bank_img) {
        this.bank_img = bank_img;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public void setCard_frontal(String card_frontal) {
        this.card_frontal = card_frontal;
    }

    public void setCard_opposite(String card_opposite) {
        this.card_opposite = card_opposite;
    }

    public void setId_number(String id_number) {
        this.id_number = id_number;
    }

    /**
     * Stores the int unchanged; no range is enforced.
     */
    public void setModify_auth_data(int modify_auth_data) {
        this.modify_auth_data = modify_auth_data;
    }

    public void setPerson_img(String person_img) {
        this.person_img = person_img;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }
}
