/*
 * A selectable device row: id, model, img and money are read-only Strings, and isCheck, false
 * until setCheck, marks the picked row.
 */
package com.quateza.bean;

import java.io.Serializable;

public class PosChooseBean implements Serializable {

    private String id;
    private String model;
    private String img;
    private String money;
    /**
     * Each row holds its own flag; the class links no two rows.
     */
    private boolean isCheck;

    public String getId() {
        return id;
    }

    public String getModel() {
        return model;
    }

    public String getImg() {
        return img;
    }

    public String getMoney() {
        return money;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        this.isCheck = check;
    }
}
