package com.qualatra.appstore.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qualatra.appstore.bases.BaseApplication;
import com.qualatra.appstore.models.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载记录与搜索历史数据库（所有实例共用一个 SQLiteOpenHelper）。
 * 从数据库读出的下载记录 downloadStatus 为 -1（已恢复，无运行状态）。
 */
public class DownloadDB {

    private static final String DB_NAME = "appstore_download.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_DOWNLOAD = "download_info";
    private static final String TABLE_SEARCH = "search_history";

    private static DownloadDB instance;
    private static DBHelper helper;

    public static synchronized DownloadDB getInstance() {
        if (instance == null) {
            instance = new DownloadDB();
        }
        return instance;
    }

    private static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            helper = new DBHelper(BaseApplication.appContext);
        }
        return helper.getWritableDatabase();
    }

    /**
     * 保存下载记录（同包名同版本号的记录被替换）
     */
    public void insert(DownloadInfo info) {
        ContentValues values = new ContentValues();
        values.put("package_name", info.getPackageName());
        values.put("version_code", info.getVersionCode());
        values.put("app_id", info.getAppId());
        values.put("app_version_id", info.getAppVersionId());
        values.put("url", info.getUrl());
        values.put("icon_path", info.getIconPath());
        values.put("name", info.getName());
        values.put("show_size", info.getShowSize());
        values.put("md5", info.getMd5());
        values.put("app_describe", info.getDescribe());
        values.put("download_time", info.getDownloadTime());
        values.put("show_progress", info.getShowProgress());
        values.put("download_source", info.getDownloadSoure());
        values.put("status", info.getStatus());
        values.put("seat", info.getSeat());
        values.put("operator", info.getOperator());
        values.put("user_id", info.getUserId());
        getDatabase().insertWithOnConflict(TABLE_DOWNLOAD, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 下载记录：正在进行的任务（DownloadInfo.downloadMap 中的对象）优先，否则从数据库读取，没有返回 null
     */
    public DownloadInfo select(String packageName, int versionCode) {
        if (DownloadInfo.downloadMap != null) {
            for (DownloadInfo info : new ArrayList<>(DownloadInfo.downloadMap)) {
                if (info.getPackageName().equals(packageName) && info.getVersionCode() == versionCode) {
                    return info;
                }
            }
        }
        Cursor cursor = getDatabase().rawQuery("SELECT * FROM " + TABLE_DOWNLOAD + " WHERE package_name = ? AND version_code = ?",
                new String[]{packageName, String.valueOf(versionCode)});
        try {
            return cursor.moveToFirst() ? read(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * 数据库中的全部下载记录
     */
    public List<DownloadInfo> selectAllData() {
        List<DownloadInfo> list = new ArrayList<>();
        Cursor cursor = getDatabase().rawQuery("SELECT * FROM " + TABLE_DOWNLOAD + " ORDER BY _id", null);
        try {
            while (cursor.moveToNext()) {
                list.add(read(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public void updateDownloadProgress(String packageName, int versionCode, int showProgress) {
        ContentValues values = new ContentValues();
        values.put("show_progress", showProgress);
        getDatabase().update(TABLE_DOWNLOAD, values, "package_name = ? AND version_code = ?",
                new String[]{packageName, String.valueOf(versionCode)});
    }

    public void delete(String packageName, int versionCode) {
        getDatabase().delete(TABLE_DOWNLOAD, "package_name = ? AND version_code = ?",
                new String[]{packageName, String.valueOf(versionCode)});
    }

    public void delete(String packageName) {
        getDatabase().delete(TABLE_DOWNLOAD, "package_name = ?", new String[]{packageName});
    }

    /**
     * 清空下载记录
     */
    public void clearDownLoadData() {
        getDatabase().delete(TABLE_DOWNLOAD, null, null);
    }

    /**
     * 保存搜索关键字（已有的移到最新）
     */
    public void insertData(String keyword) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            db.delete(TABLE_SEARCH, "keyword = ?", new String[]{keyword});
            ContentValues values = new ContentValues();
            values.put("keyword", keyword);
            values.put("search_time", System.currentTimeMillis());
            db.insert(TABLE_SEARCH, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 搜索历史，最新的在前，最多 limit 条
     */
    public List<String> selectSearchHistoryData(int limit) {
        List<String> list = new ArrayList<>();
        Cursor cursor = getDatabase().rawQuery("SELECT keyword FROM " + TABLE_SEARCH + " ORDER BY _id DESC LIMIT ?",
                new String[]{String.valueOf(limit)});
        try {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public void clearHistory() {
        getDatabase().delete(TABLE_SEARCH, null, null);
    }

    private DownloadInfo read(Cursor cursor) {
        DownloadInfo info = new DownloadInfo(
                cursor.getString(cursor.getColumnIndexOrThrow("app_id")),
                cursor.getString(cursor.getColumnIndexOrThrow("app_version_id")),
                cursor.getString(cursor.getColumnIndexOrThrow("icon_path")),
                cursor.getString(cursor.getColumnIndexOrThrow("name")),
                cursor.getString(cursor.getColumnIndexOrThrow("show_size")),
                cursor.getString(cursor.getColumnIndexOrThrow("package_name")),
                cursor.getInt(cursor.getColumnIndexOrThrow("version_code")),
                cursor.getString(cursor.getColumnIndexOrThrow("url")),
                cursor.getString(cursor.getColumnIndexOrThrow("md5")),
                -1,
                cursor.getInt(cursor.getColumnIndexOrThrow("show_progress")),
                cursor.getString(cursor.getColumnIndexOrThrow("app_describe")),
                cursor.getString(cursor.getColumnIndexOrThrow("download_time")));
        info.setDownloadSoure(cursor.getInt(cursor.getColumnIndexOrThrow("download_source")));
        info.setStatus(cursor.getString(cursor.getColumnIndexOrThrow("status")));
        info.setSeat(cursor.getInt(cursor.getColumnIndexOrThrow("seat")));
        info.setOperator(cursor.getInt(cursor.getColumnIndexOrThrow("operator")));
        info.setUserId(cursor.getString(cursor.getColumnIndexOrThrow("user_id")));
        return info;
    }

    private static class DBHelper extends SQLiteOpenHelper {

        DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_DOWNLOAD + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "package_name TEXT, version_code INTEGER, app_id TEXT, app_version_id TEXT, url TEXT, "
                    + "icon_path TEXT, name TEXT, show_size TEXT, md5 TEXT, app_describe TEXT, download_time TEXT, "
                    + "show_progress INTEGER, download_source INTEGER, status TEXT, seat INTEGER, operator INTEGER, "
                    + "user_id TEXT, UNIQUE (package_name, version_code))");
            db.execSQL("CREATE TABLE " + TABLE_SEARCH + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, keyword TEXT UNIQUE, search_time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
