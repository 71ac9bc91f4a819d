/*
 * Downloads a new APK of this app on one background thread, resuming from any partial file, checks
 * its MD5 against the expected value and hands it to the installer. Clients start and bind through
 * startBindService, register an OnDownloadListener on the binder and call onDownload with the URL
 * and the MD5. The download thread calls the listener for progress, completion, install start and
 * failure. The binder's downloadStatus is the shared state: 1 while running, 2 and 3 after
 * completion and install start when a listener exists, 0 once the thread ends, and -1, set by a
 * caller, ends the read loop.
 */
package com.qualatra.appstore.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.qualatra.appstore.utils.ApkController;
import com.qualatra.appstore.utils.AppUtils;
import com.qualatra.appstore.utils.MD5Utils;
import com.qualatra.appstore.utils.StorageFileUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateSelfService extends Service
{

    /**
     * Connect timeout in milliseconds, used for both requests; no read timeout is set.
     */
    private int connectTimeout = 3000;//联网超时时间
    /**
     * Time of the last progress callback; it is kept across downloads.
     */
    private long compareTime = 0;
    private DownloadBinder binder = new DownloadBinder();
    /**
     * Non-null while a download runs; download returns at once when it is set, and the finally
     * block clears it.
     */
    private Thread thread = null;

    public static void startBindService(Context context, ServiceConnection conn)
    {
        Intent intent = new Intent(context, UpdateSelfService.class);
        context.startService(intent);
        context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }


    public class DownloadBinder extends Binder
    {
        /**
         * Volatile because the binding client sets it and the download thread reads it.
         */
        private volatile OnDownloadListener listener;//下载监听
        private int downloadStatus = 0;

        public synchronized int getDownloadStatus()
        {
            return downloadStatus;
        }

        /**
         * Setting -1 from outside stops the read loop before the next buffer is read.
         */
        public synchronized void setDownloadStatus(int downloadStatus)
        {
            this.downloadStatus = downloadStatus;
        }

        /**
         * 设置监听
         *
         * @param updateUI 刷新UI
         */
        public void setOnDownloadListener(OnDownloadListener updateUI)
        {
            listener = updateUI;
        }

        public OnDownloadListener getOnDownloadListener()
        {
            return listener;
        }

        /**
         * 调用下载
         */
        public void onDownload(String urlapk, String md5)
        {
            download(urlapk, md5);
        }
    }

    /**
     * 下载监听接口,包括下载进度和下载完成后
     */
    public interface OnDownloadListener
    {

        void onProgress(int progress, final String sizeText);
        void onComplete();
        void onInstalling();
        void onFailed();
    }

    /**
     * 下载
     */
    private void download(final String urlapk, final String md5)
    {
        if (thread != null)
        {
            return;
        }
        thread = new Thread()
        {
            @Override
            public void run()
            {
                HttpURLConnection conn = null;
                InputStream is = null;
                RandomAccessFile raf = null;
                binder.setDownloadStatus(1);
                final String packageName = AppUtils.getAppPackageName();
                // The file name is the MD5 of this app's package name, so every update uses the
                // same path and its length is the resume offset; a missing file gives 0.
                File file = new File(StorageFileUtils.getRootDiskDir(), MD5Utils.md5(packageName) + ".apk");
                long finishedSize = file.length();
                int range = 0;
                long total = 0;
                try
                {
                    URL url = new URL(urlapk);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(connectTimeout);
                    conn.setRequestMethod("GET");
                    // The first request only reads Content-Length as the total; if the answer is
                    // not 200, total stays 0.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
                    {
                        range = conn.getContentLength();
                    }
                    conn.disconnect();
                    total = range;
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(connectTimeout);
                    conn.setRequestMethod("GET");
                    // Asks for the bytes from the saved length onward. Example: with 4,000,000 of
                    // 10,000,000 bytes on disk, it sends bytes=4000000-10000000 and writing
                    // resumes at offset 4,000,000.
                    conn.setRequestProperty("Range", "bytes=" + finishedSize + "-" + total);
                    // Mode rwd writes each change to the file content synchronously to storage.
                    raf = new RandomAccessFile(file, "rwd");
                    raf.seek(finishedSize);
                    // Only a 206 Partial Content answer is read; any other code skips the loop and
                    // goes straight to the size check.
                    if (conn.getResponseCode() == 206)
                    {
                        is = conn.getInputStream();
                        byte[] buf = new byte[1024 * 8];
                        int len = 0;
                        // -1 表示下载被取消
                        while (binder.getDownloadStatus() != -1
                                && (len = is.read(buf)) != -1)
                        {
                            raf.write(buf, 0, len);
                            finishedSize += len;
                            // Progress is reported at most about once a second. Example: 5,242,880
                            // of 10,485,760 bytes gives progress 50 and text 5M/10M, since sizes
                            // are whole megabytes rounded down.
                            if (System.currentTimeMillis() - compareTime > 1000)
                            {
                                compareTime = System.currentTimeMillis();
                                int progress = (int) (100.0 / total * finishedSize);
                                // Listener exceptions are swallowed so a failing UI callback
                                // cannot stop the transfer.
                                try
                                {
                                    if (binder.getOnDownloadListener() != null)
                                    {
                                        StringBuilder sb = new StringBuilder();
                                        sb.append(finishedSize / 1024 / 1024 + "M/");
                                        sb.append(total / 1024 / 1024 + "M");
                                        binder.listener.onProgress(progress, sb.toString());
                                    }
                                } catch (Exception e)
                                {

                                }
                            }

                        }
                    }
                    // The file must end exactly at the reported total, whether it was written now
                    // or was already complete; only then is the MD5 checked.
                    if (total == finishedSize)
                    {
                        String md5a = MD5Utils.getMd5ByFile(file);
                        // A hash mismatch deletes the file, so the next attempt starts from zero
                        // instead of resuming bad data.
                        if (md5.equalsIgnoreCase(md5a))
                        {
                            try
                            {
                                // Statuses 2 and 3 are set only when a listener is registered.
                                if (binder.getOnDownloadListener() != null)
                                {
                                    binder.getOnDownloadListener().onComplete();
                                    binder.setDownloadStatus(2);
                                }
                            } catch (Exception e)
                            {

                            }

                            try
                            {
                                if (binder.getOnDownloadListener() != null)
                                {
                                    binder.getOnDownloadListener().onInstalling();
                                    binder.setDownloadStatus(3);
                                }
                            } catch (Exception e)
                            {

                            }
                            if (ApkController.isPM())
                            {
                                ApkController.install(file.getPath());
                            } else
                            {
                                ApkController.normalInstall(file.getAbsolutePath());
                            }

                        } else
                        {
                            file.delete();
                            try
                            {
                                if (binder.getOnDownloadListener() != null)
                                {
                                    binder.getOnDownloadListener().onFailed();
                                }
                            } catch (Exception e)
                            {

                            }
                        }
                    } else if (binder.getDownloadStatus() != -1)
                    {
                        // 未返回206或数据不全；比服务器文件还长的旧文件无法续传，删除
                        if (finishedSize > total)
                        {
                            file.delete();
                        }
                        // A cancelled download (-1) ends without onFailed; in other cases a short
                        // transfer or a non-206 answer is reported as a failure.
                        try
                        {
                            if (binder.getOnDownloadListener() != null)
                            {
                                binder.getOnDownloadListener().onFailed();
                            }
                        } catch (Exception e)
                        {

                        }
                    }
                } catch (Exception e1)
                {
                    // Any network or file error reports onFailed and keeps the partial file for
                    // the next resume.
                    e1.printStackTrace();
                    try
                    {
                        if (binder.getOnDownloadListener() != null)
                        {
                            binder.getOnDownloadListener().onFailed();
                        }
                    } catch (Exception e)
                    {

                    }
                } finally
                {


                    try
                    {
                        if (conn != null)
                        {
                            conn.disconnect();
                        }
                        if (is != null)
                        {
                            is.close();
                        }
                        if (raf != null)
                        {
                            raf.close();
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // Clearing the thread and resetting the status to 0 lets a new download start
                    // and keeps a previous -1 from cancelling it.
                    thread = null;
                    binder.setDownloadStatus(0);
                }
            }

        };
        thread.start();
    }
}
