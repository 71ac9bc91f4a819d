/*
 * A lazily created singleton over one private SharedPreferences file of boolean switches. The
 * public constants are the keys, and putData and getData write and read them.
 */
package com.qualatra.appstore.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.qualatra.appstore.bases.BaseApplication;

/**
 * 设置项存储（SharedPreferences）
 */
public class PreferenceUtils {

    /**
     * Name of the preferences file; values saved under another name would not be read back.
     */
    private static final String PREFERENCE_NAME = "appstore_settings";

    /**
     * 仅 WiFi 下载
     */
    public static final String IS_OPEN_NETWORK = "is_open_network";
    /**
     * 安装后自动删除安装包
     */
    public static final String IS_AUTO_DELETE = "is_auto_delete";
    /**
     * 接收推送消息
     */
    public static final String IS_PUSH_MESSAGE = "is_push_message";
    /**
     * 更新提醒
     */
    public static final String IS_UPLOAD_ALERT = "is_upload_alert";
    /**
     * 反馈时上传日志文件
     */
    public static final String IS_UPLOAD_LOG_FILE = "is_upload_log_file";

    private static PreferenceUtils instance;

    /**
     * synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized PreferenceUtils getInstance() {
        if (instance == null) {
            instance = new PreferenceUtils();
        }
        return instance;
    }

    private SharedPreferences getPreferences() {
        // Looked up on every call; the framework returns the same cached object for a given name.
        return BaseApplication.appContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public void putData(String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a getData right
        // after already sees the new value.
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public boolean getData(String key, boolean defValue) {
        // defValue is returned for a key that was never written.
        return getPreferences().getBoolean(key, defValue);
    }
}
