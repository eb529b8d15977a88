/*
 * Response wrapper for the share page, nested four deep: ec and data, data with title, name, url
 * and a tab list, and each tab with its type list.
 */
package com.quateza.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The share page: its title and link, and the tabs with their types.
 */
public class PromotionDisplayBean implements Serializable {

    private int ec;
    private DataBean data;

    public int getEc() {
        return ec;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private String title;
        private String name;
        private String url;
        /**
         * list holds the tabs in the given order.
         */
        private List<ListBean> list;

        public String getTitle() {
            return title;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean implements Serializable {

            /**
             * key is the tab's int key, 0 unless filled.
             */
            private int key;
            private String name;
            /**
             * icon and iconHide are two separate image Strings for each tab.
             */
            private String icon;
            private String iconHide;
            /**
             * type_list pairs a type String with its value for this tab and stays null when the
             * tab has none.
             */
            private List<TypeListBean> type_list;

            public int getKey() {
                return key;
            }

            public String getName() {
                return name;
            }

            public String getIcon() {
                return icon;
            }

            public String getIconHide() {
                return iconHide;
            }

            public List<TypeListBean> getType_list() {
                return type_list;
            }

            /**
             * Both parts are Strings, so the type is matched by text.
             */
            public static class TypeListBean implements Serializable {

                private String type;
                private String value;

                public String getType() {
                    return type;
                }

                public String getValue() {
                    return value;
                }
            }
        }
    }
}
