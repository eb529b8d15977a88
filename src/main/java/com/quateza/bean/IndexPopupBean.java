/*
 * Holds the data for a popup: show and close codes, a title, an id, lines of body text and a list
 * of buttons, following the JSON sample in the class comment. The btn list holds ServiceItemBean
 * elements, while the nested BtnBean lists the fields that the sample gives for each button. Every
 * setter stores its argument as is, and every getter returns the stored value.
 */
package com.quateza.bean;

import java.io.Serializable;
import java.util.List;

public class IndexPopupBean implements Serializable{

    /**
     * show : 0
     * close : 0
     * title : xxx
     * content : ["aaaaaaaaaa","aaaaaaaaaa","aaaaaaaaaa","aaaaaaaaaa","aaaaaaaaaa","aaaaaaaaaa"]
     * id : xxx
     * btn : [{"message":"asas","skip":0,"skipValue":"玩儿儿儿儿儿儿儿儿儿","name":"自行设定","id":0,"map":"ww","jump":1},{"message":"dad","skip":1,"skipValue":"sasa","name":"ss","id":1,"map":"1111","jump":1}]
     */

    private int show;
    /**
     * Both show and close are ints that the sample sets to 0. A key missing from the input also
     * leaves 0, so the two cases cannot be told apart.
     */
    private int close;
    private String title;
    private String id;
    /**
     * Each string is one line of the popup body; the sample holds six.
     */
    private List<String> content;
    /**
     * Its elements are typed as ServiceItemBean, not as the BtnBean declared below.
     */
    private List<ServiceItemBean> btn;

    public int getShow() {
        return show;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public int getClose() {
        return close;
    }

    public void setClose(int close) {
        this.close = close;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<String> getContent() {
        return content;
    }

    public void setContent(List<String> content) {
        this.content = content;
    }

    public List<ServiceItemBean> getBtn() {
        return btn;
    }

    public void setBtn(List<ServiceItemBean> btn) {
        this.btn = btn;
    }

    /**
     * Fields of one button as the sample shows them: a name and a message, the numeric codes skip,
     * id and jump, and the string values skipValue and map.
     */
    public static class BtnBean implements Serializable {
        /**
         * message : asas
         * skip : 0
         * skipValue : 玩儿儿儿儿儿儿儿儿儿
         * name : 自行设定
         * id : 0
         * map : ww
         * jump : 1
         */

        private String message;
        /**
         * skip and skipValue go together: the sample's two buttons use skip 0 and 1, each with its
         * own skipValue string.
         */
        private int skip;
        private String skipValue;
        private String name;
        private int id;
        private String map;
        private int jump;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public int getSkip() {
            return skip;
        }

        public void setSkip(int skip) {
            this.skip = skip;
        }

        public String getSkipValue() {
            return skipValue;
        }

        public void setSkipValue(String skipValue) {
            this.skipValue = skipValue;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getMap() {
            return map;
        }

        public void setMap(String map) {
            this.map = map;
        }

        public int getJump() {
            return jump;
        }

        public void setJump(int jump) {
            this.jump = jump;
        }
    }
}
