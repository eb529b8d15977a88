/*
 * Read-only message record of six Strings; type and time are kept as text, and content is a
 * separate text from the HTML detail.
 */
package com.quateza.bean;

import java.io.Serializable;

/**
 * A message or notice; detail is its HTML.
 */
public class MessageBean implements Serializable {

    private String id;
    private String name;
    /**
     * type is a String, so match it by its string value.
     */
    private String type;
    private String time;
    private String content;
    private String detail;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public String getDetail() {
        return detail;
    }
}
