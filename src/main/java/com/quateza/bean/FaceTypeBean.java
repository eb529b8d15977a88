/*
 * Holds one selectable option as a serializable object: an int type, six String fields, an int
 * is_open switch and a boolean selection flag, each read and written directly. rate and fixed are
 * text, so callers must parse them before any calculation.
 */
package com.quateza.bean;

import java.io.Serializable;

public class FaceTypeBean implements Serializable {
    private int type;
    private String name;
    private String url;
    private String rate;
    private String fixed;
    private String channel;
    private String silent;
    /**
     * Being a primitive int, is_open reads 0, the closed value, whenever the source omits it.
     */
    private int is_open ;//0:关闭 1:打开
    /**
     * With accessors isSelect() and setSelect(boolean), JavaBeans introspection names this
     * property select, not isSelect; it starts false.
     */
    private boolean isSelect;
    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getRate() {
        return rate;
    }

    public void setFixed(String fixed) {
        this.fixed = fixed;
    }

    public String getFixed() {
        return fixed;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    public void setSilent(String silent) {
        this.silent = silent;
    }

    public String getSilent() {
        return silent;
    }

    public void setIs_open(int is_open) {
        this.is_open = is_open;
    }

    public int getIs_open() {
        return is_open;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public boolean isSelect() {
        return isSelect;
    }
}
