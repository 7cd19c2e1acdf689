/*
 * Serializable base for records parsed from JSON: parseJson sets id, name and type from keys of
 * the same names, and subclasses call it before reading their own keys; all four fields start at 0
 * or an empty string.
 */
package com.brivolix.major.model;

import java.io.Serializable;

import org.json.JSONObject;

public class BaseRecord implements Serializable {
    private long id = 0;
    private String name = "";
    private int type = 0;
    private String remark = "";


    public void setId(long id) {
        this.id = id;
    }

    public void parseJson(JSONObject jsonObject){
        setId(jsonObject.optLong("id"));
        setName(jsonObject.optString("name"));
        setType(jsonObject.optInt("type"));
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

}
