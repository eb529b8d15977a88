/*
 * Response wrapper with an int ec and a nested data holding an int status; getData() returns null
 * unless data was filled, so check it before getStatus().
 */
package com.quateza.bean;

import java.io.Serializable;

public class DepositStatusBean implements Serializable {

    private int ec;
    private DataBean data;

    public int getEc() {
        return ec;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private int status;

        public int getStatus() {
            return status;
        }
    }
}
