/*
 * Scans the running services for one whose class name matches and returns the package that runs
 * it.
 */
package com.qualatra.android.push.util;

import android.app.ActivityManager;
import android.content.Context;

/**
 * 服务查询
 */
public final class ServiceUtil {

    /**
     * 查找正在运行的指定服务所在的应用包名，没有则返回null
     */
    public static String getRunningServicePackage(Context context, String serviceClassName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every entry; the first match in list order is returned if
        // several apps run the same class.
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            // serviceClassName must be the fully qualified class name and must not be null.
            if (serviceClassName.equals(info.service.getClassName())) {
                return info.service.getPackageName();
            }
        }
        return null;
    }
}
