/*
 * Holds one promotion entry's text, image, link and integer values as a mutable bean, with a
 * getter and setter per field; nothing is computed, validated or copied on the way in or out.
 */
package com.quateza.bean;

public class PromotionsBean{

    private String hint;
    private String icon;
    /**
     * id is an int, so it reads 0 until setId runs.
     */
    private int id;
    private String keyword;
    private String logo;
    private String msg;
    private String name;
    private String nextPageTitle;
    /**
     * open and skip are plain ints, so a bean whose setters were never called reports 0 for them
     * while the String fields stay null; code reading them cannot tell an explicit 0 from an unset
     * value.
     */
    private int open;
    private int skip;
    private String url;

    public String getHint() {
        return hint;
    }

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getLogo() {
        return logo;
    }

    public String getMsg() {
        return msg;
    }

    public String getName() {
        return name;
    }

    public String getNextPageTitle() {
        return nextPageTitle;
    }

    public int getOpen() {
        return open;
    }

    public int getSkip() {
        return skip;
    }

    public String getUrl() {
        return url;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNextPageTitle(String nextPageTitle) {
        this.nextPageTitle = nextPageTitle;
    }

    public void setOpen(int open) {
        this.open = open;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
