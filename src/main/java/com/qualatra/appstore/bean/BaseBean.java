package com.qualatra.appstore.bean;

/**
 * Common reply head of the catalog endpoints: status (200 means success) and msg.
 */
public class BaseBean {

    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
