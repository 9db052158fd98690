/*
 * Holds one pay-way record. There is a setter for every field but getters only for name, type and
 * subtype, and toJSONObject turns the record back into JSON.
 */
package com.sydelix.lcm.store.dena.cn.payment.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One pay way of the server's "payway" list: name, type (1 AliPay, 2 WeChat), subtype, priority
 * and the channel's params.
 */
public class Payment {

    private String name;
    private int type;
    private int subtype;
    private int priority;
    private JSONObject params;

    /**
     * Writes all five fields under their own names. JSONObject.put with a null value removes the
     * key, so a null name or params leaves that key out of the result.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("name", name);
        jo.put("type", type);
        jo.put("subtype", subtype);
        jo.put("priority", priority);
        jo.put("params", params);
        return jo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSubtype() {
        return subtype;
    }

    public void setSubtype(int subtype) {
        this.subtype = subtype;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setParams(JSONObject params) {
        this.params = params;
    }
}
