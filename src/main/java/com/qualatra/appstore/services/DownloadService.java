/*
 * Queues app APK downloads on a fixed pool of five worker threads, keeps each download's state
 * both in a DownloadDB table and in a static list on DownloadInfo, and installs finished files.
 * Clients start and bind the service through startBindService, receive the DownloadBinder,
 * register one OnDownloadListener and drive downloads with startDownload, pause, cancel and the
 * other binder methods. Each DownLoadRunnable is given the binder itself. A package broadcast
 * receiver closes the loop: an install marks the matching record completed, and an uninstall drops
 * it. Most state changes are also sent to the BasePresenter through upAppDetailInfo as a numeric
 * status string plus a progress text.
 */
package com.qualatra.appstore.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.qualatra.appstore.db.DownloadDB;
import com.qualatra.appstore.models.DownLoadRunnable;
import com.qualatra.appstore.models.DownloadInfo;
import com.qualatra.appstore.mvp.BasePresenter;
import com.qualatra.appstore.mvp.IBaseView;
import com.qualatra.appstore.utils.ApkController;
import com.qualatra.appstore.utils.AppUtils;
import com.qualatra.appstore.utils.StorageFileUtils;
import com.qualatra.diagnostic.L;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONException;

/**
 * Implements IBaseView only so it can be the view of its BasePresenter; the view callbacks below
 * are empty.
 */
public class DownloadService extends Service implements IBaseView
{

    //准备安装
    private static final String STATUS_INSTALLING = "1";
    //安装失败
    private static final String STATUS_INSTALL_Faild = "0";
    //已安装
    private static final String STATUS_INSTALLED = "2";
    //卸载
    private static final String STATUS_UNINSTALLED = "22";
    //线程池
    private ThreadPoolExecutor executorService = null;
    //线程池数量
    private int threadPoolCount = 5;
    //下载Binder
    private DownloadBinder binder = null;


    /**
     * Created in onCreate with this service as its view; it carries every status report and the
     * download record request.
     */
    BasePresenter basePresenter;
    public RequestQueue requestQueue;
    /**
     * Set only on Android O and later, from canRequestPackageInstalls; on older versions it keeps
     * its default of false.
     */
    public boolean haveInstallPermission;

    /**
     * Starting the service before binding keeps it alive after the caller unbinds;
     * BIND_AUTO_CREATE creates it if needed, and the ServiceConnection then receives the
     * DownloadBinder returned by onBind.
     */
    public static void startBindService(Context context, ServiceConnection conn)
    {
        Intent intent = new Intent(context, DownloadService.class);
        context.startService(intent);
        context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // The null guards stop onCreate from replacing objects that already exist; the list is
        // static on DownloadInfo, so it can outlive this service instance.
        if (executorService == null)
        {
            executorService = (ThreadPoolExecutor) Executors.newFixedThreadPool(threadPoolCount);
        }
        if (DownloadInfo.downloadMap == null)
        {
            DownloadInfo.downloadMap = new ArrayList<>();
        }
        if (binder == null)
        {
            binder = new DownloadBinder();
        }

        // Package install and removal broadcasts carry a package: URI, so the package data scheme
        // is required for this filter to match them.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        registerReceiver(receiver, filter);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PackageManager packageManager = getPackageManager();
            haveInstallPermission = packageManager.canRequestPackageInstalls();
        }

        requestQueue = AppUtils.getRequestQueue();
        basePresenter = new BasePresenter(requestQueue, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver is not left registered after the
        // service ends.
        unregisterReceiver(receiver);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        // Restores saved downloads from the database only when the shared list is null or empty,
        // so later binds keep the objects already in memory.
        binder.setDownloadMap();
        return binder;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    /**
     * Responses to requests sent through basePresenter, such as the download record in complete,
     * are not handled here.
     */
    @Override
    public void onResponse(String tag, String response) throws JSONException {

    }

    @Override
    public void onError(String tag, VolleyError error) {

    }

    /**
     * Handed to bound clients. Its synchronized methods lock the binder, so status changes from
     * worker threads and the UI run one at a time, while getDownloadInfo locks the shared list
     * instead.
     */
    public class DownloadBinder extends Binder
    {
        private DownloadDB downloadDB = null;
        /**
         * Only one listener is held; a new call replaces the previous one, and null stops every
         * callback.
         */
        private OnDownloadListener downloadListener;//下载监听

        public DownloadBinder()
        {
            downloadDB = new DownloadDB();
        }

        /**
         * The presenter report sits inside the listener check, so without a registered listener
         * progress is neither shown nor reported.
         */
        public synchronized void onProgress(DownloadInfo downloadInfo)
        {
            Log.e("tag_download","size:"+String.valueOf(downloadInfo.getProgress()));
            if (downloadListener != null)
            {
                Log.e("tag_download","size:aaaaaaaa"+String.valueOf(downloadInfo.getProgress()));
                downloadListener.onProgress(downloadInfo);
                upAppDetailInfo(downloadInfo,downloadInfo.getStatus(),""+downloadInfo.getShowProgress());
            }
        }

        public synchronized void setDownloadListener(OnDownloadListener downloadListener)
        {
            this.downloadListener = downloadListener;
        }

        /**
         * Reads the database row, not the in-memory list; returns null when no row matches both
         * the package name and the version code.
         */
        public DownloadInfo getDownloadInfo(String packageName, int versionCode)
        {
            synchronized (DownloadInfo.downloadMap)
            {
                DownloadInfo downloadInfo = downloadDB.select(packageName, versionCode);
                return downloadInfo;
            }
        }

        /**
         * Called by the receiver with the version that was actually installed. If a record exists
         * for that version, the first record of the same package with another version is removed
         * along with its APK. The record is then marked completed and reported with its status
         * raised by one, for example "1" (STATUS_INSTALLING) becomes "2" (STATUS_INSTALLED). A
         * status that is not a number makes parseInt throw.
         */
        public synchronized void installComplete(String packageName, int versionCode) {

            DownloadInfo downloadInfo = downloadDB.select(packageName, versionCode);
            if(downloadInfo != null)
            {
                List<DownloadInfo> downloadInfoList = binder.getDownloadDb().selectAllData();
                for (DownloadInfo downloadInfo1 : downloadInfoList)
                {
                    if (downloadInfo1.getPackageName().equals(packageName) && downloadInfo1.getVersionCode() !=
                            versionCode)
                    {
                        removeDownloadInfo(downloadInfo1);
                        // Only the first record with a different version is removed for each
                        // install.
                        break;
                    }
                }
                downloadInfo.setDownloadStatus(DownloadInfo.STATUS_COMPLETED,downloadDB);
                upAppDetailInfo(downloadInfo,""+(Integer.parseInt(downloadInfo.getStatus())+1),""+downloadInfo.getShowProgress());
                DownloadInfo.curInstallAppInfoList.remove(downloadInfo);
            }
        }

        /**
         * 开始下载
         *
         * @param downloadInfo
         */
        public synchronized void startDownload(final DownloadInfo downloadInfo)
        {
            // A blank status defaults to STATUS_INSTALLING, so the parseInt arithmetic in failed
            // and installComplete has a number to work on.
            if (TextUtils.isEmpty(downloadInfo.getStatus())){
                downloadInfo.setStatus(STATUS_INSTALLING);
            }
            //更新缓存
            DownloadInfo existingInfo = getDownloadInfo(downloadInfo.getPackageName(),downloadInfo.getVersionCode());
            // The info is added to the list and the database only when no row exists for this
            // package and version, so repeated calls do not create duplicates.
            if (existingInfo == null)
            {
                DownloadInfo.downloadMap.add(downloadInfo);
                downloadDB.insert(downloadInfo);
            }

            // A download that is already running is not submitted again; the listener is only told
            // its current state.
            if (downloadInfo.getDownloadStatus() == DownloadInfo.STATUS_DOWNLOADING)
            {
                if (downloadListener != null)
                {
                    downloadListener.onDownload(downloadInfo);
                }
                return;
            }

            if (executorService != null)
            {
                // When every pool thread is busy, the task is still submitted, because a fixed
                // pool queues it, but it is first saved as STATUS_WAIT. Example: with five active
                // downloads, a sixth is marked waiting and runs once a thread frees up.
                int activeCount = executorService.getActiveCount();
                if (activeCount >= threadPoolCount)
                {
                    downloadInfo.setDownloadStatus(DownloadInfo.STATUS_WAIT,downloadDB);
                    if (downloadListener != null)
                    {
                        downloadListener.onDownload(downloadInfo);
                    }
                }
            }
            executorService.execute(new DownLoadRunnable(downloadInfo,binder));
            upAppDetailInfo(downloadInfo,downloadInfo.getStatus(),""+downloadInfo.getShowProgress());
        }


        /**
         * 继续下载
         *
         * @param downloadInfo
         */
        public synchronized void download(final DownloadInfo downloadInfo)
        {
            // Records the running status in the database and notifies the listener; it submits no
            // task itself.
            downloadInfo.setDownloadStatus(DownloadInfo.STATUS_DOWNLOADING,downloadDB);
            //通知监听者
            if (downloadListener != null)
            {
                downloadListener.onDownload(downloadInfo);
            }
        }


        /**
         * 暂停下载
         *
         * @param downloadInfo
         */
        public synchronized void pause(final DownloadInfo downloadInfo)
        {
            // Does not touch the executor; it only saves the paused status and notifies the
            // listener.
            downloadInfo.setDownloadStatus(DownloadInfo.STATUS_PAUSED,downloadDB);
            //通知监听者
            if (downloadListener != null)
            {
                downloadListener.onDownload(downloadInfo);
            }
        }

        /**
         * 删除下载信息
         */
        public synchronized void deleteDownloadInfo(final String packageName)
        {
            // Removes every list entry of the package, whatever its version, through the iterator
            // so removal during the walk is allowed, then deletes the package's rows; APK files
            // stay on disk.
            Iterator<DownloadInfo> iterator = DownloadInfo.downloadMap.iterator();
            while (iterator.hasNext())
            {
                if (iterator.next().getPackageName().equals(packageName))
                {
                    iterator.remove();
                }
            }
            downloadDB.delete(packageName);
        }

        /**
         * 删除下载信息
         */
        public synchronized void removeDownloadInfo(final DownloadInfo updateDownInfo)
        {
            // Used for an old version after an install and for a completed record after an
            // uninstall. It drops the object from the list by equality, reports
            // STATUS_UNINSTALLED, deletes the row through the DownloadDB singleton rather than the
            // binder's own instance, and deletes the APK if present.
            L.d("BasePresenter","downloadService removeDownloadInfo method versioncode is "+updateDownInfo.getVersionCode()+
                    "  packagename is "+updateDownInfo.getPackageName());
            DownloadInfo.downloadMap.remove(updateDownInfo);

            if ("1".equals("1"))
            {
                updateDownInfo.setOperator(1);
            }else {
                updateDownInfo.setOperator(2);
            }


            upAppDetailInfo(updateDownInfo, STATUS_UNINSTALLED, "" + updateDownInfo.getShowProgress());
            DownloadDB.getInstance().delete(updateDownInfo.getPackageName(), updateDownInfo.getVersionCode());
            File file = new File(StorageFileUtils.getDiskDir("file_apks_new"),updateDownInfo.getFileName());
            if (file.exists())
            {
                file.delete();
            }
            L.d("tag_download","removeDownloadInfo"+updateDownInfo.getPackageName()+","+updateDownInfo.getVersionCode()+","+updateDownInfo.getDownloadSoure());
        }


        /**
         * 取消下载
         *
         * @param downloadInfo
         */
        public synchronized void cancel(final DownloadInfo downloadInfo)
        {
            // The cancelled status is saved before the row is deleted. The list entry is then
            // matched by package and version, because the caller's object need not be the one
            // stored in the list.
            downloadInfo.setDownloadStatus(DownloadInfo.STATUS_CANCEL,downloadDB);
            for (int i = 0; i < DownloadInfo.downloadMap.size(); i++)
            {
                DownloadInfo checkInfo = DownloadInfo.downloadMap.get(i);
                if (checkInfo.getPackageName().equals(downloadInfo.getPackageName())
                        && checkInfo.getVersionCode() == downloadInfo.getVersionCode())
                {
                    DownloadInfo.downloadMap.remove(checkInfo);
                    break;
                }
            }
            downloadDB.delete(downloadInfo.getPackageName(),downloadInfo.getVersionCode());
            File file = new File(StorageFileUtils.getDiskDir("file_apks_new"), downloadInfo.getFileName());
            if (file.exists())
            {
                // Appending the current time in milliseconds and renaming before deleting means
                // the original APK path no longer exists even if the delete fails.
                File newFile = new File(file.getAbsolutePath()+ System.currentTimeMillis());
                file.renameTo(newFile);
                newFile.delete();
            }
            if (downloadListener != null)
            {
                downloadListener.onDownload(downloadInfo);
            }
        }

        /**
         * 下载失败
         *
         * @param downloadInfo
         */
        public synchronized void failed(final DownloadInfo downloadInfo)
        {
            // Reports a status one lower than the stored one, for example "1" becomes "0"
            // (STATUS_INSTALL_Faild); the stored status string itself is not changed.
            downloadInfo.setDownloadStatus(DownloadInfo.STATUS_FAILED,downloadDB);
            if (downloadListener != null)
            {
                downloadListener.onDownload(downloadInfo);
            }
            upAppDetailInfo(downloadInfo,""+(Integer.parseInt(downloadInfo.getStatus())-1),""+downloadInfo.getShowProgress());
        }

        /**
         * 下载成功
         *
         * @param downloadInfo
         */
        public synchronized void complete(final DownloadInfo downloadInfo)
        {
            // Steps run in this order: save completed, notify, install, send the download record
            // with the app id and version id, then report. threadInstall returns at once, so
            // installation does not delay the request.
            downloadInfo.setDownloadStatus(DownloadInfo.STATUS_COMPLETED,downloadDB);
            if (downloadListener != null)
            {
                downloadListener.onDownload(downloadInfo);
            }
            threadInstall(downloadInfo);

            LinkedHashMap<String,String> paramMap = new LinkedHashMap<>();
            paramMap.put("app_id",downloadInfo.getAppId());
            paramMap.put("app_v_id",downloadInfo.getAppVersionId());
            basePresenter.requestJsonGetData("http://appstore.example/appstorewsapi/recorddown", "recorddown", paramMap);

            upAppDetailInfo(downloadInfo,downloadInfo.getStatus(),""+downloadInfo.getShowProgress());
        }

        /**
         * 准备安装
         */
        private synchronized void install(final DownloadInfo downloadInfo)
        {
            // Reached only from the thread started in threadInstall, so here the listener is
            // called on a background thread.
            downloadInfo.setDownloadStatus(DownloadInfo.STATUS_INSTALLING,downloadDB);
            if (downloadListener != null)
            {
                downloadListener.onDownload(downloadInfo);
            }

        }

        /**
         * Adds the info to the in-progress install list, which installComplete later clears, then
         * installs on a new thread. When ApkController.isPM() is true, the installing status is
         * saved first; otherwise normalInstall runs without it.
         */
        public void threadInstall(final DownloadInfo info) {
            DownloadInfo.curInstallAppInfoList.add(info);
            new Thread(){
                public void run() {
                    File file = new File(StorageFileUtils.getDiskDir("file_apks_new"),info.getFileName());
                    if (ApkController.isPM())
                    {
                        install(info);
                        ApkController.install(file.getPath());
                    } else
                    {
                        ApkController.normalInstall(file.getAbsolutePath());
                    }
                }
            }.start();
        }


        /**
         * 判断界面是否更新
         *
         * @param position
         * @return
         */
        public boolean isUpdateUI(int position, RecyclerView rv_recycler)
        {
            // Tells a caller whether an adapter position is on screen, so rows that are not
            // visible need not be refreshed. Example: with rows 3 to 9 visible, position 5 gives
            // true and 12 gives false.
            if (rv_recycler == null)
            {
                return false;
            }

            int firstItem = 0;
            int lastItem = 0;
            RecyclerView.LayoutManager layoutManager = rv_recycler.getLayoutManager();
            if (layoutManager instanceof StaggeredGridLayoutManager)
            {
                StaggeredGridLayoutManager mLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                // For staggered grids, the first span's first visible item and the last span's
                // last visible item bound the visible range.
                int[] firstVisibleItemPositions = mLayoutManager.findFirstVisibleItemPositions(null);
                firstItem = firstVisibleItemPositions[0];
                int[] lastVisibleItemPositions = mLayoutManager.findLastVisibleItemPositions(null);
                lastItem = lastVisibleItemPositions[lastVisibleItemPositions.length - 1];
            }
            else if (layoutManager instanceof GridLayoutManager)
            {
                GridLayoutManager mLayoutManager = (GridLayoutManager) layoutManager;
                firstItem = mLayoutManager.findFirstVisibleItemPosition();
                lastItem = mLayoutManager.findLastVisibleItemPosition();
            } else
            {
                // GridLayoutManager extends LinearLayoutManager, so this cast also covers grids; a
                // layout manager of any other kind throws ClassCastException.
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) layoutManager;
                firstItem = mLayoutManager.findFirstVisibleItemPosition();
                lastItem = mLayoutManager.findLastVisibleItemPosition();
            }
            if (position >= firstItem && position <= lastItem)
            {
                return true;
            }
            return false;
        }

        /**
         * 获取下载信息缓存
         *
         * @return
         */
        public synchronized List<DownloadInfo> getDownloadMap()
        {
            // Returns the shared list itself, so callers that change it while another thread walks
            // it affect that walk.
            return DownloadInfo.downloadMap;
        }

        /**
         * 获取下载信息数据库
         *
         * @return
         */
        public synchronized DownloadDB getDownloadDb()
        {
            return downloadDB;
        }

        /**
         * 设置下载缓存
         */
        private void setDownloadMap()
        {
            if (DownloadInfo.downloadMap == null || DownloadInfo.downloadMap.size() == 0)
            {
                DownloadInfo.downloadMap = downloadDB.selectAllData();
            }

        }

    }

    /**
     * Registered in onCreate for package added and removed broadcasts.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The scheme-specific part of a package: URI is the package name; on removal the
            // version code is only logged.
            String name = intent.getData().getSchemeSpecificPart();
            int versionCode = AppUtils.getVersionCode(context,name);
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED))
            {
                L.d("tag_download","ACTION_PACKAGE_ADDED == "+"name is :"+name+"  ==" +" versionCode is "+versionCode);
                binder.installComplete(name,versionCode);
            }else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)
                    && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))
            {
                // Reached only when EXTRA_REPLACING is absent or false, so the removal step of an
                // app update does not drop its record.
                L.d("tag_download","ACTION_PACKAGE_REMOVED == "+"name is :"+name+"  ==" +" versionCode is "+versionCode);
                Iterator<DownloadInfo> iterator = binder.getDownloadMap().iterator();
                while (iterator.hasNext())
                {
                    DownloadInfo curInstallApp = iterator.next();
                        // Only a record of this package that is completed or has status -1 is
                        // removed; records in any other state stay.
                        if (curInstallApp.getPackageName().equals(name)&&(DownloadInfo.STATUS_COMPLETED==curInstallApp.getDownloadStatus()||curInstallApp.getDownloadStatus()==-1))
                        {
                            binder.removeDownloadInfo(curInstallApp);
                            // The loop stops after the first match, because removeDownloadInfo
                            // changes the list this iterator walks.
                            break;
                        }
                }
            }
        }
    };

    /**
     * 下载监听者
     */
    public interface OnDownloadListener
    {
        void onProgress(DownloadInfo downloadInfo);

        /**
         * Called after each status change the binder makes, sometimes on a worker thread, so an
         * implementation that touches views must move to the main thread.
         */
        void onDownload(DownloadInfo downloadInfo);
    }

    /**
     * Each binder path that reports status to the presenter goes through here.
     */
    public void upAppDetailInfo(DownloadInfo downloadInfo,String status, String curProgress) {
        basePresenter.upAppDetailInfo(downloadInfo,status,curProgress);
    }
}
