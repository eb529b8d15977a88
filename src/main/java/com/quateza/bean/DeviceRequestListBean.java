/*
 * Response wrapper: ec and em carry the result, and data is a list of applications, each itself a
 * list of DataBean lines.
 */
package com.quateza.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The POS applications, each a list of its lines (status "1" a phone in text, "2" a tracking
 * number in value).
 */
public class DeviceRequestListBean implements Serializable {

    private int ec;
    private String em;
    /**
     * Nested lists: the outer index picks an application and the inner one a line; either level
     * can be null or empty.
     */
    private List<List<DataBean>> data;

    public int getEc() {
        return ec;
    }

    public String getEm() {
        return em;
    }

    public List<List<DataBean>> getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private String name;
        private String value;
        private String text;
        /**
         * status is a String, so match on "1" or "2", not on ints.
         */
        private String status;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public String getText() {
            return text;
        }

        public String getStatus() {
            return status;
        }
    }
}
