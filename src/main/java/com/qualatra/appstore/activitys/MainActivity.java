/*
 * Runs the store's main screen: a side menu swaps twelve fragments in one container, and a left
 * drawer shows install, update and open state for one app on this seat and on the other seat.
 * Downloads and installs go through a DownloadService binder, which is set once the service
 * connects and is then read directly by the drawer and push-message code. Network calls go through
 * BasePresenter and come back by tag to onResponse and onError. Push messages arrive as local
 * broadcasts, are held in messageInfoBeanList until their app detail response arrives, and then
 * update the lists, the drawer, the download service or a dialog. The fragments array must be
 * built by init before any showFragment call, and curAppInfo must be set before the drawer refresh
 * methods do anything.
 */
package com.qualatra.appstore.activitys;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.qualatra.android.push.PushApis;
import com.qualatra.appstore.R;
import com.qualatra.appstore.bases.BaseActivity;
import com.qualatra.appstore.bean.AppDetailBean;
import com.qualatra.appstore.bean.AppInfoBean;
import com.qualatra.appstore.bean.MessageInfoBean;
import com.qualatra.appstore.customviews.CircleProgressBar;
import com.qualatra.appstore.dialogs.YunInstallDialog;
import com.qualatra.appstore.fragments.AllAppsFragment;
import com.qualatra.appstore.fragments.AppDetailFragment;
import com.qualatra.appstore.fragments.HelpFragment;
import com.qualatra.appstore.fragments.HelpQuestionFragment;
import com.qualatra.appstore.fragments.RankFragment;
import com.qualatra.appstore.fragments.RecommendFragment;
import com.qualatra.appstore.fragments.SearchFragment;
import com.qualatra.appstore.fragments.SettingsFragment;
import com.qualatra.appstore.fragments.TellUsFragment;
import com.qualatra.appstore.fragments.UninstallFragment;
import com.qualatra.appstore.fragments.UpdateFragment;
import com.qualatra.appstore.fragments.UserInfoFragment;
import com.qualatra.appstore.models.DownloadInfo;
import com.qualatra.appstore.models.TbossGetsAppInfo;
import com.qualatra.appstore.mvp.BasePresenter;
import com.qualatra.appstore.services.DownloadService;
import com.qualatra.appstore.utils.AppUtils;
import com.qualatra.diagnostic.L;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseActivity, which supplies mContext, initView, initData and the onResponse and onError
 * callbacks that this class overrides.
 */
public class MainActivity extends BaseActivity {
    @BindView(R.id.et_app_search)
    EditText mSearchEditText;
    @BindView(R.id.fl_main_container)
    FrameLayout fl_main_container;
    @BindView(R.id.tv_recommend_ic)
    TextView tvRecommendIc;
    @BindView(R.id.tv_apps_ic)
    TextView tvAppsIc;
    @BindView(R.id.iv_recommend_ic)
    TextView ivRecommendIc;
    @BindView(R.id.iv_apps_ic)
    TextView iv_apps_ic;
    @BindView(R.id.iv_usermain_ic)
    TextView ivUsermainIc;
    @BindView(R.id.ivUserMain)
    ImageView ivUserMain;
    @BindView(R.id.tv_rank_ic)
    TextView tvRankIc;
    @BindView(R.id.iv_rank_ic)
    TextView ivRankIc;
    @BindView(R.id.iv_update_ic)
    TextView iv_update_ic;
    @BindView(R.id.tv_update_ic)
    TextView tv_update_ic;
    @BindView(R.id.iv_uninstall_ic)
    TextView iv_uninstall_ic;
    @BindView(R.id.tv_uninstall_ic)
    TextView tv_uninstall_ic;
    @BindView(R.id.iv_settings_ic)
    TextView iv_settings_ic;
    @BindView(R.id.tv_settings_ic)
    TextView tv_settings_ic;
    @BindView(R.id.iv_help_ic)
    TextView iv_help_ic;
    @BindView(R.id.tv_help_ic)
    TextView tv_help_ic;
    @BindView(R.id.iv_tell_ic)
    TextView iv_tell_ic;
    @BindView(R.id.tv_tell_ic)
    TextView tv_tell_ic;
    @BindView(R.id.iv_search_ic)
    TextView iv_search_ic;
    @BindView(R.id.cl_recommend)
    ConstraintLayout cl_recommend;
    @BindView(R.id.cl_rank)
    ConstraintLayout cl_rank;
    @BindView(R.id.cl_apps)
    ConstraintLayout cl_apps;
    @BindView(R.id.cl_update)
    ConstraintLayout cl_update;
    @BindView(R.id.cl_uninstall)
    ConstraintLayout cl_uninstall;
    @BindView(R.id.cl_settings)
    ConstraintLayout cl_settings;
    @BindView(R.id.cl_help)
    ConstraintLayout cl_help;
    @BindView(R.id.cl_tell)
    ConstraintLayout cl_tell;
    @BindView(R.id.cl_search)
    ConstraintLayout cl_search;
    @BindView(R.id.tv_qianz)
    TextView tvQianz;
    @BindView(R.id.tv_houoz)
    TextView tvHouoz;
    @BindView(R.id.cpg_qianz)
    CircleProgressBar cpgQianz;
    @BindView(R.id.cpg_houz)
    CircleProgressBar cpgHouz;
    @BindView(R.id.tab_line)
    View tab_line;
    @BindView(R.id.tab_line1)
    View tab_line1;
    @BindView(R.id.rl_qianz_layout)
    RelativeLayout rlQianzLayout;
    @BindView(R.id.rl_houz_layout)
    RelativeLayout rlHouzLayout;
    @BindView(R.id.iv_qianz)
    ImageView ivQianz;
    @BindView(R.id.main_drawer_layout)
    DrawerLayout mainDrawerLayout;
    /**
     * Each ring gets two colors in initView, one pair for the front-seat ring and another for the
     * back-seat ring.
     */
    int[] qianzColor = new int[]{Color.parseColor("#04a2ff"), Color.parseColor("#03e0fa")};
    int[] houzColor = new int[]{Color.parseColor("#09d866"), Color.parseColor("#05cec4")};
    /**
     * Aliases that initDrawerViewData points at the front-seat or back-seat views, depending on
     * which seat this device is. The drawer refresh and progress code writes through them, so they
     * stay null until the drawer is first opened.
     */
    CircleProgressBar localCpb, otherCpb;
    RelativeLayout localRl, otherRl;
    TextView localTv, otherTv;
    /**
     * Finished remote installs waiting to be shown in the dialog. initMessageData appends to it
     * and the dialog button clears it. Being static, it is shared by every instance of the
     * activity.
     */
    public static List<MessageInfoBean> yunInstallMap = new ArrayList<>();
    /**
     * Local broadcast action registered in onCreate. The EXTRA_ keys below are the extras that
     * mReceiver reads from it.
     */
    public static final String ACTION_RECEIVE_MSG = "com.qualatra.android.pushdemo.RECEIVE_MSG";
    public static final String EXTRA_TYPE = "TYPE", EXTRA_CONTENT = "CONTENT", EXTRA_ID = "ID";
    private static final int REQUEST_CODE_WRITE_SETTINGS = 1;
    /**
     * Indexed 0 to 11 in the order init fills it. The menu listeners, hideAllFragment and
     * initMessageData all depend on that order.
     */
    public Fragment[] fragments;
    private final String TAG_APP_GET_TBOSS = "app_get_tboss";
    private DownloadService.DownloadBinder binder = null;
    /**
     * Static, so it survives recreation of the activity. initMessageData casts
     * fragments[fragmentIndex] by this value, so it must match the array order.
     */
    public static int fragmentIndex = 0;
    public RequestQueue requestQueue;
    /**
     * App currently shown in the drawer. Both drawer refresh methods return at once unless their
     * argument has the same package name.
     */
    private AppInfoBean curAppInfo;
    private BasePresenter basePresenter;
    /**
     * A failed device bind or push bind is tried again after BIND_RETRY_DELAY ms; what is pending
     * is dropped in onDestroy.
     */
    private static final int BIND_RETRY_DELAY = 5000;
    /**
     * Created during field initialisation on the main thread, so posted retries run on the main
     * thread.
     */
    private final Handler bindHandler = new Handler();
    /**
     * Re-sends the device bind. It is posted after a failed bind response or a network error.
     */
    private final Runnable rebind = new Runnable() {
        @Override
        public void run() {
            bindDevice();
        }
    };
    /**
     * Posted when a push onBind broadcast carries an ID other than "200".
     */
    private final Runnable restartPush = new Runnable() {
        @Override
        public void run() {
            PushApis.startPush();
        }
    };
    /**
     * Set when the user denies the runtime permissions, so onResume does not ask again at once.
     */
    private boolean permissionsDenied = false;
    /**
     * Built in onCreate. Its button dismisses it and empties yunInstallMap.
     */
    private YunInstallDialog yunInstallDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered before anything else and unregistered first in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_RECEIVE_MSG);
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
        requestQueue = AppUtils.getRequestQueue();
        // Must exist before bindDevice on the next lines, which posts through it. Its responses
        // return to this activity's onResponse and onError.
        basePresenter = new BasePresenter(requestQueue, this);
        yunInstallDialog = new YunInstallDialog(mContext, R.style.base_dialog, new YunInstallDialog.OnClickListener() {
            @Override
            public void onClick() {
                yunInstallDialog.dismiss();
                // Clearing the list makes the next finished remote install start a fresh list in
                // the dialog.
                yunInstallMap.clear();
            }
        });
        bindDevice();
        // On a fresh instance binder is still null, so the service is started and bound here. The
        // listener is attached later, in onServiceConnected.
        if (binder == null) {
            DownloadService.startBindService(mContext, connection);
        } else {
            binder.setDownloadListener(listener);
        }
    }

    /**
     * Posts the device GUID. A reply with code 200 is parsed under TAG_APP_GET_TBOSS in
     * onResponse.
     */
    private void getTboss() {
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("deviceId", PushApis.getDeviceGUID(this));
        basePresenter.requestJsonPostData("http://catalog-dev.example/mobileApp/gets", TAG_APP_GET_TBOSS, paramMap);
    }

    @Override
    public void initView() {
        super.initView();
        //设置左侧的滑动栏半透明的阴影颜色
        mainDrawerLayout.setDrawerShadow(R.color.color_182e3f, Gravity.LEFT);
        cpgQianz.setColorArray(qianzColor);
        cpgHouz.setColorArray(houzColor);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initData() {
        super.initData();
        // init must run before the listeners can be used, because every listener indexes the
        // fragments array it creates.
        init();
        cl_recommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each menu listener follows the same order: show the fragment, reset every marker
                // and label, then highlight its own entry. Highlighting before initNormalTitleView
                // would be undone at once.
                showFragment(0);
                initNormalTitleView();
                ivRecommendIc.setVisibility(View.VISIBLE);
                tvRecommendIc.setTextColor(Color.WHITE);
                tvRecommendIc.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        });
        //排行榜
        cl_rank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(1);
                initNormalTitleView();
                ivRankIc.setVisibility(View.VISIBLE);
                tvRankIc.setTextColor(Color.WHITE);
                tvRankIc.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        });
        //所有软件
        cl_apps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(2);
                initNormalTitleView();
                iv_apps_ic.setVisibility(View.VISIBLE);
                tvAppsIc.setTextColor(Color.WHITE);
                tvAppsIc.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        });
        //更新中心
        cl_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(3);
                initNormalTitleView();
                iv_update_ic.setVisibility(View.VISIBLE);
                tv_update_ic.setTextColor(Color.WHITE);
                tv_update_ic.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        });
        //卸载管理
        cl_uninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(4);
                initNormalTitleView();
                iv_uninstall_ic.setVisibility(View.VISIBLE);
                tv_uninstall_ic.setTextColor(Color.WHITE);
                tv_uninstall_ic.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        });
        //应用设置
        cl_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(5);
                initNormalTitleView();
                iv_settings_ic.setVisibility(View.VISIBLE);
                tv_settings_ic.setTextColor(Color.WHITE);
                tv_settings_ic.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        });
        //使用帮助
        cl_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(6);
                initNormalTitleView();
                iv_help_ic.setVisibility(View.VISIBLE);
                tv_help_ic.setTextColor(Color.WHITE);
                tv_help_ic.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        });
        //联系我们
        cl_tell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(7);
                initNormalTitleView();
                iv_tell_ic.setVisibility(View.VISIBLE);
                tv_tell_ic.setTextColor(Color.WHITE);
                tv_tell_ic.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        });
        //搜索
        cl_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search uses fragment 10 and has no separate label, so its marker view is also
                // the one recolored and made bold.
                showFragment(10);
                initNormalTitleView();
                iv_search_ic.setVisibility(View.VISIBLE);
                iv_search_ic.setTextColor(Color.WHITE);
                iv_search_ic.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        });
        // The avatar opens the user info fragment (8). Only its marker is shown, because there is
        // no label to restyle.
        ivUserMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(8);
                initNormalTitleView();
                ivUsermainIc.setVisibility(View.VISIBLE);
            }
        });
    }

    @SuppressLint("ResourceAsColor")
    private void initNormalTitleView() {
        ivUsermainIc.setVisibility(View.GONE);
        ivRecommendIc.setVisibility(View.GONE);
        ivRankIc.setVisibility(View.GONE);
        iv_apps_ic.setVisibility(View.GONE);
        iv_update_ic.setVisibility(View.GONE);
        iv_uninstall_ic.setVisibility(View.GONE);
        iv_settings_ic.setVisibility(View.GONE);
        iv_help_ic.setVisibility(View.GONE);
        iv_tell_ic.setVisibility(View.GONE);
        iv_search_ic.setVisibility(View.GONE);
        tvRecommendIc.setTextColor(getResources().getColor(R.color.color_main_menu_textview_nor));
        tvRankIc.setTextColor(getResources().getColor(R.color.color_main_menu_textview_nor));
        tvAppsIc.setTextColor(getResources().getColor(R.color.color_main_menu_textview_nor));
        tv_update_ic.setTextColor(getResources().getColor(R.color.color_main_menu_textview_nor));
        tv_uninstall_ic.setTextColor(getResources().getColor(R.color.color_main_menu_textview_nor));
        tv_settings_ic.setTextColor(getResources().getColor(R.color.color_main_menu_textview_nor));
        tv_help_ic.setTextColor(getResources().getColor(R.color.color_main_menu_textview_nor));
        tv_tell_ic.setTextColor(getResources().getColor(R.color.color_main_menu_textview_nor));
        tvRecommendIc.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tvRankIc.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tvAppsIc.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tv_update_ic.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tv_uninstall_ic.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tv_settings_ic.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tv_help_ic.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tv_tell_ic.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        closeDrawerlayout();
    }

    public void removeFragment(int index) {        // 管理器
        FragmentManager fragmentManager = getSupportFragmentManager();
        // 开启事务
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(fragments[index]);
    }

    /**
     * Hides all twelve fragments, then shows the target, adding it to the container the first
     * time. For example, opening detail (11) while on tab 2 keeps fragmentIndex at 2.
     */
    public void showFragment(int index) {
        if(index < 9 || index == 10){
            // Only the tabs (0 to 8, 10) are recorded. The help page (9) and the detail fragment (11)
            // keep the previous tab index: their back icons return to it, initMessageData casts by it.
            fragmentIndex = index;
        }
        // 管理器
        FragmentManager fragmentManager = getSupportFragmentManager();
        // 开启事务
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        hideAllFragment(fragmentTransaction);
        if (fragments[index].isAdded()) {
            // Hide and show do not run lifecycle callbacks, so onResume is called by hand to let a
            // fragment reload each time it is shown again.
            fragments[index].onResume();
            // commitAllowingStateLoss lets a switch go through even after the activity's state was
            // saved, but such a change can be lost if that state is later restored.
            fragmentTransaction.show(fragments[index]).commitAllowingStateLoss();
        } else {
            fragmentTransaction.add(R.id.fl_main_container, fragments[index])
                    .show(fragments[index]).commitAllowingStateLoss();
        }
    }

    /**
     * 打开应用详情：在 MainActivity 中是它的详情页，在其他页面（SearchActivity、AllAppsActivity）中是 AppDetailActivity
     */
    public static void showDetail(Context context, Bundle bundle) {
        // Inside MainActivity the detail view is a fragment. Any other context gets a separate
        // activity with the same bundle as extras.
        if (context instanceof MainActivity) {
            ((MainActivity) context).showDetailFragment(bundle);
        } else {
            context.startActivity(new Intent(context, AppDetailActivity.class).putExtras(bundle));
        }
    }

    public void showDetailFragment(Bundle bundle){
        // The bundle is set before showFragment, which adds the fragment or calls its onResume, so
        // the new arguments are in place when either happens.
        fragments[11].setArguments(bundle);
        showFragment(11);
    }

    private void hideAllFragment(FragmentTransaction fragmentTransaction) {
        // Every entry must be non-null, so this works only after init has filled the array.
        fragmentTransaction.hide(fragments[0]).hide(fragments[1]).hide(fragments[2]).hide(fragments[3])
                .hide(fragments[4]).hide(fragments[5]).hide(fragments[6]).hide(fragments[7]).hide(fragments[8])
                .hide(fragments[9]).hide(fragments[10]).hide(fragments[11]);
    }

    private void init() {
        // The array order fixed here sets the indices used by the menu listeners,
        // showDetailFragment (11) and initMessageData (1, 2, 3, 11).
        fragments = new Fragment[12];
        fragments[0] = new RecommendFragment();
        fragments[1] = new RankFragment();
        fragments[2] = new AllAppsFragment();
        fragments[3] = new UpdateFragment();
        fragments[4] = new UninstallFragment();
        fragments[5] = new SettingsFragment();
        fragments[6] = new HelpFragment();
        fragments[7] = new TellUsFragment();
        fragments[8] = new UserInfoFragment();
        fragments[9] = new HelpQuestionFragment();
        fragments[10] = new SearchFragment();
        fragments[11] = new AppDetailFragment();
        // The recommend marker starts visible to match showFragment(0) below.
        ivRecommendIc.setVisibility(View.VISIBLE);
        ivRankIc.setVisibility(View.GONE);
        iv_apps_ic.setVisibility(View.GONE);
        iv_update_ic.setVisibility(View.GONE);
        iv_uninstall_ic.setVisibility(View.GONE);
        iv_settings_ic.setVisibility(View.GONE);
        iv_help_ic.setVisibility(View.GONE);
        iv_tell_ic.setVisibility(View.GONE);
        showFragment(0);
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered first, so no push message reaches a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        super.onDestroy();
        // Drops pending rebind and restartPush runnables, so no bind or push restart runs after
        // destroy.
        bindHandler.removeCallbacksAndMessages(null);
        // Nulling binder before unbinding stops later code in this instance from using a binder
        // that is being released.
        binder = null;
        unbindService(connection);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // From API 23 on, a missing write-settings grant opens the system screen and returns. Push
        // start and the drawer refresh are skipped until a later resume finds the grant in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean permission = Settings.System.canWrite(this);
            if (!permission) {
                requestWriteSettings();
                return;
            }
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Push starts only when all three runtime permissions are already granted.
            PushApis.startPush();
        } else if (!permissionsDenied) {
            // The same request code is used for the settings screen and the runtime permission
            // request. onRequestPermissionsResult checks only this code. After a denial the
            // permission dialog's dismissal resumes this screen, which does not ask again.
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_WRITE_SETTINGS);
        }
        // Refreshes this seat's button on resume, because the app may have been installed or
        // removed while the screen was away.
        if (isDrawerOpen() && curAppInfo != null) {
            refreshDrawerLocalAppView(curAppInfo);
        }
    }

    /**
     * The three runtime permissions checked in onResume and requested together under one request
     * code.
     */
    String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_WRITE_SETTINGS) {
            // The grant holds only when every result is PERMISSION_GRANTED. An empty result array,
            // as when the request is cancelled, skips the loop and leaves isGrant true.
            boolean isGrant = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    isGrant = false;
                    break;
                }
            }
            if (isGrant) {
                PushApis.startPush();
            } else {
                // Stays set for the life of this instance, so onResume stops re-asking until the
                // activity is recreated.
                permissionsDenied = true;
            }
        }
    }

    private void requestWriteSettings() {
        // Opens this package's page in the system write-settings screen. The next onResume checks
        // the grant again.
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
    }

    private void bindDevice() {
        // The bind request carries a user id, this device's push GUID, a device name, the SDK
        // level and seat "1". Its reply comes back under the tag "flag_userdevice_bind".
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("userId", "syTestId");
        paramMap.put("deviceId", PushApis.getDeviceGUID(mContext));
        String carName = "3561演示车机-";
        // Both operands are the same literal, so the first suffix is always appended to the device
        // name.
        if ("1".equals("1")) {
            carName += "前座";
        } else {
            carName += "后座";
        }
        paramMap.put("deviceName", carName);
        paramMap.put("deviceOsVersion", Build.VERSION.SDK_INT + "");
        paramMap.put("seat", "1");
        basePresenter.requestJsonPostData("https://device-service.example/appstorewsapi/userDevice/bind",
                "flag_userdevice_bind", paramMap);
    }

    public void openDrawerlayout(AppInfoBean info) {
        // curAppInfo is set before initDrawerViewData, because both refresh methods return early
        // unless their argument matches curAppInfo.
        mainDrawerLayout.openDrawer(Gravity.LEFT);
        curAppInfo = info;
        initDrawerViewData(info);
    }

    public boolean isDrawerOpen() {
        return mainDrawerLayout.isDrawerOpen(Gravity.LEFT);
    }

    public void closeDrawerlayout() {
        mainDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    /**
     * Seat names appended to the drawer button texts. They are set in initDrawerViewData.
     */
    private String otherCar = "";
    private String localCar = "";

    private void initDrawerViewData(final AppInfoBean info) {
        // Because the literals are equal, this device is treated as the front seat: the front
        // views become local and the back views become other.
        if ("1".equals("1")) {
            localRl = rlQianzLayout;
            otherRl = rlHouzLayout;
            localTv = tvQianz;
            otherTv = tvHouoz;
            localCpb = cpgQianz;
            otherCpb = cpgHouz;
            otherCar = getResources().getString(R.string.app_seat_back_string);
            localCar = getResources().getString(R.string.app_seat_front_string);
        } else {
            localRl = rlHouzLayout;
            otherRl = rlQianzLayout;
            localTv = tvHouoz;
            otherTv = tvQianz;
            localCpb = cpgHouz;
            otherCpb = cpgQianz;
            otherCar = getResources().getString(R.string.app_seat_front_string);
            localCar = getResources().getString(R.string.app_seat_back_string);
        }
        refreshDrawerLocalAppView(info);
        refreshDrawerOtherAppView(info);
        // The front layout dims to 0.3 alpha when the app reports front-seat availability 0,
        // whichever side is local. The click handlers show a toast in that case.
        if (info.getApp() != null && info.getApp().getForeseatAvailable() == 0) {
            rlQianzLayout.setAlpha(0.3f);
        } else {
            rlQianzLayout.setAlpha(1f);
        }
    }

    private void refreshDrawerLocalAppView(final AppInfoBean info){
        // Only the app currently in the drawer is drawn. A refresh for any other package does
        // nothing.
        if (curAppInfo == null || !info.getPackage_name().equals(curAppInfo.getPackage_name())) {
            return;
        }
        String installText = getResources().getString(R.string.app_seat_install_string) + localCar;
        String curStatus = "";
        DownloadInfo downloadInfo = null;
        String btnStatus = getResources().getString(R.string.app_seat_install_string) + localCar;
        // Only the downloading branch below shows the progress ring.
        localCpb.setVisibility(View.GONE);
        // The status is chosen in this order. Installed and older than the server version gives
        // update, or install once a completed download with progress equal to max exists.
        // Installed and current gives open. Not installed follows the download service record:
        // completed gives install, downloading shows the ring, and anything else or no record
        // gives download. For example, with versionCode 5 and version_no 7 the button offers
        // update.
        PackageInfo packageInfo = AppUtils.getPackageInfoByPackageName(info.getPackage_name());
        if (packageInfo != null) {
            if (packageInfo.versionCode < info.getVersion_no()) {
                curStatus = getResources().getString(R.string.app_seat_update_string);
                btnStatus = getResources().getString(R.string.app_seat_update_string) + localCar;
                // binder is read directly here, so the download service must already be connected
                // when the drawer is opened or refreshed.
                downloadInfo = binder.getDownloadInfo(info.getPackage_name(), info.getVersion_no());
                if (downloadInfo == null) {
                    // No stored record for this version, so a fresh one is built from the server
                    // fields. It exists so the click handler always has something to pass to the
                    // binder.
                    downloadInfo = new DownloadInfo(info.getApp_id(), info.getApp_v_id(), info.getIcon_path(),
                            info.getName(), info.getSize(), info.getPackage_name(), info.getVersion_no(), info.getApk_path(),
                            info.getMd5(), 0, 0, info.getDescription(), AppUtils.getCurTime());
                }
                // 4: 下载完成
                if (downloadInfo != null && downloadInfo.getProgress() == downloadInfo.getMax()
                        && downloadInfo.getDownloadStatus() == DownloadInfo.STATUS_COMPLETED) {
                    curStatus = getResources().getString(R.string.app_seat_install_string);
                    btnStatus = getResources().getString(R.string.app_seat_install_string) + localCar;
                }
            } else {
                curStatus = getResources().getString(R.string.app_seat_open_string);
                btnStatus = getResources().getString(R.string.app_seat_open_string);
            }
        } else {
            downloadInfo = binder.getDownloadInfo(info.getPackage_name(), info.getVersion_no());
            if (downloadInfo != null) {
                if (downloadInfo.getDownloadStatus() == DownloadInfo.STATUS_COMPLETED) {
                    curStatus = getResources().getString(R.string.app_seat_install_string);
                    btnStatus = getResources().getString(R.string.app_seat_install_string) + localCar;
                } else if (downloadInfo.getDownloadStatus() == DownloadInfo.STATUS_DOWNLOADING) {
                    // 2: 下载中
                    curStatus = getResources().getString(R.string.app_seat_downloading_string);
                    btnStatus = getResources().getString(R.string.app_seat_install_string) + localCar;
                    localCpb.setVisibility(View.VISIBLE);
                    localCpb.setProgress(downloadInfo.getShowProgress());
                } else {
                    curStatus = getResources().getString(R.string.app_seat_download_string);
                    btnStatus = getResources().getString(R.string.app_seat_install_string) + localCar;
                }
            } else {
                curStatus = getResources().getString(R.string.app_seat_download_string);
                btnStatus = getResources().getString(R.string.app_seat_install_string) + localCar;
                downloadInfo = new DownloadInfo(info.getApp_id(), info.getApp_v_id(), info.getIcon_path(),
                        info.getName(), info.getSize(), info.getPackage_name(), info.getVersion_no(), info.getApk_path(),
                        info.getMd5(), 0, 0, info.getDescription(), AppUtils.getCurTime());
            }
        }
        // The button text is kept apart from curStatus, which the click switch reads.
        localTv.setText(btnStatus);
        // In the installed-and-current branch no record was made, so one is built here so the
        // listener never captures null.
        if (downloadInfo == null) {
            downloadInfo = new DownloadInfo(info.getApp_id(), info.getApp_v_id(), info.getIcon_path(),
                    info.getName(), info.getSize(), info.getPackage_name(), info.getVersion_no(), info.getApk_path(),
                    info.getMd5(), 0, 0, info.getDescription(), AppUtils.getCurTime());
        }
        if ("1".equals("1")) {
            // This device acts on its own seat, so operator and seat are both 1.
            downloadInfo.setOperator(1);
            downloadInfo.setSeat(1);
        } else {
            downloadInfo.setOperator(2);
            downloadInfo.setSeat(2);
        }
        // These values are captured by the listener, which is replaced on every refresh. A tap
        // acts on the state from the last refresh, not the live state.
        final DownloadInfo finalDownloadInfo = downloadInfo;
        final PackageInfo finalPackageInfo = packageInfo;
        final String finalCurStatus = curStatus;
        localRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A front-seat tap is refused with a toast when the app is marked unavailable for
                // the front seat.
                if ("1".equals("1") && info.getApp() != null &&
                        info.getApp().getForeseatAvailable() == 0) {
                    Toast.makeText(MainActivity.this, getString(R.string.app_seat_frount_toast_string),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // curStatus comes from string resources, while the cases are fixed literals, so a
                // tap does something only when the resource text equals one of them. The first
                // case starts a download with status "11", the second installs through the binder,
                // the third downloads with status "1", and the fourth opens the installed package.
                switch (finalCurStatus) {
                    case "更新":
                        finalDownloadInfo.setStatus("11");
                        binder.startDownload(finalDownloadInfo);
                        break;
                    case "装到":
                        binder.threadInstall(finalDownloadInfo);
                        break;
                    case "下载":
                        finalDownloadInfo.setStatus("1");
                        binder.startDownload(finalDownloadInfo);
                        break;
                    case "打开":
                        // finalPackageInfo is non-null only in the installed branch, which is the
                        // only branch that sets the open status.
                        AppUtils.openApp(mContext, finalPackageInfo.packageName);
                        break;
                }
            }
        });
    }

    private void refreshDrawerOtherAppView(final AppInfoBean info){
        // Same guard as the local refresh: only the app in the drawer is redrawn.
        if (curAppInfo == null || !info.getPackage_name().equals(curAppInfo.getPackage_name())) {
            return;
        }
        // When the other seat has no record, the defaults stay at status 0 and progress 0, so the
        // button offers install and is clickable.
        int otherStatus = 0;
        int otherProgress = 0;
        String otherVersionNo = "";
        if ("1".equals("1")) {
            if (info.getBackseat() != null) {
                otherStatus = info.getBackseat().getStatus();
                otherProgress = info.getBackseat().getProgress();
                otherVersionNo = info.getBackseat().getVersionNo();
            }
        } else {
            if (info.getForeseat() != null) {
                otherStatus = info.getForeseat().getStatus();
                otherProgress = info.getForeseat().getProgress();
                otherVersionNo = info.getForeseat().getVersionNo();
            }
        }
        // The ring starts hidden and the button starts unclickable. Only the in-progress cases
        // show the ring, and only the cases that can be acted on make the button clickable.
        otherCpb.setVisibility(View.GONE);
        otherRl.setClickable(false);
        String btnOterStatus = getResources().getString(R.string.app_seat_install_string) + otherCar;
        // The other seat's codes are 0 not installed, 1 installing, 2 or 12 finished, 10 update
        // available, and 11 updating. Any other value keeps the default install text, and a tap
        // sends nothing.
        switch (otherStatus) {
            //另一座位已完成安装或更新
            case 2:
            case 12:
                // otherVersionNo must be numeric here. For example, with version_no 8 and other
                // seat version "6", the button offers update and the status becomes 10, so a tap
                // sends an update. With "8" the button just shows the seat as installed.
                if (info.getVersion_no() > Integer.parseInt(otherVersionNo)) {
                    btnOterStatus = getResources().getString(R.string.app_seat_update_string) + otherCar;
                    otherRl.setClickable(true);
                    otherStatus = 10;
                } else {
                    btnOterStatus = otherCar + getResources().getString(R.string.app_seat_installed_string);
                    otherRl.setClickable(false);
                }
                break;
            case 0:
                btnOterStatus = getResources().getString(R.string.app_seat_install_string) + otherCar;
                otherRl.setClickable(true);
                otherStatus = 0;
                break;
            case 1:
                otherCpb.setVisibility(View.VISIBLE);
                btnOterStatus = getResources().getString(R.string.app_seat_install_string) + otherCar;
                otherCpb.setProgress(otherProgress);
                break;
            case 10:
                btnOterStatus = getResources().getString(R.string.app_seat_update_string) + otherCar;
                otherRl.setClickable(true);
                otherStatus = 10;
                break;
            case 11:
                otherCpb.setVisibility(View.VISIBLE);
                btnOterStatus = getResources().getString(R.string.app_seat_update_string) + otherCar;
                otherCpb.setProgress(otherProgress);
                break;
        }
        otherTv.setText(btnOterStatus);
        // A fresh record is built on each refresh for the request to the other seat. It carries
        // progress 0, whatever the other seat reports.
        final DownloadInfo finalDownloadInfo = new DownloadInfo(info.getApp_id(), info.getApp_v_id(), info.getIcon_path(),
                info.getName(), info.getSize(), info.getPackage_name(), info.getVersion_no(), info.getApk_path(),
                info.getMd5(), 0, 0, info.getDescription(), AppUtils.getCurTime());
        if ("1".equals("1")) {
            // Seat 2 is the target and operator 1 is this device, so the receiving seat can tell
            // that the action was started remotely.
            finalDownloadInfo.setSeat(2);
            finalDownloadInfo.setOperator(1);
        } else {
            finalDownloadInfo.setSeat(1);
            finalDownloadInfo.setOperator(2);
        }
        // This is the status after the switch has rewritten it, so a finished install with a newer
        // server version is sent as 10, not 2.
        final int finalControlStatus = otherStatus;
        otherRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"1".equals("1") && info.getApp() != null &&
                        info.getApp().getForeseatAvailable() == 0) {
                    Toast.makeText(MainActivity.this, getString(R.string.app_seat_frount_toast_string),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // setOnClickListener made the button clickable again: only install (0) and update (10) are sent
                if (finalControlStatus != 0 && finalControlStatus != 10) {
                    return;
                }
                // Sends the requested action and progress as strings through the presenter. The
                // other seat carries it out.
                basePresenter.upAppDetailInfo(finalDownloadInfo, finalControlStatus + "", finalDownloadInfo.getShowProgress() + "");
            }
        });
    }



    /**
     * Binding is asynchronous. binder stays null until onServiceConnected, which also attaches the
     * download listener.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires the service to return its DownloadBinder from onBind.
            binder = (DownloadService.DownloadBinder) service;
            binder.setDownloadListener(listener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Receives callbacks from the download service. Only onProgress acts, and only on the drawer's
     * own-seat ring.
     */
    private DownloadService.OnDownloadListener listener = new DownloadService.OnDownloadListener() {
        @Override
        public void onDownload(DownloadInfo tempInfo) {

        }

        @Override
        public void onProgress(DownloadInfo tempInfo) {
            L.d("tag_databean", "info: packagename is " + tempInfo.getPackageName()
                    + "  curPackagename is " + (curAppInfo != null ? curAppInfo.getPackage_name() : null)
                    + "  progress is " + tempInfo.getShowProgress());
            // Progress is ignored while the drawer is closed. The ring is redrawn from the service
            // record by the refresh that runs when the drawer next opens or the screen resumes.
            if(!isDrawerOpen()){
                return;
            }
            if (curAppInfo != null && curAppInfo.getPackage_name().equals(tempInfo.getPackageName())) {
                // onProgress comes on the download thread: the ring is changed on the main thread
                runOnUiThread(() -> {
                    localCpb.setVisibility(View.VISIBLE);
                    localCpb.setProgress(tempInfo.getShowProgress());
                });
            }
        }
    };
    /**
     * Push messages waiting for their app detail response. onResponse matches them by app version
     * id and removes each one it handles. Messages with an empty appId are added but never
     * requested.
     */
    private List<MessageInfoBean> messageInfoBeanList = new ArrayList<>();
    /**
     * Two broadcast types are handled. An onBind broadcast whose ID is not "200" restarts push
     * after the delay. A message broadcast is parsed from JSON, stored, and its app detail is
     * requested.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @SuppressLint("ResourceAsColor")
        @Override
        public void onReceive(Context context, Intent intent) {
            String param = intent.getStringExtra(EXTRA_CONTENT);
            L.d("BasePresenter", "param is " + param);
            if (intent.hasExtra(EXTRA_TYPE)) {
                if ("onBind".equals(intent.getStringExtra(EXTRA_TYPE))) {
                    //绑定失败时延时重新启动推送
                    if (!"200".equals(intent.getStringExtra(EXTRA_ID))) {
                        bindHandler.postDelayed(restartPush, BIND_RETRY_DELAY);
                    }
                } else if ("message".equals(intent.getStringExtra(EXTRA_TYPE))) {
                    // EXTRA_CONTENT must hold JSON that maps onto MessageInfoBean. Gson's parse
                    // exception is not caught here.
                    MessageInfoBean messageInfoBean = new Gson().fromJson(param, MessageInfoBean.class);
                    messageInfoBeanList.add(messageInfoBean);
                    if (!TextUtils.isEmpty(messageInfoBean.getAppId())) {
                        getSysCloudAppDetail(messageInfoBean);
                    }
                }
            }
        }
    };

    private void getSysCloudAppDetail(MessageInfoBean messageInfoBean) {
        // The tag ends with the message's app version id, so each detail response can be told
        // apart. onResponse checks the tag with contains.
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("os_version", Build.VERSION.SDK_INT + "");
        paramMap.put("id", messageInfoBean.getAppId());
        basePresenter.requestJsonGetData("https://device-service.example/appstorewsapi/appdetail",
                "flag_appdetail_info" + messageInfoBean.getAppVersionId(), paramMap);
    }

    @Override
    public void onResponse(String tag, String response) {
        // The base class handles the response first, then this method dispatches on the tag: app
        // list, device bind result, or app detail for a pending push message.
        super.onResponse(tag, response);
        if (TAG_APP_GET_TBOSS.equals(tag)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Only a reply with code 200 is parsed into app records.
                if (jsonObject.optInt("code") == 200) {
                    List<TbossGetsAppInfo> tbossGetsAppInfos = TbossGetsAppInfo.parser(response);
                    for (TbossGetsAppInfo tbossGetsAppInfo : tbossGetsAppInfos) {
                        new DownloadInfo(tbossGetsAppInfo.appId, tbossGetsAppInfo.appVersionId,
                                null, null, null, null, Integer.parseInt(tbossGetsAppInfo.appVersionNo), null, null, 0,
                                Integer.parseInt(tbossGetsAppInfo.progress), null, null);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("flag_userdevice_bind".equals(tag)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Any non-200 code re-sends the bind request after BIND_RETRY_DELAY, with no limit.
                if (jsonObject.optInt("code") != 200) {//绑定失败，重新绑定
                    bindHandler.postDelayed(rebind, BIND_RETRY_DELAY);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (tag.contains("flag_appdetail_info")) {
            // Every pending message with the same app version id as the detail is handled with it
            // and then removed from the list.
            AppDetailBean detailInfo = new Gson().fromJson(response, AppDetailBean.class);
            L.d("tag_request", " detail info is " + new Gson().toJson(detailInfo));
            for (int i = 0; i < messageInfoBeanList.size(); i++) {
                if (messageInfoBeanList.get(i).getAppVersionId().equals(detailInfo.getData().getApp_v_id())) {
                    initMessageData(detailInfo.getData(), messageInfoBeanList.get(i));
                    messageInfoBeanList.remove(messageInfoBeanList.get(i));
                }
            }
        }
    }

    private void initMessageData(AppInfoBean detailInfo, MessageInfoBean messageInfoBean) {
        // Status codes are the ones used in the drawer: 0 install, 1 installing, 2 or 12 finished,
        // 10 update, 11 updating.
        int status = messageInfoBean.getStatus();
        //消息发给本座位，且由另一座位操作
        boolean isCurSeatRemoted = false;
        // The seat number is compared as text with this device's seat "1". A message for this seat
        // from a different operator counts as a remote action on this seat.
        if ("1".equals("" + messageInfoBean.getSeat())
                && messageInfoBean.getSeat() != messageInfoBean.getOperator()) {
            isCurSeatRemoted = true;
        }
        boolean isRemoteFinish = (status == 2 || status == 12);
        //处理另一座位的状态
        boolean isShowOtherStatus = false;
        // A message for the other seat is shown only when the detail carries the other seat's
        // record (back seat, since this device is the front seat).
        if (!"1".equals("" + messageInfoBean.getSeat())
                && ("1".equals("1") && detailInfo.getBackseat() != null
                || !"1".equals("1") && detailInfo.getForeseat() != null)) {
            isShowOtherStatus = true;
            if (isRemoteFinish) {
                // After the other seat finishes, the visible tab reloads if it is all apps (2) or
                // rank (1), and the detail fragment reloads if it is visible. The casts rely on
                // the index order set in init.
                if (fragmentIndex == 2) {
                    AllAppsFragment curFragment = (AllAppsFragment) fragments[fragmentIndex];
                    curFragment.onRefresh();
                } else if (fragmentIndex == 1){
                    RankFragment curFragment = (RankFragment) fragments[fragmentIndex];
                    curFragment.onRefresh();
                }
                AppDetailFragment appDetailFragment = (AppDetailFragment) fragments[11];
                if (appDetailFragment != null && appDetailFragment.isAdded() && appDetailFragment.isVisible()) {
                    appDetailFragment.onResume();
                }
            }
        }
        //云安装完成，提示用户
        if (isCurSeatRemoted && isRemoteFinish) {
            // The message is given the app's name and icon from the detail, so the dialog can show
            // them.
            messageInfoBean.setName(detailInfo.getName());
            messageInfoBean.setIcon_path(detailInfo.getIcon_path());
            yunInstallMap.add(messageInfoBean);
            showYunDialog();
        } else if (isCurSeatRemoted && (status == 0 || status == 10)) {
            // A remote install (0) or update (10) request for this seat starts a real download
            // here.
            DownloadInfo downloadInfo = new DownloadInfo(detailInfo.getApp_id(), detailInfo.getApp_v_id(), detailInfo.getIcon_path(),
                    detailInfo.getName(), detailInfo.getSize(), detailInfo.getPackage_name(), detailInfo.getVersion_no(),
                    detailInfo.getApk_path(), detailInfo.getMd5(), 0, 0, detailInfo.getDescription(), AppUtils.getCurTime());
            downloadInfo.setOperator(messageInfoBean.getOperator());
            // Marks the record as started from a remote request, keeping the sender as operator
            // and this seat as seat.
            downloadInfo.setDownloadSoure(1);
            downloadInfo.setSeat(messageInfoBean.getSeat());
            // The status moves to its in-progress value: 0 becomes "1" and 10 becomes "11", the
            // same values the drawer's own buttons use.
            downloadInfo.setStatus((status + 1) + "");
            // binder must already be connected. A message that arrives before the service connects
            // reaches this call with binder still null.
            binder.startDownload(downloadInfo);
            //更新界面刷新页面状态
            if (fragments.length > 0 && fragmentIndex == 3) {
                fragments[fragmentIndex].onResume();
            }
        } else if (isShowOtherStatus) {
            // The other seat's new state is pushed to the visible list tab, to a visible detail
            // fragment, and then to the drawer.
            if (fragments.length > 0) {
                if (fragmentIndex == 2) {
                    ((AllAppsFragment) fragments[fragmentIndex]).refreshOtherView(detailInfo);
                } else if (fragmentIndex == 1){
                    ((RankFragment) fragments[fragmentIndex]).refreshOtherViewStatus(detailInfo);
                }
                AppDetailFragment appDetailFragment = ((AppDetailFragment)fragments[11]);
                if(appDetailFragment != null && appDetailFragment.isAdded() && appDetailFragment.isVisible()){
                    appDetailFragment.refreshOtherAppView(detailInfo);
                }
            }
            // The drawer refresh returns early unless this detail is the app currently open in the
            // drawer.
            refreshDrawerOtherAppView(detailInfo);
        }
    }

    private void showYunDialog() {
        // The dialog is refreshed with the whole list, so it shows every remote install finished
        // since it was last dismissed.
        yunInstallDialog.show();
        yunInstallDialog.refreshData(yunInstallMap);
    }

    @Override
    public void onError(String tag, VolleyError volleyError) {
        // Only a failed bind is retried. Errors for the other tags are left to the base class.
        super.onError(tag, volleyError);
        if ("flag_userdevice_bind".equals(tag)) {
            // A network error also triggers another bind request after the same delay.
            bindHandler.postDelayed(rebind, BIND_RETRY_DELAY);
        }
    }

    /**
     * Unlike onProgress, this touches the views directly, so it must be called on the main thread.
     * It acts only while the drawer is open and the package matches the drawer's app.
     */
    public void refreshLocalProgress(DownloadInfo info) {
        if(isDrawerOpen() && info.getPackageName().equals(curAppInfo.getPackage_name())) {
            localCpb.setVisibility(View.VISIBLE);
            localCpb.setProgress(info.getShowProgress());
        }
    }
}
