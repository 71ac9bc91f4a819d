/*
 * Manages several app downloads on a fixed pool of three worker threads. It records each one both
 * in DownloadDB and in the static shared list DownloadInfo.downloadMap. On creation it resubmits
 * unfinished entries from the database whose source is 1. Each DownLoadFastRunnable gets the
 * binder. The binder's download, onProgress, complete, failed and cancel methods move an entry
 * between statuses, persist them through the database and notify the one bound listener. Several
 * of them also report to the server through BasePresenter.upAppDetailInfo. A completed download is
 * installed on a separate thread and added to DownloadInfo.curInstallAppInfoList.
 */
package com.qualatra.appstore.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.qualatra.appstore.db.DownloadDB;
import com.qualatra.appstore.models.DownLoadFastRunnable;
import com.qualatra.appstore.models.DownloadInfo;
import com.qualatra.appstore.mvp.BasePresenter;
import com.qualatra.appstore.mvp.IBaseView;
import com.qualatra.appstore.utils.ApkController;
import com.qualatra.appstore.utils.AppUtils;
import com.qualatra.appstore.utils.StorageFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONException;

public class DownloadFastService extends Service implements IBaseView {

    /**
     * 后台线程池
     */
    private ThreadPoolExecutor executorService = null;
    /**
     * 线程个数
     */
    private int threadPoolCount = 3;
    /**
     * 下载信息
     */
    private DownloadFastBinder binder = null;

    BasePresenter basePresenter;
    public RequestQueue requestQueue;
    /**
     * 安装权限
     */
    public boolean haveInstallPermission;

    private static Context mContext = null;

    /**
     * Starts then binds, so the service stays started after unbind; the static field keeps the
     * latest caller's context.
     */
    public static void startBindService(Context context, ServiceConnection conn) {
        Intent intent = new Intent(context, DownloadFastService.class);
        mContext = context;
        mContext.startService(intent);
        mContext.bindService(intent, conn, BIND_AUTO_CREATE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The null checks leave these fields alone if already set; downloadMap is static, so it
        // can already hold entries from earlier in the process.
        if (null == executorService) {
            executorService = (ThreadPoolExecutor) Executors.newFixedThreadPool(threadPoolCount);
        }
        if (null == DownloadInfo.downloadMap) {
            DownloadInfo.downloadMap = new ArrayList<>();
        }
        if (null == binder) {
            binder = new DownloadFastBinder();
        }

        // 判断是否有安装权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // canRequestPackageInstalls exists only from Android O; on older versions
            // haveInstallPermission keeps its default false.
            boolean installAllowed = getPackageManager().canRequestPackageInstalls();
            if (installAllowed) {
                haveInstallPermission = true;
            } else {
                haveInstallPermission = false;
            }
        }

        // The presenter must exist before the resume loop below, because startDownload reports
        // through upAppDetailInfo.
        requestQueue = AppUtils.getRequestQueue();
        basePresenter = new BasePresenter(requestQueue, this);

        List<DownloadInfo> infoList = DownloadDB.getInstance().selectAllData();
        for (DownloadInfo info : infoList) {
            // Example: an entry with source 1 saved at 40 percent is resubmitted, while one at 100
            // is left alone.
            if (info.getDownloadSoure() == 1 && info.getShowProgress() != 100) {
                binder.startDownload(info);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Reloads the shared list from the database when it is empty, so a client binding later
        // still sees stored downloads.
        binder.setDownloadMap();

        return binder;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void onResponse(String tag, String jsonString) throws JSONException {

    }

    @Override
    public void onError(String tag, VolleyError error) {

    }

    /**
     * 下载
     */
    public class DownloadFastBinder extends Binder {

        private DownloadDB downloadDB = null;
        /**
         * A single listener; setting a new one replaces the old, and each callback checks it for
         * null first.
         */
        private OnDownloadListener downloadListener;

        public DownloadFastBinder() {
            // Its own DownloadDB instance, separate from the DownloadDB.getInstance() used in
            // onCreate.
            downloadDB = new DownloadDB();
        }

        /**
         * Both the UI callback and the server report happen only while a listener is registered.
         */
        public synchronized void onProgress(DownloadInfo downloadInfo) {
            if (null != downloadListener) {
                downloadListener.onProgress(downloadInfo);
                upAppDetailInfo(downloadInfo, downloadInfo.getStatus(), "" + downloadInfo.getShowProgress());
            }
        }

        public synchronized void setDownloadListener(OnDownloadListener downloadListener) {
            this.downloadListener = downloadListener;
        }

        public DownloadInfo getDownloadInfo(String packageName, int versionCode) {
            // Locks the shared list, but the lookup itself is done in the database by package name
            // and version code.
            synchronized (DownloadInfo.downloadMap) {
                return downloadDB.select(packageName, versionCode);
            }
        }

        public synchronized void startDownload(DownloadInfo downloadInfo) {
            // An entry is added to the list and database only once per package name and version
            // code; a repeat call reuses the stored record.
            if (getDownloadInfo(downloadInfo.getPackageName(), downloadInfo.getVersionCode()) == null) {
                DownloadInfo.downloadMap.add(downloadInfo);
                downloadDB.insert(downloadInfo);
            }

            // 已在下载中
            if (downloadInfo.getDownloadStatus() == DownloadInfo.STATUS_DOWNLOADING) {
                // An entry already downloading only refreshes the listener; nothing new is
                // submitted.
                if (downloadListener != null) {
                    downloadListener.onDownload(downloadInfo);
                }
                return;
            }

            // 看看队列是否已满了？满时进入排队状态
            int queueCount = 0;
            if (null != executorService) {
                // getActiveCount counts busy workers; with all three busy the entry is marked
                // waiting, and the fixed pool's queue holds the task until a worker frees up.
                queueCount = executorService.getActiveCount();
                if (queueCount >= threadPoolCount) {
                    downloadInfo.setDownloadStatus(DownloadInfo.STATUS_WAIT, downloadDB);
                    if (downloadListener != null) {
                        downloadListener.onDownload(downloadInfo);
                    }
                }
            }
            // Submitted in both cases; the runnable receives the binder to report back through.
            executorService.execute(new DownLoadFastRunnable(downloadInfo, binder));
            upAppDetailInfo(downloadInfo, downloadInfo.getStatus(), "" + downloadInfo.getShowProgress());
        }

        public synchronized void download(DownloadInfo downloadInfo) {
            // Persists the downloading status through downloadDB before notifying the listener.
            downloadInfo.setDownloadStatus(DownloadInfo.STATUS_DOWNLOADING, downloadDB);

            if (downloadListener != null) {
                downloadListener.onDownload(downloadInfo);
            }
        }

        public synchronized void cancel(DownloadInfo downloadInfo) {
            // Persists the cancel, removes the matching list entry and database row, deletes the
            // APK file, then notifies the listener.
            downloadInfo.setDownloadStatus(DownloadInfo.STATUS_CANCEL, downloadDB);
            List<DownloadInfo> downloadMap = DownloadInfo.downloadMap;
            Iterator<DownloadInfo> iterator = downloadMap.iterator();
            while (iterator.hasNext()) {
                DownloadInfo itemInfo = iterator.next();
                if (itemInfo.getPackageName().equals(downloadInfo.getPackageName())
                        && itemInfo.getVersionCode() == downloadInfo.getVersionCode()) {
                    // The break right after remove ends the loop before the iterator is used
                    // again, which keeps the list change from throwing
                    // ConcurrentModificationException.
                    downloadMap.remove(itemInfo);
                    break;
                }
            }

            downloadDB.delete(downloadInfo.getPackageName(), downloadInfo.getVersionCode());

            // 删除文件
            File downLoadFile = new File(StorageFileUtils.getDiskDir("file_apks_new"), downloadInfo.getFileName());
            if (downLoadFile.exists()) {
                // The file is renamed to its path plus the current milliseconds, for example
                // app.apk to app.apk123456, so the original name is free even if the delete then
                // fails.
                File delDownLoadFile = new File(downLoadFile.getAbsolutePath() + System.currentTimeMillis());
                downLoadFile.renameTo(delDownLoadFile);
                delDownLoadFile.delete();
            }

            if (downloadListener != null) downloadListener.onDownload(downloadInfo);
        }

        public synchronized void failed(DownloadInfo downloadInfo) {
            downloadInfo.setDownloadStatus(DownloadInfo.STATUS_FAILED, downloadDB);

            if (downloadListener != null) downloadListener.onDownload(downloadInfo);

            // Sends a status one below the entry's own, parsed as an integer, so "5" goes out as
            // "4"; a non-numeric status throws NumberFormatException.
            upAppDetailInfo(downloadInfo, "" + (Integer.parseInt(downloadInfo.getStatus()) - 1), "" + downloadInfo.getShowProgress());
        }

        public synchronized void complete(DownloadInfo downloadInfo) {
            // Order: persist completed, notify, start the install thread, then report to the
            // server.
            downloadInfo.setDownloadStatus(DownloadInfo.STATUS_COMPLETED, downloadDB);

            if (downloadListener != null) downloadListener.onDownload(downloadInfo);

            threadInstall(downloadInfo);

            // 回调下载成功
            LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
            paramMap.put("app_id", downloadInfo.getAppId());
            paramMap.put("app_v_id", downloadInfo.getAppVersionId());

            basePresenter.requestJsonGetData("http://demo-api.example/appstorewsapi/recorddown", "recorddown", paramMap);

            // Sends a status one above the entry's own, the mirror of failed().
            upAppDetailInfo(downloadInfo, "" + (Integer.parseInt(downloadInfo.getStatus()) + 1), "" + downloadInfo.getShowProgress());

        }

        /**
         * Called only from threadInstall's isPM route, so on the other route the installing status
         * is never set or persisted.
         */
        private synchronized void install(DownloadInfo downloadInfo) {
            downloadInfo.setDownloadStatus(DownloadInfo.STATUS_INSTALLING, downloadDB);
            downloadInfo.setDownloadTime(AppUtils.getCurTime());

            if (downloadListener != null) downloadListener.onDownload(downloadInfo);
        }

        public void threadInstall(DownloadInfo downloadInfo) {
            new Thread() {
                @Override
                public void run() {
                    // Same directory and file name that cancel deletes.
                    File file = new File(StorageFileUtils.getDiskDir("file_apks_new"), downloadInfo.getFileName());
                    if (ApkController.isPM()) {
                        install(downloadInfo);
                        ApkController.install(file.getPath());
                    } else {
                        ApkController.normalInstall(file.getAbsolutePath());
                    }
                    // Added after the install call returns, on the install thread.
                    DownloadInfo.curInstallAppInfoList.add(downloadInfo);
                }
            }.start();
        }

        /**
         * 判断该位置是否在屏幕可见范围内
         */
        public boolean isUpdateUI(int positon, RecyclerView rv_recycler) {
            if (null == rv_recycler) return false; // RecyclerView 为null

            int findFirstVisibleItemPosition = 0;
            int findLastVisibleItemPosition = 0;

            RecyclerView.LayoutManager layoutManager = rv_recycler.getLayoutManager();
            // For a staggered grid the first span's first position and the last span's last
            // position bound the visible range.
            if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager mLayoutManager = (StaggeredGridLayoutManager) layoutManager;

                int[] start = mLayoutManager.findFirstVisibleItemPositions(null);
                findFirstVisibleItemPosition = start[0];

                int[] end = mLayoutManager.findLastVisibleItemPositions(null);
                findLastVisibleItemPosition = end[end.length - 1];
            }

            // A layout manager of none of these types leaves both bounds at 0, so only position 0
            // counts as visible.
            if (layoutManager instanceof GridLayoutManager) {
                GridLayoutManager mLayoutManager = (GridLayoutManager) layoutManager;
                findFirstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
                findLastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
            } else if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager mLayoutManager2 = (LinearLayoutManager) layoutManager;
                findFirstVisibleItemPosition = mLayoutManager2.findFirstVisibleItemPosition();
                findLastVisibleItemPosition = mLayoutManager2.findLastVisibleItemPosition();
            }
            // Example: with first 3 and last 8, position 5 returns true and position 9 returns
            // false.
            if (positon < findFirstVisibleItemPosition || positon > findLastVisibleItemPosition) { // 未显示在屏幕范围内，不刷新UI
                return false;
            }
            return true;
        }

        /**
         * Returns the shared static list itself, so callers see and can change the live data.
         */
        public synchronized List<DownloadInfo> getDownloadMap() {
            return DownloadInfo.downloadMap;
        }

        private void setDownloadMap() {
            if (DownloadInfo.downloadMap == null || DownloadInfo.downloadMap.size() == 0) {
                DownloadInfo.downloadMap = downloadDB.selectAllData();
            }
        }

        /**
         * app详情(上传数据到服务器)
         *
         * @param downloadInfo
         */
        public void upAppDetailInfo(final DownloadInfo downloadInfo, final String status, final String showProgress) {
            // Status and progress are passed as strings, for example progress 40 becomes "40".
            basePresenter.upAppDetailInfo(downloadInfo, status, showProgress);
        }
    }

    /**
     * 建立中间人接口，用于在service与acitvity通信
     */
    public interface OnDownloadListener {
        /**
         * onDownload carries status changes and onProgress carries progress updates.
         */
        public void onDownload(DownloadInfo downloadInfo);

        public void onProgress(DownloadInfo downloadInfo);
    }
}
