/*
 * Info logs are written only after setDebug(true); debug starts false, and null messages are
 * always dropped.
 */
package com.qualatra.appstore.utils;

import android.util.Log;

/**
 * 日志开关工具
 */
public class LogUtils {

    private static boolean debug = false;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void i(String tag, String msg) {
        if (debug && msg != null) {
            Log.i(tag, msg);
        }
    }
}
