/*
 * Read-only category pair of two Strings, catId and catName, both null unless filled.
 */
package com.quateza.bean;

import java.io.Serializable;

public class GetShopCategoryScanBean implements Serializable {

    private String catId;
    private String catName;

    public String getCatId() {
        return catId;
    }

    public String getCatName() {
        return catName;
    }
}
