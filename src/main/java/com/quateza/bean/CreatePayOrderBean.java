/*
 * Holds four String values in a serializable object, each read and written directly by its getter
 * and setter. No field has an initializer, so a new instance returns null from every getter until
 * the matching setter runs, and no value is checked.
 */
package com.quateza.bean;

import java.io.Serializable;

public class CreatePayOrderBean implements Serializable {
    private String merchantCode;
    private String walletId;
    private String order_token;
    private String order_id;

    public String getMerchantCode() {
        return merchantCode;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getOrder_token() {
        return order_token;
    }

    public String getWalletId() {
        return walletId;
    }

    public void setMerchantCode(String merchantCode) {
        this.merchantCode = merchantCode;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setOrder_token(String order_token) {
        this.order_token = order_token;
    }

    public void setWalletId(String walletId) {
        this.walletId = walletId;
    }
}
