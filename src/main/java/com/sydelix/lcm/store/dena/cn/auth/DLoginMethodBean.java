/*
 * Holds one login method's name and priority as parsed from the init response. Methods are ordered
 * by ascending priority, so sorting puts the smallest priority value first.
 */
package com.sydelix.lcm.store.dena.cn.auth;

/**
 * 登录方法的实体
 */
public class DLoginMethodBean implements Comparable<DLoginMethodBean> {

    private String loginName;

    private int priority;

    public DLoginMethodBean(String loginName, int priority) {
        this.setLoginName(loginName);
        this.setPriority(priority);
    }

    @Override
    public int compareTo(DLoginMethodBean another) {
        // Example: priorities 1 and 3 give -1, so 1 sorts first; equal priorities give 0.
        return (this.getPriority() > another.getPriority()) ? 1 :
                ((this.getPriority() < another.getPriority()) ? -1 : 0);
    }

    @Override
    public String toString() {
        // JSON-like text used in the getInitParams log output.
        return "{\"loginName\":\"" + this.getLoginName() + "\", \"priority\":" + this.getPriority() + "}";
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
