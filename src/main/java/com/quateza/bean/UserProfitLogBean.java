/*
 * Serializable answer for a profit log: a result code, and data holding a total and a list of
 * entries, each with amount, way, type, date and time as strings.
 */
package com.quateza.bean;

import java.io.Serializable;
import java.util.List;

public class UserProfitLogBean implements Serializable {

    /**
     * Its own code field, not SuperBean's, so this answer carries no message.
     */
    private int ec;
    private DataBean data;

    public int getEc() {
        return ec;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private String totalMoney;
        private List<ListBean> list;

        public String getTotalMoney() {
            return totalMoney;
        }

        /**
         * Returns the held list itself, which is null when the data had no list.
         */
        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean implements Serializable {

            private String amount;
            private String way;
            private String type;
            private String date;
            private String time;

            public String getAmount() {
                return amount;
            }

            public String getWay() {
                return way;
            }

            public String getType() {
                return type;
            }

            public String getDate() {
                return date;
            }

            public String getTime() {
                return time;
            }
        }
    }
}
