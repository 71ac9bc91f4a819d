/*
 * Static facade that tags every message with PushSDK and passes the format and its arguments to
 * the diagnostic L method of the matching level.
 */
package com.qualatra.android.push.diagnostic.log;

import com.qualatra.diagnostic.L;

/**
 * 推送SDK日志，交给诊断库L输出（格式串有误时L输出原文）。
 * debug和info只在debugEnabled时输出。
 */
public final class Logger {
    private static final String TAG = "PushSDK";

    /**
     * 由PushApis.enableDebug设置
     */
    public static boolean debugEnabled = false;

    public static void debug(String format, Object... args) {
        if (debugEnabled) {
            L.d(TAG, format, args);
        }
    }

    public static void debug(Throwable throwable, String format, Object... args) {
        if (debugEnabled) {
            L.d(TAG, throwable, format, args);
        }
    }

    public static void info(String format, Object... args) {
        if (debugEnabled) {
            L.i(TAG, format, args);
        }
    }

    public static void warn(String format, Object... args) {
        // Warnings and errors ignore debugEnabled and are passed to L in every case.
        L.w(TAG, format, args);
    }

    public static void error(Throwable throwable, String format, Object... args) {
        L.e(TAG, throwable, format, args);
    }

    public static void error(Throwable throwable) {
        L.e(TAG, throwable);
    }
}
