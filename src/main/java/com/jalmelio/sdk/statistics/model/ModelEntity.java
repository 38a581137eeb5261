/*
 * Gson-serializable record of a stored model row. Action, type, a Base status and extras go under
 * short JSON keys. The transient id, json and timestamp fields hold database bookkeeping that
 * neither Gson nor Java serialization writes.
 */
package com.jalmelio.sdk.statistics.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ModelEntity implements Serializable {

    private transient int id;// 数据库ID
    /**
     * Holds the full Gson JSON of this entity; being transient keeps it from nesting inside its
     * own serialization.
     */
    private transient String json;// 完整的数据内容
    private transient long timestamp;// 写入时间戳

    @SerializedName("d")
    private String action;
    @SerializedName("e")
    private String type;

    @SerializedName("g")
    private Base base = new Base();

    @SerializedName("f")
    private List<Object> extras = new ArrayList<Object>();

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public Base getBase() {
        return base;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getJson() {
        return json;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
