/*
 * Read-only card offer with a link, image and text; more and hot are ints that read 0 when not
 * filled.
 */
package com.quateza.bean;

import java.io.Serializable;

/**
 * A credit card to apply for; more is the web page mode.
 */
public class CardBean implements Serializable {

    private String name;
    private String url;
    private int more;
    private String introduction;
    private String image;
    /**
     * hot is an int, so any value, not just 0 or 1, passes through unchanged.
     */
    private int hot;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public int getMore() {
        return more;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getImage() {
        return image;
    }

    public int getHot() {
        return hot;
    }
}
