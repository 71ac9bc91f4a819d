package com.qualatra.appstore.bean;

/**
 * Push message params: an app's state reported by one seat (operator) for a seat; name and
 * icon_path are filled in from the app detail.
 */
public class MessageInfoBean {

    private String appId;
    private String appVersionId;
    private int status;
    private int seat;
    private int operator;
    private String name;
    private String icon_path;

    public String getAppId() {
        return appId;
    }

    public String getAppVersionId() {
        return appVersionId;
    }

    public int getStatus() {
        return status;
    }

    public int getSeat() {
        return seat;
    }

    public int getOperator() {
        return operator;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon_path() {
        return icon_path;
    }

    public void setIcon_path(String icon_path) {
        this.icon_path = icon_path;
    }
}
