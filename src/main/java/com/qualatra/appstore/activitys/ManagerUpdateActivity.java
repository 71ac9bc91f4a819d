/*
 * Shows the apps in ManagerFragment.updateMap that have newer versions and downloads them through
 * DownloadService. onResume binds the service on first use. Once it connects, the binder is handed
 * to the adapter, the list is filled and a download listener is set; onPause removes the listener
 * and a later onResume restores it. The listener maps each DownloadInfo to a row by package name
 * and either redraws the row through the handler or sets its progress bar directly. A package
 * added or removed broadcast reloads the list from updateMap, and the update-all button passes
 * every entry to startDownload.
 */
package com.qualatra.appstore.activitys;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.qualatra.appstore.R;
import com.qualatra.appstore.adapters.ManagerUpdateAdapter;
import com.qualatra.appstore.bases.BaseActivity;
import com.qualatra.appstore.fragments.ManagerFragment;
import com.qualatra.appstore.models.DownloadInfo;
import com.qualatra.appstore.models.InstallAppInfo;
import com.qualatra.appstore.services.DownloadService;
import com.qualatra.appstore.utils.AppUtils;

import java.util.List;

public class ManagerUpdateActivity extends BaseActivity {

    @BindView(R.id.rv_recycler_update)
    RecyclerView rv_recycler;
    TextView btn_update_all;
    private ManagerUpdateAdapter adapter;
    private DownloadService.DownloadBinder binder;

    /**
     * Created during construction on the main thread, so its messages run there; msg.what carries
     * the adapter position to redraw.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            adapter.notifyItemChanged(msg.what);
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored until the service has connected and the adapter has received
            // the binder.
            if (binder != null) {
                adapter.setData(ManagerFragment.updateMap);
            }
        }
    };

    private DownloadService.OnDownloadListener listener = new DownloadService.OnDownloadListener() {
        @Override
        public void onDownload(DownloadInfo info) {
            // Stays -1 when no row has the download's package, and that value is still passed to
            // isUpdateUI.
            int index = -1;
            List<InstallAppInfo> list = adapter.getData();
            for (int i = 0; i < list.size(); i++) {
                InstallAppInfo childAppInfo = list.get(i);
                if (childAppInfo.package_name.equals(info.getPackageName())) {
                    index = i;
                    break;
                }
            }
            if (binder.isUpdateUI(index, rv_recycler)) {
                // Posting through the handler makes notifyItemChanged run on the main thread.
                handler.sendEmptyMessage(index);
            }
        }


        @Override
        public void onProgress(final DownloadInfo info) {
            // onProgress comes on the download thread: the list is read and changed on the main thread
            runOnUiThread(() -> showProgress(info));
        }

        private void showProgress(DownloadInfo info) {

            int index = -1;
            List<InstallAppInfo> list = adapter.getData();
            for (int i = 0; i < list.size(); i++) {
                InstallAppInfo childAppInfo = list.get(i);
                if (childAppInfo.package_name.equals(info.getPackageName())) {
                    index = i;
                    break;
                }
            }
            if (binder.isUpdateUI(index, rv_recycler)) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) rv_recycler.getLayoutManager();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // getChildAt counts only laid-out children, so the adapter index is shifted by the
                // first visible position; for example, index 7 with row 5 at the top gives child
                // 2.
                int positionInListView = index - firstVisibleItem;
                ProgressBar item = (ProgressBar) rv_recycler.getChildAt(positionInListView).findViewById(R.id.pb_adapter_manager);
                item.setProgress(info.getShowProgress());
            }

        }


    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_manager_update;
    }

    @Override
    public void initView() {
        super.initView();
        LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        rv_recycler.setLayoutManager(manager);
        adapter = new ManagerUpdateAdapter(mContext);
        rv_recycler.setAdapter(adapter);
    }

    @Override
    protected void onClick(int id) {
        switch (id) {
            case R.id.et_app_search_header:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            case R.id.btn_update_all:
                // Same loop as the no-argument onClick below; binder must already be connected
                // before this runs.
                for (InstallAppInfo installAppInfo : ManagerFragment.updateMap.values()) {

                    // An existing record for this package and version is passed to startDownload
                    // instead of a newly built one.
                    DownloadInfo downloadInfo = binder.getDownloadInfo(installAppInfo.package_name, installAppInfo.version_no);

                    if (downloadInfo != null) {

                        binder.startDownload(downloadInfo);

                        continue;

                    }

                    // Otherwise a new record is built from the app's fields, with zeros for the
                    // two numeric arguments and the current time.
                    DownloadInfo info = new DownloadInfo(installAppInfo.app_id, installAppInfo.version_id, installAppInfo.icon_path, installAppInfo.name,
                            installAppInfo.showSize, installAppInfo.package_name, installAppInfo.version_no, installAppInfo.apk_path, installAppInfo.md5,
                            0, 0, installAppInfo.description, AppUtils.getCurTime());

                    binder.startDownload(info);

                }
                break;
            case R.id.ll_back_info_header:
                finish();
                break;
        }
    }

    @Override
    public void onBack() {
        super.onBack();
        finish();
    }

    @Override
    public void initData() {
        super.initData();
        // 监听应用安装删除的广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        mContext.registerReceiver(receiver, filter);
    }

    @Override
    protected void onResume() {

        super.onResume();
        // With no updates, the placeholder is shown and the service is neither bound nor given a
        // listener.
        if (ManagerFragment.updateMap.size() == 0) {
            showNoDownload("应用都是新版本");
            return;
        }

        // The first resume binds, and the connection callback does the setup; later resumes repeat
        // that setup here directly.
        if (binder == null) {
            DownloadService.startBindService(mContext, connection);
        } else {
            adapter.setData(ManagerFragment.updateMap);
            binder.setDownloadListener(listener);
        }

    }


    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // The binder is stored before the adapter and listener use it, since showProgress and
            // onDownload call it.
            ManagerUpdateActivity.this.binder = (DownloadService.DownloadBinder) service;
            adapter.setBinder(binder);
            adapter.setData(ManagerFragment.updateMap);
            binder.setDownloadListener(listener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the listener so download callbacks stop reaching the views while the activity is
        // paused.
        if (binder != null) {
            binder.setDownloadListener(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        binder = null;
    }

    /**
     * Wired by the view binding to the update-all button; repeats the onClick(int) branch for that
     * id.
     */
    @OnClick(R.id.btn_update_all)
    public void onClick() {
        for (InstallAppInfo installAppInfo : ManagerFragment.updateMap.values()) {
            DownloadInfo downloadInfo = binder.getDownloadInfo(installAppInfo.package_name, installAppInfo.version_no);
            if (downloadInfo != null) {
                binder.startDownload(downloadInfo);
                continue;
            }
            DownloadInfo info = new DownloadInfo(installAppInfo.app_id, installAppInfo.version_id, installAppInfo.icon_path, installAppInfo.name,
                    installAppInfo.showSize, installAppInfo.package_name, installAppInfo.version_no, installAppInfo.apk_path, installAppInfo.md5,
                    0, 0, installAppInfo.description, AppUtils.getCurTime());
            binder.startDownload(info);
        }
    }
}
