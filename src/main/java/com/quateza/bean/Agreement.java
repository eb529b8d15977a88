/*
 * Read-only label pair; title is plain text and type is an int that stays 0 if never filled.
 */
package com.quateza.bean;

import java.io.Serializable;

/**
 * An agreement label: type is passed to the page that shows it.
 */
public class Agreement implements Serializable {

    private String title;
    private int type;

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }
}
