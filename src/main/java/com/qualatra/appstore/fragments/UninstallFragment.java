/*
 * Lists the apps that were downloaded through this store and are still installed, with their
 * combined size and the free external storage, and lets the user uninstall one. Each time the
 * fragment becomes visible, initAdapterData matches installed packages against the stored download
 * records by package name and version code. Matched apps go into list, and records with no match
 * are purged through removeDownloadInfo. A package broadcast receiver, registered in initData and
 * unregistered in onDestroy, drops a removed app from list and subtracts its size from useSize,
 * the byte total that both paths share.
 */
package com.qualatra.appstore.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.StatFs;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.qualatra.appstore.R;
import com.qualatra.appstore.adapters.ManagerUnInstallAdapter;
import com.qualatra.appstore.bases.BaseFragment;
import com.qualatra.appstore.db.DownloadDB;
import com.qualatra.appstore.models.DownloadInfo;
import com.qualatra.appstore.models.InstallAppInfo;
import com.qualatra.appstore.utils.ApkController;
import com.qualatra.appstore.utils.AppUtils;
import com.qualatra.appstore.utils.StorageFileUtils;
import com.qualatra.diagnostic.L;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class UninstallFragment extends BaseFragment{

    @BindView(R.id.rv_recycler_uninstall)
    RecyclerView rv_recycler_uninstall;

    @BindView(R.id.tv_uninstall_size)
    TextView tv_uninstall_size;
    @BindView(R.id.tv_uninstall_all_size)
    TextView tv_uninstall_all_size;

    private ManagerUnInstallAdapter adapter;
    /**
     * Apps currently shown; it is rebuilt on each visibility and shrunk by the receiver.
     */
    private List<InstallAppInfo> list = new ArrayList<>();
    private List<DownloadInfo> clearMap = new ArrayList<>();
    private LinkedHashMap<String, InstallAppInfo> installMap = new LinkedHashMap<>();
    /**
     * 数据库操作类
     */
    private DownloadDB downloadDB = null;
    /**
     * Bytes summed over list's byteSize values; it is reset and recomputed in initAdapterData, and
     * decremented for each removed app.
     */
    private long useSize;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        super.onCreateView(inflater, container);
        return inflater.inflate(getLayoutId(),container,false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_manager_uninstall;
    }

    @Override
    public void initView() {
        super.initView();
        // initAdapterData queries the download records through this instance.
        downloadDB = new DownloadDB();
        // The formatted size keeps its unit without the space, e.g. "12.34 GB" is shown as "/12.34GB".
        tv_uninstall_size.setText("/"+getSDAvailableSize().replace(" ",""));
        // Internal storage free space is computed here only for logging.
        Log.e("sizesssssss===",getRomAvailableSize());
        LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        rv_recycler_uninstall.setLayoutManager(manager);
        adapter = new ManagerUnInstallAdapter(mContext);
        rv_recycler_uninstall.setAdapter(adapter);
        // A click only starts the uninstall; the list changes when the removal broadcast arrives.
        adapter.setOnItemClickListener(new ManagerUnInstallAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(InstallAppInfo info) {
                uninstall(info);
            }
        });

    }

    @Override
    public void initData() {
        super.initData();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);      //添加动作，需要监听安装的广播
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);    //添加动作，需要监听卸载的广播
        // Package broadcasts carry a package: URI, so the filter needs this scheme to match them.
        filter.addDataScheme("package");
        mContext.registerReceiver(receiver, filter);
    }



    private void initAdapterData() {

        // Cleared first so that repeated visibility does not append duplicates.
        list.clear();
        installMap = AppUtils.getInstallApks();
        List<InstallAppInfo> cashlist = new ArrayList<>();
        List<DownloadInfo> cashDownloadMap = downloadDB.selectAllData();
        // Copies the installed apps in the map's insertion order.
        for (String key : installMap.keySet()) {
            InstallAppInfo installInfo = installMap.get(key);
            cashlist.add(installInfo);
        }

        // 只保留由本应用下载且已安装的应用，其余下载记录清除
        for (DownloadInfo downloadInfo : cashDownloadMap) {
            boolean has = false;
            for (InstallAppInfo installAppInfo : cashlist) {
                // Both fields must match, so a record for version 5 is purged when version 6 is
                // installed.
                if (installAppInfo.package_name.equals(downloadInfo.getPackageName()) && installAppInfo.version_no == downloadInfo.getVersionCode()) {
                    // The installed app takes the icon path saved with its download record.
                    installAppInfo.icon_path = downloadInfo.getIconPath();
                    list.add(installAppInfo);
                    has = true;
                    break;
                }
            }

            if (!has) {
                removeDownloadInfo(downloadInfo);
            }
        }

        // Sums the byteSize of the apps just listed.
        useSize = 0;
        for (int i=0;i<list.size();i++){
            useSize+=list.get(i).byteSize;
        }
        // The pattern always gives two decimals but no required integer digit, so 1536 bytes
        // becomes 1.5 and shows "1.50KB", while a total of 0 shows ".00B".
        DecimalFormat df=new DecimalFormat("#.00");
        if ( useSize< 1024){
            tv_uninstall_all_size.setText(df.format(useSize)+"B");
        }else if (useSize >= 1024 && useSize< 1024 * 1024) {
            tv_uninstall_all_size.setText(df.format(useSize / 1024.0)+"KB");
        } else if (useSize >= 1024 * 1024 && useSize< 1024 * 1024 * 1024) {
            tv_uninstall_all_size.setText(df.format(useSize / 1024.0 / 1024.0)+"MB");
        } else  { // >= 1024 * 1024 * 1024
            tv_uninstall_all_size.setText(df.format(useSize / 1024.0 / 1024.0 / 1024.0)+"GB");
        }

        setAdapterData();
    }

    /**
     * Drops a stale record everywhere it lives: the static in-memory map, a report to the
     * presenter, the database row keyed by package and version, and the saved APK file.
     */
    public synchronized void removeDownloadInfo(DownloadInfo downloadInfo) {
        DownloadInfo.downloadMap.remove(downloadInfo);
        if ("1".equals("1")) {
            downloadInfo.setOperator(1);
        } else {
            downloadInfo.setOperator(2);
        }

        // Sends the record with its current progress converted to a string.
        basePresenter.upAppDetailInfo(downloadInfo, "22", downloadInfo.getShowProgress() + "");
        new DownloadDB().delete(downloadInfo.getPackageName(), downloadInfo.getVersionCode());
        File file = new File(StorageFileUtils.getDiskDir("file_apks_new"), downloadInfo.getFileName());
        // A record whose APK file is already gone is still removed from the map and the database.
        if (file.exists()) {
            file.delete();
        }
        L.d("tag_download","removeDownloadInfo"+downloadInfo.getPackageName()+","+downloadInfo.getVersionCode()+","+downloadInfo.getDownloadSoure());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData; it runs when the fragment is destroyed.
        mContext.unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The package name is the scheme-specific part of the package: URI.
            String packageName = intent.getData().getSchemeSpecificPart();
            // Added packages are ignored here; they appear only when initAdapterData next runs.
            if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
                if (adapter != null) {
                    for (InstallAppInfo info : list) {
                        if (info.package_name.equals(packageName)) {
                            // The loop breaks right after this removal, so iteration does not
                            // continue over the changed list.
                            list.remove(info);
                            // Free space is re-read because the uninstall released storage.
                            tv_uninstall_size.setText("/共"+getSDAvailableSize().replace(" ",""));
                            DecimalFormat df=new DecimalFormat("#.00");

                            // The removed app's byteSize leaves the total, which then chooses the unit.
                            useSize -= info.byteSize;
                            if (useSize < 1024){
                                tv_uninstall_all_size.setText(df.format(useSize)+"B");
                            }else if (useSize >= 1024 && useSize< 1024 * 1024) {
                                tv_uninstall_all_size.setText(df.format(useSize / 1024.0)+"KB");
                            } else if (useSize >= 1024 * 1024 && useSize< 1024 * 1024 * 1024) {
                                tv_uninstall_all_size.setText(df.format(useSize / 1024.0 / 1024.0)+"MB");
                            } else  { // >= 1024 * 1024 * 1024
                                tv_uninstall_all_size.setText(df.format(useSize / 1024.0 / 1024.0 / 1024.0)+"GB");
                            }
                            break;
                        }
                    }
                    // Runs for every removal broadcast, including packages that were not in list.
                    setAdapterData();
                }
            }
        }
    };


    private void uninstall(final InstallAppInfo info) {
        // The uninstall call runs off the calling thread.
        new Thread() {
            @Override
            public void run() {
                ApkController.normalUninstall(info.package_name);
            }
        }.start();
    }
    /**
     * 获取ROM总大小
     */
    private String getRomTotalSize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        // Block size and count are held as longs before multiplying, so large volumes do not
        // overflow an int.
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        // formatFileSize returns a localized size string with a space before the unit.
        return Formatter.formatFileSize(mContext, blockSize * totalBlocks);
    }
    /**
     * 获取ROM剩余大小
     */
    private String getRomAvailableSize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return Formatter.formatFileSize(mContext, blockSize * availableBlocks);
    }
    /**
     * 获取sd卡的剩余容量
     */
    private String getSDAvailableSize() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return Formatter.formatFileSize(mContext, blockSize * availableBlocks);
    }

    /**
     * Calls onRefresh, then shows the empty-state message when list is empty instead of handing
     * data to the adapter.
     */
    private void setAdapterData() {
        onRefresh();
        if (list.size() == 0) {
            showNoDownload("尚未安装应用");
        } else {
            adapter.setData(list);
        }
    }
    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Rebuilds the list and the size total every time the fragment becomes visible.
        initAdapterData();
    }
}
