/*
 * Holds string constants and nothing else: ten keys whose names end in "Extra" and whose values
 * are upper-case words, then seven names ending in "Action" whose values are camel-case verbs. The
 * class is final and declares no methods, so its constants are read statically and it is never
 * extended.
 */
package com.qualatra.android.push.service;

public final class PushExtraKeys {
    /**
     * The values are plain literals, so any code that reads or writes an entry under one of these
     * keys must use exactly the same spelling.
     */
    public static final String apiKeyExtra = "API_KEY";
    public static final String methodExtra = "METHOD";
    public static final String errorCodeExtra = "ERROR_CODE";
    public static final String tagExtra = "TAG";
    public static final String tagListExtra = "TAG_LIST";
    public static final String sidExtra = "SID";
    public static final String messageIdExtra = "MESSAGE_ID";
    public static final String messageTitleExtra = "MESSAGE_TITLE";
    public static final String messageContentExtra = "MESSAGE_CONTENT";
    public static final String messageParamsExtra = "MESSAGE_PARAMS";
    /**
     * Six of these seven values share their wording with callbacks of the push receiver (onBind,
     * onUnbind, onSetNoDisturbMode, onAddTag, onDeleteTag, onListTags); deleteNotification has no
     * such callback.
     */
    public static final String bindAction = "bind";
    public static final String unbindAction = "unbind";
    public static final String setNoDisturbModeAction = "setNoDisturbMode";
    public static final String addTagAction = "addTag";
    public static final String deleteTagAction = "deleteTag";
    public static final String listTagsAction = "listTags";
    public static final String deleteNotificationAction = "deleteNotification";
}
