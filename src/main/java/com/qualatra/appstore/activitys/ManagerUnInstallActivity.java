/*
 * Lists the installed apps returned by AppUtils.getInstallApks, lets the user uninstall one by
 * tapping it, and shows free external storage next to the summed size of the listed apps. initData
 * binds DownloadService, registers a package receiver and fills the list. When a removal broadcast
 * names a listed package, the receiver drops that entry, subtracts its bytes from useSize and
 * refreshes both size labels and the adapter. Each tap starts an uninstall thread and then a
 * cache-clearing thread, which does nothing until the download binder has connected. The list
 * field is shared by the receiver, onCreate and initAdapterData.
 */
package com.qualatra.appstore.activitys;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.TextView;

import butterknife.BindView;

import com.qualatra.appstore.R;
import com.qualatra.appstore.adapters.ManagerUnInstallAdapter;
import com.qualatra.appstore.bases.BaseActivity;
import com.qualatra.appstore.db.DownloadDB;
import com.qualatra.appstore.models.DownloadInfo;
import com.qualatra.appstore.models.InstallAppInfo;
import com.qualatra.appstore.services.DownloadService;
import com.qualatra.appstore.services.UpdateSelfService;
import com.qualatra.appstore.utils.ApkController;
import com.qualatra.appstore.utils.AppUtils;
import com.qualatra.appstore.utils.StorageFileUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 描述：管理卸载界面
 */
public class ManagerUnInstallActivity extends BaseActivity {


    @BindView(R.id.rv_recycler_uninstall)
    RecyclerView rv_recycler_uninstall;
    @BindView(R.id.tv_uninstall_size)
    TextView tv_uninstall_size;
    @BindView(R.id.tv_uninstall_all_size)
    TextView tv_uninstall_all_size;

	/**
	 * Total bytes of all listed apps, summed once in onCreate. The receiver takes each removed app
	 * off it, so it stays the total of the apps still listed.
	 */
	private long useSize;//已用空间

    private ManagerUnInstallAdapter adapter;
    /*安装应用*/
    private List<InstallAppInfo> list = new ArrayList<>();

    /**
     * Replaced wholesale by initAdapterData; list is filled from its values in the map's iteration
     * order.
     */
    private LinkedHashMap<String, InstallAppInfo> installMap = new LinkedHashMap<>();
    /**
     * Set only when DownloadService connects; clearCacheData returns at once while it is null.
     */
    private DownloadService.DownloadBinder downloadBinder;
    private UpdateSelfService.DownloadBinder updateBinder;
    /*下载服务*/
    private ServiceConnection downloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            downloadBinder = (DownloadService.DownloadBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };


    /*添加通知接收者*/
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter uses the package scheme, so the data URI has the form "package:<name>"
            // and its scheme-specific part is the bare package name.
            String packageName = intent.getData().getSchemeSpecificPart();
            // Added-package broadcasts pass the filter but stop here, and events that arrive while
            // no adapter exists are ignored.
            if (!intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED) || adapter == null) {
                return;
            }

            for (InstallAppInfo info : list) {
                if (!info.package_name.equals(packageName)) {
                    continue;
                }
                // Removing from the list inside the for-each works only because the break below
                // ends the loop before the iterator advances again; without it the next step would
                // throw ConcurrentModificationException.
                list.remove(info);
                // Drops the space of the formatted free size with its unit, e.g. "12.34 GB" becomes
                // "12.34GB" and "512 MB" becomes "512MB".
                tv_uninstall_size.setText("/共"+getSDAvailableSize().replace(" ", ""));
				DecimalFormat df = new DecimalFormat("#.00");
				// For example, useSize 1100 and an app of 200 bytes leaves 900, shown as "900.00B".
				useSize -= info.byteSize;
				// Picks the unit from the total's range: 1024 bytes per KB, 1048576 per MB and
				// 1073741824 per GB.
				if (useSize < 1024) {//小于1KB显示B
					tv_uninstall_all_size.setText(df.format(useSize) + "B");
				} else if (useSize < 1048576) {//小于1MB显示KB
					tv_uninstall_all_size.setText(df.format(useSize / 1024d) + "KB");
				} else if (useSize < 1073741824) {//小于1GB显示MB
					tv_uninstall_all_size.setText(df.format(useSize / 1048576d) + "MB");
				} else {
					tv_uninstall_all_size.setText(df.format(useSize / 1073741824d) + "GB");
				}
                break;
            }
            // Runs even when no listed package matched, so the adapter is refreshed on every
            // removal event.
            setAdapterData();
        }
    };

    /**
     * Shows free external space, logs free internal space, then totals byteSize over whatever list
     * holds at this point.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
      // Same as in the receiver, but without the "共" prefix.
      tv_uninstall_size.setText("/"+getSDAvailableSize().replace(" ", ""));
    Log.e("sizesssssss===",getRomAvailableSize());
		// useSize starts from its default of 0, so this loop alone sets the total; for example,
		// entries of 1048576 and 524288 bytes give 1572864, which the branch below shows as
		// "1.50MB".
		for(int i=0;i<list.size();i++){
			useSize +=  list.get(i).byteSize;
		}

		DecimalFormat df = new DecimalFormat("#.00");
		if (useSize < 1024) {//小于1KB显示B
			tv_uninstall_all_size.setText(df.format(useSize) + "B");
		} else if (useSize < 1048576) {//小于1MB显示KB
			tv_uninstall_all_size.setText(df.format(useSize / 1024d) + "KB");
		} else if (useSize < 1073741824) {//小于1GB显示MB
			tv_uninstall_all_size.setText(df.format(useSize / 1048576d) + "MB");
		} else {
			tv_uninstall_all_size.setText(df.format(useSize / 1073741824d) + "GB");
		}
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_manager_uninstall;
    }

    @Override
    protected void onClick(int id) {
        switch (id) {
            case R.id.et_app_search_header:
                startActivity(new Intent(this, SearchActivity.class));
                break;

            case R.id.ll_back_info_header:
                finish();
                break;
        }
    }

    @Override
    public void initView() {
        super.initView();
        LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        rv_recycler_uninstall.setLayoutManager(manager);
        adapter = new ManagerUnInstallAdapter(mContext);
        rv_recycler_uninstall.setAdapter(adapter);
        // A tap starts the uninstall on its own thread and then starts clearing caches straight
        // away, without waiting for the uninstall to finish or succeed.
        adapter.setOnItemClickListener(new ManagerUnInstallAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(InstallAppInfo info) {
                uninstall(info);
                clearCacheData();
            }
        });
    }

    /**
     * 清除缓存数据
     */
    public void clearCacheData() {
        // Before the download service connects there is no list to snapshot, so nothing is
        // cleared, not even the image cache.
        if (downloadBinder == null) {
            return;
        }
        // Snapshot of the service's download list, copied on the calling thread so each worker
        // thread iterates its own list.
        final List<DownloadInfo> clearMap = new ArrayList<>(downloadBinder.getDownloadMap());
        new Thread() {
            @Override
            public void run() {
                // Locks on the context, so the clears started by overlapping taps run one after
                // another instead of deleting the same directories at once.
                synchronized (mContext) {
                    //清除glide缓存图片
                    StorageFileUtils.deleteDir(StorageFileUtils.getDiskDir("cache_gilde_new"));
                    //清除apk文件
                    File dir = StorageFileUtils.getDiskDir("file_apks_new");
                    if (dir.isDirectory()) {
                        File[] files = dir.listFiles();
                        if (files != null) {
                            // Each download's stored status is reset in DownloadDB before the apk
                            // files are deleted; both steps run only when the apk directory exists
                            // and can be listed.
                            for (DownloadInfo downloadInfo : clearMap) {
                                downloadInfo.deleteDownStatus(0, DownloadDB.getInstance());
                            }
                            for (File file : files) {
                                file.delete();
                            }
                        }
                    }
                    // Empties the service's live map, not the snapshot, and does so even when the
                    // apk directory was missing.
                    downloadBinder.getDownloadMap().clear();
                }
            }
        }.start();
    }

    @Override
    public void onBack() {
        super.onBack();
        finish();
    }

    @Override
    public void initData() {
        super.initData();
        // The binder arrives later through downloadConnection, so clearCacheData can still see
        // null right after this call.
        DownloadService.startBindService(mContext, downloadConnection);
        /*标签过滤*/
        IntentFilter filter = new IntentFilter();
        // Both actions are registered, but the receiver acts only on removals.
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        mContext.registerReceiver(receiver, filter);
        initAdapterData();
    }

    /*初始化数据*/
    private void initAdapterData() {
        list.clear();
        // The map returned here replaces the field, and list was cleared first so that repeated
        // calls do not duplicate entries.
        installMap = AppUtils.getInstallApks();//存所有应用程序包对象的集合
        for (String key : installMap.keySet()) {
            InstallAppInfo installInfo = installMap.get(key);
            list.add(installInfo);
        }
        setAdapterData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the receiver registration and the service bind made in initData.
        unregisterReceiver(receiver);
        unbindService(downloadConnection);
    }

    /*卸载应用*/
    private void uninstall(final InstallAppInfo info) {
        new Thread() {
            @Override
            public void run() {
                // Runs off the main thread; when ApkController.uninstall reports false,
                // normalUninstall is tried for the same package.
                boolean isSuccess = ApkController.uninstall(info.package_name);
                if (!isSuccess) {
                    ApkController.normalUninstall(info.package_name);
                }
            }
        }.start();
    }
    private String getSDAvailableSize() {
    	File path = Environment.getExternalStorageDirectory();//读写空间
    	// Free bytes are block size times available blocks; for example, 4096-byte blocks with
    	// 1000000 free give 4096000000 bytes, which formatFileSize turns into a localized size
    	// string.
    	StatFs stat = new StatFs(path.getPath());
    	long blockSize = stat.getBlockSize();//单位Byte
    	long availableBlocks = stat.getAvailableBlocks();
    	return Formatter.formatFileSize(this, blockSize * availableBlocks);//Formatter：将字节转换为其它单位格式
    }
    private String getRomAvailableSize() {
    	// Same computation on the internal data partition; onCreate only logs this value.
    	File path = Environment.getDataDirectory();
    	StatFs stat = new StatFs(path.getPath());
    	long blockSize = stat.getBlockSize();
    	long availableBlocks = stat.getAvailableBlocks();
    	return Formatter.formatFileSize(this, blockSize * availableBlocks);
    }
    private String getRomTotalSize() {
    	File path = Environment.getDataDirectory();
    	StatFs stat = new StatFs(path.getPath());
    	long blockSize = stat.getBlockSize();
    	// Uses the total block count instead of the available count, which gives the partition's
    	// capacity.
    	long totalBlocks = stat.getBlockCount();
    	return Formatter.formatFileSize(this, blockSize * totalBlocks);
    }


    /*设置适配器数据*/
    private void setAdapterData() {
        // An empty list shows the placeholder text and returns without calling setData.
        if (list.size() == 0) {
            showNoDownload("尚未安装应用");
            return;
        }
        adapter.setData(list);
    }

}
