/*
 * Maps a nested structure: the outer class adds an int timesec and a list of DataBean entries to
 * what SuperBean provides. Each DataBean adds several text fields plus a list of ButtonBean and a
 * list of ListBean, and those two hold short text fields. The nested classes are static, so each
 * can be created on its own without an enclosing instance. They declare Serializable directly,
 * while the outer class has it only through SuperBean, if at all.
 */
package com.quateza.bean;

import java.io.Serializable;
import java.util.List;

public class DepositManagementBean extends SuperBean {

    /**
     * timesec is a primitive int, so an unset value reads 0 rather than null.
     */
    private int timesec;
    /**
     * The list is stored and returned by reference, so a caller that edits the returned list edits
     * this bean's data; it is null until set.
     */
    private List<DataBean> data;

    public int getTimesec() {
        return timesec;
    }

    public void setTimesec(int timesec) {
        this.timesec = timesec;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean implements Serializable{

        private String deposit_text;
        private String pos_type;
        private String text;
        private String title;
        private String type;
        /**
         * button and list are independent; nothing here ties their lengths or ordering to each
         * other.
         */
        private List<ButtonBean> button;
        private List<ListBean> list;

        public String getDeposit_text() {
            return deposit_text;
        }

        public void setDeposit_text(String deposit_text) {
            this.deposit_text = deposit_text;
        }

        public String getPos_type() {
            return pos_type;
        }

        public void setPos_type(String pos_type) {
            this.pos_type = pos_type;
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

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public List<ButtonBean> getButton() {
            return button;
        }

        public void setButton(List<ButtonBean> button) {
            this.button = button;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public static class ListBean implements Serializable{

            private String name;
            /**
             * skip is kept as text here and in ButtonBean; neither class interprets it, so its
             * meaning lies with the code that reads it.
             */
            private String skip;
            private String text;
            private String url;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getSkip() {
                return skip;
            }

            public void setSkip(String skip) {
                this.skip = skip;
            }

            public String getText() {
                return text;
            }

            public void setText(String text) {
                this.text = text;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }

        public static class ButtonBean implements Serializable{

            private String msg;
            private String skip;

            public String getMsg() {
                return msg;
            }

            public void setMsg(String msg) {
                this.msg = msg;
            }

            public String getSkip() {
                return skip;
            }

            public void setSkip(String skip) {
                this.skip = skip;
            }
        }
    }
}
