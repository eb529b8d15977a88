/*
 * Two separate pairs, shop_name/shop_code and shopName/shopCode; the class never copies one into
 * the other, so a caller reads whichever pair was filled.
 */
package com.quateza.bean;

import java.io.Serializable;

public class QueryShopListBean implements Serializable {

    private String shop_name;
    private String shop_code;
    private String shopName;
    private String shopCode;

    public String getShop_name() {
        return shop_name;
    }

    public String getShop_code() {
        return shop_code;
    }

    public String getShopName() {
        return shopName;
    }

    public String getShopCode() {
        return shopCode;
    }
}
