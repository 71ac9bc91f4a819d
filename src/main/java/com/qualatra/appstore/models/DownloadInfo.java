/*
 * Models one app download: its status code, byte progress, a 0–100 display percentage and the
 * app's identity and display fields. The file name on disk is derived once in the constructor from
 * the package name and version code. transformNumber turns raw byte counts into the percentage.
 * The DownloadDB-taking setters then write that percentage to, or delete the row from, the
 * database keyed by package name and version code, except while installing. Two static lists are
 * shared by every instance, and a static helper turns any object into JSON with Gson.
 */
package com.qualatra.appstore.models;

import com.google.gson.Gson;
import com.qualatra.appstore.db.DownloadDB;
import com.qualatra.appstore.utils.MD5Utils;

import java.util.ArrayList;
import java.util.List;

public class DownloadInfo extends BaseInfo {
    /**
     * none
     */
    public static final int STATUS_NONE = 0;
    /**
     * waiting
     */
    public static final int STATUS_WAIT = 1;

    /**
     * downloading
     */
    public static final int STATUS_DOWNLOADING = 2;
    /**
     * paused
     */
    public static final int STATUS_PAUSED = 3;
    /**
     * completed
     */
    public static final int STATUS_COMPLETED = 4;
    /**
     * error
     */
    public static final int STATUS_FAILED = 5;
    /**
     * 删除任务
     */
    public static final int STATUS_CANCEL = 6;
    /**
     * 正在安装
     */
    public static final int STATUS_INSTALLING = 7;
    /**
     * 已安装
     */
    public static final int STATUS_INSTALLED = 8;

    /**
     * 可升级
     */
    public static final int STATUS_UPDATE=9;

    /**
     * in the downloading list
     */
    public static List<DownloadInfo> downloadMap = new ArrayList<DownloadInfo>();
    /**
     * Static like downloadMap, so every caller in the process reads and changes the same list.
     */
    public static List<DownloadInfo> curInstallAppInfoList = new ArrayList<DownloadInfo>();


    /**
     * Raw counts passed to transformNumber; progress out of max, in whatever unit the caller
     * reports.
     */
    private long progress = 0 ;
    private long max = 0 ;
    /**
     * Percentage from 0 to 100 for display. It is also the value setDownloadStatus(int,
     * DownloadDB) persists.
     */
    private int showProgress=0;

    /**
     * Volatile, so a status written by one thread is seen by threads that read it afterwards.
     */
    private volatile int downloadStatus = 0 ;

    private String appId;

    private String appVersionId;

    private String url;
    /**
     * 头部图标url
     */
    private String iconPath;

    private String packageName;
    private int versionCode;

    private String fileName;

    private String name;
    private String showSize;

    private String md5;

    //下载数据来源
    private int downloadSoure;

    //描述
    private String describe;
    //下载开始时间
    private String downloadTime;
    private String status;
    private String userId;
    private int operator;
    private int seat;


    private int otherStatus;
    private int otherProgress;
    private String otherVersionNo;

    /**
     * Every field given here is stored as is, except fileName, which is computed rather than
     * passed in.
     */
    public DownloadInfo(String appId,String appVersionId,String icon_path,String name, String showSize, String mPackageName, int versionCode, String mUrl, String md5, int downloadStatus, int showProgress,String describe,String downTime) {
        this.appId=appId;
        this.appVersionId=appVersionId;
        iconPath = icon_path;
        packageName = mPackageName;
        this.versionCode = versionCode;
        url = mUrl;
        this.md5 = md5;
        // The name depends only on packageName and versionCode, so the same app version always
        // maps to the same .apk name. For example, "com.a" with versionCode 3 hashes the string
        // "com.a3".
        fileName = MD5Utils.md5(packageName+ versionCode)+".apk";
        this.name = name;
        this.showSize = showSize;
        this.downloadStatus = downloadStatus;
        this.showProgress=showProgress;
        this.describe=describe;
        this.downloadTime=downTime;
    }


    /**
     * Stores both counts, then derives showProgress. For max 200 and progress 50: (100.0/200)*50 =
     * 25.0, cast to 25.
     */
    public void transformNumber(long max, long progress) {
        this.max = max;
        this.progress = progress;
        // Equal counts are forced to exactly 100, including max 0 with progress 0, so the
        // percentage does not depend on double arithmetic.
        if (max == progress) {
            showProgress = 100;
        } else {
            // The cast truncates toward zero, so 199 of 200 gives 99. With max 0 and a positive
            // progress, the double division gives infinity, and the int cast turns that into
            // Integer.MAX_VALUE.
            showProgress = (int) ( (100.0/max) * progress);
        }
    }

    public int getVersionCode() {
        return versionCode;
    }

    /**
     * 头部图标url
     */
    public String getIconPath() {
        return iconPath;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getProgress() {
        return progress;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /**
     * int overload; the long overload further down is picked for long arguments. Neither one
     * recomputes showProgress.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getShowProgress() {
        return showProgress;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShowSize() {
        return showSize;
    }

    public void setShowSize(String showSize) {
        this.showSize = showSize;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public void setMax(long max) {
        this.max = max;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    /**
     * Sets the in-memory status, then, unless the status is STATUS_INSTALLING, asks db to store
     * the current showProgress for this package and version. db must be non-null in that case.
     */
    public void setDownloadStatus(int downloadStatus,DownloadDB db) {

        this.downloadStatus = downloadStatus;
        if(downloadStatus==STATUS_INSTALLING){

        }else{
            db.updateDownloadProgress(packageName,versionCode, showProgress);
        }

    }
    /**
     * Same status assignment, but outside STATUS_INSTALLING it deletes this package and version's
     * row from db instead of updating it.
     */
    public void deleteDownStatus(int downloadStatus,DownloadDB db){
        this.downloadStatus = downloadStatus;
        if(downloadStatus==STATUS_INSTALLING){

        }else{
            db.delete(packageName,versionCode);
        }
    }


    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setShowProgress(int showProgress) {
        this.showProgress = showProgress;
    }

    /**
     * Changes only the in-memory status; nothing reaches the database.
     */
    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public String getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(String downloadTime) {
        this.downloadTime = downloadTime;
    }

    public int getDownloadSoure() {
        return downloadSoure;
    }

    public void setDownloadSoure(int downloadSoure) {
        this.downloadSoure = downloadSoure;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppVersionId() {
        return appVersionId;
    }

    public void setAppVersionId(String appVersionId) {
        this.appVersionId = appVersionId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getOperator() {
        return operator;
    }

    public void setOperator(int operator) {
        this.operator = operator;
    }

    public int getSeat() {
        return seat;
    }

    public void setSeat(int seat) {
        this.seat = seat;
    }

    public String getOtherVersionNo() {
        return otherVersionNo;
    }

    public void setOtherVersionNo(String otherVersionNo) {
        this.otherVersionNo = otherVersionNo;
    }

    public int getOtherStatus() {
        return otherStatus;
    }

    public void setOtherStatus(int otherStatus) {
        this.otherStatus = otherStatus;
    }

    public int getOtherProgress() {
        return otherProgress;
    }

    public void setOtherProgress(int otherProgress) {
        this.otherProgress = otherProgress;
    }

    /**
     * Static and takes a parameter, so it does not override Object.toString. It serializes
     * whatever bean is passed, by reflection, into a JSON string.
     */
    public static String toString(Object bean) {
        Gson gson = new Gson();
        String jsonStr = gson.toJson(bean);
        return jsonStr;
    }

}
