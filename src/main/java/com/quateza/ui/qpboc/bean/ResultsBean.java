/*
 * Serializable holder for a card payment result, mapped from JSON: order_data is a list of
 * name/value pairs, each one labelled line.
 */
package com.quateza.ui.qpboc.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The lines of a card payment's result.
 */
public class ResultsBean implements Serializable {

    /**
     * Field names match the JSON keys, so renaming them breaks the mapping.
     */
    private List<OrderDataBean> order_data;

    public List<OrderDataBean> getOrder_data() {
        return order_data;
    }

    public static class OrderDataBean implements Serializable {

        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
