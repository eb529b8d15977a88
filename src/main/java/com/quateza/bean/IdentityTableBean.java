/*
 * Carries a response made of a jump flag with its target, a list of link strings and a list of
 * rule entries, in the shape of the JSON sample in the class comment. The nested AuthListBean
 * describes one entry of auth_list. Both classes only hold data: setters store the given value and
 * getters return it unchanged, so a returned list is the same object held here.
 */
package com.quateza.bean;

import java.io.Serializable;
import java.util.List;

public class IdentityTableBean implements Serializable{

    /**
     * link : ["qweqwe"]
     * auth_list : [{"cpy_id":"asdasdsad","rule_id":"asd","rule_type":2,"selected":1,"url":"asd","name":"123"},{"cpy_id":"qwe","rule_id":"asd","rule_type":2,"selected":2,"url":"asd","name":"asdasd"}]
     * is_jump : 1
     * jump_url : www.baidu.com
     */

    private int is_jump;
    /**
     * Read together with is_jump, which is an int code (1 in the sample) rather than a boolean.
     */
    private String jump_url;
    private List<String> link;
    /**
     * Has no initial value, so it stays null rather than empty when it is never set or when the
     * input has no auth_list key; check for null before iterating.
     */
    private List<AuthListBean> auth_list;

    public int getIs_jump() {
        return is_jump;
    }

    public void setIs_jump(int is_jump) {
        this.is_jump = is_jump;
    }

    public String getJump_url() {
        return jump_url;
    }

    public void setJump_url(String jump_url) {
        this.jump_url = jump_url;
    }

    public List<String> getLink() {
        return link;
    }

    public void setLink(List<String> link) {
        this.link = link;
    }

    public List<AuthListBean> getAuth_list() {
        return auth_list;
    }

    public void setAuth_list(List<AuthListBean> auth_list) {
        this.auth_list = auth_list;
    }

    /**
     * One entry of auth_list. The two sample entries share rule_type 2 but differ in cpy_id, name
     * and selected (1 and 2).
     */
    public static class AuthListBean implements Serializable {
        /**
         * cpy_id : asdasdsad
         * rule_id : asd
         * rule_type : 2
         * selected : 1
         * url : asd
         * name : 123
         */

        private String cpy_id;
        private String rule_id;
        private int rule_type;
        /**
         * An int code rather than a boolean: the sample uses both 1 and 2, so a non-zero test
         * would treat both entries alike.
         */
        private int selected;
        private String url;
        private String name;

        public String getCpy_id() {
            return cpy_id;
        }

        public void setCpy_id(String cpy_id) {
            this.cpy_id = cpy_id;
        }

        public String getRule_id() {
            return rule_id;
        }

        public void setRule_id(String rule_id) {
            this.rule_id = rule_id;
        }

        public int getRule_type() {
            return rule_type;
        }

        public void setRule_type(int rule_type) {
            this.rule_type = rule_type;
        }

        public int getSelected() {
            return selected;
        }

        public void setSelected(int selected) {
            this.selected = selected;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
