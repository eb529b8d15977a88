/*
 * Read-only activity link: an int id, 0 unless filled, and title, img and url as Strings.
 */
package com.quateza.bean;

import java.io.Serializable;

public class ScoresActivityBean implements Serializable {

    private int id;
    private String title;
    private String img;
    private String url;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }
}
