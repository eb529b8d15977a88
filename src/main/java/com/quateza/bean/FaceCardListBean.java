/*
 * Wraps a list of selectable cards; each entry has read-only id, name and ico plus a mutable
 * isSelect flag for the user's pick.
 */
package com.quateza.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The cards face pay may charge.
 */
public class FaceCardListBean implements Serializable {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements Serializable {

        private String id;
        private String name;
        private String ico;
        /**
         * False until setSelect is called; nothing here clears other entries, so keeping to a
         * single choice is up to the caller.
         */
        private boolean isSelect;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIco() {
            return ico;
        }

        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean select) {
            this.isSelect = select;
        }
    }
}
