/*
 * Read-only advert data: no constructor or setter assigns the fields, so they stay null unless
 * filled by reflection, such as a JSON mapper.
 */
package com.quateza.bean;

import java.io.Serializable;

/**
 * A start-up advert; jump tells what a tap opens ("2" the url, "3", "4", "13" share screens).
 */
public class AdvertBean implements Serializable {

    private String title;
    private String url;
    private String image;
    /**
     * Kept as text, so compare with "2", not the number 2.
     */
    private String jump;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }

    public String getJump() {
        return jump;
    }
}
