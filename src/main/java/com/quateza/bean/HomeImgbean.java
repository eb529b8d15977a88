/*
 * Describes one item that has two looks. text and img hold the normal look and active_text and
 * active_img hold the active one, while two int fields hold images given as numbers instead of
 * strings. The check flag records which look applies. Nothing here switches between the two sets,
 * so callers choose the pair by reading isCheck.
 */
package com.quateza.bean;

public class HomeImgbean {
    private String text;
    private String img;
    private String active_text;
    private String active_img;
    private String id;
    /**
     * Defaults to false until setCheck(true) is called.
     */
    private boolean check;

    public int getRes_select_img() {
        return res_select_img;
    }

    public void setRes_select_img(int res_select_img) {
        this.res_select_img = res_select_img;
    }

    public int getRes_normal_img() {
        return res_normal_img;
    }

    public void setRes_normal_img(int res_normal_img) {
        this.res_normal_img = res_normal_img;
    }

    /**
     * Both default to 0 when never set, so a caller cannot tell an unset image from one whose
     * value is 0.
     */
    private int res_select_img;
    private int res_normal_img;
    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getActive_text() {
        return active_text;
    }

    public void setActive_text(String active_text) {
        this.active_text = active_text;
    }

    public String getActive_img() {
        return active_img;
    }

    public void setActive_img(String active_img) {
        this.active_img = active_img;
    }


}
