/*
 * Models a nested structure: the outer object carries an int timesec and a list of DataBean
 * entries, each of which holds text fields plus lists of ButtonBean and ListBean items. All levels
 * are plain getter and setter holders with no logic, and every list is null until its setter runs,
 * so callers walking data, button or list need a null check first. The nested classes are static
 * and serializable.
 */
package com.quateza.bean;

import java.io.Serializable;
import java.util.List;

public class PosManagementBean extends SuperBean {

    /**
     * timesec is an int defaulting to 0; any int is accepted.
     */
    private int timesec;
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public int getTimesec() {
        return timesec;
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so later changes to that list
     * show through getData.
     */
    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public void setTimesec(int timesec) {
        this.timesec = timesec;
    }

    /**
     * Static nested, so instances exist without an outer PosManagementBean; it implements
     * Serializable directly.
     */
    public static class DataBean implements Serializable {

        private String pos_type;
        private String title;
        private String text;
        private String deposit_text;
        private String type;
        /**
         * button and list are null until set; an empty list and a null list are different states a
         * reader has to handle.
         */
        private List<ButtonBean> button;
        private List<ListBean> list;

        public List<ButtonBean> getButton() {
            return button;
        }

        public String getDeposit_text() {
            return deposit_text;
        }

        public List<ListBean> getList() {
            return list;
        }

        public String getPos_type() {
            return pos_type;
        }

        public String getText() {
            return text;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public void setButton(List<ButtonBean> button) {
            this.button = button;
        }

        public void setDeposit_text(String deposit_text) {
            this.deposit_text = deposit_text;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public void setPos_type(String pos_type) {
            this.pos_type = pos_type;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }

        public static class ButtonBean implements Serializable {

            private String msg;
            /**
             * skip and skip_url are both text; the class does not link one to the other.
             */
            private String skip;
            private String skip_url;

            public String getMsg() {
                return msg;
            }

            public String getSkip() {
                return skip;
            }

            public String getSkip_url() {
                return skip_url;
            }

            public void setMsg(String msg) {
                this.msg = msg;
            }

            public void setSkip(String skip) {
                this.skip = skip;
            }

            public void setSkip_url(String skip_url) {
                this.skip_url = skip_url;
            }
        }

        public static class ListBean implements Serializable {

            private String name;
            private String img;
            private String sn;
            /**
             * open is held as a String here, while PersonalViewinfo keeps an open field as an int.
             */
            private String open;

            public String getImg() {
                return img;
            }

            public String getName() {
                return name;
            }

            public String getOpen() {
                return open;
            }

            public String getSn() {
                return sn;
            }

            public void setImg(String img) {
                this.img = img;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setOpen(String open) {
                this.open = open;
            }

            public void setSn(String sn) {
                this.sn = sn;
            }
        }
    }
}
