/*
 * Read-only score entry of three Strings; scoresAmount stays text, so sum it only after parsing.
 */
package com.quateza.bean;

import java.io.Serializable;

public class ScoreBean implements Serializable {

    private String title;
    private String time;
    private String scoresAmount;

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getScoresAmount() {
        return scoresAmount;
    }
}
