/*
 * Shows two horizontal ranking lists filled from one billboard request, and keeps their rows in
 * step with downloads and installs. The request runs on lazy init and again on every resume
 * through onRefresh, and a successful reply replaces both lists and their adapters' data. While
 * the fragment is visible it binds the download service, hands the binder to both adapters and
 * registers a listener whose progress events repaint the matching rows on the UI thread; becoming
 * invisible removes that listener. Package broadcasts and an EventBus string event also redraw the
 * lists or show the no-network view.
 */
package com.qualatra.appstore.fragments;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.qualatra.appstore.R;
import com.qualatra.appstore.activitys.MainActivity;
import com.qualatra.appstore.adapters.RankDownloadAdapter;
import com.qualatra.appstore.bases.BaseFragment;
import com.qualatra.appstore.bean.AppInfoBean;
import com.qualatra.appstore.bean.BillBoardListBean;
import com.qualatra.appstore.customviews.wave.WaveView;
import com.qualatra.appstore.models.DownloadInfo;
import com.qualatra.appstore.services.DownloadService;
import com.qualatra.appstore.utils.CommonViewMethodUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RankFragment extends BaseFragment{

    @BindView(R.id.center_line)
    View center_line;
    @BindView(R.id.rv_rank_download)
    RecyclerView rvRankDownload;
    @BindView(R.id.rv_rank_soared)
    RecyclerView rvRankSoared;
    @BindView(R.id.tv_rank_title)
    TextView tv_rank_title;
    @BindView(R.id.tv_rank_download_title)
    TextView tv_rank_download_title;
    @BindView(R.id.rank_fragment)
    ConstraintLayout rank_fragment;

    /**
     * Replaced rather than filled in place by each successful reply; the listener and
     * refreshOtherViewStatus look up row indices in it by package name.
     */
    private List<AppInfoBean> hisbillboardList = new ArrayList<>();

    private List<AppInfoBean> weekbillboardList = new ArrayList<>();

    private RankDownloadAdapter hisbillboardAdapter;

    private RankDownloadAdapter weekbillboardAdapter;

    /**
     * Null until onServiceConnected and again after onDestroyView; onSupportVisible uses it to
     * choose between binding and re-attaching the listener.
     */
    private DownloadService.DownloadBinder binder;
    /**
     * Set when the bind is requested, so onDestroyView unbinds even if no connection arrived.
     */
    private boolean isBound = false;


    public static RankFragment getInstance() {
        return new RankFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        super.onCreateView(inflater,container);
        // The registration lasts until onDestroyView and routes String events to
        // onEventMainThread.
        EventBus.getDefault().register(this);
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_rank;
    }

    @Override
    public void initView() {
        super.initView();
        // Each RecyclerView gets its own LayoutManager, since one instance cannot be attached to
        // two views; both lists scroll horizontally.
        LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        rvRankDownload.setLayoutManager(manager);
        // The adapters take the fragment as well as the context, and they receive the binder later
        // in onServiceConnected.
        hisbillboardAdapter = new RankDownloadAdapter(mContext, this);
        rvRankDownload.setAdapter(hisbillboardAdapter);

        LinearLayoutManager soaredManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        rvRankSoared.setLayoutManager(soaredManager);
        weekbillboardAdapter = new RankDownloadAdapter(mContext,this);
        rvRankSoared.setAdapter(weekbillboardAdapter);
    }


    @Override
    public void initData() {
        super.initData();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Needed because package broadcasts carry a package: data URI, which a filter without a
        // data scheme does not match.
        filter.addDataScheme("package");
        mContext.registerReceiver(receiver, filter);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if (binder == null) {
            DownloadService.startBindService(mContext, connection);
            isBound = true;
        } else {
            // Already bound: the listener was removed in onSupportInvisible, so it is put back
            // here.
            binder.setDownloadListener(listener);
        }
        // Full redraw so the rows pick up download or install changes made while the fragment was
        // hidden, when the receiver ignores events and the listener is detached.
        hisbillboardAdapter.notifyDataSetChanged();
        weekbillboardAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the billboard on every resume, through onRefresh and onLazyInitView, in addition
        // to the lazy first load.
        onRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        if (binder != null) {
            // Detaches the listener so progress events stop repainting rows while the fragment is
            // hidden.
            binder.setDownloadListener(null);
        }
    }

    @Subscribe
    public void onEventMainThread(String event) {
        // Only "showNetWork" has an effect; a null event or any other string changes nothing.
        if (event != null && event.equals("refreshRank")) {

        }
        if (event != null && event.equals("refreshNet")) {

        }
        if (event != null && event.equals("showNetWork")) {
            showNoNetwork();
        }
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Must stay paired with the register in onCreateView, the receiver in initData and the
        // bind in onSupportVisible, which has not run if the fragment was never shown.
        EventBus.getDefault().unregister(this);
        mContext.unregisterReceiver(receiver);
        binder = null;
        if (isBound) {
            isBound = false;
            mContext.unbindService(connection);
        }
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        getBillBoardData();
    }

    private void getBillBoardData() {
        LinkedHashMap<String,String> map = new LinkedHashMap<>();
        // The SDK level is sent as a string, so 28 becomes "28"; the tag routes the reply to
        // onResponse and a failure to onError.
        map.put("os_version",Build.VERSION.SDK_INT+"");
        requestJsonGetData("http://wdservicedemo.appstore.example/appstorewsapi/billboard","flag_billboard_list",map);
    }

    @Override
    public void onError(String tag, VolleyError volleyError) {
        super.onError(tag, volleyError);
        // On failure the titles and the divider are hidden. A later successful response makes both
        // titles and the divider visible again.
        if (tag.equals("flag_billboard_list")) {
            showNoNetwork();
            tv_rank_title.setVisibility(View.GONE);
            tv_rank_download_title.setVisibility(View.GONE);
            center_line.setVisibility(View.GONE);
            return;
        }
    }

    @Override
    public void onResponse(String tag, String response) {
        if (tag.equals("flag_billboard_list")) {
            BillBoardListBean billBoardListBean = new Gson().fromJson(response,BillBoardListBean.class);
            // A reply that fails isSuccess leaves both lists, the adapters and the titles as they
            // were.
            if (isSuccess(billBoardListBean)){
                //设置下载榜的数据
                hisbillboardList = billBoardListBean.getData().getHisbillboard();
                hisbillboardAdapter.setData(hisbillboardList);
                // The titles and the divider become visible only after data is set, undoing any
                // hide from onError.
                tv_rank_title.setVisibility(View.VISIBLE);
                tv_rank_download_title.setVisibility(View.VISIBLE);
                center_line.setVisibility(View.VISIBLE);
                //设置升温的数据
                weekbillboardList = billBoardListBean.getData().getWeekbillboard();
                weekbillboardAdapter.setData(weekbillboardList);
            }
            return;
        }

    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Passing null re-runs the lazy-init path, which issues the billboard request again.
        onLazyInitView(null);
    }

    /**
     * 刷新其他关于目前应用的显示
     *
     * @param detailInfo
     */
    public void refreshOtherViewStatus(AppInfoBean detailInfo) {
        int progress,waveId;
        if ("1".equals("1")) {
            progress = detailInfo.getBackseat().getProgress();
            waveId = R.id.wavepg_houoz;
        } else {
            progress = detailInfo.getForeseat().getProgress();
            waveId = R.id.wavepg_qianz;
        }
        // The app may appear in both lists, so each list is searched, and each matching row is
        // refreshed when isUpdateUI allows it.
        int downloadIndex = CommonViewMethodUtil.getItemIndex(hisbillboardList,detailInfo.getPackage_name());
        if (binder.isUpdateUI(downloadIndex,rvRankDownload)){
            refreshItemView(downloadIndex, rvRankDownload, progress, waveId);
        }
        int soaredIndex = CommonViewMethodUtil.getItemIndex(weekbillboardList,detailInfo.getPackage_name());
        if (binder.isUpdateUI(soaredIndex,rvRankSoared)){
            refreshItemView(soaredIndex, rvRankSoared, progress, waveId);
        }
    }

    private void refreshItemView(int itemIndex, RecyclerView rvRank, int progress, int waveId) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) rvRank.getLayoutManager();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        // Converts the adapter position into a child index, because getChildAt counts only
        // attached children: item 7 with item 5 first visible is child 2.
        int positionInListView = itemIndex - firstVisibleItem;
        View view = rvRank.getChildAt(positionInListView);
        // A row scrolled out of view has no child here, so nothing is drawn for it.
        if (view != null){
            // waveId picks which WaveView inside the row is updated, and that view is made visible
            // along with its new progress.
            WaveView waveProgressView = (WaveView) view.findViewById(waveId);
            waveProgressView.setProgress(progress);
            waveProgressView.setVisibility(View.VISIBLE);
        }
    }

    private DownloadService.OnDownloadListener listener = new DownloadService.OnDownloadListener() {
        // Set by onProgress. Its Runnables take copies, since a later event can overwrite these
        // before they run.
        int soaredIndex = -1;
        int downloadIndex = -1;

        @Override
        public void onDownload(final DownloadInfo info) {
            // Events that arrive while the fragment is hidden are dropped, and the full redraw in
            // onSupportVisible catches up.
            if (!isSupportVisible()){
                return;
            }
            // Local indices are used here, so the listener's fields keep the values set by
            // onProgress.
            int downloadIndex = CommonViewMethodUtil.getItemIndex(hisbillboardList,info.getPackageName());
            if (binder.isUpdateUI(downloadIndex,rvRankDownload)){
                final int updateDownloadIndex = downloadIndex;
                // notifyItemChanged is posted with runOnUiThread, which runs it at once when
                // already on the UI thread and queues it otherwise.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hisbillboardAdapter.notifyItemChanged(updateDownloadIndex);
                    }
                });
            }
            int soaredIndex = CommonViewMethodUtil.getItemIndex(weekbillboardList,info.getPackageName());
            if (binder.isUpdateUI(soaredIndex,rvRankSoared)){
                final int updateSoaredIndex = soaredIndex;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        weekbillboardAdapter.notifyItemChanged(updateSoaredIndex);
                    }
                });
            }

        }

        @Override
        public void onProgress(final DownloadInfo info) {
            // Unlike onDownload there is no visibility check, though the listener is detached
            // while the fragment is hidden.
            downloadIndex = CommonViewMethodUtil.getItemIndex(hisbillboardList,info.getPackageName());
            // Captured as final so the Runnables below see this event's value.
            final int progress = info.getShowProgress();
            final int waveId;
            if ("1".equals("1")) {
                waveId = R.id.wavepg_qianz;
            } else {
                waveId = R.id.wavepg_houoz;
            }
            if (binder.isUpdateUI(downloadIndex,rvRankDownload)){
                final int waveViewId = waveId;
                final int updateDownloadIndex = downloadIndex;
                // When the app is in both lists, refreshLocalProgress runs once per list for the
                // same event.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The drawer ring is MainActivity's; in SearchActivity only the row shows progress.
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).refreshLocalProgress(info);
                        }
                        refreshItemView(updateDownloadIndex, rvRankDownload, progress, waveViewId);
                    }
                });
            }
            // The second list shares waveId and progress with the first; only the row index
            // differs.
            soaredIndex = CommonViewMethodUtil.getItemIndex(weekbillboardList,info.getPackageName());

            if (binder.isUpdateUI(soaredIndex,rvRankSoared)){
                final int waveViewId = waveId;
                final int updateSoaredIndex = soaredIndex;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).refreshLocalProgress(info);
                        }
                        refreshItemView(updateSoaredIndex, rvRankSoared, progress, waveViewId);
                    }
                });
            }
        }

    };

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A same-process binding returns the service's own DownloadBinder, which this cast
            // relies on.
            binder = (DownloadService.DownloadBinder) service;
            // Both adapters and the listener are set up here, once the binding has completed.
            hisbillboardAdapter.setBinder(binder);
            weekbillboardAdapter.setBinder(binder);
            binder.setDownloadListener(listener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignored while the fragment is hidden; onSupportVisible redraws both lists when it
            // returns.
            if (!isSupportVisible()){
                return;
            }
            // A full redraw, because the broadcast is not matched to any particular row.
            hisbillboardAdapter.notifyDataSetChanged();
            weekbillboardAdapter.notifyDataSetChanged();
        }
    };
}
