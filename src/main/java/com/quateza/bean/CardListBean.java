/*
 * Read-only record of a bound card: id is an int and the rest are Strings, so the billing day,
 * open and is_change arrive as text.
 */
package com.quateza.bean;

import java.io.Serializable;

/**
 * A bound bank card; date is the billing day.
 */
public class CardListBean implements Serializable {

    private int id;
    private String bankName;
    private String logo;
    private String uname;
    /**
     * showCard and endCard are two separate card-number forms kept as given; this class builds
     * neither from the other.
     */
    private String showCard;
    private String endCard;
    private String cardMess;
    private String date;
    private String open;
    /**
     * is_change is text, so compare its string value rather than treating it as a boolean.
     */
    private String is_change;

    public int getId() {
        return id;
    }

    public String getBankName() {
        return bankName;
    }

    public String getLogo() {
        return logo;
    }

    public String getUname() {
        return uname;
    }

    public String getShowCard() {
        return showCard;
    }

    public String getEndCard() {
        return endCard;
    }

    public String getCardMess() {
        return cardMess;
    }

    public String getDate() {
        return date;
    }

    public String getOpen() {
        return open;
    }

    public String getIs_change() {
        return is_change;
    }
}
