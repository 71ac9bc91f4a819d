/*
 * Finds and creates the app's directories: getRootDiskDir uses external storage when it is mounted
 * and the app's files directory otherwise, and getDiskDir nests named subfolders inside it.
 * deleteDir empties a directory recursively, and getSDCardFreeSize reports the free space where
 * the root lives.
 */
package com.qualatra.appstore.utils;

import android.os.Environment;
import android.os.StatFs;

import com.qualatra.appstore.bases.BaseApplication;

import java.io.File;

/**
 * 存储目录工具：应用文件都放在外部存储的根目录下（无外部存储时用应用私有目录）
 */
public class StorageFileUtils {

    private static final String ROOT_DIR_NAME = "qualatra_appstore";

    /**
     * 应用根目录（不存在时创建）
     */
    public static File getRootDiskDir() {
        File root;
        // Decided anew on each call, so the root moves if storage is mounted or unmounted between
        // calls.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            root = new File(Environment.getExternalStorageDirectory(), ROOT_DIR_NAME);
        } else {
            root = new File(BaseApplication.appContext.getFilesDir(), ROOT_DIR_NAME);
        }
        if (!root.exists()) {
            root.mkdirs();
        }
        return root;
    }

    /**
     * 根目录下的子目录（不存在时创建），如 file_apks_new、cache_gilde_new
     */
    public static File getDiskDir(String name) {
        File dir = new File(getRootDiskDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 删除目录下的全部内容，目录本身保留
     */
    public static void deleteDir(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Subdirectories are emptied first because File.delete removes only empty directories.
            if (file.isDirectory()) {
                deleteDir(file);
            }
            file.delete();
        }
    }

    /**
     * SD卡剩余空间（KB）
     */
    public static long getSDCardFreeSize() {
        StatFs stat = new StatFs(getRootDiskDir().getPath());
        // Available blocks times block size gives bytes, and dividing by 1024 gives KB. For
        // example, 1000 blocks of 4096 bytes is 4000 KB.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / 1024;
    }
}
