/*
 * Plain holder for one parsed push payload: MessageDispatcher fills it from JSON and reads it back
 * to build the broadcast, and type takes one of the constants below.
 */
package com.qualatra.android.push.service;

import org.json.JSONObject;

public class PushMessage {
    /**
     * dispatch sends nothing for TYPE_NONE, a MESSAGE broadcast for TYPE_MESSAGE, and a
     * notification broadcast for every other value, TYPE_RESERVED included.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_RESERVED = 1;
    public static final int TYPE_MESSAGE = 2;
    public static final int TYPE_NOTIFICATION = 3;

    private int type;
    private String messageId;
    private String message;
    private String title;
    private String packageName;
    /**
     * Null when the payload had no params object; dispatch relies on its package-name check so
     * that it never reaches params in that case.
     */
    private JSONObject params;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public JSONObject getParams() {
        return params;
    }

    public void setParams(JSONObject params) {
        this.params = params;
    }

}
