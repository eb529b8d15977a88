/*
 * Pairs a relation id with its name, both kept as strings, and is Serializable so an instance can
 * travel as one serialized value.
 */
package com.quateza.bean;

import java.io.Serializable;

public class RelationBean implements Serializable{
    /**
     * relation_id : 1
     * relation_name : 父子
     */

    private String relation_id;
    private String relation_name;

    public String getRelation_id() {
        return relation_id;
    }

    public void setRelation_id(String relation_id) {
        this.relation_id = relation_id;
    }

    public String getRelation_name() {
        return relation_name;
    }

    public void setRelation_name(String relation_name) {
        this.relation_name = relation_name;
    }
}
