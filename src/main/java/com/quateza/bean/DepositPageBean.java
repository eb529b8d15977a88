/*
 * Maps a single DataBean on top of SuperBean's fields, unlike DepositManagementBean, which holds a
 * list. DataBean carries an int type, several display strings, a list of PosListBean entries and a
 * list of ZhifuTypeBean entries. PosListBean adds an img_url string, a selection flag and text
 * fields for one item. Both nested classes are static and Serializable, so they can be created
 * without an enclosing instance and serialized on their own.
 */
package com.quateza.bean;

import java.io.Serializable;
import java.util.List;

public class DepositPageBean extends SuperBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable{

        /**
         * type is a primitive int, so it reads 0 when the source never set it, which cannot be
         * told apart from an explicit 0.
         */
        private int type;
        private String agreement_name;
        private String rePhone;
        private String reText;
        private String text;
        private String btn_msg;
        private String msg;
        private String page_title;
        /**
         * Both lists are held by reference and are null until set, so code iterating them must
         * handle null.
         */
        private List<PosListBean> pos_list;
        private List<ZhifuTypeBean> pay_list;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getAgreement_name() {
            return agreement_name;
        }

        public void setAgreement_name(String agreement_name) {
            this.agreement_name = agreement_name;
        }

        public String getRePhone() {
            return rePhone;
        }

        public void setRePhone(String rePhone) {
            this.rePhone = rePhone;
        }

        public String getReText() {
            return reText;
        }

        public void setReText(String reText) {
            this.reText = reText;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getBtn_msg() {
            return btn_msg;
        }

        public void setBtn_msg(String btn_msg) {
            this.btn_msg = btn_msg;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getPage_title() {
            return page_title;
        }

        public void setPage_title(String page_title) {
            this.page_title = page_title;
        }

        public List<PosListBean> getPos_list() {
            return pos_list;
        }

        public void setPos_list(List<PosListBean> pos_list) {
            this.pos_list = pos_list;
        }

        public List<ZhifuTypeBean> getPay_list() {
            return pay_list;
        }

        public void setPay_list(List<ZhifuTypeBean> pay_list) {
            this.pay_list = pay_list;
        }

        public static class PosListBean implements Serializable{

            private String img_url;
            /**
             * The field is named isSelected, but its accessors are isSelected() and
             * setSelected(boolean). JavaBeans introspection therefore sees a property called
             * selected, while tools that map by field name see isSelected. It starts false.
             */
            private boolean isSelected;
            private String model;
            /**
             * money is text, so callers must parse it before comparing or adding amounts; as
             * strings, "100".compareTo("20") is negative.
             */
            private String money;
            private String text;
            private String title;

            public String getImg_url() {
                return img_url;
            }

            public void setImg_url(String img_url) {
                this.img_url = img_url;
            }

            public boolean isSelected() {
                return isSelected;
            }

            /**
             * This setter changes only this item; the bean does not clear the flag on other items
             * in pos_list, so any single-choice rule belongs to the caller.
             */
            public void setSelected(boolean selected) {
                isSelected = selected;
            }

            public String getModel() {
                return model;
            }

            public void setModel(String model) {
                this.model = model;
            }

            public String getMoney() {
                return money;
            }

            public void setMoney(String money) {
                this.money = money;
            }

            public String getText() {
                return text;
            }

            public void setText(String text) {
                this.text = text;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }

    }
}
