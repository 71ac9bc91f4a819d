/*
 * Fetches the app list for the selected seat ("1" or "2") from a remote endpoint and shows it in a
 * five-column grid, with seat tabs above it. While the page is visible it binds to the download
 * service, maps each download event's package name to a grid position and redraws that item's wave
 * progress. A package added or removed broadcast triggers a grid redraw. initView must run before
 * the other callbacks, since they all use the adapters it creates. The receiver registered in
 * initData and the service binding are both released in onDestroyView.
 */
package com.qualatra.appstore.fragments;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.qualatra.appstore.R;
import com.qualatra.appstore.activitys.MainActivity;
import com.qualatra.appstore.adapters.AppListAppsAdapter;
import com.qualatra.appstore.adapters.AppListAppsTypeTitleAdapter;
import com.qualatra.appstore.bases.BaseFragment;
import com.qualatra.appstore.bean.AllAppListBean;
import com.qualatra.appstore.bean.AppInfoBean;
import com.qualatra.appstore.customviews.wave.WaveView;
import com.qualatra.appstore.models.DownloadInfo;
import com.qualatra.appstore.services.DownloadService;
import com.qualatra.appstore.utils.CommonViewMethodUtil;
import com.qualatra.diagnostic.L;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 全部应用页面，按座位类型加载应用列表
 */
public class AllAppsFragment extends BaseFragment {
    @BindView(R.id.rv_all_apps_typetitle)
    RecyclerView rv_all_apps_typetitle;
    @BindView(R.id.rv_all_apps)
    RecyclerView rv_all_apps;
    private DownloadService.DownloadBinder binder;
    /**
     * Set as soon as binding is requested, not when the connection arrives, so that onDestroyView
     * unbinds exactly once.
     */
    private boolean isBound = false;
    private AppListAppsTypeTitleAdapter appListAppsTypeTitleAdapter;
    private AppListAppsAdapter appListAppsAdapter;
    /**
     * The last parsed response; download callbacks use it to turn a package name into a grid
     * position.
     */
    private AllAppListBean appInfo = null;
    /**
     * initAppType appends to this list without clearing it, so running it twice would repeat every
     * tab.
     */
    private List<String> appTypes = new ArrayList<>();

    public static AllAppsFragment getInstance() {
        return new AllAppsFragment();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored while the page is hidden; onSupportVisible redraws the grid
            // anyway when the page returns.
            if (!isSupportVisible()) return;
            appListAppsAdapter.notifyDataSetChanged();
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        super.onCreateView(inflater, container);
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_all_apps;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // The first time the page becomes visible it binds the service. Later visits only reattach
        // the listener that onSupportInvisible removed.
        if (binder == null) {
            DownloadService.startBindService(getActivity(), connection);
            isBound = true;
        } else {
            binder.setDownloadListener(listener);
        }
        // Redraws to pick up installs and uninstalls that happened while the page was hidden.
        appListAppsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        // Detached so download events do not reach this page while it is hidden.
        if (binder != null) binder.setDownloadListener(null);

    }

    @Override
    public void initView() {
        super.initView();
        rv_all_apps_typetitle.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        rv_all_apps.setLayoutManager(new GridLayoutManager(mContext, 5));
        appListAppsTypeTitleAdapter = new AppListAppsTypeTitleAdapter(mContext);
        appListAppsAdapter = new AppListAppsAdapter(mContext, this);
        rv_all_apps_typetitle.setAdapter(appListAppsTypeTitleAdapter);
        rv_all_apps.setAdapter(appListAppsAdapter);
    }

    private void initAppType() {
        String tytpes[] = getResources().getStringArray(R.array.array_apps_title_string);
        for (int i=0;i<tytpes.length;i++){
            appTypes.add(tytpes[i]);
        }
        appListAppsTypeTitleAdapter.setData(appTypes);
        appListAppsTypeTitleAdapter.setOnAppTypeItemClick(new AppListAppsTypeTitleAdapter.OnAppTypeItemClick() {
            @Override
            public void onAppTypeClick(int position) {
                // Only the first two tabs map to a seat; clicking any later tab does nothing.
                switch (position) {
                    case 0:
                        curSeat = "1";
                        getTypeData();
                        break;
                    case 1:
                        curSeat = "2";
                        getTypeData();
                        break;
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration done in initData. unbindService throws if the connection was
        // never bound, so it is unbound only after onSupportVisible has bound it.
        mContext.unregisterReceiver(receiver);
        // Cleared so that the next onSupportVisible binds the service again instead of using a
        // dead binder.
        binder = null;
        if (isBound) {
            isBound = false;
            mContext.unbindService(connection);
        }
    }

    @Override
    public void initData() {
        super.initData();
        //监听应用的安装和卸载
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, so the filter needs this scheme to match
        // them.
        filter.addDataScheme("package");
        mContext.registerReceiver(receiver, filter);
        initAppType();
        curSeat = "1";
    }

    /**
     * Always asks for page 1 with at most 50 items. For seat "2" the parameters are os_version
     * (the device's SDK level), seat=2, p_index=1 and p_p_num=50.
     */
    private void getTypeData() {
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("os_version", Build.VERSION.SDK_INT + "");
        paramMap.put("seat", curSeat);
        paramMap.put("p_index", "1");
        paramMap.put("p_p_num", "50");
        requestJsonGetData("http://appstore-api.example/appstorewsapi/applist", "flag_apps_list", paramMap);
    }


    @Override
    public void onResponse(String tag, String response) {
        super.onResponse(tag, response);
        if ("flag_apps_list".equals(tag)) {
            appInfo = new Gson().fromJson(response, AllAppListBean.class);
            // A failed response or a null item list clears the grid instead of leaving the
            // previous seat's items on screen.
            if (isSuccess(appInfo) && appInfo.getData().getP_data() != null) {
                appListAppsAdapter.setData(appInfo.getData().getP_data());
            } else {
                appListAppsAdapter.clear();
            }
        }
    }

    @Override
    public void onError(String tag, VolleyError volleyError) {
        super.onError(tag, volleyError);
        if ("flag_apps_list".equals(tag)) {
            showNoNetwork();
        }
    }

    /**
     * Defaults to seat "1"; only tab clicks, initData and the empty check in onRefresh change it.
     */
    private String curSeat = "1";
    @Override
    public void onRefresh() {
        super.onRefresh();
        if (TextUtils.isEmpty(curSeat)) curSeat = "1";
        getTypeData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume fetches the current seat's list again.
        onRefresh();
    }
    /**
     * Turns an adapter position into a child index by subtracting the first visible position. For
     * example, item 12 with first visible item 10 is child 2. Off-screen items give a null child
     * and are skipped. The LinearLayoutManager cast also works for the grid, since
     * GridLayoutManager extends it.
     */
    private void refreshItemView(int itemIndex, RecyclerView recyclerView, int progress, int waveId) {
        LinearLayoutManager layoutManager= (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int positionInListView = itemIndex - firstVisibleItem;
        View view = recyclerView.getChildAt(positionInListView);
        if (view != null) {
            WaveView waveProgressView = view.findViewById(waveId);
            waveProgressView.setProgress(progress);
            waveProgressView.setVisibility(View.VISIBLE);
        }

    }

    public void refreshOtherView(AppInfoBean detailInfo) {
        int progress;
        int waveId;
        // This compares two equal constants, so the back-seat progress and the wavepg_houoz view
        // are always used.
        if ("1".equals("1")) {
            progress = detailInfo.getBackseat().getProgress();
            waveId = R.id.wavepg_houoz;
        } else {
            progress = detailInfo.getForeseat().getProgress();
            waveId = R.id.wavepg_qianz;
        }
        int downloadIndex = -1;
        if (appInfo != null && appInfo.getData() != null) {
            // Stays -1 when no list is loaded yet or the package is not in it.
            downloadIndex = CommonViewMethodUtil.getItemIndex(appInfo.getData().getP_data(), detailInfo.getPackage_name());
        }
        // Needs binder to be non-null, which means the service must already be connected.
        if (binder.isUpdateUI(downloadIndex, rv_all_apps)) {
            refreshItemView(downloadIndex, rv_all_apps, progress, waveId);
        }

    }

    //监听下载相关变化
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The adapter gets the binder too, so each item can query download state, and this
            // fragment then starts receiving events.
            binder = (DownloadService.DownloadBinder) service;
            appListAppsAdapter.setBinder(binder);
            binder.setDownloadListener(listener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
    private DownloadService.OnDownloadListener listener = new DownloadService.OnDownloadListener() {
        @Override
        public void onDownload(final DownloadInfo info) {
            // Unlike onProgress, completion events are dropped while the page is hidden.
            if (!isSupportVisible()) return;
            int downloadIndex = -1;
            if (appInfo != null && appInfo.getData() != null) {
                downloadIndex = CommonViewMethodUtil.getItemIndex(appInfo.getData().getP_data(), info.getPackageName());
            }
            if (binder.isUpdateUI(downloadIndex, rv_all_apps)) {
                final int updateDownloadIndex = downloadIndex;
                // The adapter change is posted through runOnUiThread so it runs on the main
                // thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        appListAppsAdapter.notifyItemChanged(updateDownloadIndex);
                    }
                });
            }
        }

        @Override
        public void onProgress(final DownloadInfo info) {
            L.d("tag_databean", "info: packagename is " + info.getPackageName() + "  progress is " + info.getShowProgress());
            int downloadIndex = -1;
            if (appInfo != null && appInfo.getData() != null) {
                downloadIndex = CommonViewMethodUtil.getItemIndex(appInfo.getData().getP_data(), info.getPackageName());
            }
            final int progress = info.getShowProgress();
            int waveId;
            // The condition always holds, so progress always draws into the wavepg_qianz view.
            if("1".equals("1")){
                waveId=R.id.wavepg_qianz;
            }else {
                waveId=R.id.wavepg_houoz;
            }
            if (binder.isUpdateUI(downloadIndex, rv_all_apps)) {
                final int finalDownloadIndex = downloadIndex;
                final int finalWaveId = waveId;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The host activity must be MainActivity; it gets the same info for its
                        // own progress display before the grid item is redrawn.
                        MainActivity mainActivity = (MainActivity) getActivity();
                        mainActivity.refreshLocalProgress(info);
                        refreshItemView(finalDownloadIndex, rv_all_apps, progress, finalWaveId);
                    }
                });
            }
        }
    };
}
