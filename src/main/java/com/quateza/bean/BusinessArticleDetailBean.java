/*
 * Response wrapper: ec is an int status and data a nested holder, so reading the HTML means
 * getData().getContent(), which throws if data is null.
 */
package com.quateza.bean;

import java.io.Serializable;

/**
 * An article page: data.content is its HTML.
 */
public class BusinessArticleDetailBean implements Serializable {

    private int ec;
    private DataBean data;

    public int getEc() {
        return ec;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private String content;

        public String getContent() {
            return content;
        }
    }
}
