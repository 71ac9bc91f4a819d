/*
 * Thin static wrapper over GUIDController: the device GUID comes from getRandomGUID with the
 * application context, and the unique ID and SDK version calls pass straight through to the
 * library.
 */
package com.qualatra.android.push.util;

import android.content.Context;

import com.ellaza.android.guid.GUIDController;

/**
 * 设备标识，来自GUID库。
 * getDeviceId（MQTT clientId、设备主题、设备注册）与getDeviceGuid（应用绑定用的ID）是同一个GUID。
 */
public final class DeviceIdUtil {

    public static String getDeviceGuid(Context context) {
        // The application context is passed on, so the library never receives the activity or
        // service that called.
        return GUIDController.getRandomGUID(context.getApplicationContext());
    }

    public static String getDeviceId(Context context) {
        return getDeviceGuid(context);
    }

    public static void setUniqueId(String uniqueId) {
        GUIDController.setUniqueID(uniqueId);
    }

    public static String getGuidSdkVersion() {
        return GUIDController.getSDKVersion();
    }

    public static String getUniqueId() {
        return GUIDController.getUniqueID();
    }
}
