/*
 * Read-only contact line: an int id that picks its kind, a label name, the content value and a
 * show text, all null or 0 until filled.
 */
package com.quateza.bean;

import java.io.Serializable;

/**
 * A contact line; id 1 phone, 2 QQ.
 */
public class NameContent implements Serializable {

    private int id;
    private String name;
    private String content;
    private String show;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getShow() {
        return show;
    }
}
