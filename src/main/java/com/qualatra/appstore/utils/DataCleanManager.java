/*
 * getTotalCacheSize adds up the recursive sizes of the internal and external cache directories and
 * two named directories from StorageFileUtils, then formats the total. clearAllCache empties only
 * the internal and external cache directories.
 */
package com.qualatra.appstore.utils;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * 应用缓存大小统计与清理（内部缓存和外部缓存目录；大小也算上清理缓存时删除的图片缓存和 apk 目录）
 */
public class DataCleanManager {

    /**
     * 缓存总大小，没有缓存时为 "0K"
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        long cacheSize = getFolderSize(context.getCacheDir());
        cacheSize += getFolderSize(context.getExternalCacheDir());
        // getDiskDir creates these directories when they are absent, so measuring can create an
        // empty folder.
        cacheSize += getFolderSize(StorageFileUtils.getDiskDir("cache_gilde_new"));
        cacheSize += getFolderSize(StorageFileUtils.getDiskDir("file_apks_new"));
        return getFormatSize(cacheSize);
    }

    public static void clearAllCache(Context context) {
        StorageFileUtils.deleteDir(context.getCacheDir());
        StorageFileUtils.deleteDir(context.getExternalCacheDir());
    }

    private static long getFolderSize(File file) {
        // getExternalCacheDir can return null when external storage is unavailable; such a
        // directory counts as 0.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null on an I/O error, and that directory then adds 0.
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * 格式化大小，如 "0K"、"12.50KB"、"3.20MB"
     */
    private static String getFormatSize(double size) {
        // Each unit is 1024 of the one before, and anything under 1024 bytes gives 0K. For
        // example, 3,355,443 bytes is about 3276.8 KB, or 3.1999 MB, shown as 3.20MB after half-up
        // rounding.
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0K";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return new BigDecimal(kiloByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return new BigDecimal(megaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        return new BigDecimal(gigaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
    }
}
