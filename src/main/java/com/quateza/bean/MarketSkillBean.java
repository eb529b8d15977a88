/*
 * Three levels of nesting: an int ec and a data holder, which carries the paging flag and a list
 * of article rows.
 */
package com.quateza.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of articles; is_next 1 when more follow.
 */
public class MarketSkillBean implements Serializable {

    private int ec;
    private DataBean data;

    public int getEc() {
        return ec;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        /**
         * An int that stays 0 unless filled, so a missing flag reads as no further page.
         */
        private int is_next;
        private List<ListBean> list;

        public int getIs_next() {
            return is_next;
        }

        public List<ListBean> getList() {
            return list;
        }

        /**
         * Each article row holds an int id plus title and img Strings.
         */
        public static class ListBean implements Serializable {

            /**
             * id is an int, so it reads 0 if the row lacks one.
             */
            private int id;
            private String title;
            private String img;

            public int getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getImg() {
                return img;
            }
        }

        public static class VideoBean implements Serializable {

            private String title;
            private String img;

            public String getTitle() {
                return title;
            }

            public String getImg() {
                return img;
            }
        }
    }
}
