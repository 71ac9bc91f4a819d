/*
 * Keeps push notification settings in one private SharedPreferences file: an enabled flag, and a
 * builder stored as Base64 text of its Java serialization. setBuilder writes what
 * getNotificationBuilder later reads back, so the builder class must still deserialize from the
 * stored bytes. Writes use apply, so they return before the disk write ends. Also tells whether
 * channels are needed and creates one.
 */
package com.qualatra.android.push.notification;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

import com.qualatra.android.push.PushNotificationBuilder;
import com.qualatra.android.push.diagnostic.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 通知设置：是否显示通知和通知样式构建器，保存在SharedPreferences中，
 * 应用进程里设置，之后由接收器读取。
 */
public final class NotificationHelper {
    private static final String PREFS_NAME = "com.qualatra.android.push.notification";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_BUILDER = "builder";

    /**
     * 未设置过时默认显示通知
     */
    public static boolean isNotificationEnabled(Context context) {
        return prefs(context).getBoolean(KEY_ENABLED, true);
    }

    public static void setEnabled(Context context, boolean enabled) {
        // apply returns at once and writes to disk in the background.
        prefs(context).edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    /**
     * 构建器序列化后以Base64保存；传入null则清除
     */
    public static void setBuilder(Context context, PushNotificationBuilder builder) {
        if (builder == null) {
            prefs(context).edit().remove(KEY_BUILDER).apply();
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(builder);
            // Closing flushes the object stream into the byte buffer, so toByteArray below sees
            // the complete data.
            out.close();
            // NO_WRAP stores the serialized bytes as one line of text.
            prefs(context).edit().putString(KEY_BUILDER, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (Exception e) {
            Logger.error(e, "Failed to save notification builder");
        }
    }

    /**
     * 没有保存过构建器或无法读取时返回null
     */
    public static PushNotificationBuilder getNotificationBuilder(Context context) {
        String data = prefs(context).getString(KEY_BUILDER, null);
        if (data == null) {
            return null;
        }
        try {
            // DEFAULT decoding reads the NO_WRAP text written by setBuilder.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT)));
            try {
                // A stored object of another type throws ClassCastException, and a class that no
                // longer matches its stored form fails to read; the catch turns both into null.
                return (PushNotificationBuilder) in.readObject();
            } finally {
                // Closed in finally so the stream is released whether readObject returns or
                // throws.
                in.close();
            }
        } catch (Exception e) {
            Logger.error(e, "Failed to read notification builder");
        }
        return null;
    }

    /**
     * Android 8.0起通知必须指定渠道
     */
    public static boolean isChannelRequired(Context context) {
        // Depends only on the running SDK level, not on the context: API 26 and above gives true.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Call only when isChannelRequired is true, since NotificationChannel does not exist below API
     * 26.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void createChannel(Context context, String id, String name) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT));
    }

    private static SharedPreferences prefs(Context context) {
        // Every method opens the same named file, so they all share one store.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
