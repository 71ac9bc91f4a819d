/*
 * Shows three sections of app updates. Pending server updates live in updateMap and rv_recycler.
 * Downloads from source 1 whose installed version differs live in fastlist and rv_recycler_fast.
 * Installed apps whose download finished live in list and rv_recycler_updated. On first visibility
 * the fragment binds DownloadService; once connected, the binder goes to the adapters and its
 * listener pushes progress into on-screen rows. onResume rebuilds the lists from DownloadDB and a
 * server check tagged UPDATE_FLAG replaces updateMap. Package add/remove broadcasts refilter
 * updateMap and resend the check. refreshUpdate keeps updateMap free of packages in fastlist.
 */
package com.qualatra.appstore.fragments;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.qualatra.appstore.R;
import com.qualatra.appstore.activitys.SearchActivity;
import com.qualatra.appstore.adapters.ManagerUpdateAdapter;
import com.qualatra.appstore.adapters.ManagerUpdateFastAdapter;
import com.qualatra.appstore.adapters.ManagerUpdatedAdapter;
import com.qualatra.appstore.bases.BaseFragment;
import com.qualatra.appstore.customviews.CircleProgressBar;
import com.qualatra.appstore.db.DownloadDB;
import com.qualatra.appstore.models.DownloadInfo;
import com.qualatra.appstore.models.InstallAppInfo;
import com.qualatra.appstore.services.DownloadService;
import com.qualatra.appstore.utils.AppUtils;
import com.qualatra.diagnostic.L;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UpdateFragment extends BaseFragment {

    TextView btn_update_all;
    @BindView(R.id.rv_recycler_update)
    RecyclerView rv_recycler;
    @BindView(R.id.rv_recycler_update_fast)
    RecyclerView rv_recycler_fast;
    @BindView(R.id.tv_update_title)
    TextView tv_update_title;
    @BindView(R.id.tv_updated_title)
    TextView tv_updated_title;
    @BindView(R.id.rv_recycler_updated)
    RecyclerView rv_recycler_updated;
    /**
     * Installed apps with a finished download, one entry per package at its highest version code.
     * It is shown in rv_recycler_updated and also supplies the package names sent in the update
     * check.
     */
    List<DownloadInfo> list = new ArrayList<>();
    /**
     * DB download records with download source 1 whose package is not installed at exactly the
     * recorded version code.
     */
    List<DownloadInfo> fastlist = new ArrayList<>();
    private ManagerUpdateAdapter adapter;
    private ManagerUpdateFastAdapter managerUpdateFastAdapter;
    private ManagerUpdatedAdapter managerUpdatedAdapter;
    private DownloadDB downloadDB = null;
    private DownloadService.DownloadBinder binder;
    private boolean isBound = false;
    /**
     * Package name to server update info, minus any package also in fastlist. Being static, its
     * contents are shared by every instance of this fragment and outlive any one of them.
     */
    public static LinkedHashMap<String, InstallAppInfo> updateMap = new LinkedHashMap<>();
    /**
     * Tag passed with the check request and matched in onResponse to route the reply.
     */
    private final String UPDATE_FLAG = "1";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        super.onCreateView(inflater, container);
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_manager_update;
    }

    @Override
    public void initView() {
        super.initView();
        // initFastAdapterData and initAdapterData read from this instance, so initView must run
        // before either of them.
        downloadDB = new DownloadDB();
        // Each RecyclerView gets its own LinearLayoutManager, because a layout manager can be
        // attached to only one RecyclerView at a time.
        LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        rv_recycler.setLayoutManager(manager);
        adapter = new ManagerUpdateAdapter(mContext);
        rv_recycler.setAdapter(adapter);

        LinearLayoutManager fastManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        rv_recycler_fast.setLayoutManager(fastManager);
        managerUpdateFastAdapter = new ManagerUpdateFastAdapter(mContext);
        rv_recycler_fast.setAdapter(managerUpdateFastAdapter);

        LinearLayoutManager updatedManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        rv_recycler_updated.setLayoutManager(updatedManager);
        managerUpdatedAdapter = new ManagerUpdatedAdapter(mContext);
        rv_recycler_updated.setAdapter(managerUpdatedAdapter);


    }

    @Override
    protected void onClick(int viewId) {
        switch (viewId) {
            case R.id.btn_update_all:
                Collection<InstallAppInfo> values = updateMap.values();
                // For each pending update, the service's existing record for that package and
                // version is restarted when one exists. Otherwise a new record is built from the
                // update info, with 0 for both numeric arguments and the current time.
                for (InstallAppInfo installAppInfo : values) {
                    DownloadInfo downloadInfo = binder.getDownloadInfo(installAppInfo.package_name, installAppInfo.version_no);
                    if (downloadInfo!=null) {
                        binder.startDownload(downloadInfo);
                    }else{
                        DownloadInfo newDownloadInfo = new DownloadInfo(installAppInfo.app_id, installAppInfo.version_id, installAppInfo.icon_path, installAppInfo.name, installAppInfo.showSize, installAppInfo.package_name, installAppInfo.version_no, installAppInfo.apk_path, installAppInfo.md5, 0, 0, installAppInfo.description,AppUtils.getCurTime());
                        binder.startDownload(newDownloadInfo);
                    }
                }

                break;
            case R.id.et_app_search_header:
                startActivity(new Intent(mContext, SearchActivity.class));
                break;

        }

    }

    @Override
    public void initData() {
        super.initData();
        // The "package" data scheme is needed because added/removed broadcasts carry a package:
        // URI, and a filter without it would not match them; onDestroy unregisters this receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        mContext.registerReceiver(receiver, filter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only with a connected service is updateMap refiltered against fastlist and fastlist
            // re-pushed; the check request is resent either way.
            if (binder != null) {
                refreshUpdate(updateMap);
                managerUpdateFastAdapter.setData(fastlist);
            }
            getCheckUpdateData();
        }

    };

    /**
     * Rebuilds fastlist from every DB record and then refilters updateMap against it. A record is
     * skipped when its package is installed at exactly the recorded version code; otherwise it is
     * kept only if its download source is 1. Example: DB version 5 with installed version 4, or
     * with the package not installed, is kept; installed version 5 is skipped.
     */
    private void initFastAdapterData() {
        fastlist.clear();
        List<DownloadInfo> cashDownloadMap = downloadDB.selectAllData();
        for (DownloadInfo downloadInfo : cashDownloadMap) {
            PackageInfo packageInfo = AppUtils.getPackageInfoByPackageName(downloadInfo.getPackageName());
            if (packageInfo != null && packageInfo.versionCode == downloadInfo.getVersionCode()) {
                continue;
            } else {
                if (downloadInfo.getDownloadSoure() == 1) {
                    fastlist.add(downloadInfo);
                }
            }
        }
        managerUpdateFastAdapter.setData(fastlist);
        refreshUpdate(updateMap);
    }

    /**
     * Collects records whose package is installed, whose shown progress is exactly 100 and whose
     * download status is -1. Any one failed test skips the record.
     */
    private void initAdapterData() {
        list.clear();
        List<DownloadInfo> cashDownLoad = new ArrayList<>();
        List<DownloadInfo> cashDownloadMap = downloadDB.selectAllData();
        for (DownloadInfo downloadInfo : cashDownloadMap) {
            PackageInfo packageInfo = AppUtils.getPackageInfoByPackageName(downloadInfo.getPackageName());
            if (packageInfo == null) {
                continue;
            } else {
                if (downloadInfo.getShowProgress() != 100) {
                    continue;
                } else if (downloadInfo.getDownloadStatus() != -1) {
                    continue;
                } else {
                    cashDownLoad.add(downloadInfo);
                }
            }
        }

        // keep only the newest version per package
        Map<String, DownloadInfo> map = new HashMap<>();
        // Example: records for one package with version codes 3, 7, 5 in that order store 3,
        // replace it with 7, then ignore 5.
        for (DownloadInfo downloadInfo : cashDownLoad) {
            if (downloadInfo != null && !map.containsKey(downloadInfo.getPackageName())) {
                map.put(downloadInfo.getPackageName(), downloadInfo);
            } else {
                if (downloadInfo != null && map.get(downloadInfo.getPackageName()).getVersionCode() < downloadInfo.getVersionCode()) {
                    map.remove(downloadInfo.getPackageName());
                    map.put(downloadInfo.getPackageName(), downloadInfo);
                }
            }
        }
        List<DownloadInfo> updatedList=new ArrayList<>();
        Set<String> keys = map.keySet();
        // HashMap key order is unspecified, so the updated section does not follow DB order.
        for (String key : keys) {
            DownloadInfo downloadInfo = map.get(key);
            list.add(downloadInfo);
        }

        managerUpdatedAdapter.setData(list);

    }


    /**
     * Service callbacks that locate the changed package's row by name in each section; the index
     * stays -1 when the package is absent. A row is refreshed only when binder.isUpdateUI accepts
     * that index for that RecyclerView.
     */
    private DownloadService.OnDownloadListener listener = new DownloadService.OnDownloadListener() {
        @Override
        public void onDownload(DownloadInfo info) {
            // onProgress has no visibility check of its own, but onSupportInvisible and onPause
            // clear this listener.
            if (!isSupportVisible()) {
                return;
            }
            int index = -1;
            List<InstallAppInfo> list = adapter.getData();
            for (int i = 0; i < list.size(); i++) {
                InstallAppInfo childAppInfo = list.get(i);
                if (childAppInfo.package_name.equals(info.getPackageName())) {
                    index = i;
                    break;
                }
            }
            // The pending-updates row is refreshed through handler, with the row index as the
            // message's what field; the fast row is refreshed through runOnUiThread. Neither calls
            // notifyItemChanged inline.
            if (binder.isUpdateUI(index, rv_recycler)) {
                handler.sendEmptyMessage(index);
            }

            int fastIndex = -1;
            for (int i = 0; i < fastlist.size(); i++) {
                DownloadInfo childAppInfo = fastlist.get(i);
                if (childAppInfo.getPackageName().equals(info.getPackageName())) {
                    fastIndex = i;
                    break;
                }
            }
            if (binder.isUpdateUI(fastIndex, rv_recycler_fast)) {
                final int updateFastIndex = fastIndex;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        managerUpdateFastAdapter.notifyItemChanged(updateFastIndex);
                    }
                });
            }

        }

        @Override
        public void onProgress(final DownloadInfo info) {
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
                final int updateIndex = index;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) rv_recycler.getLayoutManager();
                        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                        // getChildAt counts only attached children, so the adapter position is
                        // offset by the first visible position. Example: row 7 with row 5 first
                        // visible is child 2. A row outside the attached range yields null and is
                        // skipped.
                        int positionInListView = updateIndex - firstVisibleItem;
                        View view = rv_recycler.getChildAt(positionInListView);
                        L.d("BasePresenter", "view " + view);
                        if (view != null) {
                            CircleProgressBar item = (CircleProgressBar) view.findViewById(R.id.pb_adapter_manager);
                            if(item.getVisibility()!=View.VISIBLE){
                                item.setVisibility(View.VISIBLE);
                            }
                            L.d("BasePresenter", "item " + item);
                            item.setProgress(info.getShowProgress());

                        }

                    }
                });
            }

            int fastIndex = -1;
            for (int i = 0; i < fastlist.size(); i++) {
                DownloadInfo childAppInfo = fastlist.get(i);
                if (childAppInfo.getPackageName().equals(info.getPackageName())) {
                    fastIndex = i;
                    break;
                }
            }
            if (binder.isUpdateUI(fastIndex, rv_recycler_fast)) {
                final int updateFastIndex = fastIndex;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) rv_recycler_fast.getLayoutManager();
                        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                        int positionInListView = updateFastIndex - firstVisibleItem;
                        View view = rv_recycler_fast.getChildAt(positionInListView);
                        L.d("BasePresenter", "view " + view);
                        if (view != null) {
                            CircleProgressBar item = (CircleProgressBar) view.findViewById(R.id.pb_adapter_manager);
                            TextView update_status = (TextView) view.findViewById(R.id.btn_adapter_confirm);
                            // Fast rows also switch their confirm button text to the in-progress
                            // label while progress arrives.
                            update_status.setText("下载中");
                            if(item.getVisibility()!=View.VISIBLE){
                                item.setVisibility(View.VISIBLE);
                            }
                            L.d("BasePresenter", "item " + item);
                            item.setProgress(info.getShowProgress());

                        }

                    }
                });
            }

        }

    };


    /**
     * Receives the row index from onDownload in msg.what and notifies the pending-updates adapter
     * for that row.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            adapter.notifyItemChanged(msg.what);
        }
    };


    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Once connected, the binder goes to both adapters, updateMap is refiltered, the
            // listener is registered and a fresh check is requested; nothing is undone on
            // disconnect.
            binder = (DownloadService.DownloadBinder) service;
            adapter.setBinder(binder);
            refreshUpdate(updateMap);
            managerUpdateFastAdapter.setBinder(binder);
            managerUpdateFastAdapter.setData(fastlist);
            binder.setDownloadListener(listener);
            getCheckUpdateData();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Only the first visibility binds the service and sets isBound so onDestroy unbinds it;
        // later visibilities just re-register the listener.
        if (binder == null) {
            DownloadService.startBindService(getActivity(), connection);
            isBound = true;
        } else {
            binder.setDownloadListener(listener);
        }
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        if (binder != null) {
            // Clearing the listener stops progress callbacks from touching rows while the fragment
            // is hidden.
            binder.setDownloadListener(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // getCheckUpdateData reads list as left by the previous refreshView. On the first resume
        // list is still empty, so no request goes out from here, and the check comes from
        // onServiceConnected or the receiver.
        getCheckUpdateData();
        refreshView();

    }

    /**
     * Rebuilds fastlist, then list, then sets which sections show. The empty message appears only
     * when all three sets are empty. The update title shows when either pending set has items, and
     * each pending RecyclerView shows only when its data is non-empty.
     */
    private void refreshView() {
        initFastAdapterData();
        initAdapterData();
        if (updateMap != null && updateMap.size() > 0) {
            refreshUpdate(updateMap);
        }
        // Example: updateMap empty, fastlist empty and list holding 2 entries gives no empty
        // message, a hidden update title and both pending lists hidden, with the updated title
        // shown.
        if (updateMap.size() == 0 && fastlist.size() == 0&&list.size()==0) {
            showNoDownload("应用都是最新版本");
        } else {
            onRefresh();
            if (updateMap.size() == 0 && fastlist.size() == 0) {
                tv_update_title.setVisibility(View.GONE);
            } else {
                tv_update_title.setVisibility(View.VISIBLE);
            }
            if (updateMap.size() > 0) {
                rv_recycler.setVisibility(View.VISIBLE);
            } else {
                rv_recycler.setVisibility(View.GONE);
            }
            if (fastlist.size() > 0) {
                rv_recycler_fast.setVisibility(View.VISIBLE);
            } else {
                rv_recycler_fast.setVisibility(View.GONE);
            }

            if (list.size() > 0) {
                tv_updated_title.setVisibility(View.VISIBLE);
            } else {
                tv_updated_title.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the listener here too covers a pause without an invisibility callback.
        if (binder != null) {
            binder.setDownloadListener(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            mContext.unregisterReceiver(receiver);
        }
        // The binder is dropped before unbinding, so any later path that checks binder for null
        // treats the service as gone.
        binder = null;
        // isBound guards against unbinding a connection that this fragment never bound.
        if (isBound) {
            isBound = false;
            mContext.unbindService(connection);
        }
    }

    @OnClick(R.id.btn_update_all)
    public void onClick() {
        // Until the service connects, a tap does nothing.
        if (binder == null) {
            return;
        }
        Collection<InstallAppInfo> values = updateMap.values();
        for (InstallAppInfo installAppInfo : values) {
            DownloadInfo downloadInfo = binder.getDownloadInfo(installAppInfo.package_name, installAppInfo.version_no);
            if (downloadInfo!=null) {
                binder.startDownload(downloadInfo);
            }else{
                DownloadInfo newDownloadInfo = new DownloadInfo(installAppInfo.app_id, installAppInfo.version_id, installAppInfo.icon_path, installAppInfo.name, installAppInfo.showSize, installAppInfo.package_name, installAppInfo.version_no, installAppInfo.apk_path, installAppInfo.md5, 0, 0, installAppInfo.description,AppUtils.getCurTime());
                binder.startDownload(newDownloadInfo);
            }
        }
    }

    private void getCheckUpdateData() {
        // Besides skipping a pointless request, this guard keeps the substring below from running
        // on an empty string, where length minus 1 would be -1.
        if (list.size() == 0) {
            return;
        }


        StringBuilder sb = new StringBuilder();
        for (DownloadInfo key : list) {
            sb.append(key.getPackageName() + ",");
        }
        String packageNames = sb.toString();
        // Strips the trailing comma: packages a and b build "a,b," and become "a,b".
        packageNames = packageNames.substring(0, packageNames.length() - 1);

        LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("os_version", "" + Build.VERSION.SDK_INT);
        paramMap.put("package_name", packageNames);
        // The package names travel in the query string and the request is sent with null
        // parameters.
        String url = "https://appstore-api.example/appstorewsapi/checkexistlist/" + Build.VERSION.SDK_INT + "?package_name=" + packageNames;
        requestJsonGetData(url, UPDATE_FLAG, null);
    }


    @Override
    public void onResponse(String tag, String response) {
        super.onResponse(tag, response);
        if (tag.equals(UPDATE_FLAG)) {
            // The reply is parsed against list; without a connected service the parsed map is
            // discarded and the displayed state is left unchanged.
            LinkedHashMap<String, InstallAppInfo> mUpdateMap = InstallAppInfo.parserInstallInfo(response, list);
            if (binder == null) {
                return;
            }
            Set<String> updateKeys = mUpdateMap.keySet();
            for (String key : updateKeys) {
                List<DownloadInfo> downloadInfos = binder.getDownloadMap();
                for (DownloadInfo downloadInfo : downloadInfos) {
                    if (downloadInfo.getPackageName().equals(mUpdateMap.get(key)) && downloadInfo.getVersionCode() < mUpdateMap.get(downloadInfo.getPackageName()).version_no) {
                        if (downloadInfo.getDownloadStatus() == DownloadInfo.STATUS_COMPLETED) {
                            mUpdateMap.remove(downloadInfo.getPackageName());
                            break;
                        }
                    }
                }

            }

            // The parsed map replaces the static updateMap, is refiltered against fastlist, and
            // refreshView then rebuilds every section.
            updateMap = mUpdateMap;
            refreshUpdate(updateMap);
            refreshView();
        }
    }

    /**
     * Mutates the map it is given, removing every key that matches a package in fastlist, then
     * makes that same map updateMap and hands it to the adapter. Example: keys a and b with b in
     * fastlist leave only a.
     */
    private void refreshUpdate(LinkedHashMap<String, InstallAppInfo> update) {
        LinkedHashMap<String,InstallAppInfo> result=new LinkedHashMap<>();
        // iterate over a copy of the keys so entries can be removed from the map
        List<String> keys = new ArrayList<>(update.keySet());
        for (String key : keys) {
            for (DownloadInfo updateDownloadInfo : fastlist) {
                if(key.equals(updateDownloadInfo.getPackageName())){
                    update.remove(key);
                    break;
                }
            }
        }

        updateMap = update;
        adapter.setData(updateMap);
    }
}
