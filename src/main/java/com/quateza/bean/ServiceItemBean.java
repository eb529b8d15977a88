/*
 * Describes one service entry as identifiers, display strings, int flags, money bounds and a list
 * of RateArrBean tiers, all held behind getters and setters and Serializable together with the
 * nested tier class. Nothing is derived inside the class: every tier value is text, so a caller
 * using rate_arr must parse min_money, max_money, rate and fixed itself.
 */
package com.quateza.bean;

import java.io.Serializable;
import java.util.List;

public class ServiceItemBean implements Serializable {

    private String id;
    private String name;
    private String channel_code;
    private String image;
    /**
     * imageHide is a separate string from image; setting one never changes the other.
     */
    private String imageHide;
    private String message;
    private String color;
    private String jump;
    private String status;
    /**
     * skip, more, hot and addBtnStatus are ints, so an unset one reads as 0, while flags such as
     * status, photoShow, scanShow and scanPayDefault are Strings that read null when unset; code
     * must compare each in its own type.
     */
    private int skip;
    private int more;
    private int hot;
    private String skipValue;
    /**
     * minMoney and maxMoney are strings, so bounds checks need parsing, and a null or non-numeric
     * value gives no bound; comparing them as text would misorder values such as 100 and 20,
     * because "100" sorts before "20".
     */
    private String minMoney;
    private String photoShow;
    private String scanShow;
    private String content;
    private String maxMoney;
    private int addBtnStatus;
    private String map;
    private String addressUrl;
    private String btnName;
    private String btnUrl;
    private String scanPayDefault;
    /**
     * rate_arr keeps the list reference passed to setRate_arr; with no call it is null, not empty,
     * so readers should handle both.
     */
    private List<RateArrBean> rate_arr;

    public String getImageHide() {
        return imageHide;
    }

    public void setImageHide(String imageHide) {
        this.imageHide = imageHide;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getChannel_code() {
        return channel_code;
    }

    public void setChannel_code(String channel_code) {
        this.channel_code = channel_code;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getJump() {
        return jump;
    }

    public void setJump(String jump) {
        this.jump = jump;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getSkip() {
        return skip;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }

    public int getMore() {
        return more;
    }

    public void setMore(int more) {
        this.more = more;
    }

    public int getHot() {
        return hot;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }

    public String getSkipValue() {
        return skipValue;
    }

    public void setSkipValue(String skipValue) {
        this.skipValue = skipValue;
    }

    public String getMinMoney() {
        return minMoney;
    }

    public void setMinMoney(String minMoney) {
        this.minMoney = minMoney;
    }

    public String getPhotoShow() {
        return photoShow;
    }

    public void setPhotoShow(String photoShow) {
        this.photoShow = photoShow;
    }

    public String getScanShow() {
        return scanShow;
    }

    public void setScanShow(String scanShow) {
        this.scanShow = scanShow;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMaxMoney() {
        return maxMoney;
    }

    public void setMaxMoney(String maxMoney) {
        this.maxMoney = maxMoney;
    }

    public int getAddBtnStatus() {
        return addBtnStatus;
    }

    public void setAddBtnStatus(int addBtnStatus) {
        this.addBtnStatus = addBtnStatus;
    }

    public String getMap() {
        return map;
    }

    public void setMap(String map) {
        this.map = map;
    }

    public String getAddressUrl() {
        return addressUrl;
    }

    public void setAddressUrl(String addressUrl) {
        this.addressUrl = addressUrl;
    }

    public String getBtnName() {
        return btnName;
    }

    public void setBtnName(String btnName) {
        this.btnName = btnName;
    }

    public String getBtnUrl() {
        return btnUrl;
    }

    public void setBtnUrl(String btnUrl) {
        this.btnUrl = btnUrl;
    }

    public String getScanPayDefault() {
        return scanPayDefault;
    }

    public void setScanPayDefault(String scanPayDefault) {
        this.scanPayDefault = scanPayDefault;
    }

    public List<RateArrBean> getRate_arr() {
        return rate_arr;
    }

    public void setRate_arr(List<RateArrBean> rate_arr) {
        this.rate_arr = rate_arr;
    }

    /**
     * Holds one rate tier whose four values are all strings; being static, it can be created
     * without an enclosing ServiceItemBean, and it implements Serializable itself because list
     * elements are written along with the outer object.
     */
    public static class RateArrBean implements Serializable{
        /**
         * min_money : 0.00
         * fixed : 0
         * max_money : 999.99
         * rate : 0.6000
         */

        private String min_money;
        /**
         * fixed, max_money and rate are text as well, so arithmetic needs parsing first; the
         * sample rate 0.6000 parses to 0.6, while the text form keeps its trailing zeros.
         */
        private String fixed;
        private String max_money;
        private String rate;

        public String getMin_money() {
            return min_money;
        }

        public void setMin_money(String min_money) {
            this.min_money = min_money;
        }

        public String getFixed() {
            return fixed;
        }

        public void setFixed(String fixed) {
            this.fixed = fixed;
        }

        public String getMax_money() {
            return max_money;
        }

        public void setMax_money(String max_money) {
            this.max_money = max_money;
        }

        public String getRate() {
            return rate;
        }

        public void setRate(String rate) {
            this.rate = rate;
        }
    }
}
