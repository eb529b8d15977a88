/*
 * Groups three parts: two name/value figures for total and active merchants, and a bottom line of
 * left and right texts; all leaves are Strings.
 */
package com.quateza.bean;

import java.io.Serializable;

/**
 * The team figures.
 */
public class NetworkStatisticBean implements Serializable {

    private NameValue totalMerchant;
    private NameValue acitveMerchant;
    private Bottom bottom;

    public NameValue getTotalMerchant() {
        return totalMerchant;
    }

    public NameValue getAcitveMerchant() {
        return acitveMerchant;
    }

    public Bottom getBottom() {
        return bottom;
    }

    /**
     * NameValue pairs a label with its figure as text, so the figure is shown exactly as given.
     */
    public static class NameValue implements Serializable {

        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Bottom holds two texts, one for the left side and one for the right.
     */
    public static class Bottom implements Serializable {

        private String left;
        private String right;

        public String getLeft() {
            return left;
        }

        public String getRight() {
            return right;
        }
    }
}
