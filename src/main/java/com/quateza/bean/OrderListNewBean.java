/*
 * One page: total is a String and is not summed from the list, and list holds the OrderListBean
 * rows.
 */
package com.quateza.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of transactions and their total.
 */
public class OrderListNewBean implements Serializable {

    private String total;
    private List<OrderListBean> list;

    public String getTotal() {
        return total;
    }

    public List<OrderListBean> getList() {
        return list;
    }
}
