/*
 * Shows the app-manager screen: six entries that each open another activity, plus a badge counting
 * installed apps with an available update. It snapshots the installed packages in initData and
 * keeps that map current from package add and remove broadcasts. Each time the fragment becomes
 * visible it binds the download service or, once bound, sends the package list to the server. The
 * reply is parsed against the installed map, pruned using the binder's download list, stored in
 * the static updateMap and drawn by setUpdateNumber. The receiver and the binding made here are
 * released in onDestroyView.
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
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qualatra.appstore.R;
import com.qualatra.appstore.activitys.HelperActivity;
import com.qualatra.appstore.activitys.ManagerDownloadActivity;
import com.qualatra.appstore.activitys.ManagerUnInstallActivity;
import com.qualatra.appstore.activitys.ManagerUpdateActivity;
import com.qualatra.appstore.activitys.SettingActivity;
import com.qualatra.appstore.activitys.TellUsActivity;
import com.qualatra.appstore.bases.BaseFragment;
import com.qualatra.appstore.models.DownloadInfo;
import com.qualatra.appstore.models.InstallAppInfo;
import com.qualatra.appstore.services.DownloadService;
import com.qualatra.appstore.utils.AppUtils;
import com.qualatra.appstore.utils.FormRequest;
import com.qualatra.appstore.utils.PreferenceUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * desc:APP管理
 */

public class ManagerFragment extends BaseFragment{

    /**
     * Bound by ManagerFragment_ViewBinding; this and the next five entry views are each wired to
     * one activity in initView.
     */
    @BindView(R.id.download_center)
    View download_center;
    @BindView(R.id.app_update)
    View app_update;
    @BindView(R.id.app_uninstall)
    View app_uninstall;
    @BindView(R.id.setting)
    View setting;
    @BindView(R.id.help)
    View help;
    @BindView(R.id.tell_us)
    View tell_us;
    @BindView(R.id.manage_fragment)
    ConstraintLayout manage_fragment;
    /**
     * Count badge that setUpdateNumber either shows as "(n)" or hides.
     */
    @BindView(R.id.tv_update_num)
    TextView tvUpdateNum;

    //手机上已安装的所有应用App
    private LinkedHashMap<String, InstallAppInfo> installedMap = new LinkedHashMap<>();
    //手机上应该更新的应用的集合
    public static LinkedHashMap<String, InstallAppInfo> updateMap = new LinkedHashMap<>();

    //下载的管理类
    private DownloadService.DownloadBinder binder;
    /**
     * Set as soon as the bind is requested, before onServiceConnected runs, so onDestroyView
     * unbinds even if the connection never arrived.
     */
    private boolean isBound = false;
    private Response.Listener listener;
    private FormRequest request;
    /**
     * Request tag for the update check; onResponse compares incoming tags against it ignoring
     * case.
     */
    private final String UPDATE_FLAG = "1";

    /**
     * Returns a fresh fragment on each call; no instance is cached.
     */
    public static ManagerFragment getInstance() {
        return new ManagerFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        super.onCreateView(inflater, container);
        // attachToRoot is false, so the container only supplies layout params and the host adds
        // the view itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void initView() {
        super.initView();
        // Each listener starts its activity from mContext; onClick(int) below maps the same ids to
        // the same targets.
        download_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, ManagerDownloadActivity.class));
            }
        });
        app_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, ManagerUpdateActivity.class));
            }
        });
        app_uninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, ManagerUnInstallActivity.class));
            }
        });
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, SettingActivity.class));
            }
        });
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, HelperActivity.class));
            }
        });
        tell_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, TellUsActivity.class));
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_manager;
    }

    @Override
    protected void onClick(int id) {
        // Stays null for any id not listed, so an unknown id starts nothing.
        Intent intent = null;
        switch (id) {
            case R.id.download_center:
                intent = new Intent(mContext, ManagerDownloadActivity.class);
                break;
            case R.id.app_update:
                intent = new Intent(mContext, ManagerUpdateActivity.class);
                break;
            case R.id.app_uninstall:
                intent = new Intent(mContext, ManagerUnInstallActivity.class);
                break;
            case R.id.setting:
                intent = new Intent(mContext, SettingActivity.class);
                break;
            case R.id.help:
                intent = new Intent(mContext, HelperActivity.class);
                break;
            case R.id.tell_us:
                intent = new Intent(mContext, TellUsActivity.class);
                break;

            default:
                break;
        }
        if (intent != null) {
            mContext.startActivity(intent);
        }
    }

    @Override
    public void initData() {
        super.initData();
        //获取手机上安装的所有apk名字的集合
        installedMap = AppUtils.getInstallApks();
        // Both broadcasts carry a package: data URI, and an IntentFilter with no data scheme
        // matches only intents without data, so addDataScheme is required for the receiver to
        // fire.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        // Paired with unregisterReceiver in onDestroyView; from here on the receiver keeps
        // installedMap in step with installs and removals.
        mContext.registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the register in initData and the bind made in onSupportVisible, if the fragment
        // was ever shown. With binder null, a reply that arrives later leaves updateMap unchanged.
        mContext.unregisterReceiver(receiver);
        binder = null;
        if (isBound) {
            isBound = false;
            mContext.unbindService(connection);
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        //看是否绑定了"下载服务"
        if (binder == null) {
            // First visibility: binding completes asynchronously, so the update check waits for
            // onServiceConnected, which runs it.
            DownloadService.startBindService(mContext, connection);
            isBound = true;
        } else {
            // Already bound: the check runs again so the count reflects installs, removals and
            // downloads since the fragment was last shown.
            getCheckUpdateData();
        }
        //在切换fragment后回来必须调用
        setUpdateNumber();

    }


    /**
     * 获取检测手机底所要更新的应用接口
     */
    private void getCheckUpdateData() {
        // Joins the package names in installedMap's insertion order, each followed by a comma:
        // keys a.b and c.d give "a.b,c.d,", and an empty map sends an empty string.
        StringBuilder sb = new StringBuilder();
        for (String key : installedMap.keySet()) {
            sb.append(key + ",");
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("package_name", sb.toString());
        String url = "https://wdservice.appstore.example/appstorewsapi/checkexistlist/" + Build.VERSION.SDK + "1/";
        // The reply comes back to this callback under the UPDATE_FLAG tag, and parserInstallInfo
        // builds the candidate update map from it and the installed map.
        requestPostData(url, UPDATE_FLAG, map, new OnResponseListener() {
            @Override
            public void response(String response) {
                LinkedHashMap<String, InstallAppInfo> mUpdateMap = InstallAppInfo.parserInstallInfo(response, installedMap);
                if (binder != null) {
                    for (DownloadInfo downloadInfo : binder.getDownloadMap()) {//下载集合
                        if (downloadInfo.getPackageName() != null) {
                            // Drops a candidate only when a completed download exists for that
                            // package and its version code is below the server's version_no; with
                            // version_no 5, a completed download at 3 removes the entry, while one
                            // at 5, or one not completed, keeps it.
                            if (mUpdateMap.get(downloadInfo.getPackageName()) != null
                                    && downloadInfo.getVersionCode() < mUpdateMap.get(downloadInfo.getPackageName()).version_no
                                    && downloadInfo.getDownloadStatus() == DownloadInfo.STATUS_COMPLETED) {
                                mUpdateMap.remove(downloadInfo.getPackageName());
                            }
                        }
                    }
                    // updateMap is static, so it is shared by every instance and outlives this
                    // fragment. Without a binder (a reply after onDestroyView) it is not replaced,
                    // and the badge, whose view is gone, is left alone.
                    updateMap = mUpdateMap;
                    setUpdateNumber();
                }
            }
        });
    }

    /**
     * 设置图标上显示的数字
     */
    private void setUpdateNumber() {
        //根据用户的配置，图标上的数字是否显示
        if (!PreferenceUtils.getInstance().getData(PreferenceUtils.IS_UPLOAD_ALERT, true)) {
            // The user setting turns the badge off regardless of the count, and it counts as on
            // when it was never saved.
            tvUpdateNum.setVisibility(View.GONE);
            return;
        }
        // An empty map hides the badge, while three entries show as "(3)"; the count comes from
        // the static map, so it may reflect a check run by another instance.
        if (updateMap.size() == 0) {
            tvUpdateNum.setVisibility(View.GONE);
        } else {
            tvUpdateNum.setVisibility(View.VISIBLE);
            tvUpdateNum.setText("(" + updateMap.size() + ")");
        }
    }

    @Override
    public void onResponse(String tag, String response) {
        super.onResponse(tag, response);
        // Only the update-check tag is handled here; any other tag gets just the base class
        // handling.
        if (tag.equalsIgnoreCase(UPDATE_FLAG)) {
            final LinkedHashMap<String, InstallAppInfo> mUpdateMap =
                    InstallAppInfo.parserInstallInfo(response, installedMap);
            // Same pruning as in getCheckUpdateData's callback; without a binder the old updateMap
            // is kept.
            if (binder != null) {
                //binder.getDownloadMap()  该下载操作的集合
                for (DownloadInfo downloadInfo : binder.getDownloadMap()) {
                    if (downloadInfo.getPackageName() != null) {
                        if (mUpdateMap.get(downloadInfo.getPackageName()) != null
                                && downloadInfo.getVersionCode() < mUpdateMap.get(downloadInfo.getPackageName()).version_no
                                && downloadInfo.getDownloadStatus() == DownloadInfo.STATUS_COMPLETED) {
                            mUpdateMap.remove(downloadInfo.getPackageName());
                        }
                    }
                }
                updateMap = mUpdateMap;
            }
            // Unlike the callback, this redraws the badge even when no binder is set.
            setUpdateNumber();
            return;
        }
    }


    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast relies on a same-process binding, where the service hands back its own
            // DownloadBinder object.
            binder = (DownloadService.DownloadBinder) service;
            // Runs the check that onSupportVisible deferred, then redraws the badge from the
            // current updateMap before the reply arrives.
            getCheckUpdateData();
            setUpdateNumber();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // For package broadcasts the URI has the form package:<name>, so the scheme-specific
            // part is the package name used as the map key.
            String packageName = intent.getData().getSchemeSpecificPart();
            // An app update sends a removal followed by an addition; this receiver does not read
            // EXTRA_REPLACING, so the entry is removed, then re-added, and each broadcast starts
            // its own check.
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                PackageInfo packageInfo = AppUtils.getPackageInfoByPackageName(packageName);
                InstallAppInfo appInfo = AppUtils.getInstallAppInfo(context.getPackageManager(), packageInfo);
                // The entry is added only when the lookup yields info; a null result leaves the
                // map as it was.
                if (appInfo != null) {
                    installedMap.put(packageName, appInfo);
                }
            } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                installedMap.remove(packageName);
            }
            // Each change resends the full package list so the badge tracks the new set of
            // installed apps.
            getCheckUpdateData();
            setUpdateNumber();
        }
    };

    @Override
    public void onError(String tag, VolleyError volleyError) {
        // Nothing is handled beyond the base class, so a failed check leaves updateMap and the
        // badge as they were.
        super.onError(tag, volleyError);
    }
}
