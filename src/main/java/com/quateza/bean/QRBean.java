/*
 * Holds seven string values behind matching getters and setters, each stored and returned as given
 * and null until its setter runs; no field depends on another.
 */
package com.quateza.bean;

public class QRBean {

    private String companyName;
    /**
     * The underscore in company_erm_logo is kept in getCompany_erm_logo and setCompany_erm_logo,
     * so the bean property name matches the field name exactly; renaming one side alone breaks
     * that match for anything that looks properties up by name.
     */
    private String company_erm_logo;
    private String payImg;
    private String jiuImg;
    private String text;
    private String url;
    private String titleImg;

    public String getCompanyName() {
        return companyName;
    }

    public String getCompany_erm_logo() {
        return company_erm_logo;
    }

    public String getPayImg() {
        return payImg;
    }

    public String getJiuImg() {
        return jiuImg;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getTitleImg() {
        return titleImg;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setCompany_erm_logo(String company_erm_logo) {
        this.company_erm_logo = company_erm_logo;
    }

    public void setPayImg(String payImg) {
        this.payImg = payImg;
    }

    public void setJiuImg(String jiuImg) {
        this.jiuImg = jiuImg;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitleImg(String titleImg) {
        this.titleImg = titleImg;
    }
}
