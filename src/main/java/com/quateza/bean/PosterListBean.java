/*
 * Wraps a serializable structure of three levels: the outer object holds a DataBean plus the em
 * and ec values, DataBean holds a list of ListBean items, and each ListBean carries one entry's
 * fields. Nothing is computed; each level only stores and returns what it is given, and data and
 * list stay null until set.
 */
package com.quateza.bean;

import java.io.Serializable;
import java.util.List;

public class PosterListBean implements Serializable {

    /**
     * data is null until setData runs, so getData().getList() throws a NullPointerException on an
     * object that never had it set.
     */
    private DataBean data;
    private String em;
    private int ec;


    public DataBean getData() {
        return data;
    }

    public int getEc() {
        return ec;
    }

    public String getEm() {
        return em;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setEc(int ec) {
        this.ec = ec;
    }

    public void setEm(String em) {
        this.em = em;
    }


    public static class DataBean implements Serializable {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        /**
         * Stores the caller's list itself, not a copy.
         */
        public void setList(List<ListBean> list) {
            this.list = list;
        }


        public static class ListBean implements Serializable {

            private int id;


            /**
             * The accessors for this field are getImg and setImg, so code working through accessor
             * names refers to img while the field is img_url.
             */
            private String img_url;


            private String user_code;


            private String title;


            /**
             * is_share is text, not a boolean, so callers compare string values.
             */
            private String is_share;


            private String share_msg;


            private String user_share_url;


            public int getId() {
                return id;
            }

            public String getImg() {
                return img_url;
            }

            public String getIs_share() {
                return is_share;
            }

            public String getShare_msg() {
                return share_msg;
            }

            public String getTitle() {
                return title;
            }

            public String getUser_code() {
                return user_code;
            }

            public String getUser_share_url() {
                return user_share_url;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setImg(String img_url) {
                this.img_url = img_url;
            }

            public void setIs_share(String is_share) {
                this.is_share = is_share;
            }

            public void setShare_msg(String share_msg) {
                this.share_msg = share_msg;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setUser_code(String user_code) {
                this.user_code = user_code;
            }

            public void setUser_share_url(String user_share_url) {
                this.user_share_url = user_share_url;
            }
        }
    }
}
