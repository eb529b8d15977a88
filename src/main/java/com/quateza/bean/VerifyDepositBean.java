/*
 * Serializable holder with two int fields ec and timesec, a String em and a nested DataBean.
 * DataBean in turn carries text, an int is_have and a list of its own ButtonBean entries, each
 * with msg and skip strings.
 */
package com.quateza.bean;

import java.io.Serializable;
import java.util.List;

public class VerifyDepositBean implements Serializable {

    private int ec;
    /**
     * data is null until set, so a chained call like getData().getText() throws a
     * NullPointerException if nothing filled it in.
     */
    private DataBean data;
    private String em;
    private int timesec;

    public int getEc() {
        return ec;
    }

    public void setEc(int ec) {
        this.ec = ec;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getEm() {
        return em;
    }

    public void setEm(String em) {
        this.em = em;
    }

    public int getTimesec() {
        return timesec;
    }

    public void setTimesec(int timesec) {
        this.timesec = timesec;
    }

    public static class DataBean implements Serializable {

        private String text;
        /**
         * is_have is an int that reads 0 when unset; nothing here restricts it to particular
         * values.
         */
        private int is_have;
        private List<ButtonBean> button;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getIs_have() {
            return is_have;
        }

        public void setIs_have(int is_have) {
            this.is_have = is_have;
        }

        public List<ButtonBean> getButton() {
            return button;
        }

        public void setButton(List<ButtonBean> button) {
            this.button = button;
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
