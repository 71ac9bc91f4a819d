/*
 * Chooses the external id that, when present, makes GUIDController derive the guid by hashing it
 * instead of using stored files and the check mechanism. An id set through setUniqueId4Set takes
 * precedence; otherwise HeadUnitIdProvider is asked, and the empty string means neither supplied
 * one.
 */
package com.ellaza.android.guid;

import android.content.Context;

/**
 * 适配外部接口关于UniqueId的验证.
 *
 */
public final class UniqueIdAdapter {
    /**
     * logTag.
     */
    private static String logTag = "AdapterController";

    /**
     * 直接通过接口设置过来的sid的值.
     */
    private static String uniqueId4Set = "";

    /**
     * 返回外部设置的或厂商提供的ID.
     * @param context Context
     * @return 返回空字符串或者sid
     */
    public static String getAdapterUniqueId(Context context) {
        try {
            if (GuidLog.isEnabled()) {
                GuidLog.logError(logTag,
                        "getAdapterUniqueID  " +
                        "--------uniqueID4Set=" + uniqueId4Set);
            }

            if (!SDCardUtil.isNullString(uniqueId4Set)) {
                /*如果外部有设置的话
                  就直接返回其设置的sid*/
                return uniqueId4Set;
            }
            /*如果没有进行外部设置的话
              使用厂商提供的sid*/
            HeadUnitIdProvider vendorIdProvider =
                    HeadUnitIdProvider.getInstance();
            // Any exception from the provider is caught below, so a failing provider reads the
            // same as one with no id: an empty result.
            String providerUniqueId = vendorIdProvider.getUniqueId(context);

            if (GuidLog.isEnabled()) {
                GuidLog.logError(logTag,
                        "getAdapterUniqueID  " +
                        "hyUniqueID=" + providerUniqueId);
            }
            if (!SDCardUtil.isNullString(providerUniqueId)) {
                return providerUniqueId;
            }
        } catch (Exception e) {
            if (GuidLog.isEnabled()) {
                GuidLog.logErrorThrowable(logTag,
                        "getAdapterUniqueID " +
                        " err:", e);
            }
        }

        return "";
    }

    /**
     * 设置外部传入的UniqueId值.
     * @param uniqueId 设置的uniqueId值
     */
    public static void setUniqueId4Set(String uniqueId) {
        // Stored as given with no checks; GUIDController.setUniqueID calls this after clearing its
        // cached guid, so the next lookup uses the new value.
        uniqueId4Set = uniqueId;
    }

}
