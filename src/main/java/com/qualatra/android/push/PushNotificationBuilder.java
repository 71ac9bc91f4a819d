/*
 * Base type for notification builders: it carries the icon, flags, defaults, sound, vibration
 * pattern, title, text, channel and message ID that a subclass's construct turns into a
 * Notification. The title, text and message ID have setters; the other fields are left for
 * subclasses to fill. Every field type must stay serializable for the builder to be saved.
 */
package com.qualatra.android.push;

import android.app.Notification;
import android.content.Context;

import java.io.Serializable;

/**
 * 推送通知栏样式构建器。
 * 可序列化：NotificationHelper把设置的构建器保存下来，通知到达时再取出使用。
 */
public abstract class PushNotificationBuilder implements Serializable {
    /**
     * Fixed version id; changing it, or changing the fields incompatibly, makes stored builders
     * fail to read back, and getNotificationBuilder then returns null.
     */
    private static final long serialVersionUID = 1L;

    protected int mStatusbarIcon;
    protected int mNotificationFlags;
    protected int mNotificationDefaults;
    protected String mNotificationSound;
    protected long[] mVibratePattern;
    protected String mNotificationTitle;
    protected String mNotificationText;
    protected String mChannelId;
    protected String mChannelName;
    /**
     * 消息的会话ID(SID)
     */
    protected String mNotificationId;

    public void setNotificationTitle(String title) {
        mNotificationTitle = title;
    }

    public void setNotificationText(String text) {
        mNotificationText = text;
    }

    public void setmNotificationId(String notificationId) {
        mNotificationId = notificationId;
    }

    /**
     * 构建通知
     */
    public abstract Notification construct(Context context);
}
