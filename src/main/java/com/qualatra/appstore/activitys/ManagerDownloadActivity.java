/*
 * Shows the downloads tracked by DownloadService whose APK file is on disk and is not yet
 * installed at that version or newer, updates their progress, and lets the user delete them.
 * initView builds the list, adapter and dialog. The first onResume binds the service, and the
 * connection callback stores the binder, fills downloadMap, hands it to the adapter and attaches
 * the progress listener. Later resumes repeat that refresh directly, and onPause detaches the
 * listener. Package install and removal broadcasts rebuild the list. The binder, downloadMap and
 * adapter are shared by all of these callbacks, and the adapter must exist before any of them
 * runs.
 */
package com.qualatra.appstore.activitys;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.qualatra.appstore.R;
import com.qualatra.appstore.adapters.ManagerDownloadAdapter;
import com.qualatra.appstore.bases.BaseActivity;
import com.qualatra.appstore.dialogs.UpdateDialog;
import com.qualatra.appstore.models.DownloadInfo;
import com.qualatra.appstore.services.DownloadService;
import com.qualatra.appstore.utils.AppUtils;
import com.qualatra.appstore.utils.MD5Utils;
import com.qualatra.appstore.utils.StorageFileUtils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;

public class ManagerDownloadActivity extends BaseActivity {

    /**
     * Assigned by ManagerDownloadActivity_ViewBinding from the activity's layout.
     */
    @BindView(R.id.rv_recycler_download)
    RecyclerView rv_recycler;

    //recyclerView的适配器
    private ManagerDownloadAdapter adapter;

    //下载的binder（下载中心，用来操作下载对象）
    private DownloadService.DownloadBinder binder;

    //下载的对象的集合(需要去下载并且安装的)
    private LinkedHashMap<String, DownloadInfo> downloadMap = new LinkedHashMap<>();

    /**
     * Created with the looper of the thread that builds the activity, so the row refresh runs
     * there; the message's what field carries the adapter position to refresh.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            adapter.notifyItemChanged(msg.what);
        }
    };

    //安装和卸载的广播
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Installing or removing a package changes which entries still qualify, so the map is
            // rebuilt and handed to the adapter again.
            needDownloadOrSetup();
            adapter.setData(downloadMap);
        }
    };

    //下载监听器(用来更新下载进度)
    private DownloadService.OnDownloadListener listener = new DownloadService.OnDownloadListener() {
        @Override
        public void onDownload(DownloadInfo downloadApkEntity) {
            // The adapter's rows are matched by package name; a download that is not in the list
            // leaves position at -1.
            int position = -1;//默认不在一页面,不需要更新UI
            List<DownloadInfo> list = adapter.getData();
            for (int i = 0; i < list.size(); i++) {
                DownloadInfo childAppInfo = list.get(i);
                if (childAppInfo.getPackageName().equals(downloadApkEntity.getPackageName())) {
                    position = i;
                    break;
                }
            }

            //判断现在是否需要更新UI
            if (binder.isUpdateUI(position, rv_recycler)) {
                // The position is sent as the message's what, so the handler refreshes exactly
                // that row.
                handler.sendEmptyMessage(position);
            }
        }

        @Override
        public void onProgress(DownloadInfo downloadApkEntity) {
            // A finished download triggers a full list refresh, but the code still goes on to the
            // progress-bar update below.
            if (downloadApkEntity.getDownloadStatus() == DownloadInfo.STATUS_COMPLETED) {
                adapter.notifyDataSetChanged();
            }
            int position = -1;//默认不在一页面,不需要更新UI
            List<DownloadInfo> list = adapter.getData();
            for (int i = 0; i < list.size(); i++) {
                DownloadInfo childAppInfo = list.get(i);
                if (childAppInfo.getPackageName().equals(downloadApkEntity.getPackageName())) {
                    position = i;
                    break;
                }
            }
            //判断现在是否需要更新UI
            if (binder.isUpdateUI(position, rv_recycler)) {
                // Only the progress bar of the visible child is changed, not the whole row.
                // RecyclerView children are counted from the first visible item, so position 7
                // with first visible 5 gives child index 2. The cast relies on the
                // LinearLayoutManager set in initView.
                LinearLayoutManager layoutManager = (LinearLayoutManager) rv_recycler.getLayoutManager();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int index = position - firstVisibleItem;
                //找到了要更新的孩子
                View childAt = rv_recycler.getChildAt(index);
                ProgressBar pb_progress = (ProgressBar) childAt.findViewById(R.id.pb_adapter_manager);
                pb_progress.setProgress(downloadApkEntity.getShowProgress());
            }
        }
    };

    //服务的连接
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (DownloadService.DownloadBinder) service;
            // The adapter gets the same binder, so it can act on downloads itself.
            adapter.setBinder(binder);
            needDownloadOrSetup();
            adapter.setData(downloadMap);
            // The listener is attached after the data is set, so progress callbacks find their
            // rows in the adapter.
            binder.setDownloadListener(listener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onClick(int viewId) {
        switch (viewId) {
            case R.id.ll_back_info_header:
                finish();
                break;
            case R.id.et_app_search_header:
                startActivity(new Intent(this, SearchActivity.class));
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_manager_download;
    }

    @Override
    public void initView() {
        super.initView();
        //初始化一个列表
        LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        rv_recycler.setLayoutManager(manager);
        adapter = new ManagerDownloadAdapter(mContext);
        // The dialog must exist before the delete callback below can show it.
        initDialog();
        adapter.setOnItemClickListener(new ManagerDownloadAdapter.OnItemDeleteListener() {
            @Override
            public void onItemDelete(int position) {
                updateDialog.show();
                updateDialog.setType(UpdateDialog.TYPE_INFO,"您确定要删除此应用吗?");
                // This replaces the listener set in initDialog, so from now on the confirm action
                // deletes the entry at this captured position, whichever view was clicked.
                updateDialog.setOnUpdateListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adapter.getData().get(position) != null){
                            // The service cancels the download first, then the row leaves the
                            // adapter's list; a full refresh follows because the later positions
                            // all shift by one.
                            binder.cancel(adapter.getData().get(position));
                            adapter.getData().remove(position);
                            adapter.notifyDataSetChanged();
                            updateDialog.cancel();
                        }
                    }
                });
            }
        });
        rv_recycler.setAdapter(adapter);
    }

    @Override
    public void onBack() {
        super.onBack();
        finish();
    }

    @Override
    public void initData() {
        super.initData();
        //注册安装和卸载的广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so the filter needs this scheme for the two
        // actions to match.
        filter.addDataScheme("package");
        mContext.registerReceiver(receiver, filter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume there is no binder yet, so binding starts and the refresh happens in
        // onServiceConnected; later resumes reuse the binder and refresh here.
        if (binder == null) {
            //绑定下载服务
            DownloadService.startBindService(mContext, connection);
        } else {
            needDownloadOrSetup();
            adapter.setData(downloadMap);
            binder.setDownloadListener(listener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (binder != null) {
            // While paused, no progress callbacks reach this screen's list views.
            binder.setDownloadListener(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        unbindService(connection);
        // Cleared so the binder from the ended connection is not used again.
        binder = null;
    }

    //需要下载或者安装中的应用放入集合中给adapter
    private void needDownloadOrSetup() {
        // Without a binder the map is left as it was.
        if (binder != null) {
            // Cleared each time, so entries that no longer qualify drop out.
            downloadMap.clear();
            for (DownloadInfo downloadApkEntity : binder.getDownloadMap()) {
                //获取路径,查看当前路径下是否有 apk文件
                File file = new File(StorageFileUtils.getDiskDir("file_apks_new"), MD5Utils.md5(downloadApkEntity.getPackageName() + downloadApkEntity.getVersionCode()) + ".apk");
                if (file.exists()) {
                    //有apk文件,查看apk当前的版本
                    //已经安装的版本.和现在的版本
                    PackageInfo packageInfo = AppUtils.getPackageInfoByPackageName(downloadApkEntity.getPackageName());
                    // The entry is kept when the app is not installed or its installed version is
                    // lower. An installed version of 11 keeps a version-12 download, while 12 or
                    // higher drops it.
                    if (packageInfo == null || packageInfo.versionCode < downloadApkEntity.getVersionCode()) {
                        //如果包信息为空,说明没有安装
                        //如果安装的版本小于应该安装的版本
                        //需要下载并且安装
                        downloadMap.put(downloadApkEntity.getPackageName(), downloadApkEntity);
                    }
                }
            }
        }
    }


    /**
     * One dialog is shared by initDialog and the delete prompt; each sets its own click listener
     * on it.
     */
    private UpdateDialog updateDialog;


    public void initDialog() {
        updateDialog = new UpdateDialog(this, R.style.base_dialog);
        // The first listener acts only on the confirm button: it rebuilds the list when the
        // adapter exists, then dismisses the dialog; clicks on other views are ignored.
        updateDialog.setOnUpdateListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_dialog_info_confirm:
                        if (adapter != null) {
                            needDownloadOrSetup();
                            adapter.setData(downloadMap);
                        }
                        updateDialog.dismiss();
                        break;
                }
            }
        });
    }

}
