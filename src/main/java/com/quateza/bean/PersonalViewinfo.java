/*
 * Holds a group of display values, mostly text plus four int settings, exposed through a getter
 * and setter per field with no logic in between. It is not serializable, unlike several
 * neighbouring beans, and every String field reads as null until set.
 */
package com.quateza.bean;

public class PersonalViewinfo {

    private String logo;
    private String name;
    private String qq;
    /**
     * addressUrl and url are kept apart and neither is derived from the other.
     */
    private String addressUrl;
    private String qqtype;
    /**
     * tel and telephone are two separate fields, each with its own getter and setter; setting one
     * does not fill the other.
     */
    private String tel;
    private String telephone;
    private String sername;
    /**
     * jump, skip, open and span are ints that default to 0; the class attaches no meaning to
     * particular values and checks no range.
     */
    private int jump;
    private int skip;
    private String url;
    private int open;
    private int span;
    private String message;

    /**
     * text is separate from message; each accessor reads and writes only its own field.
     */
    private String text;

    public String getAddressUrl() {
        return addressUrl;
    }

    public int getJump() {
        return jump;
    }

    public String getLogo() {
        return logo;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public int getOpen() {
        return open;
    }

    public String getQq() {
        return qq;
    }

    public String getQqtype() {
        return qqtype;
    }

    public String getSername() {
        return sername;
    }

    public int getSkip() {
        return skip;
    }

    public int getSpan() {
        return span;
    }

    public String getTel() {
        return tel;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public void setAddressUrl(String addressUrl) {
        this.addressUrl = addressUrl;
    }

    public void setJump(int jump) {
        this.jump = jump;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpen(int open) {
        this.open = open;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setQqtype(String qqtype) {
        this.qqtype = qqtype;
    }

    public void setSername(String sername) {
        this.sername = sername;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }

    public void setSpan(int span) {
        this.span = span;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
