/*
 * Response wrapper: ec plus data, whose list holds the promotion posts; every post field is a
 * String except img, which is a list of image Strings.
 */
package com.quateza.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of promotion posts.
 */
public class PromotionListBean implements Serializable {

    private int ec;
    private DataBean data;

    public int getEc() {
        return ec;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean implements Serializable {

            private String id;
            private String title;
            private String content;
            private String avatar;
            /**
             * img is a list, so a post can carry several images; null or empty means none.
             */
            private List<String> img;
            private String model;
            /**
             * num and model are kept as text; nothing here parses num as a count.
             */
            private String num;
            /**
             * is_share is a String flag read as text, with share_msg and user_share_url beside it
             * for sharing the post.
             */
            private String is_share;
            private String share_msg;
            private String user_share_url;
            /**
             * userCode is passed through as given and stays null unless filled.
             */
            private String userCode;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getContent() {
                return content;
            }

            public String getAvatar() {
                return avatar;
            }

            public List<String> getImg() {
                return img;
            }

            public String getModel() {
                return model;
            }

            public String getNum() {
                return num;
            }

            public String getIs_share() {
                return is_share;
            }

            public String getShare_msg() {
                return share_msg;
            }

            public String getUser_share_url() {
                return user_share_url;
            }

            public String getUserCode() {
                return userCode;
            }
        }
    }
}
