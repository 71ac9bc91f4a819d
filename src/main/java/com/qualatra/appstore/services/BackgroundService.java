/*
 * Runs one APK download at a time on its own thread, resuming from the bytes already on disk,
 * checking the finished file's MD5 and then handing it to ApkController to install. It also runs a
 * loop that posts a request through BasePresenter every 60 seconds. DownloadBinder links clients
 * and the download thread. A client sets a listener and calls onDownload, and the thread reports
 * progress and results to that listener. The thread also polls the binder's status, and -1 makes
 * it stop reading. startBindService starts the service before binding it.
 */
package com.qualatra.appstore.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.qualatra.appstore.mvp.BasePresenter;
import com.qualatra.appstore.mvp.IBaseView;
import com.qualatra.appstore.utils.ApkController;
import com.qualatra.appstore.utils.AppUtils;
import com.qualatra.appstore.utils.MD5Utils;
import com.qualatra.appstore.utils.StorageFileUtils;
import com.qualatra.diagnostic.L;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;

public class BackgroundService extends Service implements IBaseView {

    BasePresenter basePresenter;
    public RequestQueue requestQueue;

    /**
     * 与持续运行的线程
     */
    private YunSyncThread messageThread = null;
    private final String TAG_APP_GET_YUNSYNC_STATUS = "tag_app_get_yunsync_status";

    /**
     * 网络超时
     */
    private int connectTimeout = 3000;
    /**
     * 下载时比较使用的时间
     */
    private long compareTime = 0;

    /**
     * 通知取消下载
     */
    private DownloadBinder binder = new DownloadBinder();

    /**
     * Non-null while a download runs, so download() ignores further calls until this thread clears
     * it in its last finally block.
     */
    private Thread thread = null;
    /**
     * Static, so it keeps the context of the most recent startBindService caller.
     */
    private static Context mContext = null;

    /**
     * Starting before binding keeps the service started after the caller unbinds; BIND_AUTO_CREATE
     * creates it if needed.
     */
    public static void startBindService(Context context, ServiceConnection conn) {
        Intent intent = new Intent(context, BackgroundService.class);
        mContext = context;
        mContext.startService(intent);
        mContext.bindService(intent, conn, BIND_AUTO_CREATE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The presenter is built from this queue, so the queue has to be fetched first.
        requestQueue = AppUtils.getRequestQueue();

        basePresenter = new BasePresenter(requestQueue, this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The view callbacks are empty, so the presenter's results and errors are dropped here.
     */
    @Override
    public void initView() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void onResponse(String tag, String response) {
    }

    @Override
    public void onError(String tag, VolleyError error) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on every startService call; the null check keeps a single sync
        // thread for the life of the service.
        if (messageThread == null) {
            messageThread = new YunSyncThread();
            messageThread.isRunning = true;
            messageThread.start();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 下载进度监听等通信
     */
    public class DownloadBinder extends Binder {

        /**
         * Volatile because a client thread sets it while the download thread reads it.
         */
        private volatile OnDownloadListener listener;

        /**
         * Read and written through synchronized accessors because the download thread checks it
         * for -1 before every buffer read.
         */
        private int downloadStatus = 0;// 状态(0空闲，1下载中，2下载完成，3正在安装, -1取消下载)

        public DownloadBinder() {
        }

        public synchronized int getDownloadStatus() {
            return downloadStatus;
        }

        public synchronized void setDownloadStatus(int status) {
            this.downloadStatus = status;
        }

        public void setOnDownloadListener(OnDownloadListener listener) {
            this.listener = listener;
        }

        public OnDownloadListener getOnDownloadListener() {
            return listener;
        }

        /**
         * Returns at once; the transfer runs on the service's own thread and is ignored while an
         * earlier download is still running.
         */
        public void onDownload(String urlapk, String md5) {
            download(urlapk, md5);
        }
    }

    public interface OnDownloadListener {
        public void onInstalling();

        public void onProgress(int progress, String message);

        public void onComplete();

        public void onFailed();
    }

    private void download(final String urlapk, final String md5) {
        if (thread != null) return;
        thread = new Thread() {
            @Override
            public void run() {
                binder.setDownloadStatus(1);
                HttpURLConnection conn = null;
                InputStream input = null;
                RandomAccessFile raf = null;
                String packageName = AppUtils.getAppPackageName();
                // The name depends only on this app's package name, so every download writes the
                // same file, and a partial file from an earlier run is where the resume below
                // continues.
                File file = new File(StorageFileUtils.getRootDiskDir(), MD5Utils.md5(packageName) + ".apk");
                try {
                    long progress = 0;
                    URL url = new URL(urlapk);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(connectTimeout);
                    conn.setRequestMethod("GET");
                    int total = 0;
                    // This first request only learns the full length; on any reply other than 200,
                    // total stays 0.
                    if (conn.getResponseCode() == 200) {
                        total = conn.getContentLength();
                    }
                    conn.disconnect();
                    // Bytes already on disk become the resume offset.
                    progress = file.length();
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(connectTimeout);
                    conn.setRequestMethod("GET");
                    // Example: with 1,048,576 bytes on disk and a 4,194,304-byte file the header
                    // is bytes=1048576-4194304; only a 206 reply is read, so a server that ignores
                    // Range writes nothing.
                    conn.setRequestProperty("Range", "bytes=" + progress + "-" + total);
                    // Mode rwd writes content straight to storage on each write, and seeking to
                    // the offset appends after the kept bytes.
                    raf = new RandomAccessFile(file, "rwd");
                    raf.seek(progress);
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                        input = conn.getInputStream();
                        byte[] buffer = new byte[8192];
                        int len = 0;
                        // Stops at end of stream or as soon as a client sets status -1 through the
                        // binder.
                        while (binder.getDownloadStatus() != -1 && (len = input.read(buffer)) != -1) {
                            raf.write(buffer, 0, len);
                            progress += len;
                            long currentTimeMillis = System.currentTimeMillis();
                            // compareTime is a field, so the one-second throttle on progress
                            // callbacks carries over from one download to the next.
                            if ((currentTimeMillis - compareTime) > 1000) {
                                // Example: total 4,000,000 and progress 1,000,000 give
                                // 100/4,000,000*1,000,000 = 25.
                                int showProgress = (int) (100d / total * progress);
                                try {
                                    if (binder.getOnDownloadListener() != null) {
                                        // Whole megabytes by integer division, so 1,572,864 of
                                        // 4,194,304 bytes shows 1M/4M.
                                        String msg = ((progress / 1024 / 1024) + "M/" + (total / 1024 / 1024) + "M");
                                        binder.listener.onProgress(showProgress, msg);
                                    }
                                } catch (Exception e) {
                                }
                                compareTime = currentTimeMillis;
                            }
                        }
                    }
                    // 只有文件完整时才校验MD5并安装
                    if (total == progress) {
                        // A full-length file with the wrong hash is deleted so the next attempt
                        // starts from zero instead of resuming bad data.
                        if (!md5.equalsIgnoreCase(MD5Utils.getMd5ByFile(file))) {
                            file.delete();
                            try {
                                if (binder.getOnDownloadListener() != null) binder.getOnDownloadListener().onFailed();
                            } catch (Exception e) {
                            }
                        } else {
                            try {
                                if (binder.getOnDownloadListener() != null) {
                                    binder.getOnDownloadListener().onComplete();
                                    // Statuses 2 and 3 are set only when a listener is registered;
                                    // either way the finally block resets the status to 0.
                                    binder.setDownloadStatus(2);
                                }
                            } catch (Exception e) {
                            }

                            try {
                                if (binder.getOnDownloadListener() != null) {
                                    binder.getOnDownloadListener().onInstalling();
                                    binder.setDownloadStatus(3);
                                }
                            } catch (Exception e) {
                            }

                            // ApkController.isPM chooses between its two install routes.
                            if (ApkController.isPM())
                                ApkController.install(file.getPath());
                            else
                                ApkController.normalInstall(file.getAbsolutePath());
                        }
                    } else if (binder.getDownloadStatus() != -1) {
                        // 未返回206或数据不全；比服务器文件还长的旧文件无法续传，删除
                        if (progress > total) file.delete();
                        // A cancel (status -1) skips this branch, so no failure is reported and
                        // the partial file stays for a later resume.
                        try {
                            if (binder.getOnDownloadListener() != null) binder.getOnDownloadListener().onFailed();
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, such as a connect timeout after connectTimeout milliseconds
                    // or a malformed URL, ends in onFailed; listener exceptions are swallowed so
                    // they cannot stop the cleanup.
                    try {
                        if (binder.getOnDownloadListener() != null) binder.getOnDownloadListener().onFailed();
                    } catch (Exception e2) {
                    }
                } finally {
                    try {
                        if (conn != null) conn.disconnect();
                        if (input != null) input.close();
                        if (raf != null) raf.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Clearing thread and resetting the status to 0 lets the next onDownload
                        // start, and also clears a pending -1 cancel.
                        thread = null;
                        binder.setDownloadStatus(0);
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Sleeps before each request, so the first post goes out a minute after the thread starts; an
     * interrupt is logged and the loop goes on.
     */
    class YunSyncThread extends Thread {
        public boolean isRunning = true;

        @Override
        public void run() {
            while (isRunning) {
                try {
                    Thread.sleep(60000);

                    LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
                    paramMap.put("user_id", "user_id");
                    // Each pass posts the same fixed parameter map under the same tag.
                    basePresenter.requestPostData("http://api.example/appstorewsapi/recorddown", TAG_APP_GET_YUNSYNC_STATUS, paramMap);

                } catch (InterruptedException e) {
                    L.d("BackgroundService", e.getMessage());
                }
            }
        }
    }
}
